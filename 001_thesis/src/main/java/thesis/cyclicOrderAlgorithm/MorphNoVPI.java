package thesis.cyclicOrderAlgorithm;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;

import thesis.cyclicOrderAlgorithm.Entities.Edge;
import thesis.cyclicOrderAlgorithm.Entities.MelkmanCH;
import thesis.cyclicOrderAlgorithm.Entities.MovingSegment;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;
import thesis.morphing.vcp.perceptuallyBased.Correspondence;
import thesis.morphing.vpp.VPCalculator;

public class MorphNoVPI {

	public static void main(String[] args) {

		MyPolygon2D pol1 = MyPolygon2D.readPolygon(new File("New\\Semiauto\\ICE\\Polygon_9_1.pol"));
		MyPolygon2D pol2 = MyPolygon2D.readPolygon(new File("New\\Semiauto\\ICE\\Polygon_8_1.pol"));
		calcNewAlg(pol1, pol2);
		GraphicsFrame gf = new GraphicsFrame();
		gf.addShape(pol1);
		GraphicsFrame gf2 = new GraphicsFrame();
		gf2.addShape(pol2);
	}

	/**
	 * Cyclic successor. indexOf matches by reference, so r must be an instance taken from R; an
	 * edge not in R yields R's first edge.
	 */
	private static Edge getNextEdge(ArrayList<Edge> R, Edge r) {
		int index = R.indexOf(r) + 1;
		if (index == R.size()) {
			index = 0;
		}
		return R.get(index);
	}

	/**
	 * Rotates the given edge list so that it ends with the least edge
	 * 
	 * @param s
	 *            ArrayList<Edge> with the edge list of the polygon
	 * @return an ArrayList<Edge> with the edges listed correctly
	 */
	private static ArrayList<Edge> orderByEdge(ArrayList<Edge> s) {
		Edge e;

		// the first lowest edge
		int index = 0;
		// Throws on an empty list. compareEdges returns 1 only when its argument sorts strictly
		// first, so ties keep the earliest edge. The least edge is then rotated to the end.
		Edge leastSegment = s.get(0);

		// search for the least edge
		for (int i = 1; i < s.size(); i++) {
			Edge e1 = s.get(i);
			e = s.get(i);
			if (i > 0) {
				if (leastSegment.compareEdges(e1) == 1) {
					index = i;
					leastSegment = e;
				}
			}

		}
		Point2D pointP = s.get(index).getBegin();
		Point2D pointQ = s.get(index).getEnd();
		// the new polygon
		if (index != s.size() - 1) {
			ArrayList<Edge> tmp = new ArrayList<Edge>();
			tmp.addAll(s.subList(index + 1, s.size()));
			tmp.addAll(s.subList(0, index + 1));
			s = tmp;
		}

		return s;
	}

	/**
	 * Convert an Edge Set to a Stack in a Ciclic way. Considers only the Vertices
	 * on the Melkman Convex Hull
	 * 
	 * @param r
	 *            edges, representing a polygon
	 * @param convexPoints
	 *            the convex hull of the given polygon
	 * @return CiclicStack with the end points of the edges that lie on the convex
	 *         hull, in edge order.
	 */
	private static CiclicStack getVertex(ArrayList<Edge> r, ArrayList<Point2D> convexPoints) {
		CiclicStack tmp = new CiclicStack();
		Point2D pt;
		// Point2D.equals compares coordinates, so hull points match edge ends whether they are
		// Float or Double.
		for (int i = 0; i < r.size(); i++) {
			Edge e = r.get(i);
			if (convexPoints.contains(e.getEnd())) {
				pt = e.getEnd();
				tmp.add(pt);
			}
		}
		return tmp;
	}

	private static ArrayList<Edge> verifyOrderPol2(ArrayList<Edge> pol2, ArrayList<Edge> pol1, VPCalculator vp) {
		ArrayList<Edge> tmpEdges = new ArrayList<Edge>();
		Edge firstEdge1 = pol1.get(0);
		Point2D firstPoint1 = firstEdge1.getBegin();
		int firstIdx = -1;
		for (int i = 0; i < vp.getNvertex(); i++) {
			Point2D vpPointOrigin = new Point2D.Float((float) vp.getVertex(i).getX(), (float) vp.getVertex(i).getY());
			if (vpPointOrigin.equals(firstPoint1)) {
				Point2D vpPointTarget = new Point2D.Float((float) vp.getVertexEnd(i).getX(),
						(float) vp.getVertexEnd(i).getY());
				for (int j = 0; j < pol2.size(); j++) {
					if (pol2.get(j).getBegin().equals(vpPointTarget)) {
						if (firstIdx == -1) {
							firstIdx = j;
							break;
						} else {
							if (firstIdx > j) {
								firstIdx = j;
							}
							break;
						}
					}
				}

			}
		}
		// Without a match, the last edge moves to the front. Otherwise the list starts at the
		// lowest matching index.
		if (firstIdx == -1) {
			tmpEdges.add(pol2.get(pol2.size() - 1));
			tmpEdges.addAll(pol2.subList(0, pol2.size() - 1));
		} else {
			tmpEdges.addAll(pol2.subList(firstIdx, pol2.size()));
			tmpEdges.addAll(pol2.subList(0, firstIdx));
		}

		return tmpEdges;
	}

