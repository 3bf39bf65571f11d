package correspondences.Entities;

import java.awt.geom.Point2D;
import java.util.Arrays;

import thesis.geometrics.MyPolygon2D;

/**
 * An internal Polygon class that works with double value coordinates
 */

public class DoublePolygon {
public int npoints;
	public double xpoints[];
	public double ypoints[];
	public DoublePolygon(){
		npoints=0;
		xpoints=new double[10];
		ypoints=new double[10];
	}
	
	/**
	 * Copies only the used vertices into arrays twice that size, so the next addPoint calls need
	 * not grow them.
	 */
	public DoublePolygon(DoublePolygon p){
		xpoints=new double[2*p.npoints];
		ypoints=new double[2*p.npoints];
		npoints=p.npoints;
		for(int i=0;i<p.npoints;i++){
			xpoints[i]=p.xpoints[i];
			ypoints[i]=p.ypoints[i];
			
		}
			
	}
	public DoublePolygon(int[] xpoints, int[] ypoints, int npoints){
		this.xpoints=new double[npoints];
		this.ypoints=new double[npoints];
		this.npoints=npoints;
		for(int i=0;i<npoints;i++){
			this.xpoints[i]=xpoints[i];
			this.ypoints[i]=ypoints[i];
		}
	}
	/**
	 * Vertices move by whole units only; a zero shift returns without touching the arrays.
	 */
	public void translate(int deltaX, int deltaY){
		if(deltaX==0&&deltaY==0)
			return;
		for(int i=0;i<npoints;i++){
			xpoints[i]+=deltaX;
			ypoints[i]+=deltaY;
		}
	}
	/**
	 * Turns every vertex by angle radians about point, using the standard rotation of its offset
	 * from point.
	 */
	public void rotate(double angle,Point2D point){
		double cosAngle=Math.cos(angle);
		double sinAngle=Math.sin(angle);
		for(int i=0;i<npoints;i++){
			Point2D p=new Point2D.Double(xpoints[i],ypoints[i]);
			
			double dx=xpoints[i]-point.getX();
			double dy=ypoints[i]-point.getY();
			xpoints[i]=point.getX()+(dx*cosAngle-dy*sinAngle);
			ypoints[i]=point.getY()+(dx*sinAngle+dy*cosAngle);
		}
	}
	/**
	 * Needs at least one vertex. On ties the lowest index wins, because only a strictly smaller
	 * distance replaces the current best.
	 */
	public Point2D getNearestVertex(Point2D point){
		int idx=0;
		double dist=point.distance(new Point2D.Double(xpoints[idx],ypoints[idx]));
		if(dist==0)
			return new Point2D.Double(xpoints[idx],ypoints[idx]);
		for(int i=1;i<npoints;i++){
			double di=point.distance(new Point2D.Double(xpoints[i],ypoints[i]));
			if(dist>di){
				dist=di;
				idx=i;
				if(dist==0)
					break;
			}
		}
		return new Point2D.Double(xpoints[idx],ypoints[idx]);
	}
		/**
		 * Centroid formula for a simple polygon; cx and cy start with the closing edge from the
		 * last vertex back to the first. It needs a nonzero signed area, since both sums are
		 * divided by 6*area.
		 */
		public Point2D getCentroid(){ //return centroid of polygon
	  double cx=(xpoints[npoints-1]+xpoints[0])*(ypoints[0]*xpoints[npoints-1]-xpoints[0]*ypoints[npoints-1]), cy=(ypoints[npoints-1]+ypoints[0])*(ypoints[0]*xpoints[npoints-1]-xpoints[0]*ypoints[npoints-1]), area;
    int i;
    area=getSignedArea();
    for (i=0; i<npoints-1; i++) {
      cx+=(xpoints[i]+xpoints[i+1])*(ypoints[i+1]*xpoints[i]-xpoints[i+1]*ypoints[i]);
      cy+=(ypoints[i]+ypoints[i+1])*(ypoints[i+1]*xpoints[i]-xpoints[i+1]*ypoints[i]);
    }
    cx/=(6*area);
    cy/=(6*area);
    return new Point2D.Double((float)cx,(float)cy);
  }
	/**
	 * Shoelace formula; the modulo closes the ring. Unit square (0,0),(1,0),(1,1),(0,1) gives
	 * (0+1+1+0)/2 = 1, and the reversed vertex order gives -1.
	 */
	public double getSignedArea(){ //return signed area of polygon
    double area=0;
    for (int i=0; i<npoints; i++){
      int ni=(i+1)%npoints;
      area+=xpoints[i]*ypoints[ni]-xpoints[ni]*ypoints[i];
    }
    area/=2;
    return(area);
  }
	public Point2D getVertex(int j){
		return new Point2D.Double(xpoints[j],ypoints[j]);
	}
	/**
	 * Growth is at least one slot, so arrays of length 0 from the copy constructor still work.
	 */
	public void addPoint(double x, double y){
		  if (npoints >= xpoints.length || npoints >= ypoints.length) {
		        // grow by doubling, but always by at least one slot
		        int newLength = Math.max(npoints * 2, npoints + 1);
		        xpoints = Arrays.copyOf(xpoints, newLength);
		        ypoints = Arrays.copyOf(ypoints, newLength);
		    }
		    xpoints[npoints] = x;
		    ypoints[npoints] = y;
		    npoints++;
	}
		/**
		 * This function calculates angle of a triangle's vertex
		 * 
		 * @param p1 -	angle's point1
		 * @param p2 -	angle's point2
		 * @param p4 - 	angle's point3
		 * @return the angle at p2 in radians, or 0 if two of the points are equal
		 */
		
		public static double getAngle(Point2D p1, Point2D p2, Point2D p4) {	
			if(p1.equals(p2)||p2.equals(p4)||p1.equals(p4))
				return 0;
			
			double x1;
			double y1;
			double x2;
			double y2;
			
			double cw_or_ccw;
			double angle;
			double cos;

			x1 = p2.getX()-p1.getX();
			y1 = p2.getY()-p1.getY();
			x2 = p2.getX()-p4.getX();
			y2 = p2.getY()-p4.getY();

			/* This can obtain the sin of the angle */

			cw_or_ccw = (x1*y2)-(x2*y1);

			/* This will obtain the cos(angle) */

			cos = ((x1*x2)+(y1*y2))/ (Math.sqrt(x1*x1+y1*y1)*Math.sqrt(x2*x2+y2*y2));

			// to avoid rounding errors
			if (cos > 1) {
				cos = 1;
			} else if (cos < -1) {
				cos = -1;
			}

			// obtain the angle. Since the max returned will be 180 degrees needs to
			// know is left or right to get 0 and 360
			angle = Math.acos(cos);
			// A positive cross product keeps acos's angle; otherwise the reflex side is used.
			// p1=(1,0), p2=(0,0), p4=(0,1) gives cross 1 and π/2.
			double res=0;
			if (cw_or_ccw > 0) {
				res=angle;
			} else {
				res=2*Math.PI-angle;
			}
			if(res>=2*Math.PI){
				double t=res/(2*Math.PI);
				res=t*(2*Math.PI)-res;
			}
			return res;
		}
		
		
		/**
		 * Casting truncates each coordinate toward zero, so fractional positions from rotate are
		 * lost.
		 */
		public MyPolygon2D getMyPolygon2D(){
			MyPolygon2D pol=new MyPolygon2D();
			for(int i=0;i<npoints;i++)
				pol.addPoint((int)xpoints[i], (int)ypoints[i]);
			return pol;
		}

}
