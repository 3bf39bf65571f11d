/*
 * Runs the drawing programs' main methods on polygons this test writes into a temporary folder,
 * and checks what they print, exit with or show. Each main except PolygonCorrespondences is
 * started through MainRun, whose result gives the output, the exit code and the polygons of the
 * windows that were shown. The last tests call MyPolygon2D directly, on file reading and writing,
 * centroid, bounds, rotation and inserting a vertex. Frames left open by a test are disposed after
 * it.
 */
package thesis;

import static org.junit.jupiter.api.Assertions.*;

import correspondences.MainRun;

import java.awt.Frame;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import thesis.geometrics.FeaturePoint2D;
import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.PolygonCorrespondences;

/**
 * The core jobs: correspondences of feature points, registration, convex hull,
 * feature-point detection and reduction, each main started on its input files.
 */
class CoreJobsTest {

    /**
     * Path prefix that the registration mains read. A test appends the polygon number and
     * "_0.pol", then resolves it under the temporary folder.
     */
    static final String ATKA = "New\\corr_vertex_v2\\icebergs\\atka\\polygon\\Polygon_";

    @TempDir
    Path dir;

    /**
     * Frames opened in this JVM, for example by PolygonCorrespondences.main, are disposed so they
     * do not outlast the test.
     */
    @AfterEach
    void closeWindows() {
        for (Frame f : Frame.getFrames()) {
            f.dispose();
        }
    }

    /** An iceberg-like blob with a long axis, turned about its centre and shifted. */
    static MyPolygon2D blob(int n, double rot, int dx, int dy) {
        return MainRun.blob(n, rot, dx, dy, 0.3);
    }

    /** Writes a polygon file in the .pol format and reads it back as the mains do. */
    MyPolygon2D viaFile(MyPolygon2D p, String name) {
        // savePolygon must report success. The polygon returned is the one the reader produces, so
        // it includes any reordering done on reading.
        File f = dir.resolve(name).toFile();
        assertTrue(p.savePolygon(f));
        return MyPolygon2D.readPolygon(f);
    }

    /**
     * Root mean square, over the vertices of b, of the distance to the nearest vertex of a. It is
     * not symmetric in a and b. If every vertex of b is 3 from its nearest vertex of a, the result
     * is 3.
     */
    static double rmsd(MyPolygon2D a, MyPolygon2D b) {
        double sum = 0;
        for (int i = 0; i < b.npoints; i++) {
            sum += Math.pow(a.getNearestVertex(b.getPoint(i)).distance(b.getPoint(i)), 2);
        }
        return Math.sqrt(sum / b.npoints);
    }

    @Test
    void polygonCorrespondencesMainPrintsTheFeaturePointPath() {
        // Standard output is captured for the main and restored in finally, so later tests still
        // print even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            PolygonCorrespondences.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString().contains("Path: 0->0; 1->1; 2->2; 3->3;"), buf.toString());
        assertTrue(buf.toString().contains("P1: 4; P2: 5"));
    }

    @Test
    void icpMainShowsTheTurnedPolygonBroughtOntoTheFirst() throws Exception {
        // p3 is the same blob turned by 0.5 and shifted by (60, -30). The rmsd above 30 before
        // alignment shows the main really had to move it.
        MyPolygon2D p4 = blob(40, 0, 0, 0), p3 = blob(40, 0.5, 60, -30);
        MainRun.write(dir.resolve(ATKA + "4_0.pol"), p4);
        MainRun.write(dir.resolve(ATKA + "3_0.pol"), p3);
        List<MyPolygon2D> shown = MainRun.start(dir, "thesis.polygonRegistration.ICP").polygons();
        // the last window shows polygon 4 and the ICP alignment of polygon 3
        MyPolygon2D aligned = shown.get(shown.size() - 1);
        assertTrue(rmsd(p4, p3) > 30);
        assertEquals(40, aligned.npoints);
        assertTrue(rmsd(p4, aligned) < 4, "rmsd " + rmsd(p4, aligned));
    }

    @Test
    void maximizeOverlapAreaMainTurnsPolygon3OntoPolygon6() throws Exception {
        MyPolygon2D p6 = blob(40, 0, 0, 0), p3 = blob(40, 0.5, 60, -30);
        MainRun.write(dir.resolve(ATKA + "6_0.pol"), p6);
        MainRun.write(dir.resolve(ATKA + "3_0.pol"), p3);
        List<MyPolygon2D> shown = MainRun.start(dir, "thesis.polygonRegistration.MaximizeOverlapArea").polygons();
        // Before registration the two polygons overlap by less than 80% of the area of p6. The
        // first polygon shown must cover more than 95% of it.
        assertTrue(p6.getOverlapArea(p3) < 0.8 * p6.getArea());
        assertTrue(p6.getOverlapArea(shown.get(0)) > 0.95 * p6.getArea());
    }

