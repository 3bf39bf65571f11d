/*
 * Writes eleven generated polygons into a scratch folder under the file names
 * "Polygons\\<name>.pol" and runs thesis.TestCorrespondence there with MainRun. It replaces p40
 * with p20 started at another vertex, then checks the printed pairs. The run must exit with 0 and
 * print seven pair headings and at least thirteen correspondence lines.
 */
package thesis;

import static org.junit.jupiter.api.Assertions.*;

import correspondences.MainRun;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import thesis.geometrics.MyPolygon2D;

/** thesis.TestCorrespondence from its start on the eleven polygons it reads. */
class TestCorrespondencePairsTest {

    @TempDir
    Path dir;

    @Test
    void printsTheFeaturePointCorrespondencesOfItsSevenPairs() throws Exception {
        String[] names = {"p00", "p10", "p20", "p30", "p40", "p50", "p60", "p80", "p90", "Egg", "car"};
        for (int i = 0; i < names.length; i++)
            MainRun.write(dir.resolve("Polygons\\" + names[i] + ".pol"), MainRun.blob(24 + i, 0.1 * i, 0, 0, 0.02 * i));
        // p40 is p20 with its vertex order starting 6 later: both paths pair each feature point with its own, 2 earlier of 9
        MyPolygon2D p20 = MainRun.blob(26, 0.2, 0, 0, 0.04), p40 = new MyPolygon2D();
        for (int i = 0; i < p20.npoints; i++) p40.addPoint(p20.xpoints[(i + 6) % 26], p20.ypoints[(i + 6) % 26]);
        MainRun.write(dir.resolve("Polygons\\p40.pol"), p40);
        MainRun run = MainRun.start(dir, "thesis.TestCorrespondence");
        assertEquals(0, run.exit, run.out);
        // A heading looks like "p2 -> p4", or carries counts in brackets, as in "aaaa(3) ->
        // p12(5)".
        List<String> heads = run.out.lines().filter(l -> l.matches("(p\\d|aaaa)(\\(\\d+\\))? -> p\\d+(\\(\\d+\\))?")).toList();
        assertEquals(7, heads.size(), run.out);
        assertTrue(run.out.lines().filter(l -> l.matches("(\\d+ -> \\d+; )+")).count() >= 13, run.out);
        String shifted = "0 -> 7; 1 -> 8; 2 -> 0; 3 -> 1; 4 -> 2; 5 -> 3; 6 -> 4; 7 -> 5; 8 -> 6; ";
        String minimum = "3 -> 1; 4 -> 2; 5 -> 3; 6 -> 4; 7 -> 5; 8 -> 6; 0 -> 7; 1 -> 8; 2 -> 0; ";
        // Both expected lines must come directly after the "p2 -> p4" heading, in this order. They
        // hold the same nine pairs, the first one started at pair 3.
        assertTrue(run.out.contains("p2 -> p4\n" + minimum + "\n" + shifted), run.out);
    }
}
