package thesis.polygonRegistration;

import java.awt.geom.Point2D;
import java.io.File;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;

/**
 * This class can be used to recompute the best angle to maximize the overlapping area.
 * Naive approach, as it tries every whole-degree angle
 */

public class MaximizeOverlapArea{ 
	/**
	 * Put p2 in same position as target and then rotate polygon 2 in order to maximize overlap area
	 * the method returns the best rotation angle, in radians
	 */
	public static double calculateBestAngleFromAngles(MyPolygon2D pol1, MyPolygon2D pol2) {

		MyPolygon2D convex_pol1 = new MyPolygon2D(pol1);
		MyPolygon2D convex_pol2 = new MyPolygon2D(pol2);
		Point2D center1 = convex_pol1.getCentroid();
		Point2D center2 = convex_pol2.getCentroid();
		// The translation is truncated to int, so the centroids can differ by up to a unit.
		convex_pol2.translate((int)(center1.getX()-center2.getX()), (int)(center1.getY()-center2.getY()));
		double angle = 0;
		// Starting at -1 makes the first angle win even with zero overlap.
		double overlapArea = -1;
		
		// Degrees 1 to 360 are tried, with 360 standing in for 0. The result lies in (0, 2π], and
		// strict > keeps the smallest angle among ties.
		for (int i=1; i<=360; i++){
			MyPolygon2D rotatesPol = MyPolygon2D.rotate(i * Math.PI/ 180, center1, convex_pol2);
			center2 = rotatesPol.getCentroid();
			// Re-centring on center1 after each rotation keeps candidates differing only in
			// orientation.
			rotatesPol.translate((int)(center1.getX()-center2.getX()), (int)(center1.getY()-center2.getY()));
			double area = convex_pol1.getOverlapArea(rotatesPol);
			if (area > overlapArea){
				overlapArea = area;
				angle = i*Math.PI/180;
			}
		}
		
		return angle;
	}
	
	//test the methods in a main class...
	public static void main(String[] args) {	
		MyPolygon2D pol1 = MyPolygon2D.readPolygon(new File("New\\corr_vertex_v2\\icebergs\\atka\\polygon\\Polygon_6_0.pol"));
		MyPolygon2D pol2 = MyPolygon2D.readPolygon(new File("New\\corr_vertex_v2\\icebergs\\atka\\polygon\\Polygon_3_0.pol"));
		pol2.rotate(calculateBestAngleFromAngles(pol1, pol2), pol2.getCentroid());
		pol2.translate((int)(pol1.getCentroid().getX()-pol2.getCentroid().getX()), (int)(pol1.getCentroid().getY()-pol2.getCentroid().getY()));
		GraphicsFrame gF = new GraphicsFrame();
		gF.addShape(pol2);
		gF.addShape(pol1);
	}

}
