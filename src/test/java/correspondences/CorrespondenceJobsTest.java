/*
 * Starts each correspondence main in a child JVM through MainRun, in a temporary folder holding
 * synthetic iceberg polygons under the names the main reads. The tests then parse the index files
 * the main wrote and check their line counts, index ranges and lengths against the vertex counts
 * of the polygons paired. The last test calls calcNewAlg directly and checks that its
 * correspondences walk both outlines exactly once, in cyclic order.
 */
package correspondences;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.Point2D;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.Correspondence;

/**
 * The correspondence mains run from their start on polygon files under the names they read, and the rules they
 * rest on: the cyclic-order correspondences.
 */
class CorrespondenceJobsTest {

    /**
     * Where the separator is '/', dir.resolve keeps these backslashes inside one file name, so the
     * files sit under the exact strings the mains open.
     */
    static final String ICE = "New\\corr_vertex_v2\\icebergs\\ice\\";
    static final String ATKA = "New\\corr_vertex_v2\\icebergs\\atka\\polygon\\Polygon_";

    @TempDir
    Path dir;

    /** Writes polygons 0..n-1 of the series under prefix + i + "_" + series + ".pol". */
    void iceFiles(String prefix, int n, int... series) throws Exception {
        // With n 10 and series 0 and 1 this writes 20 files; for example, prefix + "3_1.pol" holds
        // ice(3, 1).
        for (int s : series)
            for (int i = 0; i < n; i++) MainRun.write(dir.resolve(prefix + i + "_" + s + ".pol"), MainRun.ice(i, s));
    }

    List<int[]> lines(String name) throws Exception {
        List<int[]> res = new ArrayList<>();
        for (String l : Files.readAllLines(dir.resolve(name))) {
            // A line such as "pol2->[3, 4,5" gives {3, 4, 5}. A line without the "pol<digits>->["
            // prefix is split as it stands.
            String[] f = l.replaceAll("^pol\\d+->\\[", "").split(", *");
            int[] v = new int[f.length];
            for (int i = 0; i < f.length; i++) v[i] = Integer.parseInt(f[i].trim());
            res.add(v);
        }
        return res;
    }

    /** Each line k holds, for the vertices of the polygon paired second, vertex indexes of the polygon paired first. */
    static void assertIndexLines(List<int[]> lines, int[][] pairs, boolean everyTargetVertex) {
        // pairs[k][0] is the vertex count of the first polygon of pair k, the upper bound for
        // every index. pairs[k][1] is the second polygon's count, which is the required line
        // length when everyTargetVertex is set.
        assertEquals(pairs.length, lines.size());
        for (int k = 0; k < pairs.length; k++) {
            for (int v : lines.get(k)) assertTrue(v >= 0 && v < pairs[k][0], "line " + k + ": " + v);
            if (everyTargetVertex) assertEquals(pairs[k][1], lines.get(k).length, "line " + k);
        }
    }

    @Test
    void correspondenceNewAlgWritesOriginAndTargetIndexesOfTheOddPairs() throws Exception {
        iceFiles(ICE + "polygons\\Polygon_", 10, 0, 1);
        MainRun run = MainRun.start(dir, "correspondences.CorrespondenceNewAlg");
        assertEquals(0, run.exit, run.out);
        List<int[]> origin = lines(ICE + "pol0_origin_impar.txt");
        List<int[]> target = lines(ICE + "pol0_target_impar.txt");
        int[][] pairs = new int[4][];
        // The odd pairs are 1–3, 3–5, 5–7 and 7–9. For k 2 that is ice(5, 0) and ice(7, 0), with
        // 30 + 1·2 = 32 and 30 + 3·2 = 36 vertices.
        for (int k = 0; k < 4; k++) pairs[k] = new int[]{MainRun.ice(2 * k + 1, 0).npoints, MainRun.ice(2 * k + 3, 0).npoints};
        assertIndexLines(origin, pairs, false);
        for (int k = 0; k < 4; k++) {
            // target indexes ascend over every vertex of the second polygon, side by side with the origin ones
            assertEquals(origin.get(k).length, target.get(k).length);
            int[] t = target.get(k);
            // Each target index repeats or rises by one. Starting at 0 and ending at count − 1,
            // this means every vertex of the second polygon appears in order.
            for (int i = 1; i < t.length; i++) assertTrue(t[i] == t[i - 1] || t[i] == t[i - 1] + 1);
            assertEquals(0, t[0]);
            assertEquals(pairs[k][1] - 1, t[t.length - 1]);
        }
        // The second series gets its own origin file with the same four odd pairs.
        assertEquals(4, lines(ICE + "pol1_origin_impar.txt").size());
    }

