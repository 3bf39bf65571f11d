/*
 * Finds corner-like feature points of a closed polygon. For each vertex it steps outward on both
 * sides of the vertex ring at the same time and adds up the distances to the neighbours. From the
 * point where the average sum reaches d_min until it passes d_max, it measures the angle at the
 * vertex and keeps the smallest one that lies between min_angle and max_angle. Vertices whose best
 * angle is below max_angle become candidates. Then a candidate is dropped if a sharper candidate
 * lies within d_max on either side.
 */
package thesis.morphing.vcp;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import thesis.geometrics.FeaturePoint2D;
import thesis.geometrics.MyPolygon2D;

public class FeaturePointDetector {
	private double max_angle;
	private double min_angle;
	private double d_min, d_max;

	public FeaturePointDetector(double max_angle, double min_angle, double d_min, double d_max) {
		this.max_angle=max_angle;
		this.min_angle=min_angle;
		this.d_min=d_min;
		this.d_max=d_max;
	}

	public List<FeaturePoint2D> getFeaturePoints(MyPolygon2D polygon) {
		ArrayList<FeaturePoint2D> candidates=new ArrayList<FeaturePoint2D>();
		Point2D[] points=polygon.getVertexs();

		// A single vertex has no neighbours to form an angle with.
		if (points.length<2) return candidates; // isolated point

		// create FeaturePoint2D structs an get candidates
		for (int i=0; i<points.length; i++) {
			Point2D p=points[i];
			FeaturePoint2D fp=new FeaturePoint2D(p.getX(), p.getY(), 180.0);
			double pDist=0.0;
			double nDist=0.0;

			int positions=1;
			// Runs points.length-1 times; at larger offsets prev and next wrap around and visit
			// the same vertices from the other side.
			while (positions<points.length) {
				// increase pDist and nDist
				Point2D prev=getPrev(points, i, positions);
				Point2D next=getNext(points, i, positions);
				positions++;
				// These sums are straight-line distances from p to each neighbour, not lengths
				// along the polygon edges.
				pDist+=p.distance(prev);
				nDist+=p.distance(next);

				// did we reach d_min?
				if (d_min>(pDist+nDist)/2)
					continue;

				// did we exceed d_max?
				if (positions>2 && d_max<(pDist+nDist)/2)
					break;

				// get and update angle
				double angle=fp.calculateAngle(prev, next);
				if (angle>min_angle && angle<max_angle && angle<fp.getAngle())
					fp.setAngle(angle, prev, next);
			}

			// A vertex keeps the starting 180 if no angle qualified, and is then added only when
			// max_angle is above 180.
			if (fp.getAngle()<max_angle)
				candidates.add(fp);
		}

		// prune underdetections
		ArrayList<FeaturePoint2D> fpoints=new ArrayList<FeaturePoint2D>();
		// Neighbours are taken in candidate order. The walk goes on while at least one side is
		// still within d_max, and a tie in angle keeps both candidates.
		for (int i=0; i<candidates.size(); i++) {
			FeaturePoint2D fp=candidates.get(i);

			fpoints.add(fp);

			int positions=1;
			boolean cont=true;
			double pDist=0.0;
			double nDist=0.0;

			while(cont && positions<candidates.size()) {
				// increase pDist and nDist
				FeaturePoint2D prev=candidates.get(prev(i, positions, candidates.size()));
				FeaturePoint2D next=candidates.get(next(i, positions, candidates.size()));
				positions++;

				// If neither side turns this back to true, both sides are past d_max and the walk
				// stops.
				cont=false;

				pDist+=fp.distance(prev);
				if (pDist<d_max) {
					if (fp.getAngle()>prev.getAngle()) {
						fpoints.remove(fp);
						break;
					} else cont=true;
				}

				nDist+=fp.distance(next);
				if (nDist<d_max) {
					if (fp.getAngle()>next.getAngle()) {
						fpoints.remove(fp);
						break;
					}
					else cont=true;
				}
			}
		}

		return fpoints;
	}

	private int prev(int actual, int positions, int total) {
		// Adding total keeps the index non-negative for positions up to total; for example
		// actual=0, positions=1, total=5 gives 4.
		return (total+(actual-positions))%total;
	}

	private int next(int actual, int positions, int total) {
		return (actual+positions)%total;
	}

	private Point2D getPrev(Point2D[] points, int actual, int positions) {
		int pos=(points.length+(actual-positions))%points.length;
		return points[pos];
	}

	private Point2D getNext(Point2D[] points, int actual, int positions) {
		int pos=(actual+positions)%points.length;
		return points[pos];
	}
}
