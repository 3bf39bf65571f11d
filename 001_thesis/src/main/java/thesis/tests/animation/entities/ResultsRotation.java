/*
 * Animates the morph between segmented region outlines of images in a MotionImagesNew sequence,
 * drawing each in-between polygon as an ImageJ ROI over the current image. Each of the three
 * buttons starts one background thread that walks pairs of image keys, calls initGraphics to open
 * the first image and build vertex correspondences, then draws a number of frames equal to frames
 * plus one, interpolating each vertex linearly. initGraphics and the frame loops share state
 * through fields: xpoints/ypoints hold start vertices, xmov/ymov or vp give the displacements, and
 * angle gives the rotation to unwind. A click is ignored while the previous animation thread is
 * still alive.
 */
package thesis.tests.animation.entities;

import ij.ImagePlus;
import ij.gui.PolygonRoi;
import ij.io.Opener;

import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import thesis.cyclicOrderAlgorithm.MorphNoVPI;
import thesis.geometrics.MyPolygon2D;
import thesis.geometrics.Vectorial;
import thesis.morphing.vcp.perceptuallyBased.Correspondence;
import thesis.morphing.vcp.perceptuallyBased.FeaturePointDetector;
import thesis.morphing.vcp.perceptuallyBased.PolygonCorrespondences;
import thesis.morphing.vcp.turning.TurningCorrespondence;
import thesis.morphing.vpp.VPCalculator;
import thesis.segmentation.lorneNor.entities.MotionImagesNew;

public class ResultsRotation extends javax.swing.JFrame {

    private MotionImagesNew m;
    /**
     * Interpolation steps per image pair; with durationInSecs 10 each frame sleeps 10000 / 1000 =
     * 10 ms, so one pair takes about ten seconds plus drawing time.
     */
    private int frames = 1000;
    private ImagePlus imp;
    /**
     * Start vertex coordinates, one per correspondence, rebuilt by initGraphics for every pair.
     */
    private double[] xpoints;
    private double[] ypoints;
    /**
     * Per-vertex displacement to the target vertex; filled only by the noVPI and turning branches
     * of initGraphics, while the basic animation reads vp instead.
     */
    private double[] xmov;
    private double[] ymov;
    private final int durationInSecs = 10;
    private Opener open;
    /**
     * Set only when initGraphics runs with type 1; the basic loop asks it for each vertex's
     * movement.
     */
    VPCalculator vp;
    /**
     * Rotation found by ICP between the two outlines; the frame loops rotate by -angle * i /
     * frames about the polygon centroid, so at the last frame the full opposite angle has been
     * applied.
     */
    double angle;
    /**
     * Last animation thread started; each button handler checks it so animations never overlap
     * when started from the buttons.
     */
    private Thread anim;