    @Test
    void pcaMainRunsOnItsTwoPolygons() throws Exception {
        String fire = "New\\corr_vertex_v2\\fire\\flames\\slop0_run1\\polygon\\Polygon_";
        MainRun.write(dir.resolve(fire + "9_0.pol"), blob(40, 0, 0, 0));
        MainRun.write(dir.resolve(fire + "14_0.pol"), blob(40, 0.5, 60, -30));
        MainRun run = MainRun.start(dir, "thesis.polygonRegistration.PCA");
        // Only the exit code is checked. The program's output is the failure message.
        assertEquals(0, run.exit, run.out);
    }

    @Test
    void testConvexHullMainShowsTheHullOfTheMirroredPolygon() throws Exception {
        MyPolygon2D p = blob(60, 0, 0, 0);
        MainRun.write(dir.resolve("C:\\Users\\sample_user\\Documents\\New Folder\\New Folder\\Polygon_0_2.pol"), p);
        List<MyPolygon2D> shown = MainRun.start(dir, "thesis.TestConvexHull").polygons();
        MyPolygon2D hull = shown.get(0), mirrored = shown.get(1);
        assertEquals(p.npoints, mirrored.npoints);
        // The hull must have fewer vertices than the blob and at least three. Every point of the
        // shown copy lies below y = 0 and inside the hull or on its edge.
        assertTrue(hull.npoints > 2 && hull.npoints < p.npoints);
        for (int i = 0; i < mirrored.npoints; i++) {
            assertTrue(mirrored.getPoint(i).getY() < 0);
            assertTrue(hull.contains(mirrored.getPoint(i)) || onBoundary(hull, mirrored.getPoint(i)));
        }
        // Each turn must have the same sign as the first one, so the hull turns one way
        // throughout. A zero product fails, so no three consecutive hull vertices may be
        // collinear.
        double first = turn(hull, 0);
        for (int i = 1; i < hull.npoints; i++) {
            assertTrue(turn(hull, i) * first > 0, "turn " + i);
        }
    }

    private static double turn(MyPolygon2D p, int i) {
        // Cross product of b - a and c - a. Its sign gives the turn direction at b.
        Point2D a = p.getPoint(i), b = p.getPoint((i + 1) % p.npoints), c = p.getPoint((i + 2) % p.npoints);
        return (b.getX() - a.getX()) * (c.getY() - a.getY()) - (c.getX() - a.getX()) * (b.getY() - a.getY());
    }

