/*
 * Fits a local frame to the points around one feature point: their integer centroid, their
 * covariance matrix and its two eigenpairs. Of the two eigenvectors, the one more aligned with the
 * direction from the feature point toward the midpoint of two of its triangle points becomes the
 * normal, and the other becomes the tangent. All the work happens in the constructor, in the order
 * centre, covariance, eigen decomposition, orientation, since each step reads the fields set by
 * the step before.
 */
package thesis.morphing.vcp.perceptuallyBased;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import thesis.geometrics.FeaturePoint2D;

public class RegionOfSupport {
	
	// il fp al centro della RoS
	private FeaturePoint2D fp;
	
	// meta' del numero di punti nel ROS
	private int h;
	
	/**
	 * Stays at (0,0), with the other arrays unset, when the constructor receives no points.
	 */
	private Point2D center = new Point(0, 0);
	
	private double[][] covariance;
	
	/**
	 * Each is a segment: row 0 is the centre and row 1 is the centre plus the unnormalised
	 * eigenvector.
	 */
	private double[][] e_N;
	private double[][] e_T;
	
	private double ev_T = 0;
	private double ev_N = 0;

	
	/**
	 * h is half the point count rounded down, and 2*h+1 is the divisor for both the mean and the
	 * covariance, so it equals the count only when the count is odd.
	 */
	public RegionOfSupport(List<Point2D> points, FeaturePoint2D fp) {
		ArrayList<Point2D> lst = new ArrayList<Point2D>(points);
		if (points.size() > 0) {
			h = points.size() / 2;
			this.fp = fp;
			calculateCenter(lst);
			calculateCovariance(lst);
			double[][] e = calculateEigenValuesAndEigenVectors();
			// Column 0 of the result holds the '+' root with its vector in rows 1 and 2, and
			// column 1 holds the '−' root.
			calculateNormalAndTangentVectors(new double[]{e[1][0], e[2][0]}, e[0][0], new double[]{e[1][1], e[2][1]}, e[0][1]);
		}	else
			System.err.println("Error in RegionOfSupport: no points");
	}
	
	
	public Point2D getCenter() { return center; }
	
	public double[][] getCovariance() { return covariance; }
	
	public double[][] getNormal() { return e_N; }
	
	public double[][] getTangent() { return e_T; }
	
	public double getTangentValue() { return ev_T; }
	