	/**
	 * Method to give the correspondence mapping between two polygons
	 * 
	 * @param polygon1
	 *            The origin polygon
	 * @param polygon2
	 *            The destination polygon
	 * @return a list of Correspondence m(p1) = p2, m -> mapping function
	 */
	public static ArrayList<Correspondence> calcNewAlg(MyPolygon2D polygon1, MyPolygon2D polygon2) {
		MyPolygon2D pol1 = polygon1;
		MyPolygon2D pol2 = polygon2;

		// Compute the convex hull of both polygon (MelkMan's Algorithm)
		ArrayList<Point2D> convexR = MelkmanCH.getMelkmanCH(pol1.getPoints());
		ArrayList<Point2D> convexD = MelkmanCH.getMelkmanCH(pol2.getPoints());

		// Getting the edges of both polygon
		ArrayList<Edge> R = pol1.getEdges();
		ArrayList<Edge> D = pol2.getEdges();

		// Updating the edge lists to start right after the least segment
		R = orderByEdge(R);
		D = orderByEdge(D);

		// Transform the edges of both polygons in a stack of their convex hull
		// vertices, in edge order
		CiclicStack hullR = new CiclicStack(getVertex(R, convexR));
		CiclicStack hullD = new CiclicStack(getVertex(D, convexD));

		ArrayList<MovingSegment> I = new ArrayList<MovingSegment>();

		// Pointer to the current edge of Rand D
		Edge r;
		Edge d;

		r = R.get(0);
		d = D.get(0);

		// Pointer to the last edge of Rand D
		Edge rL = R.get(R.size() - 1);
		Edge dL = D.get(D.size() - 1);

		Edge rPrev = null;
		Edge dPrev = null;

		Point2D hullPointR, hullPointD;
		Point2D mapPoint;

		hullPointR = hullR.top();
		hullPointD = hullD.top();

		// Runs until r and d both sit on their last edge and were already handled in the previous
		// pass. equals(null) is false, so the first pass always runs.
		while ((!r.equals(rL) || !r.equals(rPrev)) || (!d.equals(dL) || !d.equals(dPrev))) {
			// if d is not the same as the latest d
			if (!d.equals(dPrev)) {
				// Decides who will be the morphing base, and is the point to map
				if (!r.equals(rPrev)) {
					mapPoint = r.getBegin();
				} else {
					mapPoint = r.getEnd();
				}
				// Adding the first map operation between R and D
				I.add(new MovingSegment(mapPoint, d));
				// while the d is not the ending point and a hull point
				while (hullPointD != null && !d.getEnd().equals(hullPointD)) {
					d = getNextEdge(D, d);
					I.add(new MovingSegment(mapPoint, d));
				}
			}
			// Map the new edge r onto the end of d
			if (!r.equals(rPrev)) {
				I.add(new MovingSegment(r, d.getEnd()));
			}
			// while the r is not the ending point and a hull point
			while (hullPointR != null && !r.getEnd().equals(hullPointR)) {
				r = getNextEdge(R, r);
				I.add(new MovingSegment(r, d.getEnd()));
			}
			Edge rNext = getNextEdge(R, r);
			Point2D tmp = hullR.pop();
			Point2D tmpPoint = hullR.top();
			hullR.push(tmp);
			int tmpIdx = convexR.indexOf(rNext.getBegin());
			// Heading from the next edge's start to the following hull vertex, wrapping at the
			// end. A start that is not on the hull gives index -1 and so uses the first hull
			// point.
			if (tmpIdx == convexR.size() - 1) {
				rNext = new Edge(rNext.getBegin(), convexR.get(0));
			} else {
				rNext = new Edge(rNext.getBegin(), convexR.get(tmpIdx + 1));
			}
			Edge dNext = getNextEdge(D, d);
			tmp = hullD.pop();
			tmpPoint = hullD.top();
			hullD.push(tmp);
			tmpIdx = convexD.indexOf(dNext.getBegin());
			if (tmpIdx == convexD.size() - 1) {
				dNext = new Edge(dNext.getBegin(), convexD.get(0));
			} else {
				dNext = new Edge(dNext.getBegin(), convexD.get(tmpIdx + 1));
			}
			double roR = rNext.getProgressAngle();
			double roD = dNext.getProgressAngle();
			rPrev = r;
			dPrev = d;
			// if ρr is smaller than ρd or the pointer d has reached the end
			if (!r.equals(rL) && (roR < roD || d.equals(dL))) {
				r = getNextEdge(R, r);
				tmp = hullR.pop();
				hullPointR = hullR.top();
			} else
				// if d has not reached it's end
				if (!d.equals(dL)) {
					d = getNextEdge(D, d);
					tmp = hullD.pop();
					hullPointD = hullD.top();
				}
		}
		ArrayList<Correspondence> corrs = new ArrayList<Correspondence>();

		for (int i = 0; i < I.size(); i++) {
			corrs.addAll(I.get(i).getCorrespondence());
		}

		return corrs;

	}

	/**
	 * Stack with its top at index 0. pop and top return null when empty, and push ignores null.
	 */
	private static class CiclicStack extends ArrayList<Point2D> {
		public CiclicStack() {
			super();
		}

		public CiclicStack(ArrayList<Point2D> points) {
			super();
			super.addAll(points);
		}

		public Point2D pop() {
			if (!super.isEmpty()) {
				return super.remove(0);
			}
			return null;
		}

		public Point2D top() {
			if (super.isEmpty()) {

				return null;
			}
			return super.get(0);
		}

		public void push(Point2D tmp) {
			if (tmp != null) {
				super.add(0, tmp);
			}

		}

		public ArrayList<Edge> getEdges() {
			ArrayList<Edge> edges = new ArrayList<Edge>();
			Edge edg;
			for (int i = 0; i < super.size(); i++) {
				if (i == super.size() - 1) {
					edg = new Edge(super.get(i), super.get(0));
				} else {
					edg = new Edge(super.get(i), super.get(i + 1));
				}
				edges.add(edg);
			}
			return edges;
		}

	}
}
