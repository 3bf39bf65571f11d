/*
 * Evaluates halfway interpolation with a rotation removed first. For each triple,
 * getMaximumAnglePCA_ICP gives an angle between the first and third polygons. The third is rotated
 * by that angle about its centroid before the turning-function correspondences are built. The
 * interpolated polygon is turned back by half the angle and scored against the real middle
 * polygon, and the mean score is printed.
 */
package thesis.tests.testMorphing;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;

import thesis.geometrics.MyPolygon2D;
import correspondences.UpdatePolygons;
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vcp.turning.TurningCorrespondence;
import thesis.similarity.IntercalarySimilarity;

public class TestLinearRot {

    public static void main(String[] args) {
        String path = "C:\\Users\\jdoe\\Documents\\tests\\atka";
        ArrayList<MyPolygon2D> pols = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            MyPolygon2D pol = MyPolygon2D.readPolygon(new File(path + "\\polygon\\Polygon_" + i + "_0.pol"));
            if (pol != null) {
                pols.add(pol);
            }
        }
        double sim = 0;
        for (int i = 0; i < pols.size() - 2; i++) {
            // The angle is computed on new instances built from the stored polygons.
            double angle = UpdatePolygons.getMaximumAnglePCA_ICP(new MyPolygon2D(pols.get(i)),
                    new MyPolygon2D(pols.get(i + 2)));
            MyPolygon2D rotated = MyPolygon2D.rotate(angle, pols.get(i + 2).getCentroid(), pols.get(i + 2));
            TurningCorrespondence tC = new TurningCorrespondence(pols.get(i), rotated);
            ArrayList<Correspondence> corrs = tC.getVertexCorrespondences();
            // A triple with no correspondences adds nothing to sim but still counts in the divisor
            // below.
            if (!corrs.isEmpty()) {
                MyPolygon2D R = calcIntermediate(corrs, angle);
                MyPolygon2D P = pols.get(i + 1);
                sim += IntercalarySimilarity.similarity(P, R);
            }
        }
        sim /= (pols.size() - 2);
        System.out.println("sim " + sim);
    }

    /**
     * Same halfway interpolation as TestLinear, e.g. source x 10 with target x 60 gives 35,
     * followed by a rotation back.
     */
    private static MyPolygon2D calcIntermediate(ArrayList<Correspondence> corrs, double angle) {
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
        // Only the target had been rotated by angle, so the midpoint carries half of it; here that
        // half is rotated back about the new polygon's own centroid, e.g. angle 0.4 gives -0.2.
        p.rotate(-angle / 2.0, p.getCentroid());

        return p;
    }
}
