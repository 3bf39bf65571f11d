/*
 * Models a directed segment whose length, direction-free slope angle and directed heading are
 * computed in the constructor and then drive ordering, intersection and walking along it. Both
 * angle routines and compareEdges rely on comparePoints' x-then-y order to decide which endpoint
 * comes first, and getPointAtDistance maps the heading back to coordinates.
 */
package thesis.cyclicOrderAlgorithm.Entities;

import java.awt.geom.Point2D;

public class Edge {
	private Point2D end;
	private Point2D begin;
	private double length;
	/**
	 * A value above 2π tells getProgressAngle that the heading is not yet computed.
	 */
	private double progressAngle = 2 * Math.PI + 1;
	private double angle;

	/**
	 * length must be set first, because both angle routines use it as the hypotenuse.
	 */
	public Edge(Point2D begin, Point2D end) {
		this.begin = begin;
		this.end = end;
		length = begin.distance(end);
		angle = calcAngle();
		if (angle == 2 * Math.PI) {
			angle = 0;
		}

		progressAngle = calculateProgressAngle();

		// Exactly 2π comes from a vertical edge running toward smaller y, e.g. (0,5)->(0,0), and
		// is folded to 0.
		if (progressAngle == 2 * Math.PI)
			progressAngle = 0d;
	}

	public Edge(int x1, int y1, int x2, int y2) {
		this(new Point2D.Float(x1, y1), new Point2D.Float(x2, y2));
	}

	public double getAngle() {
		return angle;
	}

	public Point2D getBegin() {
		return begin;
	}

	public Point2D getEnd() {
		return end;
	}

	public double getLength() {
		if (length == 0) {
			length = begin.distance(end);
		}
		return length;
	}

	public double getProgressAngle() {
		if (progressAngle > 2 * Math.PI)
			progressAngle = calculateProgressAngle();
		return progressAngle;
	}

	/**
	 * Heading from begin to end: 0 toward smaller y, π/2 toward larger x, π toward larger y, 3π/2
	 * toward smaller x. acos(|dy|/length) is the angle to the y axis and the branches choose the
	 * quadrant; (0,0)->(3,-4) gives acos(4/5)≈0.64.
	 */
	private double calculateProgressAngle() {
		Point2D extraPoint = new Point2D.Double(begin.getX(), end.getY());
		double hipotnuse = length;
		double catAdj = extraPoint.distance(begin);
		double angl;
		if (hipotnuse != 0) {
			if (comparePoints(begin, end) == -1) {
				if (end.getY() < begin.getY()) {
					angl = Math.acos(catAdj / hipotnuse);
				} else
					angl = Math.PI - (Math.acos(catAdj / hipotnuse));
			} else {
				if (end.getY() < begin.getY()) {
					angl = 2 * Math.PI - (Math.acos(catAdj / hipotnuse));
				} else
					angl = 2 * Math.PI - (Math.PI - Math.acos(catAdj / hipotnuse));
			}
			return angl;
		}

		return 0;
	}

	/**
	 * Endpoints are compared position by position, so a reversed edge is unequal; as an overload
	 * of equals(Object) it is only chosen when the argument is statically an Edge.
	 */
	public boolean equals(Edge e) {
		if (e == null) {
			return false;
		}
		return ((begin.getX() == e.getBegin().getX()) & (begin.getY() == e.begin.getY())
				& (end.getX() == e.getEnd().getX()) & (end.getY() == e.getEnd().getY()));
	}

