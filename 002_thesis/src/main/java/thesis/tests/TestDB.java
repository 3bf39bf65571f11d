/*
 * Builds small moving-region fixtures in the database and reads one back for display. Each insert
 * test clears mpointtable and icebergs and commits. It then puts MPOINTUNITs into MOVEMENTs, wraps
 * each MOVEMENT in an MPOINT and inserts it to get its id. It groups those ids into MREGIONUNITs
 * over TIMEINTERVALs and inserts the resulting MREGIONUNITTABLE under id zero. test4 reruns
 * test1's fixture, reads the region and its moving points back, and draws the positions from each
 * point's first unit as a polygon. Every test opens its own connection through DBConnection, then
 * commits and closes it.
 */
package thesis.tests;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

import thesis.db.DBConnection;
import thesis.db.entities.MOVEMENT;
import thesis.db.entities.MPOINT;
import thesis.db.entities.MPOINTUNIT;
import thesis.db.entities.MREGIONUNIT;
import thesis.db.entities.MREGIONUNITTABLE;
import thesis.db.entities.TIMEINTERVAL;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.tests.MyWindow;

/**
 * Program to test connection and functions to the database
 */
public class TestDB {
    public static void main(String[] args) throws SQLException {
        // test4 calls test1 itself before reading, so this single call both writes and reads the
        // fixture; test2 and test3 are chosen by changing this call.
        test4();
    }
    
    /**
     * Writes one region unit over a ten-second interval made of three moving points. Each point
     * has a single unit, and the three units differ only in their first two constructor values:
     * 50/50, 100/50 and 50/100.
     */
    private static void test1() throws SQLException {
        // Each test reconnects because each one closes its connection at the end; test4 depends on
        // this after test1 returns.
        DBConnection.establishConnection("192.168.137.102", "test", 1521, "dbuser", "<password>");
        Connection conn = DBConnection.getConnection();
        Statement st = conn.createStatement();
        // Clearing both tables and committing before any insert means each run starts from empty
        // tables, so the region that test4 reads back by id zero is the one just written.
        st.execute("DELETE FROM mpointtable WHERE 1=1");
        st.close();
        st = conn.createStatement();
        st.execute("DELETE FROM icebergs WHERE 1=1");
        st.close();
        conn.commit();
        // create moving point units
        Timestamp start = TIMEINTERVAL.getTimeStamp(2000, 1, 1, 0, 0, 0);
        // end is ten seconds after start, and both timestamps fall on the same day.
        Timestamp end = TIMEINTERVAL.getTimeStamp(2000, 1, 1, 0, 0, 10);
        MPOINTUNIT mpu0 = new MPOINTUNIT(50., 50., 0, start, end, 0, 5, 0);
        MPOINTUNIT mpu1 = new MPOINTUNIT(100., 50., 0, start, end, 0, 5, 0);
        MPOINTUNIT mpu2 = new MPOINTUNIT(50., 100., 0, start, end, 0, 5, 0);
        MOVEMENT mov0 = new MOVEMENT(); mov0.MOV.add(mpu0); MPOINT mp0 = new MPOINT(mov0);
        MOVEMENT mov1 = new MOVEMENT(); mov1.MOV.add(mpu1); MPOINT mp1 = new MPOINT(mov1);
        MOVEMENT mov2 = new MOVEMENT(); mov2.MOV.add(mpu2); MPOINT mp2 = new MPOINT(mov2);
        
        String mpTable = "mpointtable";
        // insertInto's result is stored as the point's mpId. The region unit below refers to
        // points only through these ids, so every point must be inserted before the id list is
        // built.
        mp0.mpId = mp0.insertInto(conn, mpTable);
        mp1.mpId = mp1.insertInto(conn, mpTable);
        mp2.mpId = mp2.insertInto(conn, mpTable);
        // region unit
        ArrayList<BigDecimal> mpArr = new ArrayList<BigDecimal>();
        // Ids are listed in the order the points were created; test4 draws the polygon vertices in
        // this same order.
        mpArr.add(mp0.mpId);
        mpArr.add(mp1.mpId);
        mpArr.add(mp2.mpId);
        MREGIONUNIT mru0 = new MREGIONUNIT(new TIMEINTERVAL(start,end), mpArr);
        // region
        MREGIONUNITTABLE triangle = new MREGIONUNITTABLE();
        triangle.MRUT.add(mru0);
        // insert into database
        System.out.println("Success = " + triangle.insertInto(conn, "icebergs", BigDecimal.ZERO));
        
        // Commit before closing so that the rows are persisted before test4 opens its new
        // connection and reads them.
        conn.commit();
        conn.close();
    }
    
