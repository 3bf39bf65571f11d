/*
 * Builds an interactive test frame for feature-point detection, with a 600-pixel square polygon
 * drawer on the left and a vertical column of options on the right. Load reads a polygon file,
 * reduces it and can center it, then makes it the drawer's only polygon and fills the distance
 * fields from its mean edge length. Calculate FPs passes the four thresholds to a detector, runs
 * it on the drawer's first polygon, and can open one region-of-support window per feature point.
 * Apply and the draw check boxes only change drawer settings and redraw. All handlers share the
 * drawer and the text fields, so initComponents must run before initListeners.
 */
package thesis.graphics.tests;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import thesis.geometrics.FeaturePoint2D;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.PanelPolygonCreator;
import thesis.morphing.vcp.perceptuallyBased.FeaturePointDetector;
import thesis.segmentation.ReducePolygon;

public class FPsTestWindow extends javax.swing.JFrame {

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) throws Exception {
        /* Set the system look and feel */
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        // Opens a second frame, fixed at 270 by 228, that holds a PanelPolygonCreator and is
        // separate from the test window; closing either frame exits the JVM.
        PanelPolygonCreator creator = new PanelPolygonCreator();
        JFrame win = new JFrame();
        win.add(creator);
        win.setVisible(true);
        win.setSize(270, 228);
        win.setResizable(false);
        win.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        // The constructor makes the window visible itself, so no setVisible call is needed here.
        FPsTestWindow inst = new FPsTestWindow();
        inst.setTitle("FPsTest");
    }

    /**
     * Shared by all handlers; Load and Calculate FPs read and change its polygons list directly.
     */
    private PanelPolygonDrawer drawer;
    private JCheckBox cbCenter;
    private JCheckBox cbDrawFPs;
    private JCheckBox cbDrawVertex;
    private JCheckBox cbDrawVectors;
    private JCheckBox cbViewROS;
    private JButton btLoad;
    private JButton btCalcFPs;
    private JButton btApply;
    /**
     * These fields are parsed only when a button is pressed; their start values match the drawer's
     * initial 100 by 100 viewport and the default detector thresholds.
     */
    private JTextField tbX;
    private JTextField tbY;
    private JTextField tbLoad;
    private JTextField tbMaxAngle;
    private JTextField tbMinAngle;
    private JTextField tbMaxDist;
    private JTextField tbMinDist;

    /**
     * Creates new form
     */
    public FPsTestWindow() {
        initComponents();
        initListeners();
    }

    private void initComponents() {
        // With these sizes the frame is 800 by 600: 600 for the square drawer plus 200 for the
        // options.
        int drawSize = 600;
        int optSize = 200;
        // DEFINE WINDOW ATTRIBUTES
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // The frame is shown before its children exist; the pack call at the end lays out the
        // components added afterwards.
        setVisible(true);
        setSize(drawSize + optSize, drawSize);
        setMinimumSize(new Dimension(drawSize + optSize, drawSize));
        setPreferredSize(new Dimension(drawSize + optSize, drawSize));
        setMaximumSize(new Dimension(drawSize + optSize, drawSize));
        setResizable(false);

        // CREATE DRAWER
        drawer = new PanelPolygonDrawer(drawSize, drawSize);
        drawer.draw_FPs = true;
        drawer.draw_axis = false;
        drawer.draw_vertex = true;
        drawer.draw_vectors = false;

        // Initial viewport extents, equal to the 100 shown in the X max and Y max fields.
        drawer.setX(100);
        drawer.setY(100);
        drawer.setPreferredSize(new Dimension(drawSize, drawSize));
        drawer.setMinimumSize(new Dimension(drawSize, drawSize));
        drawer.setMaximumSize(new Dimension(drawSize, drawSize));

        // CREATE OPTIONS PANE
        JPanel optPane = new JPanel();
        optPane.setMinimumSize(new Dimension(optSize, drawSize));
        optPane.setPreferredSize(new Dimension(optSize, drawSize));
        optPane.setMaximumSize(new Dimension(optSize, drawSize));
        BoxLayout optLayout = new BoxLayout(optPane, BoxLayout.Y_AXIS);
        optPane.setLayout(optLayout);

        // CREATE OPTION COMPONENTS
        btLoad = new JButton("Load");

        cbCenter = new JCheckBox("Center Polygon", true);
        tbLoad = new JTextField("Polygons" + File.separatorChar + "p00.pol");
        // Caps the field at 260 by 600 (optSize * 1.3 by drawSize); every text field below gets
        // the same cap.
        tbLoad.setMaximumSize(new Dimension((int) (optSize * 1.3), drawSize));
        cbDrawVertex = new JCheckBox("Draw Vertex", true);
        cbDrawFPs = new JCheckBox("Draw FPs", true);
        cbDrawVectors = new JCheckBox("Draw Vectors", false);
        tbX = new JTextField("100");
        tbX.setMaximumSize(new Dimension((int) (optSize * 1.3), drawSize));
        tbY = new JTextField("100");
        tbY.setMaximumSize(new Dimension((int) (optSize * 1.3), drawSize));
        btApply = new JButton("Apply");
        cbViewROS = new JCheckBox("View ROS", false);
        btCalcFPs = new JButton("Calculate FPs");
        tbMinAngle = new JTextField("20");
        tbMinAngle.setMaximumSize(new Dimension((int) (optSize * 1.3), drawSize));
        tbMaxAngle = new JTextField("160");
        tbMaxAngle.setMaximumSize(new Dimension((int) (optSize * 1.3), drawSize));
        tbMinDist = new JTextField("10");
        tbMinDist.setMaximumSize(new Dimension((int) (optSize * 1.3), drawSize));
        tbMaxDist = new JTextField("30");
        tbMaxDist.setMaximumSize(new Dimension((int) (optSize * 1.3), drawSize));


        optPane.add(Box.createVerticalStrut(10));
        optPane.add(new JLabel("Polygon options"));
        optPane.add(cbCenter);
        optPane.add(tbLoad);
        optPane.add(btLoad);
        optPane.add(Box.createVerticalStrut(15));
        optPane.add(new JLabel("Draw options"));
        optPane.add(cbDrawVertex);
        optPane.add(cbDrawFPs);
        optPane.add(cbDrawVectors);
        optPane.add(Box.createVerticalStrut(15));
        optPane.add(new JLabel("Viewport size"));
        optPane.add(new JLabel("X max:"));
        optPane.add(tbX);
        optPane.add(new JLabel("Y max:"));
        optPane.add(tbY);
        optPane.add(btApply);
        // Vertical glue takes up the spare height and pushes the feature-point controls to the
        // bottom of the column.
        optPane.add(Box.createVerticalGlue());
        optPane.add(btCalcFPs);
        optPane.add(cbViewROS);
        optPane.add(new JLabel("Minimum Angle:"));
        optPane.add(tbMinAngle);
        optPane.add(new JLabel("Maximum Angle:"));
        optPane.add(tbMaxAngle);
        optPane.add(new JLabel("Minimum Distance:"));
        optPane.add(tbMinDist);
        optPane.add(new JLabel("Maximum Distance:"));
        optPane.add(tbMaxDist);
        optPane.add(Box.createVerticalStrut(10));

        // CONFIGURE JFRAME LAYOUT
        BoxLayout layout = new BoxLayout(this.getContentPane(), BoxLayout.X_AXIS);
        getContentPane().setLayout(layout);
        getContentPane().add(drawer);
        // A 40-pixel strut (200 / 5) separates the drawer from the options.
        getContentPane().add(Box.createHorizontalStrut(optSize / 5));
        getContentPane().add(Box.createHorizontalGlue());
        getContentPane().add(optPane);


        pack();

    }

    private void initListeners() {
        btLoad.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The path is relative to the working directory, so the default Polygons/p00.pol
                // resolves only when the program starts in the folder that contains Polygons.
                File f = new File(tbLoad.getText());
                if (f.exists()) {
                    // Clearing first leaves the loaded polygon as the drawer's only one, which
                    // Calculate FPs relies on when it takes index 0.
                    drawer.polygons.clear();
                    MyPolygon2D p = thesis.geometrics.MyPolygon2D.readPolygon(f);
                    p = ReducePolygon.reduce(p, 3);

                    if (cbCenter.isSelected()) {
                        // Shifts by the negated center, truncated to int; a center of (10.7, -3.2)
                        // gives translate(-10, 3) and leaves the center at (0.7, -0.2).
                        p.translate(-(int) p.getCenter().getX(), -(int) p.getCenter().getY());
                    }
                    drawer.addPolygon(p);
                    // Redraws at once through the panel's current Graphics instead of queueing a
                    // repaint; every handler below does the same.
                    drawer.update(drawer.getGraphics());

                    // Mean edge length is the perimeter divided by the vertex count, so a
                    // perimeter of 120 over 10 vertices gives 12.
                    double avgDist = p.getPerimeter() / p.nVertexs();
                    System.out.println("avgDist: " + avgDist);
                    DecimalFormat twoDForm = new DecimalFormat("#.##");

                    // The suggested thresholds are one third of the mean and 1.3 times it, so a
                    // mean of 12 writes 4.0 and 15.6. DecimalFormat uses the default locale's
                    // decimal separator, so any comma becomes a dot before Double.valueOf parses
                    // it.
                    tbMinDist.setText("" + Double.valueOf(twoDForm.format(avgDist / 3).replace(',', '.')));
                    tbMaxDist.setText("" + Double.valueOf(twoDForm.format(avgDist * 1.3).replace(',', '.')));
                }
                else {
                    JOptionPane.showMessageDialog(rootPane,
                            "File does not exists.",
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        btApply.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Both start at -1 so that a value left unparsed falls into the clamp below.
                // Integer.decode also accepts hex with 0x or # and octal with a leading 0.
                int xMax = -1;
                int yMax = -1;
                try {
                    xMax = Integer.decode(tbX.getText());
                    yMax = Integer.decode(tbY.getText());
                } catch (Exception ex) {
                    System.err.println("Invalid number in X/Y");
                }
                // Non-positive or unparsed extents become 1, so "abc" or "-5" gives 1. If X fails
                // to parse, Y is never read and both become 1.
                if (xMax <= 0) {
                    xMax = 1;
                }
                if (yMax <= 0) {
                    yMax = 1;
                }
                drawer.setX(xMax);
                drawer.setY(yMax);
                drawer.update(drawer.getGraphics());

            }
        });

        btCalcFPs.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (drawer.polygons.size() > 0) {
                    // The polygon is removed here and added back after the calculation, so with
                    // one polygon loaded the list keeps its size.
                    MyPolygon2D p = drawer.polygons.remove(0);
                    double maxAngle = Double.parseDouble(tbMaxAngle.getText());
                    double minAngle = Double.parseDouble(tbMinAngle.getText());
                    double minDist = Double.parseDouble(tbMinDist.getText());
                    double maxDist = Double.parseDouble(tbMaxDist.getText());
                    // The arguments go max angle, min angle, min distance, max distance, which is
                    // not the order of the fields on screen.
                    FeaturePointDetector fpd = new FeaturePointDetector(maxAngle, minAngle, minDist, maxDist);

                    p.CalculateFeaturePoints(fpd);

                    drawer.polygons.add(p);
                    drawer.update(drawer.getGraphics());

                    //VIEW ROS
                    if (cbViewROS.isSelected()) {
                        int i = 0;
                        for (FeaturePoint2D fp : p.getFeaturePoints()) {
                            List<Point2D> points = p.getRegionOfSupportPoints(fp);
                            int size = 0;
                            // Each region window is twice the larger viewport extent, so a 100 by
                            // 150 viewport gives 300 pixels.
                            if (drawer.getViewPortX() > drawer.getViewPortY()) {
                                size = drawer.getViewPortX();
                            }
                            else {
                                size = drawer.getViewPortY();
                            }

                            // The window shows itself from its constructor; titles number the
                            // feature points from 0 in list order.
                            ROStestWindow rosWin = new ROStestWindow(size * 2, points, fp);
                            rosWin.setTitle("ROS(" + i + ")");
                            i++;
                        }
                    }
                }
                else {
                    JOptionPane.showMessageDialog(rootPane,
                            "No polygon loaded",
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // One listener serves all three boxes and copies the state of every box on each change, so
        // the drawer flags always match the check boxes.
        ChangeListener cbListner = new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                drawer.draw_vertex = cbDrawVertex.isSelected();
                drawer.draw_FPs = cbDrawFPs.isSelected();
                drawer.draw_vectors = cbDrawVectors.isSelected();
                drawer.update(drawer.getGraphics());
            }
        };
        cbDrawVertex.addChangeListener(cbListner);
        cbDrawFPs.addChangeListener(cbListner);
        cbDrawVectors.addChangeListener(cbListner);
    }
}
