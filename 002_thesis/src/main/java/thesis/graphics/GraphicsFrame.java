package thesis.graphics;

import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import javax.swing.JFrame;

import thesis.geometrics.FeaturePoint2D;
import thesis.geometrics.MyPolygon2D;

/**
 * Window that shows the shapes added to it. Polygons are drawn in their colour
 * with their feature points numbered; a click near a vertex of a polygon adds
 * that vertex as the polygon's next feature point.
 */
public class GraphicsFrame extends JFrame {

    /** Distance in pixels within which a click selects a vertex */
    private static final double CLICK_DISTANCE = 8;
    /** Panel that draws the shapes */
    private final GraphicsPanel panel = new GraphicsPanel();
    /** Next free slot of the panel */
    private int nShapes = 0;

    public GraphicsFrame() {
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        getContentPane().add(this.panel);
        this.panel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                addFeaturePointNear(e.getX(), e.getY());
            }
        });
        setSize(600, 600);
        setVisible(true);
    }

    /**
     * Adds a shape to the window
     *
     * @param s shape to show
     */
    public void addShape(Shape s) {
        // Each shape gets the next slot, so slots 0 to nShapes - 1 are the ones in use.
        this.panel.addShape(this.nShapes++, s);
    }

    /**
     * Adds the polygon vertex nearest to the panel point (x, y) as a feature point
     *
     * @return true when a vertex was within reach
     */
    public boolean addFeaturePointNear(int x, int y) {
        Point2D click;
        try {
            // Clicks arrive in panel pixels. The inverse of the panel transform maps them to
            // polygon coordinates.
            click = this.panel.getTransform().inverseTransform(new Point2D.Double(x, y), null);
        } catch (NoninvertibleTransformException ex) {
            // With a non-invertible transform, such as scale 0, the click is ignored.
            return false;
        }
        // CLICK_DISTANCE is in pixels, so it is divided by the scale. At scale 2, the reach is 4
        // polygon units.
        double reach = CLICK_DISTANCE / Math.abs(this.panel.getTransform().getScaleX());
        // Slots are searched in the order the shapes were added. The first polygon with a vertex
        // in reach wins, not the nearest one overall.
        for (int slot = 0; slot < this.nShapes; slot++) {
            Shape s = this.panel.getShape(slot);
            // Empty polygons are skipped, because they have no vertex to be near.
            if (s instanceof MyPolygon2D && ((MyPolygon2D) s).npoints > 0) {
                MyPolygon2D p = (MyPolygon2D) s;
                Point2D v = p.getNearestVertex(click);
                if (v.distance(click) <= reach) {
                    p.addFeaturePoint(new FeaturePoint2D(v.getX(), v.getY()));
                    this.panel.repaint();
                    return true;
                }
            }
        }
        return false;
    }
}
