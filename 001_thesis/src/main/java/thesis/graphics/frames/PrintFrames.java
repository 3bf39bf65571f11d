/*
 * Renders a morph between segmented region outlines as a sequence of PNG frames. init loads the
 * motion images and drops any image with no region. test then walks the image keys in steps of two
 * and asks initGraphics to match region 0 of one image with region 0 of the image two keys later,
 * receiving start points and displacements through the static arrays. For each pair it writes the
 * source outline plus frames + 1 interpolated outlines, each drawn by printFrame over one of three
 * images and saved under a running numeric id. init must run first because every other method
 * reads m.
 */
package thesis.graphics.frames;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import correspondences.MorphNoVPI;
import correspondences.UpdatePolygons;
import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vcp.PolygonCorrespondences;
import thesis.morphing.vcp.turning.TurningCorrespondence;
import thesis.morphing.vpp.VPCalculator;
import thesis.segmentation.lorneNor.FileHandler;
import thesis.segmentation.lorneNor.entities.MotionImagesNew;

public class PrintFrames {

    /**
     * Motion images loaded by init; null until init runs, so test, initGraphics and the path
     * lookups in test all depend on that call.
     */
    MotionImagesNew m;
    /**
     * angle_1 is written by initGraphics and read by test when rotation is on, so it always holds
     * the angle of the most recently matched pair.
     */
    static double angle_1, angle_2;
    /**
     * xpoints and ypoints hold matched source coordinates and xmov and ymov the displacement to
     * each matched target point; initGraphics rebuilds all four with one shared length on every
     * call and test reads them afterwards.
     */
    static double xpoints[], ypoints[], xmov[], ymov[], xpoints2[], ypoints2[], xmov2[], ymov2[];
    static VPCalculator vp;
    /**
     * Interpolation steps per pair; test draws frames + 1 outlines, from step 0 at the source to
     * step frames at the target.
     */
    static int frames = 10;

    public static void main(String[] args) {
        PrintFrames t = new PrintFrames();
        t.init();
        t.test();
        System.exit(0);
    }

    public void init() {
        // FileHandler is built with 2 and supplies the image window whose motions become m.
        FileHandler fH = new FileHandler(2);

        m = fH.getImageWindow().getMotions();

        int[] keys = m.getKeys();

        // Drops every image with fewer than one region, leaving only images that can supply the
        // region 0 that initGraphics reads.
        for (int i = 0; i < keys.length; i++) {

            if (m.getImage(keys[i]).getNumRegions() < 1) {
                m.removeImage(keys[i]);
            }
        }

    }

