package thesis;

import static org.junit.jupiter.api.Assertions.*;

import correspondences.MainRun;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import thesis.geometrics.MyPolygon2D;

/**
 * The experiment programs: the vertex-path benchmarks on simple polygons, the ICE results, the Compare* scores
 * against a ground truth and the testMorphing estimates of middle frames. Each main runs in its own JVM in a
 * folder holding its inputs under the literal names it reads.
 */
class ExperimentJobsTest {

    @TempDir
    Path dir;

    /** A house whose five corners are joined by edges of six vertices, scaled and turned about (100, 100), shifted. */
    static MyPolygon2D house(double scale, double rot, int dx, int dy) {
        // Five corners with six vertices per edge give 30 vertices. Vertex 6c is corner c.
        int[][] corners = {{40, 40}, {160, 40}, {160, 120}, {100, 170}, {40, 120}};
        MyPolygon2D p = new MyPolygon2D();
        for (int c = 0; c < corners.length; c++) {
            int[] a = corners[c], b = corners[(c + 1) % corners.length];
            for (int k = 0; k < 6; k++) {
                // Corner coordinates are taken relative to (100, 100), scaled, turned, then moved
                // back and shifted. At scale 1 with no turn or shift, (40, 40) stays (40, 40).
                double x = (a[0] + (b[0] - a[0]) * k / 6.0 - 100) * scale;
                double y = (a[1] + (b[1] - a[1]) * k / 6.0 - 100) * scale;
                p.addPoint((int) Math.round(100 + dx + x * Math.cos(rot) - y * Math.sin(rot)),
                        (int) Math.round(100 + dy + x * Math.sin(rot) + y * Math.cos(rot)));
            }
        }
        return p;
    }

    /** Polygons\p00.pol ... p90.pol (the house growing and moving), its turned copies, Egg and car. */
    void writeHouses() throws IOException {
        for (int k = 0; k < 10; k++) {
            // Polygon pk0 has scale 1 + 0.04k and shift (10k, 3k). The turned copies share the
            // scale and shift of p20 or p40.
            MainRun.write(dir.resolve("Polygons\\p" + k + "0.pol"), house(1 + 0.04 * k, 0, 10 * k, 3 * k));
        }
        MainRun.write(dir.resolve("Polygons\\p20_r45.pol"), house(1.08, Math.PI / 4, 20, 6));
        MainRun.write(dir.resolve("Polygons\\p40_r90.pol"), house(1.16, Math.PI / 2, 40, 12));
        MainRun.write(dir.resolve("Polygons\\p40_r180.pol"), house(1.16, Math.PI, 40, 12));
        MainRun.write(dir.resolve("Polygons\\Egg.pol"), MainRun.blob(48, 0, 0, 0, 0));
        MainRun.write(dir.resolve("Polygons\\car.pol"), new MyPolygon2D(new int[]{0, 60, 120, 180, 180, 150, 130, 60, 40, 0},
                new int[]{0, 0, 0, 0, 30, 30, 60, 60, 30, 30}, 10));
    }