    private static boolean onBoundary(MyPolygon2D hull, Point2D q) {
        // The modulo takes in the closing edge. Points on an edge are checked by distance, because
        // contains need not count them as inside.
        for (int i = 0; i < hull.npoints; i++) {
            if (new java.awt.geom.Line2D.Double(hull.getPoint(i), hull.getPoint((i + 1) % hull.npoints)).ptSegDist(q) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    @Test
    void testFeaturePointDetectionMainFindsTheCornersOfASquare() throws Exception {
        // A 100 by 100 square with a vertex every 10 units along each side. Only its four corners
        // are sharp.
        MyPolygon2D square = new MyPolygon2D();
        for (int i = 0; i < 10; i++) {
            square.addPoint(i * 10, 0);
        }
        for (int i = 0; i < 10; i++) {
            square.addPoint(100, i * 10);
        }
        for (int i = 10; i > 0; i--) {
            square.addPoint(i * 10, 100);
        }
        for (int i = 10; i > 0; i--) {
            square.addPoint(0, i * 10);
        }
        MainRun.write(dir.resolve("C:\\Users\\user\\Documents\\New Folder\\New Folder\\Polygon_0_2.pol"), square);
        List<FeaturePoint2D> fps = MainRun.start(dir, "thesis.TestFeaturePointDetection").polygons().get(0).getFeaturePoints();
        assertEquals(4, fps.size());
        for (FeaturePoint2D fp : fps) {
            // The shown square has y negated, so the corners are expected at y = 0 or y = -100.
            assertTrue((fp.getX() == 0 || fp.getX() == 100) && (fp.getY() == 0 || fp.getY() == -100), fp.toString());
        }
    }

    @Test
    void newMainWritesTheReducedIcebergs() throws Exception {
        Files.createDirectories(dir.resolve("Polygons"));
        DatabaseJobsTest.writeIcebergs(dir);
        MainRun run = MainRun.start(dir, "thesis.NewMain");
        assertEquals(0, run.exit, run.out);
        for (String ice : new String[]{"ICE1_1", "ICE1_3", "ICE1_5", "ICE1_6", "ICE1_8", "ICE2_1", "ICE2_2", "ICE2_3", "ICE2_4", "ICE2_5"}) {
            MyPolygon2D in = MyPolygon2D.readPolygon(dir.resolve("Polygons\\" + ice + ".pol").toFile());
            MyPolygon2D reduced = MyPolygon2D.readPolygon(dir.resolve("c:\\temp\\R_" + ice + ".pol").toFile());
            // Each of the ten icebergs must be reduced to fewer than half of its vertices. With
            // 101 input vertices the limit is 50, so 49 or fewer pass. Every kept vertex must be
            // an input vertex, and the reduced polygon must still cover 95% of the input area.
            assertTrue(reduced.npoints < in.npoints / 2, ice + ": " + reduced.npoints + " of " + in.npoints);
            for (int i = 0; i < reduced.npoints; i++) {
                assertTrue(in.getVertexID(reduced.getPoint(i)) >= 0, ice + " keeps vertices of the input");
            }
            assertTrue(reduced.getOverlapArea(in) > 0.95 * in.getArea(), ice);
        }
    }

    @Test
    void polygonFilesRoundTripCounterClockwiseAndMissingFilesGiveNull() throws Exception {
        File f = dir.resolve("tri.pol").toFile();
        // Separators mix single and double spaces with a tab, and the file ends with a blank line.
        // The reader must still find exactly three vertices.
        Files.writeString(f.toPath(), "0 0\n0  10\n10\t0\n\n");
        MyPolygon2D p = MyPolygon2D.readPolygon(f);
        assertEquals(3, p.npoints);
        // As written, the shoelace sum of these vertices is 0 - 100 + 0 = -100. The signed area is
        // still required to be positive after reading.
        assertTrue(p.getSignedArea() > 0, "read polygons are counter-clockwise");
        MyPolygon2D again = viaFile(p, "tri2.pol");
        // Only the first three entries are compared, since the coordinate arrays may hold more
        // slots than npoints.
        assertArrayEquals(java.util.Arrays.copyOf(p.xpoints, 3), java.util.Arrays.copyOf(again.xpoints, 3));
        assertArrayEquals(java.util.Arrays.copyOf(p.ypoints, 3), java.util.Arrays.copyOf(again.ypoints, 3));
        assertNull(MyPolygon2D.readPolygon(dir.resolve("Polygon_7_0.pol").toFile()));
    }

    @Test
    void centroidOfALargePolygonDoesNotOverflow() {
        // For the edge from (3000, 3000) to (4000, 3000), the shoelace centroid term is (3000*3000
        // - 4000*3000) * 7000 = -21,000,000,000. That is outside the int range, and the centroid
        // must still come out at 3500.
        MyPolygon2D p = new MyPolygon2D(new int[]{3000, 4000, 4000, 3000}, new int[]{3000, 3000, 4000, 4000}, 4);
        assertEquals(3500, p.getCentroid().getX(), 1e-3);
        assertEquals(3500, p.getCentroid().getY(), 1e-3);
    }

    @Test
    void boundsFollowAMovedVertexAndARotation() {
        MyPolygon2D p = new MyPolygon2D(new int[]{0, 10, 10, 0}, new int[]{0, 0, 10, 10}, 4);
        assertEquals(10, p.getBounds().width);
        // A width of 20 means vertex 2 moved by (10, 0) to (20, 10), and the bounds must follow
        // the change.
        p.movePoint(2, 10, 0);
        assertEquals(20, p.getBounds().width);
        // Turning by pi about the origin gives (0,0), (-10,0), (-20,-10) and (0,-10), which
        // contain (-5, -5).
        p.rotate(Math.PI, new Point2D.Double(0, 0));
        assertTrue(p.contains(-5, -5));
    }

    @Test
    void vertexAtADistanceIsAddedOnItsEdgeFromTheReferenceClosingEdgeIncluded() {
        MyPolygon2D p = new MyPolygon2D(new int[]{0, 10, 10, 0}, new int[]{0, 0, 10, 10}, 4);
        // Walking 5 from vertex 1 at (10,0) along the edge towards (10,10) stops at (10,5).
        int id = p.addVertexAtDistanceFromRef(1, 5);
        assertEquals(new Point2D.Float(10, 5), p.getVertex(id));
        p = new MyPolygon2D(new int[]{0, 10, 10, 0}, new int[]{0, 0, 10, 10}, 4);
        // From vertex 0, three edges of 10 reach (0,10). The remaining 5 along the closing edge
        // give (0,5), inserted as a fifth vertex.
        id = p.addVertexAtDistanceFromRef(0, 35);
        assertEquals(new Point2D.Float(0, 5), p.getVertex(id));
        assertEquals(5, p.npoints);
    }
}
