/*
 * Builds a polygon's turning function read from a chosen reference vertex, as a list of Strips
 * holding the cumulative turning angle and the cumulative edge length divided by the perimeter.
 * calcAngles gives each vertex an angle, and createStrips walks once around from ref, so strip i
 * covers vertex (ref + i) mod nPoints.
 */
package thesis.turningAlgorithm;

import correspondences.Entities.DoublePolygon;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import thesis.geometrics.MyPolygon2D;

public class TurningPolygon {

	int ref;
	private ArrayList<Strip> strips;
	public int nPoints;
	private double originalPerimeter;

	public TurningPolygon(MyPolygon2D pol, int ref) {
		this.ref = ref;
		originalPerimeter = pol.getPerimeter();
		nPoints = pol.npoints;
		strips = new ArrayList<Strip>();
		createStrips(pol);
		
	}

	private void createStrips(MyPolygon2D pol) {
		double[] angles = calcAngles(pol);
		int idx = ref;
		

		for (int i = 0; i < nPoints; i++) {

			Strip s;
			int nextId = (idx == nPoints - 1)? 0: idx+1;
			double dist = pol.getPoint(idx).distance(pol.getPoint(nextId));
			// Normalizing by the perimeter makes the last cumulative length 1; a unit square gives
			// 0.25, 0.5, 0.75, 1.
			dist = dist/originalPerimeter;
			if (idx == ref) {
				s = new Strip(angles[ref], dist);
				
			} else {

				s = new Strip(strips.get(i - 1).getTetha() + angles[idx], strips.get(i-1).getLength() + dist);

			

			}

			idx = (idx == nPoints - 1)? 0: idx+1;
			strips.add(s);
		}
	}

	private double[] calcAngles(MyPolygon2D pol) {

		double[] angles = new double[pol.npoints];

		for (int i = 0; i < pol.npoints; i++) {
			int prev_idx = i - 1;
			if(prev_idx < 0)
				prev_idx = pol.npoints - 1;
			double angle;
			int next_idx = i + 1;
			if (next_idx == pol.npoints)
				next_idx = 0;

			// The reference vertex takes DoublePolygon.getAngle between a point 10 units along +x
			// from it and its next vertex; every other vertex takes PI minus its angle between
			// neighbours.
			if (i == ref) {	//case vertex reference
				Point2D p1 = pol.getVertex(i);
				Point2D p2 = pol.getVertex(next_idx);							
				angle = DoublePolygon.getAngle(new Point2D.Double(p1.getX() + 10, p1.getY()), p1, p2);
				MyPolygon2D p = new MyPolygon2D();
				p.addPoint((int)p1.getX()+10, (int)p1.getY());
				
				p.addPoint((int)p1.getX(), (int)p1.getY());
			} else {
				Point2D p1 = pol.getVertex(i);
				Point2D p2 = pol.getVertex(next_idx);	
				Point2D p3 = pol.getVertex(prev_idx);						
				angle = Math.PI - DoublePolygon.getAngle(p2, p1, p3);
			}
			angles[i] = angle;
		}
		
		return angles;
	}

	public double getTetha(int i) {
		return strips.get(i).getTetha();
	}

	public double getLength(int i) {
		return strips.get(i).getLength();
	}
}