    /** Polygons Polygon_0_&lt;suffix&gt; .. Polygon_3_&lt;suffix&gt; under prefix, and a ground truth pairing vertex k with k + shift. */
    void writeSequence(String prefix, String suffix, int shift) throws IOException {
        for (int i = 0; i < 4; i++) {
            // The same blob moves by (8, 3) per step without turning.
            MainRun.write(dir.resolve(prefix + "\\polygon\\Polygon_" + i + "_" + suffix + ".pol"), MainRun.blob(40, 0, 8 * i, 3 * i, 0));
        }
        StringBuilder truth = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            for (int k = 0; k < 40; k++) {
                // One line per pair of consecutive polygons. Every third vertex k pairs with (k +
                // shift) % 40 and the rest are "e". With shift 1, vertex 39 pairs with 0.
                truth.append(k % 3 == 0 ? "" + (k + shift) % 40 : "e").append(k < 39 ? ",\t" : "\n");
            }
        }
        Files.writeString(dir.resolve(prefix + "\\corrs\\pol0_trans.txt"), truth);
    }

    static double[] scores(String out) {
        // Only the first printed average is read.
        Matcher m = Pattern.compile("AVG Matches = (\\S+) AVG Distances = (\\S+)").matcher(out);
        assertTrue(m.find(), out);
        return new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))};
    }

    /** The mean similarity, the last number the main prints. */
    static double similarity(String out) {
        // Matches lines holding only a number, optionally after "sim" or "sim:". With no match the
        // result is NaN, and every comparison with it fails.
        Matcher m = Pattern.compile("^(?:sim:? ?)?(\\d\\.\\d+)$", Pattern.MULTILINE).matcher(out);
        double last = Double.NaN;
        while (m.find()) {
            last = Double.parseDouble(m.group(1));
        }
        return last;
    }

    @Test
    void testDeformationBenchmarksTheMorphsOfTheHouses() throws Exception {
        writeHouses();
        MainRun run = MainRun.start(dir, "thesis.TestDeformation");
        assertEquals(0, run.exit, run.out);
        for (String pair : new String[]{"P0 -> P1", "P2 -> P3", "P4 -> P5"}) {
            assertTrue(run.out.contains(pair + "\ninterceptions: 0\narea variation: \n0\t"), run.out);
            assertTrue(run.out.contains("WINDOW " + pair), run.out);
        }
        // the area grows from the house to the house scaled by 1.04 (P0 -> P1: 1 - 1.0816)
        Matcher m = Pattern.compile("P0 -> P1\\n.*\\n.*\\n0\\t(\\S+)\\n(?:\\d+\\t\\S+\\n)*?99\\t(\\S+)\\n").matcher(run.out);
        assertTrue(m.find(), run.out);
        assertTrue(Double.parseDouble(m.group(2)) / Double.parseDouble(m.group(1)) > 1.05);
    }

    @Test
    void testRotationAndTestTranslationShowTheirVertexPaths() throws Exception {
        writeHouses();
        MainRun rotation = MainRun.start(dir, "thesis.TestRotation");
        assertEquals(0, rotation.exit, rotation.out);
        assertTrue(rotation.out.contains("P20 Rotation\ninterceptions: "), rotation.out);
        assertTrue(rotation.out.contains("WINDOW P20 Rotation"), rotation.out);
        MainRun translation = MainRun.start(dir, "thesis.TestTranslation");
        assertEquals(0, translation.exit, translation.out);
        // P20 and its translated copy: each of the five corners corresponds to itself
        Matcher m = Pattern.compile("^(\\d+)->(\\d+)$", Pattern.MULTILINE).matcher(translation.out);
        int pairs = 0;
        for (; m.find(); pairs++) {
            assertEquals(m.group(1), m.group(2), translation.out);
        }
        assertEquals(5, pairs, translation.out);
    }

    @Test
    void simplePolygonsTestMorphsP30OntoTheOthers() throws Exception {
        writeHouses();
        MainRun run = MainRun.start(dir, "thesis.tests.SimplePolygonsTest");
        assertEquals(0, run.exit, run.out);
        assertTrue(run.out.contains("p1 fps: 5\np2 fps: 5"), run.out);
        assertTrue(run.out.contains("WINDOW morph 3 -> 0"), run.out);
    }

    @Test
    void testMorphingDrawsTheMorphSteps() throws Exception {
        for (int i : new int[]{1, 3, 5}) {
            MainRun.write(dir.resolve("New\\Semiauto\\atka\\Polygon_" + i + "_0.pol"), MainRun.ice(i, 0));
        }
        // The extra argument is passed as it stands.
        MainRun run = MainRun.start(dir, 1500, "thesis.tests.TestMorphing");
        assertEquals(0, run.exit, run.out);
        assertTrue(run.out.contains("Step 0 of 20"), run.out);
    }

    @Test
    void resultsIcePrintsCrossingsAndDistancesOfEachPair() throws Exception {
        DatabaseJobsTest.writeIcebergs(dir);
        MainRun run = MainRun.start(dir, "thesis.ResultsICE");
        assertEquals(0, run.exit, run.out);
        for (String pair : new String[]{"1->5", "3->6", "5->8", "1->6", "3->8", "1->3", "2->4", "3->5", "1->4", "2->5"}) {
            assertTrue(run.out.contains("Morph " + pair + "\n"), run.out);
        }
        // Twice the ten pairs.
        assertEquals(20, Pattern.compile("Interceptions: \\d+\\tDist: \\d+/\\d+=\\d+").matcher(run.out).results().count(), run.out);
    }

    @Test
    void compareMainsScoreTheAlgorithmsAgainstTheGroundTruth() throws Exception {
        // The same inputs are written under both spellings of the prefix, with and without a
        // trailing backslash, because the mains read these literal names.
        writeSequence("C:\\Users\\user\\Documents\\tests\\atka", "0", 0);
        writeSequence("C:\\Users\\user\\Documents\\tests\\atka\\", "0", 0);
        writeSequence("C:\\Users\\user\\Documents\\tests\\fire\\flames\\slope 30 run 1", "0", 0);
        writeSequence("C:\\Users\\jdoe\\Documents\\tests\\ross_2", "1", 0);
        for (String main : new String[]{"ComparePerceptuallyBasedCorrespondences", "ComparePerceptualVerticesCorrespondence",
                "ComparePerceptuallTurnCorrespondences"}) {
            double[] s = scores(MainRun.start(dir, "thesis.tests.testCorrespondences." + main).out);
            assertTrue(s[0] > 0 && s[0] <= 1 && s[1] >= 0, main + " " + s[0] + " " + s[1]);
        }
        // the turning function pairs each vertex of a moved copy with itself: every ground-truth pair matches
        double[] same = scores(MainRun.start(dir, "thesis.tests.testCorrespondences.CompareTurningCorrespondences").out);
        assertEquals(1.0, same[0], 1e-9);
        assertEquals(0.0, same[1], 1e-9);
        // against a ground truth one vertex off, nothing matches and each pair is one edge away
        writeSequence("C:\\Users\\jdoe\\Documents\\tests\\ross_2", "1", 1);
        double[] off = scores(MainRun.start(dir, "thesis.tests.testCorrespondences.CompareTurningCorrespondences").out);
        assertEquals(0.0, off[0], 1e-9);
        assertTrue(off[1] > 0.01 && off[1] < 0.05, "" + off[1]);
    }

    @Test
    void averagePerimetersPrintsTheMeanPerimeterAndVertexCount() throws Exception {
        writeSequence("C:\\Users\\user\\Documents\\tests\\fire\\burned_area\\slope 0 run 1", "0", 0);
        MainRun run = MainRun.start(dir, "thesis.tests.testCorrespondences.AveragePerimeters");
        // The four polygons are shifted copies of one blob, so their mean perimeter is this blob's
        // perimeter.
        double perimeter = MainRun.blob(40, 0, 0, 0, 0).getPerimeter();
        Matcher m = Pattern.compile("per: (\\S+)\\nvert: 40.0").matcher(run.out);
        assertTrue(m.find(), run.out);
        assertEquals(perimeter, Double.parseDouble(m.group(1)), 1e-6);
    }

    @Test
    void testMorphingMainsEstimateTheMiddleFrames() throws Exception {
        writeSequence("C:\\Users\\jdoe\\Documents\\tests\\atka", "0", 0);
        writeSequence("C:\\Users\\jdoe\\Documents\\tests\\atka\\", "0", 0);
        writeSequence("C:\\Users\\jdoe\\Documents\\tests\\ice_1", "0", 0);
        // the polygons move by equal steps: the frame half way from i to i + 2 is polygon i + 1;
        // they do not turn, so the Rot mains estimate it almost as well as the others
        double plain = 0;
        // The order matters: each Rot main is compared with the plain main run just before it,
        // which plain holds.
        for (String main : new String[]{"TestLinear", "TestLinearRot", "TestNoVPI", "TestNoVPIRot"}) {
            double sim = similarity(MainRun.start(dir, "thesis.tests.testMorphing." + main).out);
            assertTrue(sim > (main.endsWith("Rot") ? plain - 0.015 : 0.9) && sim <= 1.0, main + " " + sim);
            plain = sim;
        }
    }
}
