package thesis;

import static org.junit.jupiter.api.Assertions.*;

import correspondences.Entities.MelkmanCH;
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
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vcp.PolygonCorrespondences;
import thesis.polygonRegistration.ICP;
import thesis.polygonRegistration.MaximizeOverlapArea;
import thesis.polygonRegistration.PCA;
import thesis.segmentation.ReducePolygon;

/**
 * The core jobs: correspondences of feature points, registration, convex hull,
 * feature-point detection and reduction, through the project's own classes.
 */
class CoreJobsTest {

    @TempDir
    Path dir;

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
        File f = dir.resolve(name).toFile();
        assertTrue(p.savePolygon(f));
        return MyPolygon2D.readPolygon(f);
    }

    static double rmsd(MyPolygon2D a, MyPolygon2D b) {
        double sum = 0;
        for (int i = 0; i < b.npoints; i++) {
            sum += Math.pow(a.getNearestVertex(b.getPoint(i)).distance(b.getPoint(i)), 2);
        }
        return Math.sqrt(sum / b.npoints);
    }

    @Test
    void polygonCorrespondencesMainPrintsTheFeaturePointPath() {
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
    void icpBringsTheRotatedPolygonOntoTheFirst() {
        MyPolygon2D p1 = viaFile(blob(40, 0, 0, 0), "Polygon_4_0.pol");
        MyPolygon2D p2 = viaFile(blob(40, 0.5, 60, -30), "Polygon_3_0.pol");
        assertTrue(rmsd(p1, p2) > 30);
        MyPolygon2D aligned = ICP.iterativeSVD(p1, PCA.pcaAllignment(p1, p2), 5, 0.25);
        assertEquals(p2.npoints, aligned.npoints);
        assertTrue(rmsd(p1, aligned) < 4, "rmsd " + rmsd(p1, aligned));
    }

    @Test
    void maximizeOverlapAreaFindsTheRotation() {
        MyPolygon2D p1 = blob(40, 0, 0, 0);
        MyPolygon2D p2 = blob(40, 0.5, 60, -30);
        p2.rotate(MaximizeOverlapArea.calculateBestAngleFromAngles(p1, p2), p2.getCentroid());
        p2.translate((int) (p1.getCentroid().getX() - p2.getCentroid().getX()),
                (int) (p1.getCentroid().getY() - p2.getCentroid().getY()));
        assertTrue(p1.getOverlapArea(p2) > 0.95 * p1.getArea());
    }

    @Test
    void convexHullHoldsEveryVertexAndOnlyConvexTurns() {
        MyPolygon2D p = blob(60, 0, 0, 0);
        MyPolygon2D hull = MelkmanCH.getConvexPolygon(p);
        assertTrue(hull.npoints < p.npoints);
        for (int i = 0; i < p.npoints; i++) {
            assertTrue(hull.contains(p.getPoint(i)) || onBoundary(hull, p.getPoint(i)));
        }
        double first = turn(hull, 0);
        for (int i = 1; i < hull.npoints; i++) {
            assertTrue(turn(hull, i) * first >= 0, "turn " + i);
        }
    }

    private static double turn(MyPolygon2D p, int i) {
        return MelkmanCH.IsLeft(p.getPoint(i), p.getPoint((i + 1) % p.npoints), p.getPoint((i + 2) % p.npoints));
    }

    private static boolean onBoundary(MyPolygon2D hull, Point2D q) {
        for (int i = 0; i < hull.npoints; i++) {
            if (new java.awt.geom.Line2D.Double(hull.getPoint(i), hull.getPoint((i + 1) % hull.npoints)).ptSegDist(q) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    @Test
    void featurePointsOfASquareAreItsCorners() {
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
        double avg = square.getPerimeter() / square.nVertexs();
        square.CalculateFeaturePoints(new FeaturePointDetector(160, 20, avg / 3, avg * 1.3));
        List<FeaturePoint2D> fps = square.getFeaturePoints();
        assertEquals(4, fps.size());
        for (FeaturePoint2D fp : fps) {
            assertTrue((fp.getX() == 0 || fp.getX() == 100) && (fp.getY() == 0 || fp.getY() == 100), fp.toString());
        }
    }

    @Test
    void reduceKeepsTheShapeWithFewerVertices() {
        MyPolygon2D ice = viaFile(blob(80, 0, 0, 0), "ICE1_1.pol");
        MyPolygon2D reduced = viaFile(ReducePolygon.reduce(ice, 3), "R_ICE1_1.pol");
        assertTrue(reduced.npoints < ice.npoints / 2);
        assertTrue(reduced.getOverlapArea(ice) > 0.95 * ice.getArea());
        MyPolygon2D similar = ReducePolygon.reduceWithsimilarity(new MyPolygon2D(ice));
        assertTrue(similar.npoints < ice.npoints);
        assertTrue(similar.getArea() > 0.85 * ice.getArea());
    }

    @Test
    void polygonFilesRoundTripCounterClockwiseAndMissingFilesGiveNull() throws Exception {
        File f = dir.resolve("tri.pol").toFile();
        Files.writeString(f.toPath(), "0 0\n0  10\n10\t0\n");
        MyPolygon2D p = MyPolygon2D.readPolygon(f);
        assertEquals(3, p.npoints);
        assertTrue(p.getSignedArea() > 0, "read polygons are counter-clockwise");
        MyPolygon2D again = viaFile(p, "tri2.pol");
        assertArrayEquals(java.util.Arrays.copyOf(p.xpoints, 3), java.util.Arrays.copyOf(again.xpoints, 3));
        assertArrayEquals(java.util.Arrays.copyOf(p.ypoints, 3), java.util.Arrays.copyOf(again.ypoints, 3));
        assertNull(MyPolygon2D.readPolygon(dir.resolve("Polygon_7_0.pol").toFile()));
    }

    @Test
    void centroidOfALargePolygonDoesNotOverflow() {
        MyPolygon2D p = new MyPolygon2D(new int[]{3000, 4000, 4000, 3000}, new int[]{3000, 3000, 4000, 4000}, 4);
        assertEquals(3500, p.getCentroid().getX(), 1e-3);
        assertEquals(3500, p.getCentroid().getY(), 1e-3);
    }
}
