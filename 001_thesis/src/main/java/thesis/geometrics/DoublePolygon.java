/*
 * Polygon kept as parallel x and y arrays of doubles, so repeated rotations and shifts keep
 * fractional coordinates. It supports in-place translation and rotation, nearest-vertex lookup,
 * area and centroid. getMyPolygon2D turns it into an integer MyPolygon2D by truncating each
 * coordinate.
 */
package thesis.geometrics;

import java.awt.geom.Point2D;
import java.util.Arrays;

public class DoublePolygon {

	/**
	 * The total number of points.
	 *
	 */
	public int npoints;

	/**
	 * The array of x coordinates.
	 *
	 */
	public double xpoints[];

	/**
	 * The array of y coordinates.
	 *
	 */
	public double ypoints[];

	public DoublePolygon() {
		npoints = 0;
		xpoints = new double[10];
		ypoints = new double[10];
	}

	/**
	 * The copy gets spare capacity of twice the source size; only the first npoints entries are
	 * copied.
	 */
	public DoublePolygon(DoublePolygon p) {
		xpoints = new double[2*p.npoints];
		ypoints = new double[2*p.npoints];
		npoints = p.npoints;
		for(int i=0; i<p.npoints; i++){
			xpoints[i] = p.xpoints[i];
			ypoints[i] = p.ypoints[i];
		}
	}

	/**
	 * Arrays are sized exactly to npoints; addPoint grows them when needed.
	 */
	public DoublePolygon(int[] xpoints, int[] ypoints, int npoints) {
		this.xpoints = new double[npoints];
		this.ypoints = new double[npoints];
		this.npoints = npoints;
		for(int i=0; i<npoints; i++){
			this.xpoints[i] = (double) xpoints[i];
			this.ypoints[i] = (double) ypoints[i];
		}
	}
	
	/**
	 * A zero shift returns at once without touching the arrays.
	 */
	public void translate(int deltaX, int deltaY) {
		if(deltaX == 0 && deltaY == 0) return;
		for (int i = 0; i < npoints; i++) {
			xpoints[i] += deltaX;
			ypoints[i] += deltaY;
		}
	}
	
	/**
	 * Applies the standard rotation matrix about point, with angle in radians; in y-up axes a
	 * positive angle turns counterclockwise.
	 */
	public void rotate(double angle, Point2D point) {
		double cosAngle = Math.cos(angle);
		double sinAngle = Math.sin(angle);
		for (int i = 0; i < npoints; i++) {
			Point2D p1 = new Point2D.Double(xpoints[i], ypoints[i]);
			double dx = xpoints[i]-point.getX();
			double dy = ypoints[i]-point.getY();
			xpoints[i] = point.getX() + (dx * cosAngle - dy * sinAngle);
			ypoints[i] = point.getY() + (dx * sinAngle + dy * cosAngle);
		}
	}
	
	/**
	 * Linear scan keeping the first vertex at the smallest distance and stopping early on an exact
	 * hit; npoints must be at least 1.
	 */
	public Point2D getNearestVertex(Point2D point) {
		int idx = 0;
		double dist = point.distance(new Point2D.Double(xpoints[idx], ypoints[idx]));
		if(dist==0) return new Point2D.Double(xpoints[idx], ypoints[idx]);
		for (int i = 1; i < npoints; i++) {
			double di = point.distance(new Point2D.Double(xpoints[i], ypoints[i]));
			if( dist > di ){
				idx = i;
				dist = di;
				if(di==0) break;
			}
		}
		return new Point2D.Double(xpoints[idx], ypoints[idx]);
	}

	/**
	 * Polygon centroid by the shoelace sums, with the closing edge from last to first added before
	 * the loop. For the square (0,0),(2,0),(2,2),(0,2), area is 4 and the sums give (1,1).
	 * Clockwise order makes both the sums and the area negative, so the result is the same; the
	 * result is rounded to float precision.
	 */
	public Point2D getCentroid(){
		double cx, cy;
		cx = (xpoints[npoints-1] + xpoints[0])*(ypoints[0]*xpoints[npoints-1] - xpoints[0]*ypoints[npoints-1]);
		cy = (ypoints[npoints-1] + ypoints[0])*(ypoints[0]*xpoints[npoints-1] - xpoints[0]*ypoints[npoints-1]);
		double area = getSignedArea();
		for(int i=0; i<npoints-1; i++){
			cx += (xpoints[i] + xpoints[i+1])*(ypoints[i+1]*xpoints[i] - xpoints[i+1]*ypoints[i]);
			cy += (ypoints[i] + ypoints[i+1])*(ypoints[i+1]*xpoints[i] - xpoints[i+1]*ypoints[i]);
		}
		cx = cx/(6*area);
		cy= cy/(6*area);
		return new Point2D.Double((float)cx, (float)cy);
	}

	/**
	 * Shoelace formula; the modulo closes the ring. In y-up axes the result is positive for
	 * counterclockwise order, for example +4 for the square above.
	 */
	public double getSignedArea() {
		double area = 0.0;
		for (int i = 0; i < npoints; i++) {
			int ni = (i + 1) % npoints;
			area+=(xpoints[i] * ypoints[ni] - xpoints[ni] * ypoints[i]);
		}
		area = area/2;
		return area;
	}
	
	public Point2D getVertex(int j){
		return new Point2D.Double(xpoints[j], ypoints[j]);
	}

	public void addPoint(double x, double y) {
		// Capacity doubles when full.
		if (npoints >= xpoints.length || npoints >= ypoints.length) {
			 int newLength = npoints * 2;
			 xpoints = Arrays.copyOf(xpoints, newLength);
			 ypoints = Arrays.copyOf(ypoints, newLength);
		}
		xpoints[npoints] = x;
		ypoints[npoints] = y;
		npoints++;
	}
	
	public MyPolygon2D getMyPolygon2D(){
		MyPolygon2D pol = new MyPolygon2D();
		for(int i=0; i<npoints; i++){
			pol.addPoint((int)xpoints[i], (int)ypoints[i]);
		}
		return pol;
	}
}
