/*
 * Simplifies a polygon with the Douglas-Peucker method and searches for the distance tolerance at
 * which the simplified shape keeps a similarity near 0.9 to the original. reduce runs
 * DouglasPeucker on the vertex array and rebuilds an integer-coordinate polygon, using
 * perpendicularDistance to decide which vertices survive. reduceWithsimilarity calls calSim, which
 * reduces with growing tolerances, scores each result from its area and the areas cut away between
 * original and reduced edges (doublecalcS), and refines the tolerance one decimal digit at a time.
 * Several steps open GraphicsFrame windows to show intermediate shapes.
 */
package thesis.segmentation;

import java.awt.geom.Point2D;
import java.util.List;

import thesis.geometrics.FeaturePoint2D;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;

public class ReducePolygon
	{      
	/**
	 * Static counter read and incremented by debugStuff, so its windows open only on its first
	 * full run across all calls.
	 */
	static int count = 0;
	
	public static MyPolygon2D reduce(MyPolygon2D pol,double dmax)
		{
		
		// A zero tolerance returns the given polygon object itself, not a new reduced polygon.
		if(dmax == 0.0)
			return pol;
		
		// The vertex array is simplified between index 0 and npoints - 1, so both of those
		// vertices are kept as the endpoints of the top-level chord.
		Point2D [] points = pol.getVertexs();
		
		//Reduz o polígono original
		points = DouglasPeucker(points,0,pol.npoints - 1,dmax);

		MyPolygon2D reducedPol = new MyPolygon2D();

		//Trunca as coordenadas para inteiros
		for(Point2D p: points)
			reducedPol.addPoint((int)p.getX(), (int)p.getY());	
		
		return reducedPol;
		}
	
	//Reduz o polígono original usando o método "Douglas Peucker"
	public static Point2D[] DouglasPeucker(Point2D[] points, int start, int end, double epsilon)
		{
		// Find the point with the maximum distance
		double dmax = 0;
		// With no interior point (end == start + 1) the loop is skipped, dmax stays 0 and any
		// positive epsilon leads to the two-point base case.
		int idx = 0;
		for (int i = (start + 1); i < end; i++) 
			{
			Point2D pt = points[i];
			
			double distance = perpendicularDistance(points[start], points[end], pt);
			// Strict > keeps the first of several equally distant points as the split point.
			if (distance > dmax) 
				{
				idx = i;
				dmax = distance;
				}
			}
		
		// At or above epsilon the farthest point is kept and splits the chain, and both halves
		// include it as an endpoint.
		if (dmax >= epsilon) 
			{
			// Recursive call
			Point2D[] recursiveResult1 = DouglasPeucker(points, start, idx ,epsilon);
			Point2D[] recursiveResult2 = DouglasPeucker(points, idx, end, epsilon);

			// Build the result list
			Point2D[] result = new Point2D[recursiveResult1.length - 1 + recursiveResult2.length];
			System.arraycopy(recursiveResult1, 0, result, 0, recursiveResult1.length - 1);
			System.arraycopy(recursiveResult2, 0, result, recursiveResult1.length - 1, recursiveResult2.length);
			return result;
			}
		else 
			{
			// Below epsilon every interior point is dropped and only the chord endpoints remain.
			return new Point2D[]{points[start], points[end]};
			} 
		}


		
		
	//Calcula a distancia entre o ponto p e o segmento de linha defenido pelos pontos segA e segB
	public static double perpendicularDistance(Point2D segA, Point2D segB, Point2D p) 
		{
		  double p2x = segB.getX() - segA.getX();
		  double p2y = segB.getY() - segA.getY();
		  double lenSqr = (p2x * p2x) + (p2y * p2y); 
		  // u is the projection of p onto segA to segB as a fraction of its length; clamping it to
		  // [0, 1] measures distance to the nearest point of the segment, not the infinite line.
		  // Example: segA (0,0), segB (10,0), p (15,4) gives u = 1.5, clamped to 1, nearest point
		  // (10,0), distance sqrt(25 + 16) ≈ 6.4.
		  double u = ((p.getX() - segA.getX()) * p2x + (p.getY() - segA.getY()) * p2y) / lenSqr; 
		  if (u > 1) { 
		         u = 1; 
		    } 
		    else if (u < 0) { 
		         u = 0; 
		  } 
		  double x = segA.getX() + u * p2x; 
		  double y = segA.getY() + u * p2y; 
		  double dx = x - p.getX(); 
		  double dy = y - p.getY(); 
		  double dist = Math.sqrt(dx*dx + dy*dy);
		  return dist;
		}

	
	
	//Reduz o polígono original até o momento em que o seu grau de semelhança em relação ao original se aproxime de "threshold"	
	public static MyPolygon2D reduceWithsimilarity(MyPolygon2D pol)
		{
		pol.verifyOrder();
		// Polygons of two points or fewer are returned unchanged, before any window opens.
		if(pol.npoints <= 2)
			return pol;
		
		GraphicsFrame gF = new GraphicsFrame();
		gF.setTitle("original");
		gF.addShape(pol);
		
		MyPolygon2D pol2 = null;
		// S is the original area; every ratio in calSim is taken relative to it.
		double S = pol.getArea();
		// The search starts at tolerance 0 with steps of 10^0 = 1.
		double t = calSim(pol, 0.0, 0, S); 
		System.out.println(t);
		return reduce(pol,t);

		}
	
	
	//Método que aproxima o valor da distancia máxima que um ponto da figura pode estar de outro para que o algoritmo "Douglas-Peucker" reduza o 
	//polígono original até que sua similaridade em relação ao próprio se aproxime de "threshold"
    private static double calSim(MyPolygon2D pol, double red, int exp, double S)
    	{
    	double sim = 1.0;
    	
    	
    	do
	    	{
	    	// Each pass adds one step of 10^-exp to red, reduces the original polygon with it and
	    	// scores the result.
	    	red += (1 * Math.pow(10, -exp));
	    	MyPolygon2D pol2 = reduce(pol, red);
	    	pol2.verifyOrder();
	    	double S_line = pol2.getArea();
	    	
	    	double prod = 1.0;
	    	
	    	int prevId = -1, nextIdx;
	    	double Ri;
	    	Point2D p2;
	    	
	    	// For each edge of the reduced polygon, Ri is the area between that edge and the run
	    	// of original vertices it replaces; prevId carries the original index where the
	    	// previous edge ended so the next run starts there.
	    	for(int i = 0; i < pol2.npoints;i++)
	    		{
	    		// The last edge wraps from the final vertex back to vertex 0.
	    		nextIdx = i + 1 == pol2.npoints ? 0 : i + 1;
	
	    		Ri = 0.0;
	    		if(i == 0)
	    			{
	    			Ri = doublecalcS(pol.getSection(pol2.getPoint(i), pol2.getPoint(nextIdx)), pol2.getSection(pol2.getPoint(i), pol2.getPoint(nextIdx)));
	    			prevId = pol.getVertexID(pol2.getPoint(nextIdx));
	    			}
	    		else
	    			{
	    			p2 = pol.getPoint(pol.getIDNext(prevId, pol2.getVertex(nextIdx)));
	    			Ri = doublecalcS(pol.getSection(prevId,pol.getIDNext(prevId, pol2.getVertex(nextIdx))), pol2.getSection(i,nextIdx));
					prevId = pol.getVertexID(p2);
	    			}
	    		
	    		// Each lost area lowers the product by its share of S: Ri = 5 with S = 100
	    		// multiplies it by 0.95.
	    		prod *= (1 - Ri/S);
	    		}
	    	
	    	
	    	// Similarity combines the area ratio with that product: S_line/S = 0.98 and prod = 0.9
	    	// give 0.882.
	    	sim = (S_line/S)*prod;
	    	
	    	if(Double.isNaN(sim))
	    		{
	    		// A NaN score returns the tolerance one step back.
	    		return red -= (1 * Math.pow(10, -exp));
	    		}
	    	// A score strictly between 0.88 and 0.92 ends the search at once with the current
	    	// tolerance.
	    	if(sim < 0.92 && sim >0.88)
	    		{
	    		System.out.println("exit" + sim);
				GraphicsFrame gF = new GraphicsFrame();
				gF.setTitle(red+"");
				gF.addShape(reduce(pol, red));
	    		return red;
	    		}
	    	}while(!(sim < 0.9));
    	
    	
    	// Once the score falls below 0.9 the last step overshot, so up to exp 10 the search
    	// restarts one step back with a step ten times smaller. Example: at exp 0, if tolerance 3
    	// scores 0.85, the search resumes from 2 in steps of 0.1.
    	if(exp < 10)
	    	{
    		// When red is 0 it is passed on without stepping back.
    		if(red == 0)
    			{
				GraphicsFrame gF = new GraphicsFrame();
				gF.setTitle(red+"");
				gF.addShape(reduce(pol, red));
				
				return calSim(pol, red, exp + 1, S);
    			}
    		else
	    		{
				GraphicsFrame gF = new GraphicsFrame();
				gF.setTitle((red - (1 * Math.pow(10, -exp)))+"");
				gF.addShape(reduce(pol, red - (1 * Math.pow(10, -exp))));
				return calSim(pol, red - (1 * Math.pow(10, -exp)), exp + 1, S);
	    		}
    		
	    	}
    	else
    		{
    		// At exp 10 the search stops and returns one step below the last tried tolerance.
    		GraphicsFrame gF = new GraphicsFrame();
			gF.setTitle((red - (1 * Math.pow(10, -exp)))+"");
			gF.addShape(reduce(pol, red - (1 * Math.pow(10, -exp))));
    		return red - (1 * Math.pow(10, -exp));
    		}
	
    	
    	}
	
    
    
    
    
	private static double doublecalcS(List<Point2D> p1, List<Point2D> p2)
		{
		MyPolygon2D pol_tmp = new MyPolygon2D();
		// Equal point counts mean the reduced section kept every original vertex, so no area was
		// cut away.
		if(p1.size() == p2.size())
			return 0.0;
		
		// The polygon walks the original section forward, then the reduced section backward while
		// skipping its first and last points, which share the original section's end vertices; its
		// area is the region between the two chains.
		for(int i = 0; i < p1.size(); i++)
			pol_tmp.addPoint((int)p1.get(i).getX(),(int)p1.get(i).getY());
		for(int i = p2.size() - 2; i > 0; i--)
			{
			pol_tmp.addPoint((int)p2.get(i).getX(),(int)p2.get(i).getY());
			}
		pol_tmp.getBounds2D();
		return pol_tmp.getArea();		
		}
		
		
		private static void debugStuff(List<Point2D> p1, List<Point2D> p2)
			{
			// Returns at once after one full run, tracked by the static count.
			if(count == 1)
				return;
			
			MyPolygon2D pol_tmp = new MyPolygon2D();
			MyPolygon2D pol1 = new MyPolygon2D();
			MyPolygon2D pol2 = new MyPolygon2D();
			if(p1.size() == p2.size())
				return;
			
			for(int i = 0; i < p1.size(); i++)
				{
				pol1.addPoint((int)p1.get(i).getX(),(int)p1.get(i).getY());
				pol_tmp.addPoint((int)p1.get(i).getX(),(int)p1.get(i).getY());
				}
			pol1.addFeaturePoint(new FeaturePoint2D(p1.get(0).getX(),p1.get(0).getY()));
			pol1.addFeaturePoint(new FeaturePoint2D(p1.get(p1.size() - 1).getX(),p1.get(p1.size() - 1).getY()));
			
			for(int i = p2.size() - 2; i > 0; i--)
				{
				pol_tmp.addPoint((int)p2.get(i).getX(),(int)p2.get(i).getY());
				pol2.addPoint((int)p2.get(i).getX(),(int)p2.get(i).getY());
				}

			// Opens three windows: the combined polygon, the original section with its end points
			// marked as feature points, and the reduced section's interior points.
			GraphicsFrame gF = new GraphicsFrame();
			gF.addShape(pol_tmp);
			GraphicsFrame gF2 = new GraphicsFrame();
			gF2.addShape(pol1);
			gF2.setTitle("pol1");
			GraphicsFrame gF3 = new GraphicsFrame();
			gF3.addShape(pol2);
			
			count++;
			
			}


	}
