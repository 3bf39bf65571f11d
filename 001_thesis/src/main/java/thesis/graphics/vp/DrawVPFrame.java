package thesis.graphics.vp;

import java.awt.Color;
import java.awt.geom.Point2D;

import javax.swing.JFrame;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsPanel;
import thesis.graphics.PaintedShape;
import thesis.morphing.vpp.VPCalculator;

/**
 * Shows the vertex paths of a morph: the start polygon (black), the end
 * polygon (gray) and the straight path of each vertex (blue).
 */
public class DrawVPFrame extends JFrame {
	private GraphicsPanel drawer;

	public DrawVPFrame(VPCalculator vp) {
		drawer = new GraphicsPanel();
		MyPolygon2D start = new MyPolygon2D();
		MyPolygon2D end = new MyPolygon2D();
		for (int i = 0; i < vp.getNvertex(); i++) {
			Point2D s = vp.getVertex(i);
			Point2D e = vp.getVertexEnd(i);
			// Coordinates are truncated to int, so a vertex at 10.7 is drawn at 10.
			start.addPoint((int) s.getX(), (int) s.getY());
			end.addPoint((int) e.getX(), (int) e.getY());
			// Slots 0 and 1 hold the two polygons, so the path of vertex i goes in slot i + 2.
			drawer.addShape(i + 2, new VertexPathShape((int) s.getX(), (int) s.getY(), (int) e.getX(), (int) e.getY(), Color.BLUE));
		}
		// Added after the loop, when both polygons have all their vertices.
		drawer.addShape(0, new PaintedShape(start, Color.BLACK, null));
		drawer.addShape(1, new PaintedShape(end, Color.GRAY, null));
		this.add(drawer);
		this.setTitle("Vertex paths");
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setSize(600, 600);
		this.setVisible(true);
	}
}
