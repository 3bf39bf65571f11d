package thesis.morphing.vcp.turning;

import static org.junit.jupiter.api.Assertions.*;

import correspondences.MainRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.Correspondence;

/**
 * The turning-function correspondence: its main from the start, and the rules it rests on (the turning function,
 * the best correspondence and the rotation angle it gives).
 */
class TurningJobsTest {

    @TempDir
    Path dir;

    @Test
    void mainPrintsTheVertexCorrespondencesAndShowsThePolygons() throws Exception {
        Path d = Files.createDirectories(dir.resolve("C:/Users/sample/Documents/tests/atka/polygon"));
        // Neither polygon is changed after it is written, so the vertex counts checked below are
        // the ones the main reads.
        MyPolygon2D p6 = MainRun.blob(32, 0, 0, 0, 0), p7 = MainRun.blob(28, 0.15, 20, 10, 0.05);
        MainRun.write(d.resolve("Polygon_6_0.pol"), p6);
        MainRun.write(d.resolve("Polygon_7_0.pol"), p7);
        MainRun run = MainRun.start(dir, "thesis.morphing.vcp.turning.TurningCorrespondence");
        assertEquals(0, run.exit, run.out);
        assertTrue(run.out.contains("WINDOW target with resulting correspondences of the algorithm\n"), run.out);
        // s collects the source indices of every "i -> j" line and t the target indices; other
        // output lines are skipped.
        TreeSet<Integer> s = new TreeSet<>(), t = new TreeSet<>();
        for (String l : run.out.lines().filter(l -> l.matches("\\d+ -> \\d+")).toList()) {
            s.add(Integer.parseInt(l.split(" -> ")[0]));
            t.add(Integer.parseInt(l.split(" -> ")[1]));
        }
        // every vertex of each polygon takes part
        assertEquals(p6.npoints, s.size(), run.out);
        assertEquals(p7.npoints, t.size(), run.out);
        // Together with the size check, the highest index being npoints - 1 means the indices are
        // exactly 0 .. npoints - 1, since regex-matched numbers are never negative.
        assertEquals(p6.npoints - 1, s.last());
        assertEquals(p7.npoints - 1, t.last());
    }

    /** Cumulative turning angle and normalized length of a square: a quarter turn and a quarter length a side. */
    @Test
    void turningFunctionOfASquare() {
        MyPolygon2D sq = new MyPolygon2D(new int[]{0, 100, 100, 0}, new int[]{0, 0, 100, 100}, 4);
        TurningFunction f = new TurningFunction(sq, 0);
        for (int i = 0; i < 4; i++) {
            // Side i starts after i quarter turns (theta 0, π/2, π, 3π/2), and lengths are
            // cumulative (0.25, 0.5, 0.75, 1.0).
            assertEquals(i * Math.PI / 2, f.getTheta(i), 1e-9, "theta " + i);
            assertEquals((i + 1) / 4.0, f.getLength(i), 1e-9, "length " + i);
        }
    }

    /** A turned and shifted copy: the best correspondence pairs a vertex with its own copy, the angle turns it back. */
    @Test
    void bestCorrespondenceAndAngleOfATurnedCopy() {
        MyPolygon2D p = MainRun.blob(33, 0, 0, 0, 0.1);
        // q is p turned by 0.4 rad about p's centroid and shifted by (50, 20); turning and
        // shifting keep the vertex order.
        MyPolygon2D q = MyPolygon2D.rotate(0.4, p.getCentroid(), p);
        q.translate(50, 20);
        Correspondence c = TurningCorrespondence.firstCorrespondence(new MyPolygon2D(p), new MyPolygon2D(q));
        assertEquals(c.s_i, c.t_i);
        assertEquals(p.getVertex(c.s_i), c.p_s);
        double angle = new TurningCorrespondence(new MyPolygon2D(p), new MyPolygon2D(q)).calcAngle();
        // The angle that turns q back is positive, 2π - 0.4 ≈ 5.883, allowed within 0.03.
        assertEquals(2 * Math.PI - 0.4, angle, 0.03);
        // Turning about q's own centroid undoes the turn but keeps the shift, so the vertex lies
        // 50 right of p's, within 4.
        MyPolygon2D back = MyPolygon2D.rotate(angle, q.getCentroid(), q);
        assertEquals(p.getVertex(c.s_i).getX() + 50, back.getVertex(c.s_i).getX(), 4);
    }
}
