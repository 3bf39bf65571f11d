/*
 * Interactive test bench for feature point detection on a single polygon. main opens a
 * PanelPolygonCreator in its own small frame and then this window, which holds a
 * PanelPolygonDrawer on the left and a column of controls on the right. Load reads a polygon file,
 * reduces it, optionally centres it, makes it the drawer's only polygon and suggests distance
 * limits from its mean edge length. Calculate FPs takes that polygon from the drawer's list, runs
 * a FeaturePointDetector built from four text fields on it and puts it back, optionally opening
 * one ROStestWindow per feature point. Apply and the check boxes only change drawer settings and
 * repaint.
 */
package thesis.graphics.tests;

import java.awt.geom.Point2D;
import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import thesis.geometrics.FeaturePoint2D;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.PanelPolygonCreator;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.segmentation.ReducePolygon;

/**
 * The drawer's polygons list is the state the button handlers share: Load fills it with one
 * polygon and Calculate FPs works on its first entry.
 */
public class FPsTestWindow extends javax.swing.JFrame {

        //Graphics
        private PanelPolygonDrawer drawer;
        private javax.swing.JCheckBox cbCenter;
        private javax.swing.JCheckBox cbDrawFPs;
        private javax.swing.JCheckBox cbDrawVertex;
        private javax.swing.JCheckBox cbDrawVectors;
        private javax.swing.JCheckBox cbViewROS;
        private javax.swing.JButton btLoad;
        private javax.swing.JButton btCalcFPs;
        private javax.swing.JButton btApply;
        private javax.swing.JTextField tbX;
        private javax.swing.JTextField tbY;
        private javax.swing.JTextField tbLoad;
        private javax.swing.JTextField tbMaxAngle;
        private javax.swing.JTextField tbMinAngle;
        private javax.swing.JTextField tbMaxDist;
        private javax.swing.JTextField tbMinDist;

        public static void main(String[] args) throws Exception
        {
                // The system look and feel is set first so both frames built below use it.
                javax.swing.UIManager.setLookAndFeel( javax.swing.UIManager.getSystemLookAndFeelClassName());
                // The polygon creator runs in a separate, fixed 270 by 228 frame that also exits
                // the JVM when closed; nothing here passes it to the test window.
                PanelPolygonCreator creator = new PanelPolygonCreator();
                javax.swing.JFrame win = new javax.swing.JFrame();
                win.add(creator);
                win.setVisible(true);
                win.setSize(270, 228);
                win.setResizable(false);
                win.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);

