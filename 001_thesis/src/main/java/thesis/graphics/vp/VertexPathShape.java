package thesis.graphics.vp;

import java.awt.Color;
import java.awt.geom.Line2D;

/**
 * The straight path of one vertex (or a polygon edge), drawn in its own colour.
 */
public class VertexPathShape extends Line2D.Double {
	/** Colour of the path */
	private Color color;

	public VertexPathShape(int x1, int y1, int x2, int y2, Color color) {
		super(x1, y1, x2, y2);
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	/**
	 * @param other another path
	 * @return true when the two paths have a point in common, not counting a
	 *         path against itself or against a path it only shares an end point with
	 */
	public boolean intersects(VertexPathShape other) {
		// Paths sharing an end point, including a path compared with itself, never count as
		// crossing, even when they overlap further along.
		if (getP1().equals(other.getP1()) || getP1().equals(other.getP2())
				|| getP2().equals(other.getP1()) || getP2().equals(other.getP2())) {
			return false;
		}
		return intersectsLine(other);
	}
}
