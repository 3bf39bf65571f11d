package thesis.segmentation;

import java.awt.geom.Point2D;
import java.util.List;

import thesis.geometrics.MyPolygon2D;

public class ReducePolygon {
	static int count = 0;

	/**
	 * Reduce polygon
	 * @param pol polygon to reduce
	 * @param dmax reduction value
	 * @return reduced polygon
	 */
	public static MyPolygon2D reduce(MyPolygon2D pol, double dmax) {
		// A zero threshold returns the same polygon object, not a reduced copy.
		if (dmax == 0) {
			return pol;
		}
		Point2D[] points = pol.getVertexs();
		points = DouglasPeucker(points, 0, pol.npoints - 1, dmax);

		MyPolygon2D reducedPol = new MyPolygon2D();
		for (Point2D p : points) {
			// Coordinates are truncated to int, so fractional vertex positions are lost.
			reducedPol.addPoint((int) p.getX(), (int) p.getY());
		}
		return reducedPol;
	}

	/**
	 * Douglas-Peucker algorithm
	 * @param points polygon points
	 * @param start start index
	 * @param end end index
	 * @param epsilon reduction value
	 * @return reduced points
	 */
	public static Point2D[] DouglasPeucker(Point2D[] points, int start, int end, double epsilon) {
		double dmax = 0;
		int idx = 0;

		// Finds the interior point farthest from the start-end segment. With no interior points,
		// dmax stays 0.
		for (int i = start + 1; i < end; i++) {
			double distance = perpendicularDistance(points[start], points[end], points[i]);
			if (distance > dmax) {
				idx = i;
				dmax = distance;
			}
		}

		// Callers pass a positive epsilon; reduce returns early on zero.
		if (dmax >= epsilon) {
			Point2D[] recursiveResult1 = DouglasPeucker(points, start, idx, epsilon);
			Point2D[] recursiveResult2 = DouglasPeucker(points, idx, end, epsilon);
			// The split point idx ends the first half and starts the second, so it is kept once.
			// For example, 3 and 4 points join into 6.
			Point2D[] result = new Point2D[recursiveResult1.length - 1 + recursiveResult2.length];
			System.arraycopy(recursiveResult1, 0, result, 0, recursiveResult1.length - 1);
			System.arraycopy(recursiveResult2, 0, result, recursiveResult1.length - 1, recursiveResult2.length);
			return result;
		} else {
			return new Point2D[] { points[start], points[end] };
		}
	}
	/**
	 * Get distance from a point to a line segment
	 * @param segA first point 
	 * @param segB second point 
	 * @param p point
	 * @return distance value
	 */
	public static double perpendicularDistance(Point2D segA, Point2D segB, Point2D p) {
		// point on segment closest to other point C
		// (x,y) = A + u ( B - A )

		double p2x = segB.getX() - segA.getX();
		double p2y = segB.getY() - segA.getY();
		double lenSqr = p2x * p2x + p2y * p2y;
		// u is where p projects onto A + u(B - A). Clamping it to [0,1] measures distance to the
		// segment, not to the infinite line.
		double u = ((p.getX() - segA.getX()) * p2x + (p.getY() - segA.getY()) * p2y) / lenSqr;
		if (u > 1)
			u = 1;
		else if (u < 0)
			u = 0;

		double x = segA.getX() + u * p2x;
		double y = segA.getY() + u * p2y;

		double dx = x - p.getX();
		double dy = y - p.getY();

		double dist = Math.sqrt(dx * dx + dy * dy);
		return dist;
	}

	/**
	 * Reduce polygon until its similarity to the original reaches 0.9
	 * @param pol polygon to reduce
	 * @return reduced polygon
	 */
	public static MyPolygon2D reduceWithsimilarity(MyPolygon2D pol) {
		return reduceWithsimilarity(pol, 0.9);
	}

	public static MyPolygon2D reduceWithsimilarity(MyPolygon2D pol, double similarity_coefficient) {
		// -1 or anything above 1 falls back to 0.95. The one-argument overload passes 0.9.
		if (similarity_coefficient == -1 || similarity_coefficient > 1) {
			similarity_coefficient = 0.95;
		}

		pol.verifyOrder();

		if (pol.npoints <= 2) {
			return pol;
		}

		double S = pol.getArea();
		double t = calSim(pol, 0, 0, S, similarity_coefficient);

		return reduce(pol, t);
	}

	/**
	 * Searches the threshold one decimal digit at a time. red rises by 10^-exp until similarity
	 * drops below simC, then steps back one step and refines at the next digit, up to exp 10. For
	 * example, if steps 1, 2, 3 end below simC at 3, the search restarts from 2 with steps of 0.1.
	 */
	private static double calSim(MyPolygon2D pol, double red, int exp, double S, double simC) {
		double sim = 1;
		do {
			red = red + 1 * Math.pow(10, -exp);

			MyPolygon2D simplified_pol = reduce(pol, red);
			simplified_pol.verifyOrder();

			double S_line = simplified_pol.getArea();
			double prod = 1;
			int prevId = -1;
			for (int i = 0; i < simplified_pol.npoints; i++) {
				int nextIdx = i + 1;
				if (nextIdx == simplified_pol.npoints) {
					nextIdx = 0;
				}
				double Ri = 0;

				if (i == 0) {
					Ri = doublecalcS(pol.getSection(simplified_pol.getPoint(i), simplified_pol.getPoint(nextIdx)),
							simplified_pol.getSection(simplified_pol.getPoint(i), simplified_pol.getPoint(nextIdx)));
					prevId = pol.getVertexID(simplified_pol.getPoint(nextIdx));
				} else {
					Point2D p2 = pol.getPoint(pol.getIDNext(prevId, simplified_pol.getVertex(nextIdx)));
					Ri = doublecalcS(pol.getSection(prevId, pol.getIDNext(prevId, simplified_pol.getVertex(nextIdx))),
							simplified_pol.getSection(i, nextIdx));
					prevId = pol.getVertexID(p2);
				}

				// Ri is the area between the original outline and one simplified edge. Each term
				// shrinks the product by that area's share of S.
				prod = prod * (1 - Ri / S);
			}

			// Similarity is the area ratio scaled by the per-edge product.
			sim = S_line / S * prod;
			// A NaN similarity ends the search at the previous step.
			if (Double.isNaN(sim)) {
				return red - 1 * Math.pow(10, -exp);
			}

		} while (!(sim < simC));

		if (exp < 10) {
			if (red == 0) {
				return calSim(pol, red, exp + 1, S, simC);
			} else {
				return calSim(pol, red - 1 * Math.pow(10, -exp), exp + 1, S, simC);
			}
		} else {
			return red - 1 * Math.pow(10, -exp);
		}
	}

	/**
	 * get suppertans area
	 * @param p1 first list of points
	 * @param p2 second list of points
	 * @return area of supertrans
	 */
	private static double doublecalcS(List<Point2D> p1, List<Point2D> p2) {
		MyPolygon2D pol_tmp = new MyPolygon2D();
		// Equal sizes mean the edge skipped no original vertex, so the enclosed area is 0.
		if (p1.size() == p2.size()) {
			return 0;
		}

		for (int i = 0; i < p1.size(); i++) {
			pol_tmp.addPoint((int) p1.get(i).getX(), (int) p1.get(i).getY());
		}
		// p2 is walked backwards without its end points, which are already p1's ends, so the two
		// lists close one polygon.
		for (int i = p2.size() - 2; i > 0; i--) {
			pol_tmp.addPoint((int) p2.get(i).getX(), (int) p2.get(i).getY());
		}
		return pol_tmp.getArea();
	}
	
}
