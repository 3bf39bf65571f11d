package thesis.graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;

import thesis.geometrics.FeaturePoint2D;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.vp.VertexPathShape;

/**
 * Panel that draws shapes and texts kept in numbered slots. The view fits all
 * the panel has shown so far (y axis pointing up), so a moving shape is seen
 * moving, unless a view port is set.
 */
public class GraphicsPanel extends JPanel {

    /** Margin around the drawings, in pixels */
    private static final int MARGIN = 20;
    /** Shapes to draw, by slot */
    private final Map<Integer, Shape> shapes = new TreeMap<Integer, Shape>();
    /** Texts to print, by slot */
    private final Map<Integer, PrintableText> texts = new TreeMap<Integer, PrintableText>();
    /** View port: centre and minimum axis length, null when the view fits the shapes */
    private double[] viewPort;
    /** Bounds of all the shapes shown so far: the view only grows */
    private Rectangle2D shown;

    public GraphicsPanel() {
        setBackground(Color.WHITE);
    }

    /**
     * Slots are kept in ascending order, so shapes in higher slots are drawn later and cover lower
     * ones. Adding to a slot already in use replaces its shape.
     */
    public synchronized void addShape(int slot, Shape s) {
        this.shapes.put(slot, s);
        repaint();
    }

    public synchronized void removeShape(int slot) {
        this.shapes.remove(slot);
        repaint();
    }

    public synchronized Shape getShape(int slot) {
        return this.shapes.get(slot);
    }

    public synchronized void addText(int slot, PrintableText t) {
        this.texts.put(slot, t);
        repaint();
    }

    public synchronized void removeText(int slot) {
        this.texts.remove(slot);
        repaint();
    }

    /**
     * Shows the region centred on (x, y) whose shorter axis is minAxisLen long.
     */
    public void setViewPort(double x, double y, double minAxisLen) {
        // The view port takes over from the fitted view until the panel is gone. The bounds
        // already in shown stay kept but are not used while it is set.
        this.viewPort = new double[]{x, y, minAxisLen};
        repaint();
    }

    /**
     * @return the transform from drawing coordinates to panel coordinates
     */
    public synchronized AffineTransform getTransform() {
        // At least 2 * MARGIN + 1 pixels, so w - 2 * MARGIN stays positive and the scale stays
        // positive. This matters while the panel is not laid out yet and its size is 0.
        double w = Math.max(getWidth(), 2 * MARGIN + 1);
        double h = Math.max(getHeight(), 2 * MARGIN + 1);
        double cx, cy, scale;
        if (this.viewPort != null) {
            cx = this.viewPort[0];
            cy = this.viewPort[1];
            // The given axis length fills the shorter side of the panel, with no margin.
            scale = Math.min(w, h) / this.viewPort[2];
        } else {
            // Starts from the bounds kept in shown and grows that rectangle in place, so a shape
            // that moves away widens the view instead of leaving it.
            Rectangle2D bounds = this.shown;
            for (Shape s : this.shapes.values()) {
                if (bounds == null) {
                    bounds = s.getBounds2D();
                } else {
                    bounds.add(s.getBounds2D());
                }
            }
            // With no view port and nothing ever shown, drawing coordinates are used as panel
            // pixels.
            if (bounds == null) {
                return new AffineTransform();
            }
            this.shown = bounds;
            cx = bounds.getCenterX();
            cy = bounds.getCenterY();
            // Dividing by at least 1 keeps a single point or a flat line from dividing by zero.
            // For a 440x340 panel and 200x100 bounds: min(400 / 200, 300 / 100) = 2.
            scale = Math.min((w - 2 * MARGIN) / Math.max(bounds.getWidth(), 1),
                    (h - 2 * MARGIN) / Math.max(bounds.getHeight(), 1));
        }
        AffineTransform at = new AffineTransform();
        // Points go through these steps last to first: shift the bounds centre to the origin,
        // scale while flipping y, then move to the panel centre. With scale 2, (cx, cy + 10) lands
        // at (w / 2, h / 2 - 20).
        at.translate(w / 2, h / 2);
        at.scale(scale, -scale);
        at.translate(-cx, -cy);
        return at;
    }

    @Override
    public void paint(Graphics g) {
        if (g == null) {
            return;
        }
        super.paint(g);
        Graphics2D g2 = (Graphics2D) g;
        // Holding the lock keeps the slots from changing while they are drawn. getTransform takes
        // the same lock again, which Java allows.
        synchronized (this) {
            AffineTransform at = getTransform();
            for (Shape s : this.shapes.values()) {
                drawShape(g2, s, at);
            }
            for (PrintableText t : this.texts.values()) {
                t.print(g2);
            }
        }
    }

    private void drawShape(Graphics2D g, Shape s, AffineTransform at) {
        // The shape is transformed, not the Graphics, so line widths and vertex dots stay in
        // pixels at any scale.
        Shape screen = at.createTransformedShape(s);
        if (s instanceof PaintedShape) {
            PaintedShape ps = (PaintedShape) s;
            // The fill goes first so that the outline drawn next stays visible.
            if (ps.getFillColor() != null) {
                g.setColor(ps.getFillColor());
                g.fill(screen);
            }
            g.setColor(ps.getLineColor());
            g.draw(screen);
            return;
        }
        // Shapes of any other kind get their outline only, in the VertexPathShape colour or else
        // black.
        if (!(s instanceof MyPolygon2D)) {
            g.setColor(s instanceof VertexPathShape ? ((VertexPathShape) s).getColor() : Color.BLACK);
            g.draw(screen);
            return;
        }
        MyPolygon2D p = (MyPolygon2D) s;
        g.setColor(p.getColor());
        g.draw(screen);
        for (int i = 0; i < p.npoints; i++) {
            Point2D v = at.transform(new Point2D.Double(p.xpoints[i], p.ypoints[i]), null);
            // 4-pixel dot centred on each vertex; the int cast truncates the transformed position.
            g.fillOval((int) v.getX() - 2, (int) v.getY() - 2, 4, 4);
        }
        List<FeaturePoint2D> fps = p.getFeaturePoints();
        for (int i = 0; i < fps.size(); i++) {
            // Feature points get a larger red dot and their index in blue, written to the right of
            // the dot.
            Point2D v = at.transform(fps.get(i), null);
            g.setColor(Color.RED);
            g.fillOval((int) v.getX() - 3, (int) v.getY() - 3, 6, 6);
            g.setColor(Color.BLUE);
            g.drawString("" + i, (int) v.getX() + 6, (int) v.getY() + 5);
        }
    }
}
