package thesis.segmentation.apiimagej;

import java.awt.Polygon;

/**
 * A region segmented on one image of the sequence: its outline and the time
 * (or id) it was drawn at.
 */
public class Region {

	private int id;
	private Polygon shape;

	public Region(int id, Polygon shape) {
		this.id = id;
		this.shape = shape;
	}

	public Polygon getShape() {
		return shape;
	}

	/**
	 * Prints the id, then each vertex as (x, y) in outline order.
	 */
	public String toString() {
		String s = "region " + id + ":";
		for (int i = 0; i < shape.npoints; i++)
			s = s + " (" + shape.xpoints[i] + ", " + shape.ypoints[i] + ")";
		return s;
	}
}
