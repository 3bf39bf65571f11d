/*
 * Evaluates halfway interpolation using MorphNoVPI.calcNewAlg correspondences between the first
 * and third polygon of each consecutive triple. Each estimate is shifted so its centroid lands on
 * the real middle polygon's centroid, which keeps a plain offset from affecting the
 * IntercalarySimilarity score. The mean score over all triples is printed.
 */
package thesis.tests.testMorphing;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;

import correspondences.MorphNoVPI;
import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.Correspondence;
import thesis.similarity.IntercalarySimilarity;

public class TestNoVPI {

    public static void main(String[] args) {
        String path = "C:\\Users\\jdoe\\Documents\\tests\\ice_1";
        ArrayList<MyPolygon2D> pols = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            MyPolygon2D pol = MyPolygon2D.readPolygon(new File(path + "\\polygon\\Polygon_" + i + "_0.pol"));
            if (pol != null) {
                pols.add(pol);
            }
        }
        double sim = 0;
        for (int i = 0; i < pols.size() - 2; i++) {
            ArrayList<Correspondence> corrs = MorphNoVPI.calcNewAlg(pols.get(i), pols.get(i + 2));
            MyPolygon2D R = calcIntermediate(corrs);
            MyPolygon2D P = pols.get(i + 1);
            Point2D r_cent = R.getCentroid();
            Point2D p_cent = P.getCentroid();
            // The shift is truncated to int, e.g. an offset of (3.8, -2.6) moves by (3, -2), so
            // centroids can still differ by under one unit.
            R.translate((int) (p_cent.getX() - r_cent.getX()), (int) (p_cent.getY() - r_cent.getY()));
            sim += IntercalarySimilarity.similarity(P, R);
        }
        // Every triple is counted, so the result is the plain mean of the per-triple scores.
        sim /= (pols.size() - 2);
        System.out.println(sim);
    }

    /**
     * Moves each source vertex half way toward its target, e.g. source y 4 and target y 104 give
     * 54; an empty list yields a polygon with no points.
     */
    private static MyPolygon2D calcIntermediate(ArrayList<Correspondence> corrs) {
        int frames = 100;
        double[] xpoints = new double[corrs.size()];
        double[] ypoints = new double[corrs.size()];
        double[] xmov = new double[corrs.size()];
        double[] ymov = new double[corrs.size()];
        for (int i = 0; i < xpoints.length; i++) {
            Point2D pt = corrs.get(i).p_s;
            xpoints[i] = pt.getX();
            ypoints[i] = pt.getY();
            xmov[i] = corrs.get(i).p_t.getX() - pt.getX();
            ymov[i] = corrs.get(i).p_t.getY() - pt.getY();
        }
        MyPolygon2D p = new MyPolygon2D();
        for (int vt = 0; vt < xpoints.length; vt++) {
            int x1 = (int) (xpoints[vt] + xmov[vt] / frames * frames / 2.0);
            int y1 = (int) (ypoints[vt] + ymov[vt] / frames * frames / 2.0);
            p.addPoint(x1, y1);
        }
        return p;
    }

}
