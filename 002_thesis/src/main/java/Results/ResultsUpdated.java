/*
 * Plays, in a small Swing window, an animated morph of the first region polygon across each
 * consecutive pair of images held by a MotionImagesNew, with four buttons choosing the method.
 * Each button starts one background thread that walks the image keys in order. For each pair it
 * calls initGraphics, which opens the first image, aligns the two polygons and fills the shared
 * fields (xpoints, ypoints and either xmov/ymov or vp, plus angle). The thread then steps a
 * polygon ROI from start toward target over frames+1 steps, swapping in the second image halfway.
 * A new animation cannot start while the previous thread is alive.
 */
package Results;

import thesis.segmentation.lorneNor.entities.MotionImagesNew;

import correspondences.MorphNoVPI;
import correspondences.UpdatePolygons;

import ij.ImagePlus;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.io.Opener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vcp.PolygonCorrespondences;
import thesis.morphing.vpp.VPCalculator;

/**
 *
 * This class allows for previewing the animation of the image sequence using different algorithms
 * via this simple interface.
 *
 */

public class ResultsUpdated extends javax.swing.JFrame {

    /**
     * Source of image keys, image paths and region polygons, read by every animation thread.
     */
    private MotionImagesNew m;
    /**
     * number of frames for each morphing
     * */
    private int frames = 1000;
    /**
     * Image window showing the current frame; initGraphics replaces it for each pair, and the
     * frame loop sets its ROI and, at the halfway frame, its image.
     */
    private ImagePlus imp;
    /**
     * Start vertex coordinates, one entry per correspondence (type 2) or per VPCalculator vertex
     * (type 1), rewritten by initGraphics for each pair.
     */
    private double[] xpoints, ypoints;
    /**
     * Total displacement of each vertex from start to target; only the type 2 branch of
     * initGraphics fills it, so only the no-VPI loops read it.
     */
    private double[] xmov, ymov;
    /**
     * in seconds
     * */
    private final int durationInSecs = 15;
    /**
     * Created by each button handler before its thread starts; initGraphics and the halfway image
     * swap load images through it.
     */
    private Opener open;
    /**
     * Vertex-movement calculator built by the type 1 branch of initGraphics; the Basic loops read
     * vertex movements and the angle from it.
     */
    VPCalculator vp;
    /**
     * angle between polygon 1 and polygon 2
     * */
    private double angle;
    /**
     * thread running the current animation
     * */
    private Thread animation;

    /**
     * Keeps m for the animation threads, then builds and shows the window; no animation runs until
     * a button is pressed.
     */
    public ResultsUpdated(MotionImagesNew m) {
        this.m = m;
        initComponents();
        setVisible(true);
    }