                FPsTestWindow inst = new FPsTestWindow();
                inst.setTitle("FPsTest");
        }

        public FPsTestWindow()
        {
                // Components must exist before initListeners attaches handlers to them.
                initComponents();
                initListeners();
        }

        private void initComponents()
        {
                // The drawing area is 600 pixels square and the option column 200 wide, giving an
                // 800 by 600 frame whose minimum, preferred and maximum sizes are equal and which
                // cannot be resized.
                int drawSize = 600, optSize = 200;

                this.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
                this.setVisible(true);
                this.setSize(drawSize + optSize, drawSize);
                this.setMinimumSize(new java.awt.Dimension(drawSize + optSize, drawSize));
                this.setPreferredSize(new java.awt.Dimension(drawSize + optSize, drawSize));
                this.setMaximumSize(new java.awt.Dimension(drawSize + optSize, drawSize));
                this.setResizable(false);

                // Setup drawer
                drawer = new PanelPolygonDrawer(drawSize, drawSize);
                // These flags start out matching the check boxes' initial states, vertex and FPs
                // on and vectors off; the shared check box listener later overwrites all three
                // together.
                drawer.draw_FPs = true;
                drawer.draw_axis = false;
                drawer.draw_vertex = true;
                drawer.draw_vectors = false;
                // The drawer's X and Y limits start at 100, the same values shown in the tbX and
                // tbY fields.
                drawer.setX(100);
                drawer.setY(100);
                drawer.setPreferredSize(new java.awt.Dimension(drawSize, drawSize));
                drawer.setMinimumSize(new java.awt.Dimension(drawSize, drawSize));
                drawer.setMaximumSize(new java.awt.Dimension(drawSize, drawSize));

                // Setup option panel
                javax.swing.JPanel optPane = new javax.swing.JPanel();
                optPane.setMinimumSize(new java.awt.Dimension(optSize, drawSize));
                optPane.setPreferredSize(new java.awt.Dimension(optSize, drawSize));
                optPane.setMaximumSize(new java.awt.Dimension(optSize, drawSize));

                javax.swing.BoxLayout optLayout = new javax.swing.BoxLayout(optPane, javax.swing.BoxLayout.Y_AXIS);
                optPane.setLayout(optLayout);

                // Controls
                btLoad = new javax.swing.JButton("Load");
                cbCenter = new javax.swing.JCheckBox("Center Polygon", true);
                // Default path is relative to the working directory and built with the platform's
                // separator.
                tbLoad = new javax.swing.JTextField("Polygons" + File.separatorChar + "p00.pol");
                tbLoad.setMaximumSize(new java.awt.Dimension((int) (optSize * 1.3), drawSize));
                cbDrawVertex = new javax.swing.JCheckBox("Draw Vertex", true);
                cbDrawFPs = new javax.swing.JCheckBox("Draw FPs", true);
                cbDrawVectors = new javax.swing.JCheckBox("Draw Vectors", false);
                tbX = new javax.swing.JTextField("100");
                tbX.setMaximumSize(new java.awt.Dimension((int) (optSize * 1.3), drawSize));
                tbY = new javax.swing.JTextField("100");
                tbY.setMaximumSize(new java.awt.Dimension((int) (optSize * 1.3), drawSize));
                btApply = new javax.swing.JButton("Apply");
                cbViewROS = new javax.swing.JCheckBox("View ROS", false);
                btCalcFPs = new javax.swing.JButton("Calculate FPs");
                // Default detector limits are angles 20 and 160 and distances 10 and 30; Load
                // replaces the two distances with values derived from the loaded polygon.
                tbMinAngle = new javax.swing.JTextField("20");
                tbMinAngle.setMaximumSize(new java.awt.Dimension((int) (optSize * 1.3), drawSize));
                tbMaxAngle = new javax.swing.JTextField("160");
                tbMaxAngle.setMaximumSize(new java.awt.Dimension((int) (optSize * 1.3), drawSize));
                tbMinDist = new javax.swing.JTextField("10");
                tbMinDist.setMaximumSize(new java.awt.Dimension((int) (optSize * 1.3), drawSize));
                tbMaxDist = new javax.swing.JTextField("30");
                tbMaxDist.setMaximumSize(new java.awt.Dimension((int) (optSize * 1.3), drawSize));

                optPane.add(javax.swing.Box.createVerticalStrut(10));
                optPane.add(new javax.swing.JLabel("Polygon options"));
                optPane.add(cbCenter);
                optPane.add(tbLoad);
                optPane.add(btLoad);
                optPane.add(javax.swing.Box.createVerticalStrut(15));
                optPane.add(new javax.swing.JLabel("Draw options"));
                optPane.add(cbDrawVertex);
                optPane.add(cbDrawFPs);
                optPane.add(cbDrawVectors);
                optPane.add(javax.swing.Box.createVerticalStrut(15));
                optPane.add(new javax.swing.JLabel("Viewport size"));
                optPane.add(new javax.swing.JLabel("X max:"));
                optPane.add(tbX);
                optPane.add(new javax.swing.JLabel("Y max:"));
                optPane.add(tbY);
                optPane.add(btApply);
                // Vertical glue splits the column so the detector controls sit at the bottom and
                // the loading and view controls at the top.
                optPane.add(javax.swing.Box.createVerticalGlue());
                optPane.add(btCalcFPs);
                optPane.add(cbViewROS);
                optPane.add(new javax.swing.JLabel("Minimum Angle:"));
                optPane.add(tbMinAngle);
                optPane.add(new javax.swing.JLabel("Maximum Angle:"));
                optPane.add(tbMaxAngle);
                optPane.add(new javax.swing.JLabel("Minimum Distance:"));
                optPane.add(tbMinDist);
                optPane.add(new javax.swing.JLabel("Maximum Distance:"));
                optPane.add(tbMaxDist);
                optPane.add(javax.swing.Box.createVerticalStrut(10));

                // Setup content pane
                javax.swing.BoxLayout layout = new javax.swing.BoxLayout(this.getContentPane(), javax.swing.BoxLayout.X_AXIS);
                this.getContentPane().setLayout(layout);
                this.getContentPane().add(drawer);
                // A 40 pixel strut, optSize / 5, plus glue separates the drawer from the option
                // column.
                this.getContentPane().add(javax.swing.Box.createHorizontalStrut(optSize / 5));
                this.getContentPane().add(javax.swing.Box.createHorizontalGlue());
                this.getContentPane().add(optPane);

                this.pack();
        }

        private void initListeners()
        {
                 btLoad.addActionListener(new java.awt.event.ActionListener() {

                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent e)
                        {
                                // A missing file only shows an error dialog and leaves the current
                                // polygon in the drawer.
                                File f = new File(FPsTestWindow.this.tbLoad.getText());
                                if (f.exists()) {
                                        MyPolygon2D p;

                                        // Load
                                        FPsTestWindow.this.drawer.polygons.clear();
                                        p = MyPolygon2D.readPolygon(f);
                                        // The file polygon is reduced with the argument 3 before
                                        // anything else, so the centre, perimeter and vertex count
                                        // used below are those of the reduced polygon.
                                        p = ReducePolygon.reduce(p, 3d);

                                        if (FPsTestWindow.this.cbCenter.isSelected()) {
                                                // Translating by the negated centre, truncated
                                                // toward zero, puts the centre near the origin; a
                                                // centre of (12.7, -4.2) moves the polygon by (-12,
                                                // 4).
                                                p.translate(-(int) p.getCenter().getX(), -(int) p.getCenter().getY());
                                        }

                                        FPsTestWindow.this.drawer.addPolygon(p);
                                        // The drawer paints at once through its current Graphics
                                        // instead of waiting for a repaint.
                                        FPsTestWindow.this.drawer.update(FPsTestWindow.this.drawer.getGraphics());

                                        // Mean edge length: a perimeter of 120 over 12 vertices
                                        // gives 10.
                                        double avgDist = p.getPerimeter() / p.nVertexs();
                                        System.out.println("avgDist: " + avgDist);
                                        // The pattern keeps at most two decimals and uses the
                                        // default locale's separator, which may be a comma;
                                        // replacing it with a dot lets Double.valueOf parse the
                                        // text again.
                                        DecimalFormat twoDForm = new DecimalFormat("#.##");

                                        // Suggested limits are a third of and 1.3 times the mean
                                        // edge; with 10 this gives 3.33 and 13.0, the latter
                                        // because 13 is formatted as 13 and Double prints it back
                                        // as 13.0.
                                        FPsTestWindow.this.tbMinDist.setText("" + Double.valueOf(
                                                twoDForm.format((avgDist / 3d)).replace(',', '.')));

                                        FPsTestWindow.this.tbMaxDist.setText("" + Double.valueOf(
                                                twoDForm.format((avgDist * 1.3d)).replace(',', '.')));
                                } else {
                                        javax.swing.JOptionPane.showMessageDialog(
                                                FPsTestWindow.this.rootPane,
                                                "File does not exists.",
                                                "Error",
                                                javax.swing.JOptionPane.ERROR_MESSAGE);
                                }
                        }
                });

                btApply.addActionListener(new java.awt.event.ActionListener() {

                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent e)
                        {
                                // Both start at -1 so a parse failure falls through to the clamps
                                // below; if the X text is invalid, Y is never parsed and both
                                // become 1.
                                int xMax = -1, yMax = -1;

                                try {
                                        // Integer.decode also accepts hexadecimal such as 0x64 and
                                        // reads a leading zero as octal, so 010 yields 8.
                                        xMax = java.lang.Integer.decode(FPsTestWindow.this.tbX.getText());
                                        yMax = java.lang.Integer.decode(FPsTestWindow.this.tbY.getText());
                                } catch (Exception ex) {
                                        System.err.println("Invalid number in X/Y");
                                }
                                // Zero, negative or unparsable limits are raised to 1, so this
                                // handler never gives the drawer a non-positive size.
                                if (xMax <= 0) {
                                        xMax = 1;
                                }
                                if (yMax <= 0) {
                                        yMax = 1;
                                }

                                FPsTestWindow.this.drawer.setX(xMax);
                                FPsTestWindow.this.drawer.setY(yMax);
                                FPsTestWindow.this.drawer.update(FPsTestWindow.this.drawer.getGraphics());

                        }
                });

                btCalcFPs.addActionListener(new java.awt.event.ActionListener() {

                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent e)
                        {
                                // Feature points are only computed once Load has put a polygon in
                                // the drawer.
                                if (FPsTestWindow.this.drawer.polygons.size() > 0) {
                                        // The polygon is taken out of the list, processed and
                                        // appended again; with the single polygon Load leaves, its
                                        // position stays the same.
                                        MyPolygon2D p = FPsTestWindow.this.drawer.polygons.remove(0);

                                        // Each of the four fields must hold text
                                        // Double.parseDouble accepts; they are passed to the
                                        // detector in the order maximum angle, minimum angle,
                                        // minimum distance, maximum distance.
                                        double maxAngle = Double.parseDouble(FPsTestWindow.this.tbMaxAngle.getText());
                                        double minAngle = Double.parseDouble(FPsTestWindow.this.tbMinAngle.getText());
                                        double minDist = Double.parseDouble(FPsTestWindow.this.tbMinDist.getText());
                                        double maxDist = Double.parseDouble(FPsTestWindow.this.tbMaxDist.getText());
                                        FeaturePointDetector fpd = new FeaturePointDetector(maxAngle, minAngle, minDist, maxDist);
                                        // The results are kept on the polygon itself, where
                                        // getFeaturePoints and getRegionOfSupportPoints read them
                                        // below.
                                        p.CalculateFeaturePoints(fpd);
                                        FPsTestWindow.this.drawer.polygons.add(p);
                                        FPsTestWindow.this.drawer.update(FPsTestWindow.this.drawer.getGraphics());

                                        // With View ROS checked, one extra window opens per
                                        // feature point, numbered from 0 in the order
                                        // getFeaturePoints returns them.
                                        if (FPsTestWindow.this.cbViewROS.isSelected()) {
                                                int i = 0;
                                                for (FeaturePoint2D fp : p.getFeaturePoints()) {
                                                        List<Point2D> points = p.getRegionOfSupportPoints(fp);
                                                        int size = 0;

                                                        // The ROS window size is twice the larger viewport
                                                        // limit; with limits 100 and 80 it becomes 200.
                                                        if (FPsTestWindow.this.drawer.getViewPortX() > FPsTestWindow.this.drawer.getViewPortY()) {
                                                                size = FPsTestWindow.this.drawer.getViewPortX();
                                                        } else {
                                                                size = FPsTestWindow.this.drawer.getViewPortY();
                                                        }

                                                        // Opens the window
                                                        ROStestWindow rosWin = new ROStestWindow(size * 2, points, fp);
                                                        rosWin.setTitle("ROS(" + i + ")");
                                                        i++;
                                                }
                                        }
                                } else {
                                        javax.swing.JOptionPane.showMessageDialog(
                                                FPsTestWindow.this.rootPane,
                                                "No polygon loaded",
                                                "Error",
                                                javax.swing.JOptionPane.ERROR_MESSAGE);
                                }
                        }
                });

                // Check boxes
                javax.swing.event.ChangeListener cbListner = new javax.swing.event.ChangeListener() {
                        @Override
                        public void stateChanged(javax.swing.event.ChangeEvent e)
                        {
                                FPsTestWindow.this.drawer.draw_vertex = FPsTestWindow.this.cbDrawVertex.isSelected();
                                FPsTestWindow.this.drawer.draw_FPs = FPsTestWindow.this.cbDrawFPs.isSelected();
                                FPsTestWindow.this.drawer.draw_vectors = FPsTestWindow.this.cbDrawVectors.isSelected();
                                FPsTestWindow.this.drawer.update(FPsTestWindow.this.drawer.getGraphics());
                        }
                };
                cbDrawVertex.addChangeListener(cbListner);
                cbDrawFPs.addChangeListener(cbListner);
                cbDrawVectors.addChangeListener(cbListner);

        }
}