    /**
     * Like test1, but each point has two units. The first unit uses test1's constructor form over
     * 0–10 s. The second uses the other constructor, which takes six numbers and then its
     * interval, over 10–25 s.
     */
    private static void test2() throws SQLException {
        DBConnection.establishConnection("192.168.137.102", "test", 1521, "dbuser", "<password>");
        Connection conn = DBConnection.getConnection();
        Statement st = conn.createStatement();
        st.execute("DELETE FROM mpointtable WHERE 1=1");
        st.close();
        st = conn.createStatement();
        st.execute("DELETE FROM icebergs WHERE 1=1");
        st.close();
        conn.commit();
        // create function for mpoints
        Timestamp start = TIMEINTERVAL.getTimeStamp(2000, 1, 1, 0, 0, 0);
        Timestamp middle = TIMEINTERVAL.getTimeStamp(2000, 1, 1, 0, 0, 10);
        // end is 25 seconds after start, so the two intervals are 10 s and 15 s long.
        Timestamp end = TIMEINTERVAL.getTimeStamp(2000, 1, 1, 0, 0, 25);
        
        MPOINTUNIT mpu0_0 = new MPOINTUNIT(50., 50., 0, start, middle, 0, 5, 0);
        // This unit starts at middle, where the first unit ends, so the two units of each movement
        // follow each other in time without a gap.
        MPOINTUNIT mpu0_1 = new MPOINTUNIT(50., 100., 0, 100., 100., 0, middle, end);
        
        MPOINTUNIT mpu1_0 = new MPOINTUNIT(100., 50., 0, start, middle, 0, 5, 0);
        MPOINTUNIT mpu1_1 = new MPOINTUNIT(100., 100., 0, 150., 100., 0, middle, end);
        
        MPOINTUNIT mpu2_0 = new MPOINTUNIT(50., 100., 0, start, middle, 0, 5, 0);
        MPOINTUNIT mpu2_1 = new MPOINTUNIT(50., 150., 0, 100., 150., 0, middle, end);
        
        // Units are added in time order, earliest first.
        MOVEMENT mov0 = new MOVEMENT(); mov0.MOV.add(mpu0_0); mov0.MOV.add(mpu0_1); MPOINT mp0 = new MPOINT(mov0);
        MOVEMENT mov1 = new MOVEMENT(); mov1.MOV.add(mpu1_0); mov1.MOV.add(mpu1_1); MPOINT mp1 = new MPOINT(mov1);
        MOVEMENT mov2 = new MOVEMENT(); mov2.MOV.add(mpu2_0); mov2.MOV.add(mpu2_1); MPOINT mp2 = new MPOINT(mov2);
        
        String mpTable = "mpointtable";
        mp0.mpId = mp0.insertInto(conn, mpTable);
        mp1.mpId = mp1.insertInto(conn, mpTable);
        mp2.mpId = mp2.insertInto(conn, mpTable);
        // region unit
        ArrayList<BigDecimal> mpArr = new ArrayList<BigDecimal>();
        mpArr.add(mp0.mpId);
        mpArr.add(mp1.mpId);
        mpArr.add(mp2.mpId);
        // region units
        MREGIONUNIT mru0 = new MREGIONUNIT(new TIMEINTERVAL(start,end), mpArr);
        // region table
        MREGIONUNITTABLE triangle = new MREGIONUNITTABLE();
        // The single region unit spans start to end, so it covers both units of each of the three
        // points.
        triangle.MRUT.add(mru0);
        // test insert into icebergs
        System.out.println("Success = " + triangle.insertInto(conn, "icebergs", BigDecimal.ZERO));
        
        conn.commit();
        conn.close();
    }
    