    @Test
    void correspondenceTurningWritesOneLinePerEvenPair() throws Exception {
        iceFiles(ICE + "polygons\\Polygon_", 10, 0);
        MainRun.start(dir, "correspondences.CorrespondenceTurning");
        int[][] pairs = new int[4][];
        // These are the even pairs 0–2, 2–4, 4–6 and 6–8; ice(0, 0) has 30 vertices and ice(2, 0)
        // has 34.
        for (int k = 0; k < 4; k++) pairs[k] = new int[]{MainRun.ice(2 * k, 0).npoints, MainRun.ice(2 * k + 2, 0).npoints};
        // ICE already ends in a backslash, so this name holds two in a row. The main must write
        // under exactly that name.
        assertIndexLines(lines(ICE + "\\pol0_trans_par.txt"), pairs, true);
    }

    @Test
    void correspondencePBTakesTheTypedFirstCorrespondenceAndSavesTheFeaturePoints() throws Exception {
        iceFiles(ICE + "polygons\\Polygon_", 3, 0);
        // "0 0" is typed at the first "Insert the indexes" prompt. With three polygons, the only
        // even pair is 0–2.
        MainRun run = MainRun.start(dir, "correspondences.CorrespondencePB", "0 0");
        assertTrue(run.out.contains("Insert the indexes"), run.out);
        assertIndexLines(lines(ICE + "\\pol0_trans_par.txt"),
                new int[][]{{MainRun.ice(0, 0).npoints, MainRun.ice(2, 0).npoints}}, true);
        assertTrue(Files.exists(dir.resolve(ICE + "\\fpoints\\p1_0.txt")));
        assertTrue(Files.exists(dir.resolve(ICE + "\\fpoints\\p1_2.txt")));
    }

    @Test
    void testCorrespondenceFPWritesAnIndexLineForEachSeries() throws Exception {
        // The Java literal holds doubled backslashes between folders, while the suffixes added
        // below use single ones. The mixed name must match the one the main builds.
        String path = "New\\\\corr_vertex_v2\\\\icebergs\\\\ice";
        iceFiles(path + "\\polygons\\Polygon_", 4, 0, 1);
        // The answers "" and "0 0" are typed at the first and second prompts. split with limit −1
        // yields one more piece than there are prompts, so the assertion demands exactly two
        // prompts.
        MainRun run = MainRun.start(dir, "correspondences.TestCorrespondenceFP", "", "0 0");
        assertEquals(2, run.out.split("Insert the indexes", -1).length - 1, run.out);
        // File pol1 holds series 0's pair 1–3, and pol0 holds series 1's pair 1–3; the indexes are
        // checked only for range.
        assertIndexLines(lines(path + "\\pol1_trans_impar.txt"),
                new int[][]{{MainRun.ice(1, 0).npoints, MainRun.ice(3, 0).npoints}}, false);
        assertIndexLines(lines(path + "\\pol0_trans_impar.txt"),
                new int[][]{{MainRun.ice(1, 1).npoints, MainRun.ice(3, 1).npoints}}, false);
        assertTrue(Files.exists(dir.resolve(path + "\\fpoints\\p2_2.txt")));
    }

    @Test
    void testCorrespondenceWritesTheMinimumMorphIndexes() throws Exception {
        iceFiles("New\\Semiauto\\ICE\\Polygon_", 10, 0, 1);
        MainRun run = MainRun.start(dir, "correspondences.TestCorrespondence");
        assertEquals(0, run.exit, run.out);
        List<String> l = Files.readAllLines(dir.resolve("New\\corr_vertex\\icebergs\\ICE\\pol0_trans.txt"));
        // There are four lines, one per even pair, each starting with "pol0" to "pol3" in order.
        assertEquals(List.of("pol0", "pol1", "pol2", "pol3"), l.stream().map(s -> s.substring(0, 4)).toList());
        int[][] pairs = new int[4][];
        for (int k = 0; k < 4; k++) pairs[k] = new int[]{MainRun.ice(2 * k, 0).npoints, MainRun.ice(2 * k + 2, 0).npoints};
        assertIndexLines(lines("New\\corr_vertex\\icebergs\\ICE\\pol0_trans.txt"), pairs, false);
    }