    /**
     * Matches region 0 of image id1 against region 0 of image id2 and overwrites xpoints, ypoints,
     * xmov and ymov. type_corr picks the matcher: 2 uses MorphNoVPI, 1 uses feature points and a
     * VPCalculator, 3 uses turning correspondences, and any other value aligns both polygons
     * through UpdatePolygons. Returns the source polygon, which on that last path is the one taken
     * from UpdatePolygons rather than the one built here.
     */
    public MyPolygon2D initGraphics(int type_corr, int id1, int id2, boolean rotated, int id) {
        MyPolygon2D pol1 = new MyPolygon2D(m.getRegionFromImage(id1, 0).getShape());
        MyPolygon2D pol2 = new MyPolygon2D(m.getRegionFromImage(id2, 0).getShape());

        MyPolygon2D ppol1, ppol2;

        ppol1 = new MyPolygon2D(m.getRegionFromImage(id1, 0).getShape());
        ppol2 = new MyPolygon2D(m.getRegionFromImage(id2, 0).getShape());

        UpdatePolygons up = new UpdatePolygons(pol1, pol2);
        // PCA/ICP angle between the two shapes; pol2 is turned by it when rotated is set, and on
        // the default path regardless.
        angle_1 = UpdatePolygons.getMaximumAnglePCA_ICP(pol1, pol2);

        // normalize the angle to [-PI, PI]
        if (angle_1 > Math.PI) {
            // Example: 4.0 rad becomes -(6.283 - 4.0) = -2.283 rad, the same direction expressed
            // inside [-PI, PI].
            angle_1 = -(2 * Math.PI - angle_1);
        } else if (angle_1 < -Math.PI) {
            angle_1 = 2 * Math.PI + angle_1;
        }

        if (rotated) {
            pol2 = MyPolygon2D.rotate(angle_1, pol2.getCentroid(), pol2);
        }

        if (type_corr == 2) {
            ArrayList<Correspondence> corrs = MorphNoVPI.calcNewAlg(pol1, pol2);
            xpoints = new double[corrs.size()];
            ypoints = new double[corrs.size()];
            xmov = new double[corrs.size()];
            ymov = new double[corrs.size()];

            for (int i = 0; i < xpoints.length; i++) {
                Point2D pt = corrs.get(i).p_s;
                xpoints[i] = pt.getX();
                ypoints[i] = pt.getY();

                // Displacement is target minus source, so source plus displacement lands exactly
                // on the matched target point.
                xmov[i] = corrs.get(i).p_t.getX() - pt.getX();
                ymov[i] = corrs.get(i).p_t.getY() - pt.getY();
            }

        } else if (type_corr == 1) {
            // Average edge length: a perimeter of 400 over 100 vertices gives 4, so the detector's
            // last two arguments become about 1.33 and 5.2; each polygon gets bounds scaled to its
            // own vertex spacing.
            double avg = pol1.getPerimeter() / pol1.nVertexs();
            FeaturePointDetector fpd = new FeaturePointDetector(160, 20, avg / 3, avg * 1.3);
            pol1.CalculateFeaturePoints(fpd);

            avg = pol2.getPerimeter() / pol2.nVertexs();
            fpd = new FeaturePointDetector(160, 20, avg / 3, avg * 1.3);

            pol2.CalculateFeaturePoints(fpd);
            PolygonCorrespondences p_corr = new PolygonCorrespondences(pol1, pol2, 0.3, 0.3, 0.4, 1);

            if (rotated) {
                vp = new VPCalculator(p_corr.getVertexCorrespondences(1));
            } else {
                vp = new VPCalculator(p_corr.getVertexCorrespondences(1));
            }

            xpoints = new double[vp.getNvertex()];
            ypoints = new double[vp.getNvertex()];

            xmov = new double[vp.getNvertex()];
            ymov = new double[vp.getNvertex()];
            
            for (int i = 0; i < xpoints.length; i++) {
                Point2D pt = vp.getVertex(i);

                xpoints[i] = pt.getX();
                ypoints[i] = pt.getY();

                // getVertexMovement returns the x and y displacement in positions 0 and 1.
                double[] tmp = vp.getVertexMovement(i);
                xmov[i] = tmp[0];
                ymov[i] = tmp[1];
            }
        } else {

            if (type_corr == 3) {
                TurningCorrespondence tc = new TurningCorrespondence(pol1, pol2);

                ArrayList<Correspondence> corrs = tc.getVertexCorrespondences();
                System.out.println("aki " + corrs.size());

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

            } else {
                // The default path aligns the vertices first and then takes both polygons and the
                // feature-point start indices from up, so the pol1 returned below comes from up.
                up.updateVertices();

                MyPolygon2D pols[] = up.getPolygonOriginalPosition();
                pol1 = pols[0];
                pol2 = pols[1];
                // pol2 is rotated by angle_1 here whatever the rotated flag says.
                pol2 = MyPolygon2D.rotate(angle_1, pol2.getCentroid(), pol2);

                int[] fp_inits = up.getFpInits();
                PolygonCorrespondences p_corr = new PolygonCorrespondences(pol1, pol2, 0.3, 0.3, 0.4, 1.0);
                // Matching starts at the vertex indices that fp_inits gives for each polygon.
                ArrayList<Correspondence> corrs = p_corr.getVertexCorrespondences(fp_inits[0], fp_inits[1], 0);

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
        }
        return pol1;

    }

    /**
     * Pairs each image with the one two keys later and uses the key in between as the backdrop for
     * the middle third of the frames; id numbers every written file in order.
     */
    private void test() {
        int[] keys = m.getKeys();
        boolean rot = false;
        int id = 0;

        // The bound keeps keys[j + 2] in range: with 7 images j takes 0, 2 and 4.
        for (int j = 0; j < m.getNumImages() - 2; j += 2) {
            if (m.getNumPols(keys[j]) >= 1 && m.getNumPols(keys[j + 2]) >= 1) {
                // Type 10 matches none of 1, 2 or 3, so it takes the UpdatePolygons path.
                MyPolygon2D pInits = initGraphics(10, keys[j], keys[j + 2], rot, 0);
                // The source outline is written first over the first image, before the
                // interpolated frames.
                printFrame(m.getImage(keys[j]).getPath(), pInits, id);
                id++;

                // i runs from 0 to frames inclusive, so each pair writes frames + 2 files counting
                // the outline above, 12 with frames at 10.
                for (int i = 0; i <= frames; i++) {
                    MyPolygon2D p1 = new MyPolygon2D();

                    // interpolate each vertex between source and target positions
                    for (int vt = 0; vt < xpoints.length; vt++) {
                        // Linear step: with xpoints 100, xmov 25 and frames 10, i = 3 gives 100 +
                        // 2.5 * 3 = 107.5, cast to 107; at i = frames the point reaches the
                        // target.
                        int x1 = (int) (xpoints[vt] + (xmov[vt] / frames) * (i));
                        int y1 = (int) (ypoints[vt] + (ymov[vt] / frames) * (i));

                        p1.addPoint(x1, y1);
                    }

                    if (rot) {
                        // Turns the outline back by a growing share of angle_1, reaching -angle_1
                        // at the last step.
                        p1.rotate(-angle_1 / frames * i, p1.getCentroid());
                    }

                    // Integer division: with frames 10, frames / 3 is 3 and 2 * frames / 3 is 6,
                    // so steps 0 to 2 use the first image, 3 to 5 the middle one and 6 to 10 the
                    // last.
                    if (i < frames / 3) {
                        printFrame(m.getImage(keys[j]).getPath(), p1, id);
                    } else if (i >= frames / 3 && i < 2 * frames / 3) {
                        printFrame(m.getImage(keys[j + 1]).getPath(), p1, id);
                    } else {
                        printFrame(m.getImage(keys[j + 2]).getPath(), p1, id);
                    }

                    id++;
                }
            }
        }
    }

    /**
     * Draws pol in red with a 5-pixel stroke over a fresh read of the image at path and writes the
     * result as a PNG named id in a fixed output folder; an empty polygon still yields a plain
     * copy of the image.
     */
    public void printFrame(String path, MyPolygon2D pol, int id) {
        try {

            BufferedImage img = ImageIO.read(new File(path));
            final Graphics2D g2d = img.createGraphics();
            g2d.setColor(Color.red);
            g2d.setStroke(new BasicStroke(5f));

            MyPolygon2D polygon = pol;

            g2d.setColor(Color.RED);
            System.out.println(polygon.npoints);
            if (polygon.npoints > 0) {
                g2d.drawPolygon(new Polygon(polygon.xpoints, polygon.ypoints, polygon.npoints));
            }

            ImageIO.write(img, "png", new File("C:\\Users\\exampleuser\\Pictures\\dis3\\" + id + ".png"));
        } catch (IOException ex) {
            // A read or write failure is logged and that frame is skipped, while the caller's id
            // still advances.
            Logger.getLogger(PrintPolygonOnImages.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
