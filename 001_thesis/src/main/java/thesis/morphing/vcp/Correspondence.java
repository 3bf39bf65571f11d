/*
 * Pairs a source vertex index s_i with a target vertex index t_i, and can also hold the two
 * points, a cost and a matching distance. Ordering and equals(Object) look only at the indices,
 * comparing s_i first and then t_i. toString writes "s -> t", and the String constructor reads
 * that same form back with null points.
 */
package thesis.morphing.vcp;

import java.awt.geom.Point2D;
import java.io.Serializable;

public class Correspondence implements Comparable<Correspondence>, Serializable {
	public Point2D p_s;
	public int s_i;
	public Point2D p_t;
	public int t_i;
	public double cost;
	public double matchingDis = 0.0;

	public Correspondence() {
		p_s=null;
		s_i=0;
		p_t=null;
		t_i=0;
		cost=0.0;
	}

	public Correspondence(Point2D p_s, Point2D p_t) {
		this.p_s=p_s;
		this.s_i=0;
		this.p_t=p_t;
		this.t_i=0;
		cost=0.0;
	}

	/**
	 * Input must match toString exactly: "3 -> 7" gives s_i=3 and t_i=7. Without " -> " the read
	 * of tmp[1] throws ArrayIndexOutOfBoundsException, and a part that is not a number throws
	 * NumberFormatException.
	 */
	public Correspondence(String fromToString) {
		p_s=null;
		p_t=null;
		cost=0.0;
		String[] tmp=fromToString.split(" -> ");
		this.s_i=Integer.parseInt(tmp[0]);
		this.t_i=Integer.parseInt(tmp[1]);
	}

	@Override
	public String toString() {
		return s_i+" -> "+t_i;
	}

	@Override
	public int compareTo(Correspondence c) {
		if (this.s_i < c.s_i) {
			return -1;
		}
		if (this.s_i > c.s_i) {
			return 1;
		}
		if (this.t_i < c.t_i) {
			return -1;
		}
		if (this.t_i > c.t_i) {
			return 1;
		}
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (o!=null && o instanceof Correspondence) {
			Correspondence tmp=(Correspondence)o;
			if (tmp.s_i==this.s_i && tmp.t_i==this.t_i)
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * Java picks this overload only when the argument's static type is Correspondence. It compares
	 * the points, not the indices, so its result can differ from equals(Object).
	 */
	public boolean equals(Correspondence corr) {
		return this.p_s.equals(corr.p_s) && this.p_t.equals(corr.p_t);
	}

	public void setMatchingDist(double md) {
		this.matchingDis = md;
	}
}