	public static int comparePoints(Point2D p1, Point2D p2) {
		if (p1.getX() < p2.getX()) {
			return -1;
		} else if (p1.getX() == p2.getX()) {
			if (p1.getY() < p2.getY()) {
				return -1;
			} else if (p1.getY() == p2.getY()) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Calculate the angle of this edge with the vertical axis
	 * 
	 * @return the angle between the edge and the y axis, from 0 to PI
	 */
	private double calcAngle() {
		// Measured from the x-then-y smaller endpoint, so direction does not matter: (0,0)->(3,4)
		// and its reverse both give acos(4/5)≈0.64; horizontal and zero-length edges give π/2
		// below.
		Point2D least = begin;
		Point2D notLeast = end;
		if (comparePoints(end, begin) == -1) {
			least = end;
			notLeast = begin;
		}
		if (least.getY() == notLeast.getY()) {
			return Math.PI / 2;
		}
		Point2D extraPoint = new Point2D.Double(least.getX(), notLeast.getY());
		double hipotnuse = length;
		double catAdj = extraPoint.distance(least);
		double angl;
		if (hipotnuse != 0) {
			if (notLeast.getY() > least.getY()) {
				angl = Math.acos(catAdj / hipotnuse);
			} else
				angl = Math.PI - (Math.acos(catAdj / hipotnuse));

			return angl;
		}
		return 0;
	}

	/**
	 * Orients both edges from their smaller endpoint, then returns 1 if e starts first, or starts
	 * at the same point with a smaller slope angle; 0 if both endpoints match; otherwise -1.
	 */
	public int compareEdges(Edge e) {
		Edge tmp;
		Edge tmp1;
		if (comparePoints(e.begin, e.end) == -1) {
			tmp = e;
		} else {
			tmp = new Edge(e.getEnd(), e.getBegin());
		}

		if (comparePoints(begin, end) == -1) {
			tmp1 = this;
		} else {
			tmp1 = new Edge(end, begin);
		}

		if (comparePoints(tmp.getBegin(), tmp1.getBegin()) == -1) {
			return 1;
		} else if (comparePoints(tmp.getBegin(), tmp1.getBegin()) == 0) {
			if (comparePoints(tmp.getEnd(), tmp1.getEnd()) == 0) {
				return 0;
			} else if (e.getAngle() < angle) {
				return 1;
			}
		}
		return -1;
	}

	@Override
	public String toString() {
		return begin + "->" + end;
	}

	public Point2D intersects(Edge e1) {
		double x1 = begin.getX();
		double y1 = begin.getY();
		double x2 = end.getX();
		double y2 = end.getY();
		double x3 = e1.begin.getX();
		double y3 = e1.begin.getY();
		double x4 = e1.end.getX();
		double y4 = e1.end.getY();

		// Zero for parallel or collinear lines; ua and ub locate the crossing along each segment,
		// and both within [0,1] means the segments touch.
		double denom = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);

		if (denom == 0.0) { // Lines are parallel.
			return null;
		}
		double ua = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3)) / denom;
		double ub = ((x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3)) / denom;

		// Coordinates are truncated to int: (0,0)-(4,4) against (0,4)-(4,0) gives ua = 0.5 and the
		// point (2,2).
		if (ua >= 0.0f && ua <= 1.0f && ub >= 0.0f && ub <= 1.0f) {
			// Get the intersection point.
			return new Point2D.Float((int) (x1 + ua * (x2 - x1)), (int) (y1 + ua * (y2 - y1)));
		}
		return null;
	}

	/**
	 * Calculates the point in this edge @ distance units of the beginning of the
	 * edge
	 * 
	 * @param distance
	 *            - distance from the beginning of the edge
	 * @return the point on the edge
	 */
	public Point2D getPointAtDistance(double distance) {
		// Returns null from the end point onward; the heading is recomputed here without folding,
		// hence the 2π test.
		if (distance >= getLength()) {
			return null;
		}
		double angl = calculateProgressAngle();
		if (angl == 0 || angl == 2 * Math.PI) {
			return new Point2D.Double(begin.getX(), begin.getY() - distance);
		} else if (angl == Math.PI / 2) {
			return new Point2D.Double(begin.getX() + distance, begin.getY());
		} else if (angl == 3 * Math.PI / 2) {
			return new Point2D.Double(begin.getX() - distance, begin.getY());
		} else if (angl == Math.PI) {
			return new Point2D.Double(begin.getX(), begin.getY() + distance);
		} else if (angl > 0 && angl < Math.PI / 2) {
			double hip = distance;
			double delY = Math.cos(angl) * hip;
			double delX = Math.sin(angl) * hip;
			return new Point2D.Double(begin.getX() + delX, begin.getY() - delY);
		} else if (angl > Math.PI / 2 && angl < Math.PI) {
			double hip = distance;
			double delY = Math.sin(angl - Math.PI / 2) * hip;
			double delX = Math.cos(angl - Math.PI / 2) * hip;
			return new Point2D.Double(begin.getX() + delX, begin.getY() + delY);
		} else if (angl > Math.PI && angl < 3 * Math.PI / 2) {
			double hip = distance;
			double delY = Math.cos(angl - Math.PI) * hip;
			double delX = Math.sin(angl - Math.PI) * hip;
			return new Point2D.Double(begin.getX() - delX, begin.getY() + delY);
		} else if (angl > 3 * Math.PI / 2 && angl < 2 * Math.PI) {
			double hip = distance;
			double delY = Math.cos(2 * Math.PI - angl) * hip;
			double delX = Math.sin(2 * Math.PI - angl) * hip;
			return new Point2D.Double(begin.getX() - delX, begin.getY() - delY);
		}
		return null;
	}

}
