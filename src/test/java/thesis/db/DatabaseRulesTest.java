package thesis.db;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Polygon;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import thesis.db.entities.MOVEMENT;
import thesis.db.entities.MPOINT;
import thesis.db.entities.MPOINTUNIT;
import thesis.db.entities.MREGIONUNIT;
import thesis.db.entities.MREGIONUNITTABLE;
import thesis.db.entities.SDO_GEOMETRY;
import thesis.db.entities.TIMEINTERVAL;
import thesis.db.queries.QuerySDOPolygonAt;
import thesis.db.queries.QueryTimeDuration;

/**
 * The rules the database programs rest on, through thesis.db and DBConnection: where a moving point is at a
 * time, which unit gives a region's polygon, open-ended units, the coalesced period, commit and rollback.
 */
class DatabaseRulesTest {

    @TempDir
    Path dir;

    Connection conn;

    @BeforeEach
    void connect() throws SQLException {
        System.setProperty(DBConnection.URL_PROPERTY, "jdbc:standin:" + dir.resolve("rules.db"));
        DBConnection.establishConnection("192.168.137.102", "test", 1521, "dbuser", "PASSWORD");
        conn = DBConnection.getConnection();
    }

    @AfterEach
    void close() {
        DBConnection.closeConnection();
        System.clearProperty(DBConnection.URL_PROPERTY);
    }

    /** 1 Dec 2004, 0:00 plus the given seconds. */
    static Timestamp at(int seconds) {
        return TIMEINTERVAL.getTimeStamp(2004, 12, 1, 0, seconds / 60, seconds % 60);
    }

    BigDecimal point(MPOINTUNIT... units) throws SQLException {
        MOVEMENT mov = new MOVEMENT();
        mov.MOV.addAll(Arrays.asList(units));
        return new MPOINT(mov).insertInto(conn, "mpointtable");
    }

    static MREGIONUNIT unit(Timestamp start, Timestamp end, BigDecimal... ids) {
        return new MREGIONUNIT(new TIMEINTERVAL(start, end), new ArrayList<>(Arrays.asList(ids)));
    }

    void region(int id, MREGIONUNIT... units) throws SQLException {
        MREGIONUNITTABLE r = new MREGIONUNITTABLE();
        r.MRUT.addAll(Arrays.asList(units));
        assertTrue(r.insertInto(conn, "icebergs", BigDecimal.valueOf(id)));
    }

    /** The region's polygon at t, or null where the database gives a NULL geometry. */
    Polygon polygonAt(int id, Timestamp t) throws SQLException {
        QuerySDOPolygonAt q = new QuerySDOPolygonAt("icebergs", "icebergid", "icemovement", BigDecimal.valueOf(id), t);
        assertTrue(q.execute(conn));
        SDO_GEOMETRY geom = q.getResults();
        return geom.toSQL().equals("NULL") ? null : geom.getPolygon();
    }

    TIMEINTERVAL period(int id) throws SQLException {
        QueryTimeDuration q = new QueryTimeDuration("icebergs", "icebergid", "icemovement", BigDecimal.valueOf(id));
        assertTrue(q.execute(conn));
        return q.getResults();
    }

    static void assertVertices(Polygon p, int... xy) {
        assertEquals(xy.length / 2, p.npoints);
        for (int i = 0; i < p.npoints; i++) {
            assertEquals(xy[2 * i], p.xpoints[i], "x of vertex " + i);
            assertEquals(xy[2 * i + 1], p.ypoints[i], "y of vertex " + i);
        }
    }

    @Test
    void regionPolygonIsItsPointsPositionsInTheUnitHoldingTheTime() throws SQLException {
        // a: (0,0) -> (100,0) in 100 s, then up to (100,100); b: velocity (0,2) per second; c: stands still
        BigDecimal a = point(new MPOINTUNIT(0, 0, 0, 100, 0, 0, at(0), at(100)),
                new MPOINTUNIT(100, 0, 0, 100, 100, 0, at(100), at(200)));
        BigDecimal b = point(new MPOINTUNIT(200, 0, 0, at(0), at(200), 0, 2, 0));
        BigDecimal c = point(new MPOINTUNIT(50, 300, 0, at(0)));
        region(1, unit(at(0), at(100), a, b, c), unit(at(100), at(200), c, b, a));

        assertVertices(polygonAt(1, at(50)), 50, 0, 200, 100, 50, 300);
        assertVertices(polygonAt(1, at(150)), 50, 300, 200, 300, 100, 50);
        assertVertices(polygonAt(1, at(200)), 50, 300, 200, 400, 100, 100);
        assertNull(polygonAt(1, at(201)));
        assertNull(polygonAt(1, TIMEINTERVAL.getTimeStamp(2004, 11, 30, 23, 59, 59)));
    }

    @Test
    void openEndedUnitKeepsTheLastPositionsAndEndsThePeriodAtItsStart() throws SQLException {
        BigDecimal[] ids = new BigDecimal[3];
        int[][] moves = {{0, 0, 100, 50}, {200, 0, 300, 50}, {100, 200, 200, 250}};
        for (int i = 0; i < 3; i++) {
            int[] m = moves[i];
            ids[i] = point(new MPOINTUNIT(m[0], m[1], 0, m[2], m[3], 0, at(0), at(100)),
                    new MPOINTUNIT(m[2], m[3], 0, at(100)));
        }
        region(3, unit(at(0), at(100), ids), unit(at(100), null, ids));

        assertVertices(polygonAt(3, TIMEINTERVAL.getTimeStamp(2010, 1, 1, 0, 0, 0)), 100, 50, 300, 50, 200, 250);
        TIMEINTERVAL period = period(3);
        assertEquals(at(0), period.StartDate);
        assertEquals(at(100), period.EndDate);
    }

    @Test
    void periodCoalescesTouchingAndOverlappingUnitsInTimeOrder() throws SQLException {
        BigDecimal p = point(new MPOINTUNIT(0, 0, 0, at(0)));
        region(4, unit(at(200), at(300), p), unit(at(0), at(100), p), unit(at(100), at(200), p),
                unit(at(400), at(500), p));
        region(5, unit(at(0), at(250), p), unit(at(100), at(200), p), unit(at(240), at(300), p));

        TIMEINTERVAL touching = period(4);
        assertEquals(at(0), touching.StartDate);
        assertEquals(at(300), touching.EndDate);
        TIMEINTERVAL overlapping = period(5);
        assertEquals(at(0), overlapping.StartDate);
        assertEquals(at(300), overlapping.EndDate);
    }

    @Test
    void commitKeepsRollbackDropsAndCloseCommits() throws SQLException {
        BigDecimal kept = point(new MPOINTUNIT(1, 2, 0, at(0)));
        conn.commit();
        BigDecimal dropped = point(new MPOINTUNIT(3, 4, 0, at(0)));
        assertNotNull(MPOINT.getMPoint(conn, "mpointtable", dropped));
        conn.rollback();
        assertNull(MPOINT.getMPoint(conn, "mpointtable", dropped));
        assertEquals(1, MPOINT.getMPoint(conn, "mpointtable", kept).getMpointUnit(0).getX());

        BigDecimal unsaved = point(new MPOINTUNIT(5, 6, 0, at(0)));
        DBConnection.closeConnection();
        assertFalse(DBConnection.hasConnection());
        DBConnection.establishConnection();
        conn = DBConnection.getConnection();
        assertEquals(6, MPOINT.getMPoint(conn, "mpointtable", unsaved).getMpointUnit(0).getY());
    }
}
