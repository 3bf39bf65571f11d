/*
 * Rotates a polygon built from polygon2 through a quarter turn about a centroid on its own thread.
 * At each step it passes the overlap area with the first polygon to a shared RotationAngle.
 */
package correspondences;

import java.awt.geom.Point2D;

import thesis.geometrics.MyPolygon2D;

class Rotate extends Thread {
	
	private double angle;
	private final MyPolygon2D pol1;
	private MyPolygon2D pol2; 
	private final Point2D centroid;
	private RotationAngle rotAngle;

	public Rotate(double ang,MyPolygon2D polygon1,MyPolygon2D polygon2,Point2D cent,RotationAngle rt) {
		angle = ang;
		pol1 = polygon1;
		pol2 = new MyPolygon2D(polygon2);
		centroid = cent;
		pol2.rotate(ang, centroid);
		rotAngle = rt;
	}
	
	@Override
	public void run () {
		double ang  = angle + Math.PI/2;
		double overArea;
		// Steps of 0.02 rad across π/2 give about 79 samples, starting from the angle already
		// applied in the constructor.
		while(angle < ang){
			overArea = pol1.getOverlapArea(pol2);

			rotAngle.update(overArea, angle);
			angle += 0.02;
			pol2.rotate(0.02, centroid);
		}
		rotAngle.updateCounter();
	}
	
}