	public double getNormalValue() { return ev_N; }
	
	
	private void calculateCenter(ArrayList<Point2D> points) {
		int x = 0, y = 0;
		
		for (Point2D p : points) {
			// Compound assignment to an int truncates each coordinate before adding it, so the
			// centre is built from integer parts.
			x += p.getX();
			y += p.getY();
		}
		
		x = x / (2*h+1);
		y = y / (2*h+1);
		
		center = new Point(x, y);
	}
	
	
	private void calculateCovariance(ArrayList<Point2D> points) {
		covariance = new double[2][2];
		
		for (Point2D p : points) {
		    double x = p.getX() - center.getX();
		    double y = p.getY() - center.getY();
		    
		    covariance[0][0] += (x*x);           
		    covariance[0][1] += (x*y);
		    covariance[1][0] += (x*y);
		    covariance[1][1] += (y*y);
		}
		
		covariance[0][0] = covariance[0][0] / (2*h+1);           
	    covariance[0][1] = covariance[0][1] / (2*h+1);
	    covariance[1][0] = covariance[1][0] / (2*h+1);
	    covariance[1][1] = covariance[1][1] / (2*h+1);
	}
	
	
	/**
	 * Solves the 2x2 characteristic equation: with trace T and determinant D1 the eigenvalues are
	 * T/2 ± sqrt(T²/4 − D1). Each eigenvector is taken as (L − d, c) or (b, L − a) and left
	 * unnormalised; a diagonal matrix uses the coordinate axes.
	 */
	private double[][] calculateEigenValuesAndEigenVectors() {
		double[][] res = new double[3][2];
		
		// calculate: eigenvalues (L1, L2) and eigenvectors (v1, v2)
		
		/* matrix:
		 * 
		 *   	a b
		 *     	c d
		 * 
		 */
		double a = covariance[0][0];
		double b = covariance[0][1];
		double c = covariance[1][0];
		double d = covariance[1][1];
	
		double[] ev1 = new double[2];
		double[] ev2 = new double[2];
		
		double T = a + d;
		double D1 = a*d - b*c;
		double L1 = (T / 2) + Math.sqrt((T*T)/4 - D1);
		double L2 = (T / 2) - Math.sqrt((T*T)/4 - D1);
		// A negative discriminant gives NaN, which is replaced by Double.MIN_VALUE, the smallest
		// positive double.
		if (Double.isNaN(L1)) L1 = Double.MIN_VALUE;
		if (Double.isNaN(L2)) L2 = Double.MIN_VALUE;

		if (c != 0) {
			ev1[0] = L1 - d;
			ev1[1] = c;
			ev2[0] = L2 - d;
			ev2[1] = c;
		} else if (b != 0) {
			ev1[0] = b;
			ev1[1] = L1 - a;
			ev2[0] = b;
			ev2[1] = L2 - a;
		} else {
			ev1[0] = 1;
			ev1[1] = 0;
			ev2[0] = 0;
			ev2[1] = 1;
		}
		
		res[0][0] = L1;
		res[1][0] = ev1[0];
		res[2][0] = ev1[1];
		
		res[0][1] = L2;
		res[1][1] = ev2[0];
		res[2][1] = ev2[1];
		
		return res;
	}
	
	
	/**
	 * Calculate the normal vector, passing for the FeaturePoint, and the corresponding eigenvector; in the same way calculate the tangent vector.
	 * 
	 * @param eigenVector1
	 * @param eigenValue1
	 * @param eigenVector2
	 * @param eigenValue2
	 */
	private void calculateNormalAndTangentVectors(double[] eigenVector1, double eigenValue1, double[] eigenVector2, double eigenValue2) {
		double[] bisector = calculateBisector();
		
		// Each eigenvector is shifted by the offset from the centre to the feature point before
		// its dot product with the bisector. The larger product picks the normal, and a tie gives
		// it to the second eigenvector.
		double nX = eigenVector1[0] + (fp.getX() - center.getX());
		double nY = eigenVector1[1] + (fp.getY() - center.getY());
		double dot_ev1 = (nX * bisector[0]) + (nY * bisector[1]);
		
		nX = eigenVector2[0] + (fp.getX() - center.getX());
		nY = eigenVector2[1] + (fp.getY() - center.getY());
		double dot_ev2 = (nX * bisector[0]) + (nY * bisector[1]);
		
		e_N = new double[2][2];
		e_N[0][0] = center.getX();
		e_N[0][1] = center.getY();
		e_T = new double[2][2];
		e_T[0][0] = center.getX();
		e_T[0][1] = center.getY();
		
		if (dot_ev1 > dot_ev2) {
			e_N[1][0] = center.getX() + eigenVector1[0];
			e_N[1][1] = center.getY() + eigenVector1[1];
			ev_N = eigenValue1;
			e_T[1][0] = center.getX() + eigenVector2[0];
			e_T[1][1] = center.getY() + eigenVector2[1];
			ev_T = eigenValue2;
		} else {
			e_N[1][0] = center.getX() + eigenVector2[0];
			e_N[1][1] = center.getY() + eigenVector2[1];
			ev_N = eigenValue2;
			e_T[1][0] = center.getX() + eigenVector1[0];
			e_T[1][1] = center.getY() + eigenVector1[1];
			ev_T = eigenValue1;
		}
		
	}
	
	
	/**
	 * Returns the vector from the feature point to the midpoint of points 0 and 2 of its
	 * least-opening triangle.
	 */
	private double[] calculateBisector() {
		// per calcolare il vettore normale
		Point2D prev = fp.getLeastOpeningTrianglePoints()[0];
		Point2D next = fp.getLeastOpeningTrianglePoints()[2];
		
		double[] bisector = new double[2];
		bisector[0] = prev.getX() + (next.getX() - prev.getX()) / 2;
		bisector[1] = prev.getY() + (next.getY() - prev.getY()) / 2;
		bisector[0] -= fp.getX();
		bisector[1] -= fp.getY();
		return bisector;
	}
}
