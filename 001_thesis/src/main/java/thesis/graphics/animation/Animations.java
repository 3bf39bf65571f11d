/*
 * Loads a sequence of segmented images through a FileHandler, then animates each consecutive pair
 * that both hold a polygon as a polygon ROI morphing over an ImageJ image from the first image's
 * region 0 to the next image's region 0. The Open Folder item fills m and enables the ten buttons;
 * each button calls animate with a correspondence type (1–5) and a rotation flag. animate runs a
 * worker thread that calls initGraphics once per pair, which fills the shared arrays xpoints,
 * ypoints, xmov and ymov and returns the target polygon; the thread then interpolates frames from
 * those arrays. Buttons stay disabled while loading or animating and are re-enabled on the event
 * thread when the worker ends.
 */
package thesis.graphics.animation;

import ij.ImagePlus;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.io.Opener;

import java.awt.BorderLayout;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import correspondences.MorphNoVPI;
import correspondences.UpdatePolygons;
import thesis.geometrics.FeaturePoint2D;
import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vcp.PolygonCorrespondences;
import thesis.morphing.vcp.turning.TurningCorrespondence;
import thesis.segmentation.lorneNor.FileHandler;
import thesis.segmentation.lorneNor.entities.MotionImagesNew;

/**
 *
 * Here we are doing transformation animations among polygons with different types of correspondences.
 */
public class Animations extends javax.swing.JFrame {

    /**
     * Image and region data loaded by the Open Folder action; null until a load succeeds, and the
     * buttons that read it stay disabled until then.
     */
    private MotionImagesNew m;
    /**
     * Set by initGraphics only when the rotated flag is true; animate's frame loop reads it only
     * in that case, so a value left over from an earlier pair is never used for an unrotated run.
     */
    private double rotation_angle;

    /**
     * Source point of each correspondence, rebuilt for every image pair by initGraphics; index vt
     * here matches index vt in xmov and ymov.
     */
    private double[] xpoints;
    private double[] ypoints;
    /**
     * Displacement from each source point to its target point, so source plus mov lands on the
     * target vertex; same length as xpoints.
     */
    private double[] xmov;
    private double[] ymov;

    /**
     * Interpolation steps per image pair; frame i draws source + mov * i / frames, so i stops at
     * frames - 1 and the exact target is drawn after the loop. Frame frames / 2 (50 here) also
     * swaps the background image.
     */
    private int frames = 100;
    /**
     * The sleep per frame is durationInSecs * 1000 / frames in integer arithmetic, so 5 * 1000 /
     * 100 = 50 ms and about 5 s per pair plus computation time.
     */
    private int durationInSecs = 5; //for the animation change this value, longer duration means slower transformation
    /**
     * ImageJ image the ROI is drawn on; animate replaces it when it has no open window, and
     * initGraphics opens a window for it when needed.
     */
    private ImagePlus imp;
    /**
     * Created together with a fresh imp in animate; initGraphics and the frame loop use it to read
     * images, so animate must have run at least once before either.
     */
    private Opener open;