    /**
     * Uses three intervals: 0–10, 10–25 and 25–40 s. A fourth point, mp3, exists only in the last
     * interval. The region is split into two units: 0–25 s over three points and 25–40 s over
     * four.
     */
    private static void test3() throws SQLException {
        DBConnection.establishConnection("192.168.137.102", "test", 1521, "dbuser", "<password>");
        Connection conn = DBConnection.getConnection();
        Statement st = conn.createStatement();
        st.execute("DELETE FROM mpointtable WHERE 1=1");
        st.close();
        st = conn.createStatement();
        st.execute("DELETE FROM icebergs WHERE 1=1");
        st.close();
        conn.commit();
        // create function for mpoints
        Timestamp st0 = TIMEINTERVAL.getTimeStamp(2000, 1, 1, 0, 0, 0);
        Timestamp st1 = TIMEINTERVAL.getTimeStamp(2000, 1, 1, 0, 0, 10);
        Timestamp st2 = TIMEINTERVAL.getTimeStamp(2000, 1, 1, 0, 0, 25);
        // st3 is 40 s after st0, so the third interval lasts 15 s.
        Timestamp st3 = TIMEINTERVAL.getTimeStamp(2000, 1, 1, 0, 0, 40);
        
        MPOINTUNIT mpu0_0 = new MPOINTUNIT(50., 50., 0, st0, st1, 0, 5, 0);
        MPOINTUNIT mpu0_1 = new MPOINTUNIT(50., 100., 0, 100., 100., 0, st1, st2);
        MPOINTUNIT mpu0_2 = new MPOINTUNIT(100., 100., 0, 50., 50., 0, st2, st3);
        
        MPOINTUNIT mpu1_0 = new MPOINTUNIT(100., 50., 0, st0, st1, 0, 5, 0);
        MPOINTUNIT mpu1_1 = new MPOINTUNIT(100., 100., 0, 150., 100., 0, st1, st2);
        MPOINTUNIT mpu1_2 = new MPOINTUNIT(150., 100., 0, 100., 50., 0, st2, st3);
        
        MPOINTUNIT mpu2_0 = new MPOINTUNIT(50., 100., 0, st0, st1, 0, 5, 0);
        MPOINTUNIT mpu2_1 = new MPOINTUNIT(50., 150., 0, 100., 150., 0, st1, st2);
        MPOINTUNIT mpu2_2 = new MPOINTUNIT(100., 100., 0, 100., 100., 0, st2, st3);
        
        // mp3 has one unit, over st2 to st3, which is why only the second region unit lists it.
        MPOINTUNIT mpu3_2 = new MPOINTUNIT(100., 150., 0, 50., 100., 0, st2, st3);
        
        MOVEMENT mov0 = new MOVEMENT(); mov0.MOV.add(mpu0_0); mov0.MOV.add(mpu0_1); mov0.MOV.add(mpu0_2); MPOINT mp0 = new MPOINT(mov0);
        MOVEMENT mov1 = new MOVEMENT(); mov1.MOV.add(mpu1_0); mov1.MOV.add(mpu1_1); mov1.MOV.add(mpu1_2); MPOINT mp1 = new MPOINT(mov1);
        MOVEMENT mov2 = new MOVEMENT(); mov2.MOV.add(mpu2_0); mov2.MOV.add(mpu2_1); mov2.MOV.add(mpu2_2); MPOINT mp2 = new MPOINT(mov2);
        // mp3's movement holds a single unit, unlike the three-unit movements above.
        MOVEMENT mov3 = new MOVEMENT(); mov3.MOV.add(mpu3_2); MPOINT mp3 = new MPOINT(mov3);
        
        String mpTable = "mpointtable";
        mp0.mpId = mp0.insertInto(conn, mpTable);
        mp1.mpId = mp1.insertInto(conn, mpTable);
        mp2.mpId = mp2.insertInto(conn, mpTable);
        // mp3 is inserted along with the others so that it has an id before mpArr1 is built.
        mp3.mpId = mp3.insertInto(conn, mpTable);
        // region unit0
        ArrayList<BigDecimal> mpArr0 = new ArrayList<BigDecimal>();
        mpArr0.add(mp0.mpId);
        mpArr0.add(mp1.mpId);
        mpArr0.add(mp2.mpId);
        // This unit ends at st2, exactly where mru1 starts, so the two units cover 0–40 s without
        // a gap or overlap.
        MREGIONUNIT mru0 = new MREGIONUNIT(new TIMEINTERVAL(st0,st2), mpArr0);
        // region unit1
        ArrayList<BigDecimal> mpArr1 = new ArrayList<BigDecimal>();
        mpArr1.add(mp0.mpId);
        mpArr1.add(mp1.mpId);
        mpArr1.add(mp2.mpId);
        // mp3's id is appended last, giving the second unit four ids after the same three used in
        // the first.
        mpArr1.add(mp3.mpId);
        MREGIONUNIT mru1 = new MREGIONUNIT(new TIMEINTERVAL(st2,st3), mpArr1);
        // region table
        MREGIONUNITTABLE triangle = new MREGIONUNITTABLE();
        triangle.MRUT.add(mru0);
        // Region units are added in time order to match their intervals.
        triangle.MRUT.add(mru1);
        // test insert into icebergs
        System.out.println("Success = " + triangle.insertInto(conn, "icebergs", BigDecimal.ZERO));
        
        conn.commit();
        conn.close();
    }
    
