/*
 * Pairs one edge with one point and a direction flag, and expands that pairing into two point
 * correspondences, one per edge endpoint, for a morph that collapses an edge onto a point or
 * spreads a point over an edge.
 */
package thesis.cyclicOrderAlgorithm.Entities;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import thesis.morphing.vcp.perceptuallyBased.Correspondence;

public class MovingSegment {

	/**
	 * True when built point-first, meaning the point maps onto the edge.
	 */
	private boolean pToE = false;
	private Point2D point;
	private Edge edge;

	public MovingSegment(Edge from, Point2D to) {
		point = to;
		edge = from;
	}

	public MovingSegment(Point2D from, Edge to) {
		pToE = true;
		point = from;
		edge = to;
	}

	@Override
	public String toString() {
		if (pToE) {
			return "(" + point.getX() + ", " + point.getY() + ")" + "-" + "> " + "[(" + edge.getBegin().getX() + ", "
					+ edge.getBegin().getY() + ")" + ", " + edge.getEnd().getX() + ", " + edge.getEnd().getY() + ")]";
		} else {
			return "[(" + edge.getBegin().getX() + ", " + edge.getBegin().getY() + ")" + ", " + edge.getEnd().getX()
					+ ", " + edge.getEnd().getY() + ")]" + "-" + ">" + "(" + point.getX() + ", " + point.getY() + ")";
		}
	}

	public boolean ispToE() {
		return pToE;
	}

	public Point2D getPoint() {
		return point;
	}

	public Edge getEdge() {
		return edge;
	}

	/**
	 * Point-to-edge yields point→begin and point→end; edge-to-point yields begin→point and
	 * end→point.
	 */
	public ArrayList<Correspondence> getCorrespondence() {
		ArrayList<Correspondence> res = new ArrayList<Correspondence>();
		if (pToE) {
			res.add(new Correspondence(point, edge.getBegin()));
			res.add(new Correspondence(point, edge.getEnd()));
		} else {
			res.add(new Correspondence(edge.getBegin(), point));
			res.add(new Correspondence(edge.getEnd(), getPoint()));
		}
		return res;
	}
}