    @Test
    void morphNoVPIMainPrintsItsMovingSegments() throws Exception {
        MainRun.write(dir.resolve("Polygons\\c1.pol"), MainRun.blob(20, 0, 0, 0, 0));
        // c2 has 24 vertices, is turned 0.2 rad and is shifted by (30, 10) from c1.
        MainRun.write(dir.resolve("Polygons\\c2.pol"), MainRun.blob(24, 0.2, 30, 10, 0.05));
        MainRun run = MainRun.start(dir, "correspondences.MorphNoVPI");
        assertEquals(0, run.exit, run.out);
        // Counts lines shaped "(..)-> [..]" or "[..]->(..)" and requires at least 24, the vertex
        // count of c2.
        assertTrue(run.out.lines().filter(s -> s.matches("\\(.*\\)-> \\[.*\\]|\\[.*\\]->\\(.*\\)")).count() >= 24, run.out);
    }

    @Test
    void morphNoVPIMainWithoutItsPolygonFails() throws Exception {
        MainRun run = MainRun.start(dir, "correspondences.MorphNoVPI");
        // With no polygon files the main throws. Exit code 2 and the printed stack trace come from
        // the catch in MainRun.main.
        assertEquals(2, run.exit);
        assertTrue(run.out.contains("NullPointerException"), run.out);
    }

    @Test
    void updatePolygonsMainShowsThePolygonsBackInPlace() throws Exception {
        // Polygons 1, 2, 5 and 6 of series 0, with 29, 30, 33 and 34 vertices, each moved and
        // turned by its index.
        for (int i : new int[]{1, 2, 5, 6}) MainRun.write(dir.resolve(ATKA + i + "_0.pol"), MainRun.blob(28 + i, 0.06 * i, 10 * i, 5 * i, 0.03 * i));
        MainRun run = MainRun.start(dir, "correspondences.UpdatePolygons");
        assertEquals(0, run.exit, run.out);
        for (String t : new String[]{"original", "pol1", "pol2", "back to original position"})
            assertTrue(run.out.contains("WINDOW " + t + "\n"), run.out);
        // At least one printed line must be two integers separated by a space.
        assertTrue(run.out.lines().anyMatch(s -> s.matches("\\d+ \\d+")), run.out);
    }

    /** The cyclic order walks both outlines once, vertex by vertex, never going back. */
    @Test
    void cyclicOrderCorrespondencesWalkBothOutlinesInOrder() {
        // ice(1, 0) has 32 vertices and ice(3, 0) has 36.
        MyPolygon2D a = MainRun.ice(1, 0), b = MainRun.ice(3, 0);
        ArrayList<Correspondence> corrs = MorphNoVPI.calcNewAlg(a, b);
        for (int side = 0; side < 2; side++) {
            MyPolygon2D p = side == 0 ? a : b;
            boolean[] seen = new boolean[p.npoints];
            int steps = 0, prev = -1;
            for (Correspondence c : corrs) {
                Point2D pt = side == 0 ? c.p_s : c.p_t;
                int id = p.getVertexID(pt);
                assertTrue(id >= 0, pt + " is a vertex");
                seen[id] = true;
                if (prev >= 0) {
                    // This is the forward cyclic distance between the two vertices. From 35 to 0
                    // on 36 vertices it gives (0 − 35 + 36) % 36 = 1, so wrapping counts as one
                    // step, while any step backwards gives a large value and fails.
                    int step = (id - prev + p.npoints) % p.npoints;
                    assertTrue(step <= 1, "from " + prev + " to " + id);
                    steps += step;
                }
                prev = id;
            }
            // The steps add up to the vertex count only for a single full turn; together with
            // seen, this proves every vertex is visited.
            assertEquals(p.npoints, steps, "one turn round polygon " + side);
            for (boolean s : seen) assertTrue(s);
        }
    }
}
