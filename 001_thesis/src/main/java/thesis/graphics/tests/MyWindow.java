/*
 * Wraps a PanelPolygonDrawer in a simple frame, with methods that pass through adding polygons and
 * vectors, clearing, setting the viewport and choosing what is drawn. Changes show only after
 * updateDrawer is called. main loads Egg.pol, centers it, detects feature points with a distance
 * limit based on its mean edge length and displays the result.
 */
package thesis.graphics.tests;

import java.awt.Color;
import java.io.File;

import javax.swing.GroupLayout;

import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.perceptuallyBased.FeaturePointDetector;

public class MyWindow extends javax.swing.JFrame {

    public static void main(String args[]) {
        MyPolygon2D pol = thesis.geometrics.MyPolygon2D.readPolygon(new File("Polygons" + File.separatorChar + "Egg.pol"));
        pol.translate((int) (-pol.getCenter().getX()), (int) (-pol.getCenter().getY()));
        // Mean edge length; the detector gets angles 160 and 20, minimum distance 0 and a maximum
        // of 1.5 times this value.
        double max = pol.getPerimeter() / (double) pol.nVertexs();
        FeaturePointDetector det = new FeaturePointDetector(160, 20, 0, (max) * 1.5);

        System.out.println("nVertex: " + pol.nVertexs());
        pol.CalculateFeaturePoints(det);

        MyWindow inst = new MyWindow();
        // These calls replace the 600 by 600 viewport and the all-on drawing defaults set by the
        // constructor.
        inst.setViewPort(150, 150);
        inst.setSize(600, 600);
        inst.setDrawings(true, true, false, false);


        inst.addPolygon(pol);

    }
    private PanelPolygonDrawer drawer = new PanelPolygonDrawer();

    /**
     * Creates new form
     */
    public MyWindow() {
        // Layout comes first, then the frame is shown; the viewport defaults to 600 by 600, with
        // vertices, feature points and axis drawn and vectors hidden.
        initComponents();
        this.setVisible(true);
        this.setSize(600, 600);
        this.drawer.setX(600);
        this.drawer.setY(600);

        this.drawer.draw_vertex = true;
        this.drawer.draw_FPs = true;
        this.drawer.draw_vectors = false;
        this.drawer.draw_axis = true;
    }

    public void addPolygon(MyPolygon2D p) {
        this.drawer.addPolygon(p);
    }

    public void addVector(double[][] vector, Color c) {
        this.drawer.addVector(vector, c);
    }

    public void clearDrawer() {
        this.drawer.clear();
    }

    public void setViewPort(int x_max, int y_max) {
        drawer.setX(x_max);
        drawer.setY(y_max);
    }

    /**
     * Draws at once with the panel's current Graphics instead of queueing a repaint.
     */
    public void updateDrawer() {
        drawer.update(drawer.getGraphics());
    }

    public void setDrawings(boolean draw_vertex, boolean draw_feature_points, boolean draw_vectors, boolean drawAxis) {
        this.drawer.draw_vertex = draw_vertex;
        this.drawer.draw_FPs = draw_feature_points;
        this.drawer.draw_vectors = draw_vectors;
        this.drawer.draw_axis = drawAxis;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);


        // The GroupLayout holds only the drawer, in both the horizontal and vertical sequence, so
        // pack sizes the frame to the drawer.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        GroupLayout.SequentialGroup h_sequencial = layout.createSequentialGroup();
        GroupLayout.SequentialGroup v_sequencial = layout.createSequentialGroup();
        GroupLayout.ParallelGroup vertical = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        vertical.addGroup(v_sequencial);
        GroupLayout.ParallelGroup horizontal = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        horizontal.addGroup(h_sequencial);
        layout.setVerticalGroup(vertical);
        layout.setHorizontalGroup(horizontal);


        drawer.setLocation(0, 0);

        v_sequencial.addComponent(drawer);
        h_sequencial.addComponent(drawer);


        pack();
    }
}
