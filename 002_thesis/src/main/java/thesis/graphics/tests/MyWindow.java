/*
 * Opens a frame holding one PanelPolygonDrawer and forwards every drawing call to it, so callers
 * set the viewport, the drawing flags and the content through this window. The main method loads a
 * polygon, moves its centre to the origin, detects feature points and shows them. Callers add
 * polygons or vectors and then call updateDrawer to repaint at once, with clearDrawer emptying the
 * content between frames.
 */
package thesis.graphics.tests;

import java.awt.Color;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JFrame;

import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.FeaturePointDetector;

/**
 * Custom window to draw polygons, vectors and points.
 */
public class MyWindow extends JFrame {

    private PanelPolygonDrawer drawer = new PanelPolygonDrawer();

    /**
     * Loads a test polygon, detects its feature points and shows it.
     */
    public static void main(String[] args) {
        MyPolygon2D pol = MyPolygon2D.readPolygon(new File("Polygons" + File.separatorChar + "Egg.pol"));
        // The cast applies after negation and truncates toward zero, so a centre with a fraction
        // leaves the polygon near, not exactly at, the origin.
        pol.translate((int) -pol.getCenter().getX(), (int) -pol.getCenter().getY());

        // Average edge length, e.g. a perimeter of 400 over 40 vertices gives 10, so 15 goes to
        // the detector as its last limit.
        double max = pol.getPerimeter() / pol.nVertexs();
        FeaturePointDetector det = new FeaturePointDetector(160, 20, 0, max * 1.5);
        System.out.println("nVertex: " + pol.nVertexs());
        pol.CalculateFeaturePoints(det);
        MyWindow inst = new MyWindow();
        inst.setViewPort(150, 150);
        inst.setSize(600, 600);
        inst.setDrawings(true, true, false, false);
        inst.addPolygon(pol);
        
    }

    /**
     * initComponents must run first so the drawer is in the content pane; the later setSize(600,
     * 600) overrides the size that pack chose.
     */
    public MyWindow() {
        initComponents();
        this.setVisible(true);
        this.setSize(600, 600);
        drawer.setX(600);
        drawer.setY(600);
        drawer.draw_vertex = true;
        drawer.draw_FPs = true;
        drawer.draw_vectors = false;
        drawer.draw_axis = true;
    }

    public void addPolygon(MyPolygon2D p) {
        drawer.addPolygon(p);
    }

    public void addVector(double[][] vector, Color c) {
        drawer.addVector(vector, c);
    }

    public void clearDrawer() {
        drawer.clear();
    }

    /**
     * The values are half-extents: with 150 on a 400-pixel-wide panel, x from -150 to 150 maps to
     * 0 to 400 and x = 0 lands at 200.
     */
    public void setViewPort(int x_max, int y_max) {
        drawer.setX(x_max);
        drawer.setY(y_max);
    }

    /**
     * Paints straight away on the caller's thread through the panel's own Graphics instead of
     * queueing a repaint, which a frame loop needs to show each step before sleeping.
     */
    public void updateDrawer() {
        drawer.update(drawer.getGraphics());
    }

    public void setDrawings(boolean draw_vertex, boolean draw_feature_points,
            boolean draw_vectors, boolean draw_axis) {
        drawer.draw_vertex = draw_vertex;
        drawer.draw_FPs = draw_feature_points;
        drawer.draw_vectors = draw_vectors;
        drawer.draw_axis = draw_axis;
    }

    private void initComponents() {
        // Closing any such window ends the whole JVM.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        GroupLayout l = new GroupLayout(getContentPane());
        getContentPane().setLayout(l);
        GroupLayout.SequentialGroup h_sequencial = l.createSequentialGroup();
        GroupLayout.SequentialGroup v_sequencial = l.createSequentialGroup();
        GroupLayout.ParallelGroup p_vertical = l.createParallelGroup(GroupLayout.Alignment.LEADING);
        p_vertical.addGroup(v_sequencial);
        GroupLayout.ParallelGroup p_horizontal = l.createParallelGroup(GroupLayout.Alignment.LEADING);
        p_horizontal.addGroup(h_sequencial);
        l.setVerticalGroup(p_vertical);
        l.setHorizontalGroup(p_horizontal);

        drawer.setLocation(0, 0);

        v_sequencial.addComponent(drawer);
        h_sequencial.addComponent(drawer);
        pack();

    }
}