    /**
     * Creates new form ResultsRotation
     */
    public ResultsRotation(MotionImagesNew m) {
        this.m = m;
        initComponents();
        this.setVisible(true);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jRadioButton3 = new javax.swing.JRadioButton();
        buttonGroup1 = new javax.swing.ButtonGroup();
        basic = new javax.swing.JButton();
        noVPI = new javax.swing.JButton();
        tuning = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();

        jRadioButton3.setText("jRadioButton1");

        // Closing the window ends the JVM, which also stops any running animation thread.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        basic.setText("Basic");
        basic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                basicActionPerformed(evt);
            }
        });

        noVPI.setText("no VPI");
        noVPI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                noVPIActionPerformed(evt);
            }
        });

        tuning.setText("Turning");
        tuning.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tuningActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jSeparator1))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(41, 41, 41)
                        .addComponent(basic)
                        .addGap(31, 31, 31)
                        .addComponent(noVPI)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 35, Short.MAX_VALUE)
                        .addComponent(tuning)
                        .addGap(31, 31, 31)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(1, 1, 1)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(basic, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)
                    .addComponent(noVPI, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)
                    .addComponent(tuning, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>                        

    /**
     * Pairs image j with image j + 2 and steps j by two, so for five images the pairs are keys 0
     * to 2 and 2 to 4. The skipped middle image is shown from frame frames / 3 and the target
     * image from 2 * frames / 3.
     */
    private void noVPIActionPerformed(ActionEvent evt) {
        if (anim != null && anim.isAlive()) return;
        // A fresh ImagePlus gives initGraphics something to close before it opens the real image;
        // the Opener is reused by the worker thread.
        imp = new ImagePlus();
        open = new Opener();
        Thread th = anim = new Thread(new Runnable() {
            @Override
            public void run() {
                int[] keys = m.getKeys();
                // The bound numImages - 2 keeps keys[j + 2] in range.
                for (int j = 0; j < m.getNumImages() - 2; j += 2) {
                    // A pair is skipped when either image has no polygon, because initGraphics
                    // reads region 0 of both.
                    if (m.getNumPols(keys[j]) < 1 || m.getNumPols(keys[j + 2]) < 1) {
                        continue;
                    }
                    initGraphics(2, keys[j], keys[j + 2]);
                    for (int i = 0; i <= frames; i++) {
                        MyPolygon2D p = new MyPolygon2D();
                        for (int vt = 0; vt < xpoints.length; vt++) {
                            // Linear interpolation with truncation to int; e.g. start x 10, move
                            // 50, frame 500 of 1000 gives 10 + 25 = 35, and frame 1000 lands on
                            // 60.
                            int x1 = (int) (xpoints[vt] + (xmov[vt] / frames) * i);
                            int y1 = (int) (ypoints[vt] + (ymov[vt] / frames) * i);
                            p.addPoint(x1, y1);
                        }
                        // The polygon is rebuilt from scratch each frame, so the rotation is the
                        // total for frame i, not an increment.
                        p.rotate(-angle / frames * i, p.getCentroid());
                        if (i == frames / 3) {
                            ImagePlus aux = open.openImage(m.getImage(keys[j + 1]).getPath());
                            imp.setImage(aux.getImage());
                        }
                        if (i == 2 * frames / 3) {
                            ImagePlus aux = open.openImage(m.getImage(keys[j + 2]).getPath());
                            imp.setImage(aux.getImage());
                        }
                        // Passing true asks ImageJ to redraw, which is what shows each frame.
                        imp.setRoi(new PolygonRoi(p, PolygonRoi.POLYGON), true);
                        try {
                            // Integer division: 10000 / 1000 gives 10 ms; if frames exceeded 10000
                            // the sleep would become zero.
                            Thread.sleep((1000 * durationInSecs) / frames);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

            }
        });
        th.start();
    }

    /**
     * Morphs each consecutive pair j, j + 1, switching the background to the target image at the
     * halfway frame, and takes vertex movements from the feature-point VPCalculator.
     */
    private void basicActionPerformed(ActionEvent evt) {
        if (anim != null && anim.isAlive()) return;
        imp = new ImagePlus();
        open = new Opener();
        Thread th = anim = new Thread(new Runnable() {
            @Override
            public void run() {
                int[] keys = m.getKeys();
                // Bound numImages - 1 keeps keys[j + 1] in range.
                for (int j = 0; j < m.getNumImages() - 1; j++) {
                    if (m.getNumPols(keys[j]) < 1 || m.getNumPols(keys[j + 1]) < 1) {
                        continue;
                    }
                    initGraphics(1, keys[j], keys[j + 1]);
                    for (int i = 0; i <= frames; i++) {
                        MyPolygon2D p = new MyPolygon2D();
                        // Reads vp once per frame so every vertex of the frame uses the same
                        // calculator.
                        VPCalculator vp_local = vp;
                        for (int vt = 0; vt < xpoints.length; vt++) {
                            // Returns the displacement as an x, y pair for vertex vt, scaled by i
                            // / frames like the other animations.
                            double[] mov = vp_local.getVertexMovement(vt);
                            int x = (int) (xpoints[vt] + (mov[0] / frames) * i);
                            int y = (int) (ypoints[vt] + (mov[1] / frames) * i);
                            p.addPoint(x, y);
                        }
                        p.rotate(-angle / frames * i, p.getCentroid());
                        if (i == frames / 2) {
                            ImagePlus aux = open.openImage(m.getImage(keys[j + 1]).getPath());
                            imp.setImage(aux.getImage());
                        }
                        imp.setRoi(new PolygonRoi(p, PolygonRoi.POLYGON), true);
                        try {
                            Thread.sleep((1000 * durationInSecs) / frames);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });

        th.start();
    }

    /**
     * Same pairing and image timing as noVPI, but correspondences come from turning-function
     * matching (type 3).
     */
    private void tuningActionPerformed(ActionEvent evt) {
        if (anim != null && anim.isAlive()) return;
        imp = new ImagePlus();
        open = new Opener();
        Thread th = anim = new Thread(new Runnable() {
            @Override
            public void run() {
                int[] keys = m.getKeys();
                for (int j = 0; j < m.getNumImages() - 2; j += 2) {
                    if (m.getNumPols(keys[j]) < 1 || m.getNumPols(keys[j + 2]) < 1) {
                        continue;
                    }
                    initGraphics(3, keys[j], keys[j + 2]);
                    for (int i = 0; i <= frames; i++) {
                        MyPolygon2D p = new MyPolygon2D();
                        for (int vt = 0; vt < xpoints.length; vt++) {
                            int x1 = (int) (xpoints[vt] + (xmov[vt] / frames) * i);
                            int y1 = (int) (ypoints[vt] + (ymov[vt] / frames) * i);
                            p.addPoint(x1, y1);
                        }
                        p.rotate(-angle / frames * i, p.getCentroid());
                        if (i == frames / 3) {
                            ImagePlus aux = open.openImage(m.getImage(keys[j + 1]).getPath());
                            imp.setImage(aux.getImage());
                        }
                        if (i == 2 * frames / 3) {
                            ImagePlus aux = open.openImage(m.getImage(keys[j + 2]).getPath());
                            imp.setImage(aux.getImage());
                        }
                        imp.setRoi(new PolygonRoi(p, PolygonRoi.POLYGON), true);
                        try {
                            Thread.sleep((1000 * durationInSecs) / frames);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

            }
        });
        th.start();
    }

    /**
     * Must run on a thread where imp and open are already set, because it closes the previous
     * image and opens id1 with the shared Opener. It reads region 0 of both images, rotates the
     * second outline onto the first, builds correspondences by type_corr (2 for MorphNoVPI, 1 for
     * feature points, any other value for turning) and refills the shared vertex arrays.
     */
    public void initGraphics(int type_corr, int id1, int id2) {
        imp.close();
        imp = open.openImage(m.getImage(id1).getPath());
        imp.show();
        MyPolygon2D pol1, pol2;
        pol1 = new MyPolygon2D(m.getRegionFromImage(id1, 0).getShape());
        pol2 = new MyPolygon2D(m.getRegionFromImage(id2, 0).getShape());
        // The angle is stored in the field so the frame loops can unwind it.
        angle = Vectorial.getRotatingAngleUsingICP(pol1, pol2);
        // Correspondences are computed against the target outline rotated about its own centroid,
        // so matching works on aligned shapes.
        MyPolygon2D pol2_rotated = MyPolygon2D.rotate(angle, pol2.getCentroid(), pol2);
        if (type_corr == 2) {
            ArrayList<Correspondence> corrs = MorphNoVPI.calcNewAlg(pol1, pol2_rotated);
            // All four arrays get the correspondence count, which the frame loops use as the
            // vertex count.
            xpoints = new double[corrs.size()];
            ypoints = new double[corrs.size()];
            xmov = new double[corrs.size()];
            ymov = new double[corrs.size()];
            for (int i = 0; i < xpoints.length; i++) {
                Point2D pt = corrs.get(i).p_s;
                xpoints[i] = pt.getX();
                ypoints[i] = pt.getY();
                // Movement is target minus source, so adding it at the last frame reaches the
                // target point.
                xmov[i] = corrs.get(i).p_t.getX() - pt.getX();
                ymov[i] = corrs.get(i).p_t.getY() - pt.getY();
            }
        } else if (type_corr == 1) {
            // Average edge length sets the detector distances; e.g. perimeter 400 with 40 vertices
            // gives 10, so bounds of about 3.33 and 13.
            double avg = pol1.getPerimeter() / pol1.nVertexs();
            FeaturePointDetector fpd = new FeaturePointDetector(160, 20, avg / 3, avg * 1.3);
            pol1.CalculateFeaturePoints(fpd);
            // The target outline gets its own thresholds from its own average edge length.
            avg = pol2_rotated.getPerimeter() / pol2_rotated.nVertexs();
            fpd = new FeaturePointDetector(160, 20, avg / 3, avg * 1.3);
            pol2_rotated.CalculateFeaturePoints(fpd);
            PolygonCorrespondences p_corr = new PolygonCorrespondences(pol1, pol2_rotated, 0.3, 0.3, 0.4, 1.0);
            vp = new VPCalculator(p_corr.getVertexCorrespondences(2));
            // This branch fills only xpoints and ypoints; xmov and ymov keep values from an
            // earlier pair and are not read by the basic loop.
            xpoints = new double[vp.getNvertex()];
            ypoints = new double[vp.getNvertex()];
            for (int i = 0; i < xpoints.length; i++) {
                Point2D pt = vp.getVertex(i);
                xpoints[i] = pt.getX();
                ypoints[i] = pt.getY();
            }
        } else {
            ArrayList<Correspondence> corrs = TurningCorrespondence.getVertexCorrespondence(pol1, pol2_rotated);
            xpoints = new double[corrs.size()];
            ypoints = new double[corrs.size()];
            xmov = new double[corrs.size()];
            ymov = new double[corrs.size()];
            for (int i = 0; i < xpoints.length; i++) {
                Point2D pt = corrs.get(i).p_s;
                xpoints[i] = pt.getX();
                ypoints[i] = pt.getY();
                xmov[i] = corrs.get(i).p_t.getX() - pt.getX();
                ymov[i] = corrs.get(i).p_t.getY() - pt.getY();
            }
        }
        // Shows the source outline as an open polyline until the first frame replaces it with a
        // closed polygon ROI.
        imp.setRoi(new PolygonRoi(pol1, PolygonRoi.POLYLINE), true);
    }
    // Variables declaration - do not modify                     
    private javax.swing.JButton basic;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JRadioButton jRadioButton3;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JButton noVPI;
    private javax.swing.JButton tuning;
    // End of variables declaration                   
}
