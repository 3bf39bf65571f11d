/*
 * Scores how well the turning-function vertex correspondences agree with hand-made ones for each
 * pair of consecutive polygons in a sequence. main fills the shared static list pols first, which
 * readManualCorr depends on to resolve vertex indices. For each pair it reads the manual line,
 * builds the automatic correspondences and scores the two sets with compareCorrs. It prints two
 * averages over all pairs: the fraction of manual pairs matched exactly, and the boundary distance
 * of partial matches divided by the pair's mean perimeter.
 */
package thesis.tests.testCorrespondences;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vcp.turning.TurningCorrespondence;

public class CompareTurningCorrespondences {

    static String path = "C:\\Users\\jdoe\\Documents\\tests\\ross_2";
    /**
     * Shared by main and readManualCorr; its indices count only the files that loaded, so they
     * need not equal the file numbers.
     */
    static ArrayList<MyPolygon2D> pols = new ArrayList<>();

    public CompareTurningCorrespondences() {
    }

    public static void main(String[] args) throws IOException {
        for (int i = -1; i < 37; i++) {
            MyPolygon2D p = MyPolygon2D.readPolygon(new File(path + "\\polygon\\Polygon_" + i + "_1.pol"));
            // A null result is skipped, so a gap in the numbering shifts every later polygon down
            // by one index.
            if (p != null) {
                pols.add(p);
            }
        }
        double sum_matches = 0, avg_distance = 0;
        for (int i = 0; i < pols.size() - 1; i++) {
            ArrayList<Correspondence> manual_corrs
                    = readManualCorr(i, i + 1);
            // New MyPolygon2D instances built from the stored ones go to TurningCorrespondence,
            // while compareCorrs gets the stored polygons.
            MyPolygon2D pol1 = new MyPolygon2D(pols.get(i));
            MyPolygon2D pol2 = new MyPolygon2D(pols.get(i + 1));
            TurningCorrespondence tc = new TurningCorrespondence(pol1, pol2);
            List<Correspondence> corrs = tc.getVertexCorrespondences();
            double[] res = compareCorrs(manual_corrs, corrs, pols.get(i), pols.get(i + 1));
            sum_matches += res[0];
            // res[1] is NaN when the pair had no partial matches (0/0), so it adds nothing here
            // but still counts in the divisor below.
            if (!Double.isNaN(res[1])) {
                // Normalises by mean perimeter, e.g. res[1] = 5 with perimeters 90 and 110 adds 5
                // / 100 = 0.05.
                avg_distance += res[1] / ((pols.get(i + 1).getPerimeter() + pols.get(i).getPerimeter()) / 2.0);
            }
        }
        // With fewer than two polygons the loop never runs and this divides 0 by 0 or a negative
        // count.
        sum_matches /= (pols.size() - 1);
        avg_distance /= (pols.size() - 1);
        System.out.println("AVG Matches = " + sum_matches + " " + "AVG Distances = " + avg_distance);
    }

    /**
     * Reads line number src_pol_idx of the correspondence file, where entry i is the target vertex
     * index for source vertex i and "e" means source vertex i has no partner. tg_pol_idx only
     * selects the polygon those indices refer to. The method returns null after logging an
     * IOException.
     */
    public static ArrayList<Correspondence> readManualCorr(int src_pol_idx, int tg_pol_idx) {
        BufferedReader reader = null;
        MyPolygon2D src_pol = pols.get(src_pol_idx);
        MyPolygon2D tg_pol = pols.get(tg_pol_idx);
        try {
            File f = new File(path + "\\corrs\\pol0_trans.txt");
            reader = new BufferedReader(new FileReader(f));
            // skip to the line that belongs to the source polygon
            for (int n_line = 0; n_line != src_pol_idx; n_line++) {
                reader.readLine();
            }
            // If the file has fewer lines than src_pol_idx + 1, this is null and the split below
            // throws a NullPointerException.
            String line = reader.readLine();
            ArrayList<Correspondence> corrs = new ArrayList<>();
            String[] nums = line.split(",\t");
            for (int i = 0; i < nums.length; i++) {
                if (!nums[i].equals("e")) {
                    int id_pol2 = Integer.parseInt(nums[i]);
                    // The entry's position is taken as the source vertex index, so entries must
                    // follow the source polygon's vertex order.
                    Correspondence corr = new Correspondence(src_pol.getVertex(i),
                            tg_pol.getVertex(id_pol2));
                    corr.s_i = i;
                    corr.t_i = id_pol2;
                    corrs.add(corr);
                }
            }
            return corrs;
        } catch (IOException ex) {
            Logger.getLogger(CompareTurningCorrespondences.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(CompareTurningCorrespondences.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return null;
    }

    /**
     * Each automatic correspondence is put in at most one class by the first manual pair that
     * fits: an exact match, the same source point with a different target, or the same target
     * point with a source that no manual pair uses. Returns { exact matches / manual count, mean
     * boundary distance over partial matches }.
     */
    private static double[] compareCorrs(ArrayList<Correspondence> manual_corrs, List<Correspondence> corrs, MyPolygon2D source, MyPolygon2D target) {
        double[] res = new double[2];
        double matches = 0;
        double distance = 0;
        int partial_matches = 0;
        for (int i = 0; i < corrs.size(); i++) {
            Correspondence corr = corrs.get(i);
            for (int j = 0; j < manual_corrs.size(); j++) {
                Correspondence manual_corr = manual_corrs.get(j);
                // Because of the breaks, the order of the manual list decides which branch counts
                // when several manual pairs could apply.
                if (corr.equals(manual_corr)) {
                    matches++;
                    break;
                } else if (corr.p_s.equals(manual_corr.p_s)) {
                    partial_matches++;
                    // The section is taken both ways between the two target points and the shorter
                    // length is kept, e.g. 30 and 70 adds 30.
                    List<Point2D> section1 = target.getSection(manual_corr.p_t, corr.p_t);
                    List<Point2D> section2 = target.getSection(corr.p_t, manual_corr.p_t);
                    double per1 = calcDist(section1);
                    double per2 = calcDist(section2);
                    distance += Math.min(per1, per2);
                    break;
                } else if (corr.p_t.equals(manual_corr.p_t) && !cointains(manual_corrs, corr.p_s)) {
                    partial_matches++;
                    List<Point2D> section1 = source.getSection(manual_corr.p_s, corr.p_s);
                    List<Point2D> section2 = source.getSection(corr.p_s, manual_corr.p_s);
                    double per1 = calcDist(section1);
                    double per2 = calcDist(section2);
                    distance += Math.min(per1, per2);
                    break;
                }
            }
        }
        res[0] = matches / manual_corrs.size();
        // 0 partial matches gives 0/0 = NaN, which main tests for.
        res[1] = distance / partial_matches;
        return res;
    }

    /**
     * Sums the straight segment lengths between consecutive points without closing the loop; fewer
     * than two points gives 0. Example: (0,0), (3,4), (3,10) gives 5 + 6 = 11.
     */
    private static double calcDist(List<Point2D> section1) {
        double dist = 0;
        for (int i = 0; i < section1.size() - 1; i++) {
            dist += section1.get(i).distance(section1.get(i + 1));
        }
        return dist;
    }

    /**
     * Linear scan using equals on the source points.
     */
    private static boolean cointains(ArrayList<Correspondence> manual_corrs, Point2D p_s) {
        for (int i = 0; i < manual_corrs.size(); i++) {
            if (manual_corrs.get(i).p_s.equals(p_s)) {
                return true;
            }
        }
        return false;
    }
}