    /**
     * Recreates test1's fixture and reads it back. It fetches the region and the moving points it
     * refers to, then shows a polygon built from each point's first unit.
     */
    private static void test4() throws SQLException {
        // Runs test1 first so the tables hold its single triangle region; test1 closes its
        // connection, hence the reconnect below.
        test1();
        
        DBConnection.establishConnection("192.168.137.102", "test", 1521, "dbuser", "<password>");
        Connection conn = DBConnection.getConnection();
        
        // Reads back the region by the same table name and the same id zero that test1 passed to
        // insertInto.
        MREGIONUNITTABLE mr = MREGIONUNITTABLE.getMRegion(conn, "icebergs", "icebergid", BigDecimal.ZERO, "icemovement");
        System.out.println("MREGION:\n" + mr.toSQL() + "\n");
        
        // Only unit 0 is read; test1 writes exactly one region unit.
        MREGIONUNIT mru0 = mr.getMRegionUnit(0);
        ArrayList<MPOINT> mps = new ArrayList<MPOINT>();
        System.out.println("MPOINTS:");
        // MOVPTARR holds the moving point ids stored with the unit, and each id is looked up again
        // in mpointtable.
        for (BigDecimal mpId : mru0.MOVPTARR) {
            MPOINT mp = MPOINT.getMPoint(conn, "mpointtable", mpId);
            mps.add(mp);
            System.out.println(mp.toSQL());
        }
        MyPolygon2D pol = new MyPolygon2D();
        for (MPOINT mp : mps) {
            // Only unit 0 of each point is used. Its x and y become a polygon vertex, in the order
            // of the ids in the region unit.
            MPOINTUNIT mpu = mp.getMpointUnit(0);
            pol.addPoint(mpu.getX(), mpu.getY());
        }
        MyWindow win = new MyWindow();
        win.setSize(600, 600);
        // The window is sized and shown before the polygon is added.
        win.setVisible(true);
        win.addPolygon(pol);
        
        // Commits and closes the connection even though this test only reads.
        conn.commit();
        conn.close();
    }
}
