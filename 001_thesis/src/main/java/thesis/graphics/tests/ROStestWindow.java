/*
 * Shows one feature point's region of support in its own non-resizable frame. An inner AWT panel
 * draws the region's points as a polyline, prints the feature point's measured values, marks the
 * point in red and outlines its least-opening triangle in orange. Points are drawn with the origin
 * at the panel center and y pointing up. The constructor builds the panel first, then sets its
 * data and paints it directly.
 */
package thesis.graphics.tests;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;

import thesis.geometrics.FeaturePoint2D;
import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.perceptuallyBased.FeaturePointDetector;
import thesis.morphing.vcp.perceptuallyBased.RegionOfSupport;

public class ROStestWindow extends javax.swing.JFrame {

    /**
     * The enclosing window sets points, fp and ros as public fields after construction, and paint
     * reads them on every call.
     */
    private class ROSDrawer extends Panel {

        public List<Point2D> points = new ArrayList<Point2D>();
        public FeaturePoint2D fp = null;
        public RegionOfSupport ros = null;
        /**
         * Side length in pixels of the square panel, also used for the center offset.
         */
        private int size;

        public ROSDrawer(int size) {
            this.size = size;
            this.setMinimumSize(new Dimension(size, size));
            this.setPreferredSize(new Dimension(size, size));
            this.setMaximumSize(new Dimension(size, size));
        }

        @Override
        public void paint(Graphics g) {
            // Text and polyline are drawn only with at least two points, and fp must then be set
            // because its values are read here.
            if (points.size() > 1) {
                //draw texts
                g.setColor(Color.BLUE);
                g.drawString("Normal: " + fp.getNormalValue(), 5, 10);
                g.setColor(Color.RED);
                g.drawString("Tangent: " + fp.getTangentValue(), 5, 20);
                g.setColor(Color.BLACK);

                g.drawString("FV: " + fp.getFeatureVariation(), 5, 30);
                g.drawString("FSV: " + fp.getFeatureSideVariation(), 5, 40);
                g.drawString("FS: " + fp.getFeatureSize(), 5, 50);

                Point2D prev = points.get(0);
                drawPoint(prev, g, false);
                for (int i = 1; i < points.size(); i++) {
                    Point2D p = points.get(i);
                    drawPoint(p, g, false);
                    g.drawLine(translatePointX(prev.getX()), translatePointY(prev.getY()),
                            translatePointX(p.getX()), translatePointY(p.getY()));
                    prev = p;
                }
            }
            // The marker and triangle are drawn whenever fp is set, however many points there are.
            if (fp != null) {
                drawPoint(fp, g, true);
                drawTriangle(fp.getLeastOpeningTrianglePoints(), g);
            }
        }

        private void drawVector(double[][] v, Color c, Graphics g) {
            g.setColor(c);
            int x1 = translatePointX(v[0][0]);
            int y1 = translatePointY(v[0][1]);
            int x2 = translatePointX((v[0][0] + (v[0][0] - v[1][0])));
            int y2 = translatePointY((v[0][1] + (v[0][1] - v[1][1])));
            g.drawLine(x1, y1, x2, y2);
            g.setColor(Color.BLACK);
        }

        /**
         * Draws a 4 by 4 dot centered on the point; a feature point is red, and the color goes
         * back to black for later drawing.
         */
        private void drawPoint(Point2D p, Graphics g, boolean isFP) {
            if (isFP) {
                g.setColor(Color.RED);
                g.fillOval(translatePointX(p.getX()) - 2, translatePointY(p.getY()) - 2, 4, 4);
                g.setColor(Color.BLACK);
            }
            else {
                g.fillOval(translatePointX(p.getX()) - 2, translatePointY(p.getY()) - 2, 4, 4);
            }
        }

        /**
         * Draws the closed outline 0-1, 1-2, 2-0, so the array must hold at least three points.
         */
        private void drawTriangle(Point2D[] triangle, Graphics g) {
            g.setColor(Color.ORANGE);
            int x1 = translatePointX(triangle[0].getX());
            int y1 = translatePointY(triangle[0].getY());
            int x2 = translatePointX(triangle[1].getX());
            int y2 = translatePointY(triangle[1].getY());
            g.drawLine(x1, y1, x2, y2);

            x1 = translatePointX(triangle[1].getX());
            y1 = translatePointY(triangle[1].getY());
            x2 = translatePointX(triangle[2].getX());
            y2 = translatePointY(triangle[2].getY());
            g.drawLine(x1, y1, x2, y2);

            x1 = translatePointX(triangle[2].getX());
            y1 = translatePointY(triangle[2].getY());
            x2 = translatePointX(triangle[0].getX());
            y2 = translatePointY(triangle[0].getY());
            g.drawLine(x1, y1, x2, y2);

            g.setColor(Color.BLACK);
        }

        /**
         * Truncates, then adds half the size; with size 200, x = 10.7 maps to 110.
         */
        private int translatePointX(double x) {
            return (int) (x) + size / 2;
        }

        /**
         * With size 200, y = 30 maps to 70 and y = -30 maps to 130.
         */
        private int translatePointY(double y) {
            // screen y grows downward, so flip around the panel center
            return (int) (-y) + size / 2;
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        MyPolygon2D p = thesis.geometrics.MyPolygon2D.readPolygon(new File("Polygons\\test.pol"));

        // Uses the mean edge length as the maximum distance, with angles 160 and 20 and a minimum
        // distance of 0.
        double max = p.getPerimeter() / (double) p.nVertexs();
        FeaturePointDetector det = new FeaturePointDetector(160, 20, 0, max);
        p.CalculateFeaturePoints(det);
        // Shows the first feature point, so the polygon must yield at least one.
        ROStestWindow inst = new ROStestWindow(200, p.getRegionOfSupportPoints(p.getFeaturePoint(0)), p.getFeaturePoint(0));
        inst.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        inst.drawer.paint(inst.drawer.getGraphics());

    }

    private ROSDrawer drawer;

    /**
     * Creates new form ROStestWindow
     */
    public ROStestWindow(int drawerSize, List<Point2D> points, FeaturePoint2D fp) {
        // initComponents creates the drawer, which must exist before its fields are set.
        initComponents(drawerSize);
        drawer.points = points;
        drawer.fp = fp;
        drawer.ros = new RegionOfSupport(points, fp);
        // The window was shown inside initComponents with no data, so the panel is painted again
        // now that points and fp are set.
        drawer.paint(drawer.getGraphics());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents(int drawerSize) {

        // Shown before the drawer is added; pack below sizes the frame to the drawer's preferred
        // size.
        setVisible(true);
        this.setResizable(false);

        drawer = new ROSDrawer(drawerSize);

        BoxLayout layout = new BoxLayout(this.getContentPane(), BoxLayout.X_AXIS);
        getContentPane().setLayout(layout);
        getContentPane().add(drawer);


        pack();
    }
}
