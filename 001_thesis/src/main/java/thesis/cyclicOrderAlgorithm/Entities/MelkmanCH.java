package thesis.cyclicOrderAlgorithm.Entities;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import thesis.geometrics.MyPolygon2D;

public class MelkmanCH {

	/**
	 * Melkman's hull of a polyline given in vertex order; it needs at least three points.
	 * Consecutive output vertices give IsLeft > 0, and the first vertex is not repeated.
	 */
	public static ArrayList<Point2D> getMelkmanCH(ArrayList<Point2D> inputPoints) {
		int n = inputPoints.size();
		// Each added vertex moves bot and top at most one slot outward, so 2n+1 slots with bot
		// starting at n-2 never overflow.
		Point2D[] D = new Point2D[2 * n + 1];
		ArrayList<Point2D> outputPoints = new ArrayList<Point2D>();
		int bot = n - 2, top = bot + 3; // initial bottom and top deque indices
		D[bot] = D[top] = inputPoints.get(2); // 3rd vertex is at both bot and top
		if (IsLeft(inputPoints.get(0), inputPoints.get(1), inputPoints.get(2)) > 0) {
			D[bot + 1] = inputPoints.get(0);
			D[bot + 2] = inputPoints.get(1); // ccw vertices are: 2,0,1,2
		} else {
			D[bot + 1] = inputPoints.get(1);
			D[bot + 2] = inputPoints.get(0); // ccw vertices are: 2,1,0,2
		}
		// compute the hull on the deque D[]
		for (int i = 3; i < n; i++) { // process the rest of vertices
			// test if next vertex is inside the deque hull
			if ((IsLeft(D[bot], D[bot + 1], inputPoints.get(i)) > 0)
					&& (IsLeft(D[top - 1], D[top], inputPoints.get(i)) > 0)) {
				continue; // skip an interior vertex
			}

			// incrementally add an exterior vertex to the deque hull
			// get the rightmost tangent at the deque bot
			while (IsLeft(D[bot], D[bot + 1], inputPoints.get(i)) <= 0)
				++bot; // remove bot of deque
			D[--bot] = inputPoints.get(i); // insert P[i] at bot of deque
			// get the leftmost tangent at the deque top
			while (IsLeft(D[top - 1], D[top], inputPoints.get(i)) <= 0)
				--top; // pop top of deque
			D[++top] = inputPoints.get(i); // push P[i] onto top of deque
		}

		for (int h = 0; h <= (top - bot); h++) { // collect the output convex hull
			outputPoints.add((D[bot + h]));
		}
		System.out.println("MelkMan Finished");
		// The deque holds the same vertex at bot and top, so the closing copy is dropped.
		outputPoints.remove(outputPoints.size() - 1);
		return outputPoints;
	}

	// isLeft(): tests if a point is Left|On|Right of an infinite line.
	// Input: three points P0, P1, and P2
	// Return: >0 for P2 left of the line through P0 and P1
	// =0 for P2 on the line
	// <0 for P2 right of the line
	public static double IsLeft(Point2D p0, Point2D p1, Point2D p2) {
		// Twice the signed area of p0, p1, p2; e.g. (0,0), (1,0), (0,1) gives 1.
		return ((p1.getX() - p0.getX()) * (p2.getY() - p0.getY())
				- (p2.getX() - p0.getX()) * (p1.getY() - p0.getY()));
	}

	public static MyPolygon2D getConvexPolygon(MyPolygon2D pol) {
		MyPolygon2D res = new MyPolygon2D();
		ArrayList<Point2D> points = getMelkmanCH(pol.getPoints());
		for (int i = 0; i < points.size(); i++) {
			Point2D point = points.get(i);
			res.addPoint((int) point.getX(), (int) point.getY());
		}
		return res;
	}
}