    /**
     * Lays out two labelled rows: under linear, bas and noVPI; under rotation, basic1 and noVPI1,
     * split by a 189-pixel-wide separator. Closing the window exits the whole JVM.
     */
    private void initComponents() {

        noVPI = new JButton();
        jLabel1 = new JLabel();
        jSeparator1 = new JSeparator();
        basic1 = new JButton();
        noVPI1 = new JButton();
        jLabel2 = new JLabel();
        bas = new JButton();

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        noVPI.setText("no VPI");
        noVPI.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                noVPIActionPerformed(evt);
            }
        });

        jLabel1.setText("linear");

        basic1.setText("Basic");
        basic1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                basic1ActionPerformed(evt);
            }
        });

        noVPI1.setText("no VPI");
        noVPI1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                noVPI1ActionPerformed(evt);
            }
        });

        jLabel2.setText("rotation");

        bas.setText("Basic");
        bas.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                basActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(29, 29, 29)
                .addComponent(bas, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                .addGap(30, 30, 30)
                .addComponent(noVPI))
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1))
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel2)
                .addGroup(layout.createSequentialGroup()
                .addGap(26, 26, 26)
                .addComponent(basic1)
                .addGap(31, 31, 31)
                .addComponent(noVPI1))
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 189, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(noVPI, GroupLayout.DEFAULT_SIZE, 57, Short.MAX_VALUE)
                .addComponent(bas, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(basic1, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)
                .addComponent(noVPI1, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(26, Short.MAX_VALUE))
                );

        pack();
    }

    /**
     * no VPI
     * @param evt
     */
    private void noVPIActionPerformed(ActionEvent evt) {
        // Only one animation runs at a time: a click while the previous thread is alive is
        // ignored, so two button threads never rewrite the shared fields together.
        if (animation != null && animation.isAlive()) {
            return;
        }
        if (imp != null) {
            imp.close();
        }
        // A fresh empty ImagePlus, so that initGraphics, which closes imp first, has something to
        // close on the first pair.
        imp = new ImagePlus();
        open = new Opener();

        Thread th = new Thread(new Runnable() {

            public void run() {
                int[] keys = m.getKeys();
                // Pairs keys j and j+1; with fewer than two images the loop does not run. Pairs
                // where either image has no polygon are skipped, and only region 0 of each image
                // is used.
                for (int j = 0; j < m.numImages() - 1; j++) {
                    if (m.getNumPols(keys[j]) >= 1 && m.getNumPols(keys[j + 1]) >= 1) {

                        // Type 2 (no VPI) with no rotation: fills xpoints/ypoints and xmov/ymov
                        // for this pair.
                        initGraphics(2, keys[j], keys[j + 1], false);

                        // i runs from 0 to frames inclusive, giving frames+1 ROI updates; at i ==
                        // frames each vertex reaches its start plus its whole movement.
                        for (int i = 0; i <= frames; i++) {
                            MyPolygon2D p = new MyPolygon2D();
                            for (int vt = 0; vt < xpoints.length; vt++) {
                                // A linear step, then truncation toward zero: start 10, movement
                                // 35 and i 500 give 10 + 0.035*500 = 27.5, drawn at 27; a movement
                                // of -35 gives -7.5, drawn at -7.
                                int x1 = (int) (xpoints[vt] + (xmov[vt] / frames) * i);
                                int y1 = (int) (ypoints[vt] + (ymov[vt] / frames) * i);
                                p.addPoint(x1, y1);
                            }
                            // With frames at 1000 the swap to the second image happens at i 500,
                            // halfway through the morph; the polygon keeps moving over the new
                            // image.
                            if(i == frames /2){

                                ImagePlus tmp = open.openImage(m.getImage(keys[j+1]).getPath());

                                imp.setImage(tmp.getImage());
                            }

                            imp.setRoi(new PolygonRoi(p, Roi.POLYGON), true);

                            try {
                                // Integer milliseconds: 15 * 1000 / 1000 = 15 ms per frame, about
                                // 15 seconds per pair plus drawing time. An interrupt only prints
                                // the stack trace, and the loop continues.
                                Thread.sleep(durationInSecs * 1000 / frames);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        // Stored before start, so the next click's isAlive check sees this thread.
        animation = th;
        th.start();

    }

    /**
     * Rotation VPI
     * @param evt
     */
    private void basic1ActionPerformed(ActionEvent evt) {
        if (animation != null && animation.isAlive()) {
            return;
        }

        imp = new ImagePlus();
        open = new Opener();

        Thread th = new Thread(new Runnable() {

            public void run() {
                int[] keys = m.getKeys();
                for(int j = 0; j < m.numImages() - 1; j++){
                    if (m.getNumPols(keys[j]) >= 1 && m.getNumPols(keys[j + 1]) >= 1) {

                        // Type 1 (basic) with rotation: initGraphics turns the target by angle
                        // before matching and builds vp with -angle.
                        initGraphics(1, keys[j], keys[j + 1], true);

                        for (int i = 0; i <= frames; i++) {
                            MyPolygon2D p = new MyPolygon2D();

                            // Reads the vp field once for this frame's vertex loop.
                            VPCalculator vp_local = vp;

                            for (int vt = 0; vt < xpoints.length; vt++) {
                                // mov holds the total x and y displacement of vertex vt, scaled by
                                // i/frames just like xmov/ymov in the no-VPI loops.
                                double[] mov = vp_local.getVertexMovement(vt);
                                int x = (int) (xpoints[vt] + ((mov[0]) / frames) * i);
                                int y = (int) (ypoints[vt] + ((mov[1]) / frames) * i);
                                p.addPoint(x, y);
                            }

                            // Turns the interpolated polygon about its own centroid by the
                            // i/frames share of the angle vp reports, reaching the whole angle on
                            // the last frame.
                            p.rotate((vp.getAngle() / frames) * i, p.getCentroid());

                            if (i == frames / 2) {

                                ImagePlus aux = open.openImage(m.getImage(keys[j + 1]).getPath());
                                imp.setImage(aux.getImage());
                            }
                            imp.setRoi(new PolygonRoi(p, PolygonRoi.POLYGON), true);
                            try {
                                Thread.sleep(durationInSecs * 1000 / frames);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        animation = th;
        th.start();
    }

    /**
     * no VPI (with rotation)
     * @param evt
     */
    private void noVPI1ActionPerformed(ActionEvent evt) {
        if (animation != null && animation.isAlive()) {
            return;
        }

        if (imp != null) {
            imp.close();
        }
        imp = new ImagePlus();
        open = new Opener();

        Thread th = new Thread(new Runnable() {

            public void run() {

                int[] keys = m.getKeys();
                for (int j = 0; j < m.numImages() - 1; j++) {
                    if (m.getNumPols(keys[j]) >= 1 && m.getNumPols(keys[j + 1]) >= 1) {

                        // Type 2 with rotation: the target was turned by angle before its
                        // correspondences were computed.
                        initGraphics(2, keys[j], keys[j + 1], true);

                        for (int i = 0; i <= frames; i++) {

                            MyPolygon2D p = new MyPolygon2D();
                            for (int vt = 0; vt < xpoints.length; vt++) {
                                int x1 = (int) (xpoints[vt] + (xmov[vt] / frames) * i);
                                int y1 = (int) (ypoints[vt] + (ymov[vt] / frames) * i);
                                p.addPoint(x1, y1);
                            }

                            // Applies -angle in i/frames shares about the current centroid. This
                            // is the opposite sign of the turn initGraphics gave the target, so
                            // the last frame's polygon is turned back by that amount.
                            p.rotate((-1.0 * (angle / frames)) * i, p.getCentroid());

                            if (i == frames / 2) {

                                ImagePlus tmp = open.openImage(m.getImage(keys[j + 1]).getPath());

                                imp.setImage(tmp.getImage());
                            }

                            imp.setRoi(new PolygonRoi(p, Roi.POLYGON), true);

                            try {
                                Thread.sleep(durationInSecs * 1000 / frames);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        animation = th;
        th.start();

    }

    /**
     * Linear Basic VPI
     * @param evt
     */
    private void basActionPerformed(ActionEvent evt) {
        if (animation != null && animation.isAlive()) {
            return;
        }

        if (imp != null) {
            imp.close();
        }
        imp = new ImagePlus();
        open = new Opener();

        Thread th = new Thread(new Runnable() {

            public void run() {
                int[] keys = m.getKeys();
                for (int j = 0; j < m.numImages() - 1; j++) {
                    if (m.getNumPols(keys[j]) >= 1 && m.getNumPols(keys[j + 1]) >= 1) {

                        // Type 1 without rotation: vp is built without an angle, and no rotation
                        // is applied per frame.
                        initGraphics(1, keys[j], keys[j + 1], false);
                        for (int i = 0; i <= frames; i++) {
                            MyPolygon2D p = new MyPolygon2D();

                            VPCalculator vp_local = vp;
                            for (int vt = 0; vt < xpoints.length; vt++) {

                                double[] mov = vp_local.getVertexMovement(vt);
                                int x = (int) (xpoints[vt] + (mov[0] / frames) * i);
                                int y = (int) (ypoints[vt] + (mov[1] / frames) * i);
                                p.addPoint(x, y);
                            }

                            if (i == frames / 2) {

                                ImagePlus aux = open.openImage(m.getImage(keys[j + 1]).getPath());
                                imp.setImage(aux.getImage());
                            }
                            imp.setRoi(new PolygonRoi(p, PolygonRoi.POLYGON), true);
                            try {
                                Thread.sleep(durationInSecs * 1000 / frames);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        animation = th;
        th.start();
    }

    /**
     * Prepares one pair on the animation thread: type_corr 2 fills start points and movements from
     * MorphNoVPI, and 1 builds vp and start points from PolygonCorrespondences. Any other value
     * leaves the arrays from the previous pair. It must run after imp and open are set, since it
     * closes imp and loads through open.
     */
    public void initGraphics(int type_corr, int id1, int id2, boolean rotated) {
        imp.close();

        // Replaces the window with the first image of the pair; the halfway swap later draws the
        // second image into this same ImagePlus.
        imp = open.openImage(m.getImage(id1).getPath());
        imp.show();

        MyPolygon2D pol1 = new MyPolygon2D(m.getRegionFromImage(id1, 0).getShape());
        MyPolygon2D pol2 = new MyPolygon2D(m.getRegionFromImage(id2, 0).getShape());

        // UpdatePolygons aligns the pair; its result replaces pol1 and pol2 and supplies the
        // starting vertex indices and the angle between the polygons.
        UpdatePolygons up = new UpdatePolygons(pol1, pol2, null, null);

        up.updateVertex();
        MyPolygon2D[] pols = up.getPolygonOriginalPosition();

        pol1 = pols[0];
        pol2 = pols[1];
        int[] fp_inits = up.getFpInits();
        // Kept in the field so the rotating no-VPI loop can spread -angle over the frames.
        angle = up.getAngle();

        if (rotated) {
            // Rotated about its own centroid, so its position stays put and only its orientation
            // is matched before correspondences are built.
            pol2 = MyPolygon2D.rotate(angle, pol2.getCentroid(), pol2);
        }

        if (type_corr == 2) { // no VPI

            ArrayList<Correspondence> corrs = MorphNoVPI.calcNewAlg(pol1, pol2);

            // One start point and one movement per correspondence, where movement is target minus
            // source: source (10,20) and target (45,5) give xmov 35 and ymov -15.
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
        } else if (type_corr == 1) { //basic
            // The weights 0.3, 0.3, 0.4 and 1.0 are passed as given; correspondences start from
            // the fp_inits indices found by UpdatePolygons.
            PolygonCorrespondences p_corr = new PolygonCorrespondences(pol1, pol2, 0.3, 0.3, 0.4, 1.0);
            if (rotated) {
                vp = new VPCalculator(p_corr.getVertexCorrespondences(fp_inits[0], fp_inits[1], 0), -angle);
            } else {
                vp = new VPCalculator(p_corr.getVertexCorrespondences(fp_inits[0], fp_inits[1], 0));
            }

            // xmov/ymov are not touched here; the type 1 loops take their movements from vp
            // instead.
            xpoints = new double[vp.getNvertex()];
            ypoints = new double[vp.getNvertex()];

            for (int i = 0; i < xpoints.length; i++) {
                Point2D pt = vp.getVertex(i);
                xpoints[i] = pt.getX();
                ypoints[i] = pt.getY();
            }
        }

        // Shows the aligned source polygon as an open polyline before the first frame; frame 0
        // replaces it with a closed polygon ROI.
        imp.setRoi(new PolygonRoi(pol1, Roi.POLYLINE), true);
    }

    // Variables declaration - do not modify
    private JButton bas;
    private JButton basic1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JSeparator jSeparator1;
    private JButton noVPI;
    private JButton noVPI1;
    // End of variables declaration

}
