/*
 * Runs the MorphNoVPI correspondence over pairs of polygons read from disk. For each pair of
 * frames it writes which source vertex indices map onto which target vertex indices. Two polygon
 * series of ten frames each are read, and odd frames are paired. Each series has its own origin
 * and target output file, with one line per frame pair.
 */
package correspondences;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.Correspondence;

public class CorrespondenceNewAlg {

    public static void main(String[] args) throws IOException {
        ArrayList<MyPolygon2D> pol1s = new ArrayList<MyPolygon2D>();
        ArrayList<MyPolygon2D> pol2s = new ArrayList<MyPolygon2D>();

        for (int i = 0; i < 10; i++) {
            pol1s.add(MyPolygon2D.readPolygon(new File("New\\corr_vertex_v2\\icebergs\\ice\\polygons\\Polygon_" + i + "_0.pol")));
            pol2s.add(MyPolygon2D.readPolygon(new File("New\\corr_vertex_v2\\icebergs\\ice\\polygons\\Polygon_" + i + "_1.pol")));
        }

        File f0_or = new File("New\\corr_vertex_v2\\icebergs\\ice\\pol0_origin_impar.txt");
        File f1_or = new File("New\\corr_vertex_v2\\icebergs\\ice\\pol1_origin_impar.txt");
        FileWriter fw0_or = new FileWriter(f0_or);
        FileWriter fw1_or = new FileWriter(f1_or);

        File f0_tg = new File("New\\corr_vertex_v2\\icebergs\\ice\\pol0_target_impar.txt");
        File f1_tg = new File("New\\corr_vertex_v2\\icebergs\\ice\\pol1_target_impar.txt");
        FileWriter fw0_tg = new FileWriter(f0_tg);
        FileWriter fw1_tg = new FileWriter(f1_tg);

        // With ten frames, i takes 1, 3, 5 and 7, pairing frames (1,3), (3,5), (5,7) and (7,9).
        for (int i = 1; i < pol1s.size() - 2; i += 2) {
            writeFile(pol1s.get(i), pol1s.get(i + 2), fw0_or, fw0_tg);
            writeFile(pol2s.get(i), pol2s.get(i + 2), fw1_or, fw1_tg);
        }

        fw0_or.close();
        fw1_or.close();
        fw0_tg.close();
        fw1_tg.close();
    }

    private static void writeFile(MyPolygon2D p0, MyPolygon2D p1, FileWriter fw1, FileWriter fw2) throws IOException {
        ArrayList<Correspondence> corrs = MorphNoVPI.calcNewAlg(p0, p1);
        // Groups source vertex ids under their target vertex id; the TreeMap keeps the target ids
        // ascending.
        TreeMap<Integer, ArrayList<Integer>> result = new TreeMap<Integer, ArrayList<Integer>>();

        for (int i = 0; i < corrs.size(); i++) {
            Correspondence cor = corrs.get(i);
            int sId = p0.getVertexID(cor.p_s);
            int tId = p1.getVertexID(cor.p_t);
            ArrayList<Integer> tmp = result.get(tId);
            if (tmp == null) {
                tmp = new ArrayList<Integer>();
            }
            tmp.add(sId);
            result.put(tId, tmp);
        }

        // fw2 and fw1 receive parallel comma-separated lists, with each target id repeated once
        // per source id mapped to it. For example, {0:[0,1], 2:[3]} writes 0, 0, 2 to fw2 and 0,
        // 1, 3 to fw1.
        int k = 0;
        for (int i : result.keySet()) {
            ArrayList<Integer> tmp = result.get(i);
            if (tmp != null) {
                for (int j = 0; j < tmp.size(); j++) {
                    fw2.write(i + "");
                    fw1.write((tmp.get(j)) + "");
                    if (j < tmp.size() - 1) {
                        fw2.write(", ");
                        fw1.write(", ");
                    }
                }
            } else {
                System.out.println("null" + i);
            }

            // k counts the groups written, so a separator goes between groups and a newline
            // follows the last group.
            if (++k < result.size()) {
                fw2.write(", ");
                fw1.write(", ");
            } else {
                fw2.write("\n");
                fw1.write("\n");
            }
        }
    }
}
