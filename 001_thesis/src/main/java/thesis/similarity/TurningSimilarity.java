/*
 * Compares two polygons through their turning functions. calcMatchingDistance tries start points
 * on the first polygon, and rulePols scores each one against the second polygon's function as an
 * integral of squared angle gaps. ro gives the rotation offset that is added to those gaps.
 */
package thesis.similarity;

import java.util.ArrayList;

import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.turning.TurningFunction;

public class TurningSimilarity {
	
	public static boolean areSimilar(MyPolygon2D pol1, MyPolygon2D pol2)
	{
		// Distances of 0.5 or less count as similar.
		return (0.5 >= calcMatchingDistance(pol1,pol2));
		
	}
	
	public static double calcMatchingDistance(MyPolygon2D pol1, MyPolygon2D pol2)
	{
		TurningFunction f,g;
		double minR=0,rl;
		g=new TurningFunction(pol2, 0);
		minR=Double.MAX_VALUE;
		for (int i=0;i<pol1.npoints;i++)
		{
			f=new TurningFunction(pol1, i);
			rl=rulePols(f,g);
			if(rl<minR)
				minR=rl;
		}
		
		double f_per=pol1.getPerimeter(),dis=0;
		for (int i=0;i<pol2.npoints;i++)
		{
			dis=g.getLength(i);
			MyPolygon2D pol_tmp=new MyPolygon2D(pol1.xpoints, pol1.ypoints, pol1.npoints);
			// Adds a vertex to a copy of pol1 at the same fraction of perimeter as g's breakpoint,
			// so f can start exactly there.
			int id=pol_tmp.addVertexAtDistanceFromRef(0, dis*f_per);
			TurningFunction f_tmp=new TurningFunction(pol_tmp,id);
			rl=rulePols(f_tmp,g);
			if(rl<minR)
				minR=rl;
		}
		return minR;
	}	
	
	public static double rulePols(TurningFunction f,TurningFunction g)
	{
		ArrayList<Double> x,y;
		double dtheta,area=0,ro;
		int f_i=0,g_i=0,n;
		
		x=new ArrayList<Double>();
		y=new ArrayList<Double>();
		
		ro=ro(f,g);
		dtheta=Math.pow(f.getTheta(f_i)-g.getTheta(g_i)+ro,2);
		x.add(0.0);
		y.add(dtheta);
		n=f.nPoints+g.nPoints-1;
		// Walks the merged breakpoints, stepping whichever function's next breakpoint comes first,
		// and stops when either one runs out.
		for (int i=0;i<n && !(f_i==f.nPoints || g_i==g.nPoints);i++)
		{
			dtheta=Math.pow(f.getTheta(f_i)-g.getTheta(g_i)+ro,2);
			if (f.getLength(f_i)<=g.getLength(g_i))
			{
				x.add(f.getLength(f_i));
				y.add(dtheta);
				f_i++;
			}
			else
			{
				x.add(g.getLength(g_i));
				y.add(dtheta);
				g_i++;
			}
		}
		
		for (int i=1;i<x.size();i++)
			area+=y.get(i)*(x.get(i)-x.get(i-1));
		return area;
	}
	
	public static double ro(TurningFunction f,TurningFunction g)
	{
		int f_i=0,g_i=0,n;
		double a,dtheta,ds,last_s=0;
		a=0;
		n=f.nPoints+g.nPoints-1;
		for (int i=0;i<n && !(f_i==f.nPoints || g_i==g.nPoints);i++)
		{
			// Accumulates the integral of g minus f, where ds is the width since the previous
			// breakpoint.
			dtheta=g.getTheta(g_i)-f.getTheta(f_i);
						
			if (f.getLength(f_i)<=g.getLength(g_i))
			{
				ds=f.getLength(f_i)-last_s;
				a+=ds*dtheta;
				last_s=f.getLength(f_i++);
			}
			else
			{
				ds=g.getLength(g_i)-last_s;
				a+=ds*dtheta;
				last_s=g.getLength(g_i++);
			}
		}
		return a;
	}
}