    /**
     * Creates new form Animations
     */
    public Animations() {
        // initComponents must come first because setStatus touches the buttons it creates; they
        // start disabled since m is still null.
        initComponents();
        setStatus(false);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Two rows of five buttons: the upper row, under the "Original" label, passes rotated =
        // false to animate, and the row with the "1" suffix, under "Separating Rotation", passes
        // rotated = true.
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        pb = new javax.swing.JButton();
        turning = new javax.swing.JButton();
        pb_turning = new javax.swing.JButton();
        pb_up = new javax.swing.JButton();
        ciclic = new javax.swing.JButton();
        pb1 = new javax.swing.JButton();
        ciclic1 = new javax.swing.JButton();
        turning1 = new javax.swing.JButton();
        pb_up1 = new javax.swing.JButton();
        pb_turning1 = new javax.swing.JButton();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        OpenFolder = new javax.swing.JMenuItem();

        // Closing this frame ends the whole JVM, including any animation thread still running.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setResizable(false);

        jLabel1.setText("Original");

        jLabel2.setText("Separating Rotation");

        pb.setText("PerceptuallyBased");
        pb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pbActionPerformed(evt);
            }
        });

        turning.setText("Turning Functions");
        turning.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                turningActionPerformed(evt);
            }
        });

        pb_turning.setText("<html>PerceptuallyBased <p/> with turning</html>");
        pb_turning.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pb_turningActionPerformed(evt);
            }
        });

        pb_up.setText("<html>Perceptually Based <p/> Updated Polygons</html>");
        pb_up.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pb_upActionPerformed(evt);
            }
        });

        ciclic.setText("Cyclic Order");
        ciclic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ciclicActionPerformed(evt);
            }
        });

        pb1.setText("PerceptuallyBased");
        pb1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pb1ActionPerformed(evt);
            }
        });

        ciclic1.setText("Cyclic Order");
        ciclic1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ciclic1ActionPerformed(evt);
            }
        });

        turning1.setText("Turning Functions");
        turning1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                turning1ActionPerformed(evt);
            }
        });

        pb_up1.setText("<html>Perceptually Based <p/> Updated Polygons</html>");
        pb_up1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pb_up1ActionPerformed(evt);
            }
        });

        pb_turning1.setText("<html>PerceptuallyBased <p/> with turning</html>");
        pb_turning1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pb_turning1ActionPerformed(evt);
            }
        });

        jMenu1.setText("File");

        OpenFolder.setText("Open Folder");
        OpenFolder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OpenFolderActionPerformed(evt);
            }
        });
        jMenu1.add(OpenFolder);

        jMenuBar1.add(jMenu1);

        setJMenuBar(jMenuBar1);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontal layout: each row shows pb/pb_turning in one column, turning/pb_up in the next
        // and the cyclic button last; the separator is indented 93 pixels under the second label.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(pb_turning, javax.swing.GroupLayout.PREFERRED_SIZE, 138, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(pb, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(pb_up, javax.swing.GroupLayout.PREFERRED_SIZE, 137, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(turning, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(ciclic, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(93, 93, 93)
                                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 308, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(pb_turning1, javax.swing.GroupLayout.PREFERRED_SIZE, 138, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(pb1, javax.swing.GroupLayout.PREFERRED_SIZE, 138, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(pb_up1, javax.swing.GroupLayout.PREFERRED_SIZE, 137, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(turning1, javax.swing.GroupLayout.PREFERRED_SIZE, 137, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(ciclic1, javax.swing.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertical layout: the upper button row, a gap of 18, the second label and separator, then
        // the lower button row, with the cyclic buttons offset down next to the two-row columns.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(pb, javax.swing.GroupLayout.DEFAULT_SIZE, 42, Short.MAX_VALUE)
                            .addComponent(turning, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(pb_up, javax.swing.GroupLayout.PREFERRED_SIZE, 52, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(pb_turning, javax.swing.GroupLayout.PREFERRED_SIZE, 52, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(31, 31, 31)
                        .addComponent(ciclic, javax.swing.GroupLayout.PREFERRED_SIZE, 57, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(18, 18, 18)
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(pb1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(turning1, javax.swing.GroupLayout.PREFERRED_SIZE, 42, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(pb_up1, javax.swing.GroupLayout.PREFERRED_SIZE, 52, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(pb_turning1, javax.swing.GroupLayout.PREFERRED_SIZE, 52, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(20, 20, 20)
                        .addComponent(ciclic1, javax.swing.GroupLayout.PREFERRED_SIZE, 57, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        pb_turning.getAccessibleContext().setAccessibleName("PerceptuallyBased <p/> w/ turning");
        pb_up.getAccessibleContext().setAccessibleName("");

        // Sizes the frame to the layout's preferred sizes; with setResizable(false) above, that
        // size stays fixed.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Clears m and disables the buttons first, so a load that fails or returns null leaves every
     * animation button disabled rather than pointing at stale data.
     */
    private void OpenFolderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_OpenFolderActionPerformed
        m = null;
        setStatus(false);
        JDialog load = loadingFrame("openning...");
        load.setVisible(true);
        try {
            // Any exception from loading leaves m null, so the check below keeps the buttons off;
            // the dialog is closed on both paths.
            FileHandler f = new FileHandler(2);
            m = f.getImageWindow().getMotions();
        } catch (Exception e) {
            load.dispose();
        }
        load.dispose();
        if (m != null) {
            setStatus(true);
        }
    }//GEN-LAST:event_OpenFolderActionPerformed

    /**
     * Each handler only maps its button to a correspondence type: 1 perceptually based, 2 turning
     * functions, 3 perceptually based with a turning start, 4 updated polygons, 5 cyclic order;
     * handlers of the "1"-suffixed buttons pass rotated = true.
     */
    private void turningActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_turningActionPerformed
        animate(2, false);
    }//GEN-LAST:event_turningActionPerformed

    private void pb_turningActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pb_turningActionPerformed
        animate(3, false);
    }//GEN-LAST:event_pb_turningActionPerformed

    private void turning1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_turning1ActionPerformed
        animate(2, true);
    }//GEN-LAST:event_turning1ActionPerformed

    private void pb_turning1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pb_turning1ActionPerformed
        animate(3, true);
    }//GEN-LAST:event_pb_turning1ActionPerformed

    private void pbActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pbActionPerformed
        animate(1, false);
    }//GEN-LAST:event_pbActionPerformed

    private void pb_upActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pb_upActionPerformed
        animate(4, false);
    }//GEN-LAST:event_pb_upActionPerformed

    private void ciclicActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ciclicActionPerformed
        animate(5, false);
    }//GEN-LAST:event_ciclicActionPerformed

    private void pb1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pb1ActionPerformed
        animate(1, true);
    }//GEN-LAST:event_pb1ActionPerformed

    private void pb_up1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pb_up1ActionPerformed
        animate(4, true);
    }//GEN-LAST:event_pb_up1ActionPerformed

    private void ciclic1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ciclic1ActionPerformed
        animate(5, true);
    }//GEN-LAST:event_ciclic1ActionPerformed

    /**
     * Get the correct correspondences between the two polygons.
     *
     * @param type_corr 1 is perceptually-based -> features; 2 is turning
     * functions; 3 is perceptually based-> features + turning 4 is perceptually
     * based new polygons; 5 is cyclic order
     * @param idImage1 Selected polygon1.
     * @param idImage2 Selected polygon2.
     * @return Second polygon.
     */
    public MyPolygon2D initGraphics(int type_corr, int idImage1, int idImage2, boolean rotated) {

        // initGraphics runs on the animation thread, so this non-modal dialog stays up only while
        // correspondences are computed and is disposed before the image is shown.
        JDialog load = loadingFrame("openning");

        load.setVisible(true);

        // Only region 0 of each image is used; animate skips pairs where either image has no
        // polygon, so region 0 exists here.
        MyPolygon2D tmp_p1 = new MyPolygon2D(m.getRegionFromImage(idImage1, 0).getShape());
        MyPolygon2D tmp_p2 = new MyPolygon2D(m.getRegionFromImage(idImage2, 0).getShape());

        // Later steps (rotation, feature points, vertex updates) work on pol1 and pol2, which are
        // built from the coordinate arrays of the temporaries; tmp_p2 is what the method returns
        // as the final drawn shape.
        MyPolygon2D pol1 = new MyPolygon2D(tmp_p1.xpoints, tmp_p1.ypoints, tmp_p1.npoints);
        MyPolygon2D pol2 = new MyPolygon2D(tmp_p2.xpoints, tmp_p2.ypoints, tmp_p2.npoints);

        // pol2 is turned about its own centroid by the angle from UpdatePolygons, so the
        // correspondences are computed with that rotation taken out; animate later applies
        // -rotation_angle * i / frames to each frame to bring the rotation back step by step.
        if (rotated) {
            rotation_angle = UpdatePolygons.getMaximumAnglePCA_ICP(pol1, pol2);
            pol2 = MyPolygon2D.rotate(rotation_angle, pol2.getCentroid(), pol2);
        }
        
        ArrayList<Correspondence> corrs;

        // Chooses the correspondence method; any type outside 1–5 falls to the final else, which
        // runs the same cyclic-order algorithm as type 5.
        if (type_corr == 5) { //Cyclic Order

            corrs = MorphNoVPI.calcNewAlg(pol1, pol2);

        } else if (type_corr == 1) { //perctually based -> features

            // Average edge length scales the detector's distance limits to the polygon size:
            // perimeter 400 over 40 vertices gives avg 10, so the limits are 10 / 3 ≈ 3.33 and 13.
            double avg = pol1.getPerimeter() / pol1.nVertexs();
            FeaturePointDetector fpd = new FeaturePointDetector(160, 20, avg / 3, avg * 1.3);

            pol1.CalculateFeaturePoints(fpd);

            // pol2 gets its own average, so two polygons of different size each get limits matched
            // to their own edges.
            avg = pol2.getPerimeter() / pol2.nVertexs();
            fpd = new FeaturePointDetector(160, 20, avg / 3, avg * 1.3);

            pol2.CalculateFeaturePoints(fpd);

            PolygonCorrespondences p_corr = new PolygonCorrespondences(pol1, pol2, 0.3, 0.3, 0.4, 1);

            corrs = p_corr.getVertexCorrespondences(1);

        } else if (type_corr == 2) {// turning

            // The turning correspondences are also printed one per line to standard output,
            // followed by a blank line.
            corrs = TurningCorrespondence.getVertexCorrespondence(pol1, pol2);
            for (int i = 0; i < corrs.size(); i++) {
                System.out.println(corrs.get(i));
            }
            System.out.println();
        } else if (type_corr == 3) { //perceptually based -> features+turning
            // Type 3 uses the first turning-function match as the anchor of the feature-point
            // matching, so its two points must exist as feature points in their polygons.
            Correspondence first = TurningCorrespondence.firstCorrespondence(pol1, pol2);

            double avg = pol1.getPerimeter() / pol1.nVertexs();
            FeaturePointDetector fpd = new FeaturePointDetector(160, 20, avg / 3, avg * 1.3);

            pol1.CalculateFeaturePoints(fpd);

            avg = pol2.getPerimeter() / pol2.nVertexs();
            fpd = new FeaturePointDetector(160, 20, avg / 3, avg * 1.3);

            pol2.CalculateFeaturePoints(fpd);//calculate polygon feature points

            Point2D ps = first.p_s;
            Point2D pt = first.p_t;
            int idx1;

            // Coordinates are truncated to int before lookup, so (12.7, 5.2) is looked up as (12,
            // 5); indexOf gives -1 when no equal feature point is in the list.
            idx1 = pol1.getFeaturePoints().indexOf(new FeaturePoint2D((int) ps.getX(), (int) ps.getY()));
            if (idx1 == -1) {
                // A missing anchor is inserted just after the feature point preceding it along the
                // polygon, and the index it returns becomes the start index for pol1.
                idx1 = pol1.addFeaturePointAtIndex(new FeaturePoint2D((int) ps.getX(), (int) ps.getY()), pol1.getPreviousFeaturePoint(ps) + 1);
            }

            int idx2;
            idx2 = pol2.getFeaturePoints().indexOf(new FeaturePoint2D((int) pt.getX(), (int) pt.getY()));
            if (idx2 == -1) {
                idx2 = pol2.addFeaturePointAtIndex(new FeaturePoint2D((int) pt.getX(), (int) pt.getY()), pol2.getPreviousFeaturePoint(pt) + 1);
            }
            // Matching then starts from the anchor pair idx1/idx2 instead of from the default
            // start used by type 1.
            PolygonCorrespondences p_corr = new PolygonCorrespondences(pol1, pol2, 0.3, 0.3, 0.4, 1);
            corrs = p_corr.getVertexCorrespondences(idx1, idx2, 1);

        } else if (type_corr == 4) {
            // UpdatePolygons edits the vertices of both polygons and then returns them placed at
            // their original position; those replace pol1 and pol2 before matching.
            UpdatePolygons up = new UpdatePolygons(pol1, pol2);

            up.updateVertices();

            MyPolygon2D[] pols = up.getPolygonOriginalPosition();
            pol1 = pols[0];
            pol2 = pols[1];

            // fp_inits[0] and fp_inits[1] are the starting feature indices UpdatePolygons chose
            // for each polygon and are passed as the start pair below.
            int[] fp_inits = up.getFpInits();

            PolygonCorrespondences p_corr = new PolygonCorrespondences(pol1, pol2, 0.3, 0.3, 0.4, 1);

            corrs = p_corr.getVertexCorrespondences(fp_inits[0], fp_inits[1], 0);
        } else {
            corrs = MorphNoVPI.calcNewAlg(pol1, pol2);
        }

        // All four arrays are replaced together and share the size of corrs; an empty list gives
        // zero-length arrays and each frame is an empty polygon.
        xpoints = new double[corrs.size()];
        ypoints = new double[corrs.size()];
        xmov = new double[corrs.size()];
        ymov = new double[corrs.size()];

        // Worked example: p_s = (10, 20) and p_t = (16, 12) store xpoints 10, ypoints 20, xmov 6,
        // ymov -8.
        for (int i = 0; i < xpoints.length; i++) {
            Point2D pt = corrs.get(i).p_s;
            xpoints[i] = pt.getX();
            ypoints[i] = pt.getY();
            xmov[i] = corrs.get(i).p_t.getX() - pt.getX();
            ymov[i] = corrs.get(i).p_t.getY() - pt.getY();
        }

        load.dispose();
        // Opens a window only when imp has none, or it is closed or hidden; a fresh ImagePlus from
        // animate has no window, so the first pair always opens one.
        if (imp == null || imp.getWindow() == null || imp.getWindow().isClosed() || !imp.isVisible()) {
            imp = open.openImage(m.getImage(idImage1).getPath());
            imp.show();
        }
        // The first image of the pair is reloaded each time so the background matches the source
        // polygon even after the previous pair switched it at mid-animation.
        ImagePlus tmp = open.openImage(m.getImage(idImage1).getPath());
        imp.setImage(tmp.getImage());

        // Returns the target region as read from the second image, so the shape drawn after the
        // last frame is the target as loaded, independent of the rotation applied to pol2.
        return tmp_p2;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Picks Nimbus only if it is installed; each failure below is logged and the default
            // look and feel stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(Animations.class
                    .getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(Animations.class
                    .getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(Animations.class
                    .getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(Animations.class
                    .getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                // The frame is built and shown on the event dispatch thread.
                new Animations().setVisible(true);
            }
        });
    }

    /**
     * Plays every consecutive image pair in m on a background thread, drawing one interpolated
     * polygon ROI per frame; it relies on m being loaded, which the disabled buttons ensure.
     */
    private void animate(final int corr_type, final boolean rotated) {
        // A fresh ImagePlus and Opener are made only when no live image window exists; otherwise
        // the existing window and Opener are reused across runs.
        if (imp == null || imp.getWindow() == null || imp.getWindow().isClosed()) {
            imp = new ImagePlus();
            open = new Opener();
        }
        // The frame loop sleeps between frames, so it runs off the event thread to keep the window
        // responsive while ImageJ repaints the ROI.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                // Pairs are formed from keys in order, keys[j] with keys[j + 1], so the loop stops
                // one short of the image count.
                int keys[] = m.getKeys();

                for (int j = 0; j < m.getNumImages() - 1; j++) {// for each image
                    // A pair is skipped when either image has fewer than one polygon, since
                    // initGraphics reads region 0 of both.
                    if (m.getNumPols(keys[j]) < 1 || m.getNumPols(keys[j + 1]) < 1) {
                        continue;
                    }
                    MyPolygon2D tg = initGraphics(corr_type, keys[j], keys[j + 1], rotated);
                    for (int i = 0; i < frames; i++) {
                        MyPolygon2D p = new MyPolygon2D();
                        for (int vt = 0; vt < xpoints.length; vt++) {
                            // Division happens in double before the int truncation: with x = 10,
                            // xmov = 6 and frames = 100, frame 50 gives 10 + 0.06 * 50 = 13.
                            int x1 = (int) (xpoints[vt] + xmov[vt] / frames * i);
                            int y1 = (int) (ypoints[vt] + ymov[vt] / frames * i);
                            p.addPoint(x1, y1);

                        }
                        if (rotated) {
                            // Each frame is turned about its own centroid by a growing share of
                            // -rotation_angle, reaching 99% of it at frame 99 before the target is
                            // drawn.
                            p.rotate(-rotation_angle / frames * i, p.getCentroid());
                        }

                        // Halfway through the morph (frame 50 of 100) the background switches to
                        // the second image of the pair.
                        if (i == frames / 2) {
                            ImagePlus tmp = open.openImage(m.getImage(keys[j + 1]).getPath());
                            imp.setImage(tmp.getImage());
                        }
                        // Each frame replaces the previous ROI, and the true flag asks ImageJ to
                        // redraw the image.
                        imp.setRoi(new PolygonRoi(p, Roi.POLYGON), true);

                        try {
                            // An interrupt only prints its stack trace; the loop continues with
                            // the next frame.
                            Thread.sleep(durationInSecs * 1000 / frames);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }

                    // After the last interpolated frame the exact target polygon from initGraphics
                    // is drawn, so each pair ends on the unrotated target.
                    imp.setRoi(new PolygonRoi(tg, Roi.POLYGON), true);
                }
                } finally {
                    // Runs even when an exception stops the loop, and hands the re-enable to the
                    // event thread because Swing components are updated there.
                    java.awt.EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            setStatus(true);
                        }
                    });
                }

            }
        });
        // Buttons are disabled before the thread starts, so a second animation cannot begin while
        // this one shares the arrays and imp.
        setStatus(false);
        th.start(); // Start the thread
    }

    /**
     * Create a JDialog "loading".
     *
     * @param imgName
     * @return dialog
     */
    private JDialog loadingFrame(String imgName) {
        // The owner-and-title constructor makes the dialog non-modal, so the caller keeps running
        // while it shows; the caller must dispose it.
        JDialog frame = new JDialog(this, "Loading..." + imgName);

        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);

        JPanel contentPan = new JPanel();

        contentPan.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPan.setLayout(new BorderLayout());

        // The same "Loading..." prefix plus the given name appears in both the title and the label
        // above the indeterminate progress bar.
        contentPan.add(new JLabel("Loading..." + imgName), BorderLayout.NORTH);
        contentPan.add(progressBar, BorderLayout.CENTER);

        frame.setContentPane(contentPan);
        frame.pack();
        // A null argument centres the dialog on the screen rather than over this frame.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);

        return frame;
    }

    /**
     * Enable or disable states of the buttons.
     *
     * @param st
     */
    public void setStatus(boolean st) {
        // Toggles all ten animation buttons together; the Open Folder menu item is never disabled,
        // so a folder can be reloaded at any time.
        pb.setEnabled(st);
        pb1.setEnabled(st);
        pb_turning.setEnabled(st);
        pb_turning1.setEnabled(st);
        pb_up.setEnabled(st);
        pb_up1.setEnabled(st);
        ciclic.setEnabled(st);
        ciclic1.setEnabled(st);
        turning.setEnabled(st);
        turning1.setEnabled(st);

    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem OpenFolder;
    /**
     * Components created by initComponents; names ending in 1 belong to the lower row that passes
     * rotated = true.
     */
    private javax.swing.JButton ciclic;
    private javax.swing.JButton ciclic1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JButton pb;
    private javax.swing.JButton pb1;
    private javax.swing.JButton pb_turning;
    private javax.swing.JButton pb_turning1;
    private javax.swing.JButton pb_up;
    private javax.swing.JButton pb_up1;
    private javax.swing.JButton turning;
    private javax.swing.JButton turning1;
    // End of variables declaration//GEN-END:variables
}
