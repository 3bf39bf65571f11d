/*
 * Builds moving-region records for two icebergs from sequences of outline polygons and stores them
 * in the database. For each consecutive pair of outlines it detects feature points, matches
 * vertices, and turns every matched vertex path into a moving-point row in mpointtable. The ids of
 * those rows form one region unit covering that pair's time interval. Units accumulate in one
 * table object per iceberg, which is inserted into icebergs on the first step and rewritten after
 * each later one. A final open-ended unit holds the last shape, and main empties both tables
 * before building iceberg ids 1 and 2.
 */
package thesis;

import java.io.File;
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
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vcp.PolygonCorrespondences;
import thesis.morphing.vpp.VPCalculator;
import thesis.segmentation.ReducePolygon;

public class CreateIcebergs
{

  /**
   * Runs the deletions, then createICE1 and createICE2 in that order; each commits its own steps,
   * so if createICE2 throws, iceberg 1 is already stored.
   */
  public static void main(String[] args) throws SQLException
  {
    DBConnection.establishConnection("192.168.137.102", "test", 1521, "dbuser",
                                     "DB_PASSWORD");
    Connection conn = DBConnection.getConnection();
    // WHERE 1=1 matches every row, so both tables are emptied, mpointtable first and icebergs
    // second.
    Statement st=conn.createStatement();

    // Delete old data
    st.execute("DELETE FROM mpointtable WHERE 1=1");
    st.close();
    st=conn.createStatement();
    st.execute("DELETE FROM icebergs WHERE 1=1");
    st.close();
    // Commits the deletions before any new rows are written.
    conn.commit();

    // Create new data
    createICE1(1);
    createICE2(2);
  }

  /**
   * Builds iceberg iceId from five outlines: four timed movement units plus a closing open-ended
   * unit. Each outline after the first is the target of one step and the source of the next, so
   * its feature points, computed once, serve both matches.
   */
  private static void createICE1(int iceId) throws SQLException
  {
    // The same id creates the icebergs row on the first step and is the key for every later
    // update.
    BigDecimal id = new BigDecimal(iceId);
    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************
    // MOVEMENT 19.nov.2004		to		26.nov.2004
    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************

    // ******************************************************************************************
    // INITIAL POLYGON
    // ******************************************************************************************
    MyPolygon2D p1 = MyPolygon2D.readPolygon(new File("Polygons\\ICE1_1.pol"));
    p1 = ReducePolygon.reduce(p1, 3.0); //Polygons are made with many points;
    //Reduce the number of points
    double avg_dist = p1.getPerimeter() / p1.nVertexs();
    // Detector thresholds scale with the mean edge length: a perimeter of 600 over 40 vertices
    // gives avg_dist 15, so the third and fourth arguments are 5.0 and 19.5. The first two
    // arguments stay fixed for every outline of this iceberg.
    FeaturePointDetector fpd = new FeaturePointDetector(170.0, 10.0,
        avg_dist / 3.0, avg_dist * 1.3);
    // Feature points must be computed before the polygon is handed to PolygonCorrespondences.
    p1.CalculateFeaturePoints(fpd);

    // ******************************************************************************************
    // SECOND POLYGON
    // ******************************************************************************************
    MyPolygon2D p2 = MyPolygon2D.readPolygon(new File("Polygons\\ICE1_3.pol"));
    p2 = ReducePolygon.reduce(p2, 3.0); //Polygons are made with many points;
    //Reduce the number of points
    avg_dist = p2.getPerimeter() / p2.nVertexs();
    fpd = new FeaturePointDetector(170.0, 10.0, avg_dist / 3.0, avg_dist * 1.3);
    p2.CalculateFeaturePoints(fpd);

    // Matches p1 against p2 with four fixed numbers; the same four are used for every pair in both
    // icebergs.
    PolygonCorrespondences pc = new PolygonCorrespondences(p1, p2, 0.3, 0.3,
        0.4, 1.0);

    // The resulting VPCalculator supplies the vertex count, one movement unit per vertex and the
    // end positions used below; the three integers change from step to step.
    VPCalculator vps = new VPCalculator(pc.getVertexCorrespondences(10, 11,
        2));

    // Each later step starts at the timestamp where this one ends, so the units follow each other
    // in time.
    Timestamp start = TIMEINTERVAL.getTimeStamp(2004, 11, 19, 0, 0, 0);
    Timestamp end = TIMEINTERVAL.getTimeStamp(2004, 11, 26, 0, 0, 0);

    // The connection is opened only after the first step's geometry is computed; the later steps
    // reuse it.
    DBConnection.establishConnection("192.168.137.102", "test", 1521, "dbuser",
                                     "DB_PASSWORD");
    Connection conn = DBConnection.getConnection();
    // insert single points of movements and construct MREGIONUNIT

    int nVertex = vps.getNvertex();
    // Collects the generated ids of the inserted moving points in vertex order, so position i here
    // lines up with vertex i of vps.
    ArrayList<BigDecimal> mpIds = new ArrayList<BigDecimal> ();
    for (int i = 0; i < nVertex; i++) {
      // Each vertex gets a new MOVEMENT holding exactly one unit, the one getMPointUnit returns
      // for that vertex over start to end.
      MOVEMENT mov = new MOVEMENT();
      mov.MOV.add(vps.getMPointUnit(i, start, end));
      MPOINT mpoint = new MPOINT(mov);
      // insertInto stores the point and returns its id; the region unit needs these ids, so the
      // points must be inserted before the unit is built.
      mpIds.add(mpoint.insertInto(conn, "mpointtable"));
    }

    // The unit refers to every point inserted by the loop and is valid over this step's interval.
    MREGIONUNIT mru = new MREGIONUNIT(new TIMEINTERVAL(start, end), mpIds);
    MREGIONUNITTABLE ice1 = new MREGIONUNITTABLE();
    ice1.MRUT.add(mru);
    // Only the first step inserts; every later step updates this same row.
    ice1.insertInto(conn, "icebergs", id);
    // Committing per step keeps the points and region row written so far even if a later step
    // throws.
    conn.commit();

    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************
    // MOVEMENT 26.nov.2004		to		04.dec.2004
    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************

    // ******************************************************************************************
    // THIRD POLYGON
    // ******************************************************************************************
    MyPolygon2D p3 = MyPolygon2D.readPolygon(new File("Polygons\\ICE1_5.pol"));
    p3 = ReducePolygon.reduce(p3, 3.0); //Polygons are made with many points;
    //Reduce the number of points
    avg_dist = p3.getPerimeter() / p3.nVertexs();
    fpd = new FeaturePointDetector(170.0, 10.0, avg_dist / 3.0, avg_dist * 1.3);
    p3.CalculateFeaturePoints(fpd);

    // p2 already carries its feature points from the previous step, so only p3 needed detection.
    pc = new PolygonCorrespondences(p2, p3, 0.3, 0.3, 0.4, 1.0);

    vps = new VPCalculator(pc.getVertexCorrespondences(12, 10, 2));

    start = TIMEINTERVAL.getTimeStamp(2004, 11, 26, 0, 0, 0);
    end = TIMEINTERVAL.getTimeStamp(2004, 12, 4, 0, 0, 0);

    // insert single points of movements and construct MREGIONUNIT
    nVertex = vps.getNvertex();
    // A fresh list, so this unit refers only to points created in this step; the old list object,
    // used by the first unit, is left untouched.
    mpIds = new ArrayList<BigDecimal> ();
    for (int i = 0; i < nVertex; i++) {
      MOVEMENT mov = new MOVEMENT();
      mov.MOV.add(vps.getMPointUnit(i, start, end));
      MPOINT mpoint = new MPOINT(mov);
      mpIds.add(mpoint.insertInto(conn, "mpointtable"));
    }

    mru = new MREGIONUNIT(new TIMEINTERVAL(start, end), mpIds);
    // ice1 now holds two units in time order.
    ice1.MRUT.add(mru);
    // Rewrites the row whose ICEBERGID equals id, passing the accumulated ice1 value for column
    // ICEMOVEMENT.
    ice1.update(conn, "icebergs", id, "ICEBERGID", "ICEMOVEMENT");
    conn.commit();

    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************
    // MOVEMENT 04.dec.2004		to		07.dec.2004
    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************

    // ******************************************************************************************
    // FOURTH POLYGON
    // ******************************************************************************************
    MyPolygon2D p4 = MyPolygon2D.readPolygon(new File("Polygons\\ICE1_6.pol"));
    p4 = ReducePolygon.reduce(p4, 3.0); //Polygons are made with many points;
    //Reduce the number of points
    avg_dist = p4.getPerimeter() / p4.nVertexs();
    // Same threshold rule, recomputed from p4's own perimeter and vertex count.
    fpd = new FeaturePointDetector(170.0, 10.0, avg_dist / 3.0, avg_dist * 1.3);
    p4.CalculateFeaturePoints(fpd);

    pc = new PolygonCorrespondences(p3, p4, 0.3, 0.3, 0.4, 1.0);

    vps = new VPCalculator(pc.getVertexCorrespondences(11, 15, 2));

    start = TIMEINTERVAL.getTimeStamp(2004, 12, 4, 0, 0, 0);
    end = TIMEINTERVAL.getTimeStamp(2004, 12, 7, 0, 0, 0);

    // insert single points of movements and construct MREGIONUNIT
    nVertex = vps.getNvertex();
    mpIds = new ArrayList<BigDecimal> ();
    for (int i = 0; i < nVertex; i++) {
      MOVEMENT mov = new MOVEMENT();
      mov.MOV.add(vps.getMPointUnit(i, start, end));
      MPOINT mpoint = new MPOINT(mov);
      mpIds.add(mpoint.insertInto(conn, "mpointtable"));
    }

    mru = new MREGIONUNIT(new TIMEINTERVAL(start, end), mpIds);
    // Appending keeps the units in time order, because each step begins where the previous one
    // ended.
    ice1.MRUT.add(mru);
    ice1.update(conn, "icebergs", id, "ICEBERGID", "ICEMOVEMENT");
    conn.commit();

    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************
    // MOVEMENT 07.dec.2004		to		20.dec.2004
    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************

    // ******************************************************************************************
    // FIFTH POLYGON
    // ******************************************************************************************
    MyPolygon2D p5 = MyPolygon2D.readPolygon(new File("Polygons\\ICE1_8.pol"));
    p5 = ReducePolygon.reduce(p5, 3.0); //Polygons are made with many points;
    //Reduce the number of points
    avg_dist = p5.getPerimeter() / p5.nVertexs();
    fpd = new FeaturePointDetector(170.0, 10.0, avg_dist / 3.0, avg_dist * 1.3);
    p5.CalculateFeaturePoints(fpd);

    pc = new PolygonCorrespondences(p4, p5, 0.3, 0.3, 0.4, 1.0);

    // This last step's vps and mpIds are also used by the termination block below, so nothing may
    // reassign them in between.
    vps = new VPCalculator(pc.getVertexCorrespondences(15, 9, 2));

    start = TIMEINTERVAL.getTimeStamp(2004, 12, 7, 0, 0, 0);
    // This end timestamp also starts the open-ended unit and every closing point unit.
    end = TIMEINTERVAL.getTimeStamp(2004, 12, 20, 0, 0, 0);

    // insert single points of movements and construct MREGIONUNIT
    nVertex = vps.getNvertex();
    mpIds = new ArrayList<BigDecimal> ();
    for (int i = 0; i < nVertex; i++) {
      MOVEMENT mov = new MOVEMENT();
      mov.MOV.add(vps.getMPointUnit(i, start, end));
      MPOINT mpoint = new MPOINT(mov);
      mpIds.add(mpoint.insertInto(conn, "mpointtable"));
    }

    mru = new MREGIONUNIT(new TIMEINTERVAL(start, end), mpIds);
    ice1.MRUT.add(mru);
    ice1.update(conn, "icebergs", id, "ICEBERGID", "ICEMOVEMENT");
    conn.commit();

    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************
    // Termination Movement (Temporal Metamorphosis, Termination of existence)
    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************

    // Termination of the MRegionUnit (Last movement)
    // In this movement, we create a MRegionUnit with an interval with undefined
    // termination; that way, we specify that the MRegionUnit will exist until
    // we decide to terminate it.
    mru = new MREGIONUNIT(new TIMEINTERVAL(end, null), mpIds);

    // Termination of all the MPoints of the MRegionUnit.
    // All of the ids for the MPoints comprising the MRegionUnit are in the mpIds
    // vector; therefore, we travel the vector retrieving each object and
    // appending a MPOINTUNIT that keeps its last position from end onwards.
    for (int i = 0; i < mpIds.size(); i++) {
      // Reloads each point by its id so that the new unit extends the stored movement.
      // mpIds.get(i) and vps.getVertexEnd(i) refer to the same vertex, because both were filled in
      // index order from 0 to nVertex-1.
      MPOINT mp = MPOINT.getMPoint(conn, "mpointtable", mpIds.get(i));
      // Only the Z value of the last stored unit is reused; with the single unit inserted above,
      // size-1 is 0.
      MPOINTUNIT tmp = mp.getMpointUnit(mp.mov.MOV.size() - 1);
      // The new unit starts at end and sits at the vertex's final position from the last step.
      MPOINTUNIT mpu = new MPOINTUNIT(vps.getVertexEnd(i).getX(),
                                      vps.getVertexEnd(i).getY(),
                                      tmp.PT.Z.doubleValue(), end);
      mp.mov.MOV.add(mpu);
      // Writes the extended movement back to the same mpointtable row.
      mp.update(conn, "mpointtable");
    }
    // The open-ended unit reuses mpIds, so it refers to the same points that were just extended.
    ice1.MRUT.add(mru);
    // Prints the SQL text of the whole table value, five units, before it is stored.
    System.out.println(ice1.toSQL());
    ice1.update(conn, "icebergs", id, "ICEBERGID", "ICEMOVEMENT");
    conn.commit();
    // Closes the connection, so createICE2 has to establish one again before its first database
    // call.
    conn.close();

  }

  /**
   * Runs the same pipeline for a second iceberg with different detector settings: the minimum
   * distance is 0 and the maximum is the mean edge length. The correspondence integers are all
   * zero except in the two steps that involve the fourth outline.
   */
  private static void createICE2(int iceId) throws SQLException
  {
    BigDecimal id = new BigDecimal(iceId);
    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************
    // MOVEMENT 19.nov.2004		to		21.nov.2004
    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************

    // ******************************************************************************************
    // INITIAL POLYGON
    // ******************************************************************************************
    MyPolygon2D p1 = MyPolygon2D.readPolygon(new File("Polygons\\ICE2_1.pol"));
    p1 = ReducePolygon.reduce(p1, 3.0); //Polygons are made with many points;
    //Reduce the number of points
    double d_max = p1.getPerimeter() / p1.nVertexs();
    // With a perimeter of 600 over 40 vertices, d_max is 15; the third argument stays 0.0 for
    // every outline of this iceberg.
    FeaturePointDetector fpd = new FeaturePointDetector(150.0, 30.0, 0.0,
      d_max);
    p1.CalculateFeaturePoints(fpd);

    // ******************************************************************************************
    // SECOND POLYGON
    // ******************************************************************************************
    MyPolygon2D p2 = MyPolygon2D.readPolygon(new File("Polygons\\ICE2_2.pol"));
    p2 = ReducePolygon.reduce(p2, 3.0); //Polygons are made with many points;
    //Reduce the number of points
    d_max = p2.getPerimeter() / p2.nVertexs();
    fpd = new FeaturePointDetector(150.0, 30.0, 0.0, d_max);
    p2.CalculateFeaturePoints(fpd);

    PolygonCorrespondences pc = new PolygonCorrespondences(p1, p2, 0.3, 0.3,
        0.4, 1.0);

    // All three integers are 0 for this step.
    VPCalculator vps = new VPCalculator(pc.getVertexCorrespondences(0, 0, 0));

    Timestamp start = TIMEINTERVAL.getTimeStamp(2004, 11, 19, 0, 0, 0);
    Timestamp end = TIMEINTERVAL.getTimeStamp(2004, 11, 21, 0, 0, 0);

    DBConnection.establishConnection("192.168.137.102", "test", 1521, "dbuser",
                                     "DB_PASSWORD");
    // Obtained after createICE1 closed the connection it used; this one is reused for every step
    // of this iceberg.
    Connection conn = DBConnection.getConnection();
    // insert single points of movements and construct MREGIONUNIT

    int nVertex = vps.getNvertex();
    ArrayList<BigDecimal> mpIds = new ArrayList<BigDecimal> ();
    for (int i = 0; i < nVertex; i++) {
      MOVEMENT mov = new MOVEMENT();
      mov.MOV.add(vps.getMPointUnit(i, start, end));
      MPOINT mpoint = new MPOINT(mov);
      mpIds.add(mpoint.insertInto(conn, "mpointtable"));
    }

    MREGIONUNIT mru = new MREGIONUNIT(new TIMEINTERVAL(start, end), mpIds);
    MREGIONUNITTABLE ice1_5 = new MREGIONUNITTABLE();
    ice1_5.MRUT.add(mru);
    // The variable name differs from createICE1, but the row is keyed by iceId, which main passes
    // as 2.
    ice1_5.insertInto(conn, "icebergs", id); //ICE1_5 == ICE2!!
    conn.commit();

    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************
    // MOVEMENT 21.nov.2004		to		26.nov.2004
    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************

    // ******************************************************************************************
    // THIRD POLYGON
    // ******************************************************************************************
    MyPolygon2D p3 = MyPolygon2D.readPolygon(new File("Polygons\\ICE2_3.pol"));
    p3 = ReducePolygon.reduce(p3, 3.0); //Polygons are made with many points;
    //Reduce the number of points
    d_max = p3.getPerimeter() / p3.nVertexs();
    fpd = new FeaturePointDetector(150.0, 30.0, 0.0, d_max);
    p3.CalculateFeaturePoints(fpd);

    // p2 keeps the feature points computed above, so only p3 needed detection before this match.
    pc = new PolygonCorrespondences(p2, p3, 0.3, 0.3, 0.4, 1.0);

    vps = new VPCalculator(pc.getVertexCorrespondences(0, 0, 0));

    start = TIMEINTERVAL.getTimeStamp(2004, 11, 21, 0, 0, 0);
    end = TIMEINTERVAL.getTimeStamp(2004, 11, 26, 0, 0, 0);
    // insert single points of movements and construct MREGIONUNIT
    nVertex = vps.getNvertex();
    mpIds = new ArrayList<BigDecimal> ();
    for (int i = 0; i < nVertex; i++) {
      MOVEMENT mov = new MOVEMENT();
      mov.MOV.add(vps.getMPointUnit(i, start, end));
      MPOINT mpoint = new MPOINT(mov);
      mpIds.add(mpoint.insertInto(conn, "mpointtable"));
    }

    mru = new MREGIONUNIT(new TIMEINTERVAL(start, end), mpIds);
    ice1_5.MRUT.add(mru);
    ice1_5.update(conn, "icebergs", id, "ICEBERGID", "ICEMOVEMENT");
    conn.commit();

    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************
    // MOVEMENT 26.nov.2004		to		02.dec.2004
    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************

    // ******************************************************************************************
    // FOURTH POLYGON
    // ******************************************************************************************
    MyPolygon2D p4 = MyPolygon2D.readPolygon(new File("Polygons\\ICE2_4.pol"));
    p4 = ReducePolygon.reduce(p4, 3.0); //Polygons are made with many points;
    //Reduce the number of points
    d_max = p4.getPerimeter() / p4.nVertexs();
    // Only this outline doubles the upper threshold: with d_max 15 the detector gets 30.
    fpd = new FeaturePointDetector(150.0, 30.0, 0.0, d_max * 2.0);
    p4.CalculateFeaturePoints(fpd);

    pc = new PolygonCorrespondences(p3, p4, 0.3, 0.3, 0.4, 1.0);

    // 9 appears here as the second integer and in the next step as the first, both steps involving
    // p4.
    vps = new VPCalculator(pc.getVertexCorrespondences(0, 9, 0));

    start = TIMEINTERVAL.getTimeStamp(2004, 11, 26, 0, 0, 0);
    end = TIMEINTERVAL.getTimeStamp(2004, 12, 2, 0, 0, 0);
    // insert single points of movements and construct MREGIONUNIT
    nVertex = vps.getNvertex();
    mpIds = new ArrayList<BigDecimal> ();
    for (int i = 0; i < nVertex; i++) {
      MOVEMENT mov = new MOVEMENT();
      mov.MOV.add(vps.getMPointUnit(i, start, end));
      MPOINT mpoint = new MPOINT(mov);
      mpIds.add(mpoint.insertInto(conn, "mpointtable"));
    }

    mru = new MREGIONUNIT(new TIMEINTERVAL(start, end), mpIds);
    ice1_5.MRUT.add(mru);
    ice1_5.update(conn, "icebergs", id, "ICEBERGID", "ICEMOVEMENT");
    conn.commit();

    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************
    // MOVEMENT 02.dec.2004		to		04.dec.2004
    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************

    // ******************************************************************************************
    // FIFTH POLYGON
    // ******************************************************************************************
    MyPolygon2D p5 = MyPolygon2D.readPolygon(new File("Polygons\\ICE2_5.pol"));
    p5 = ReducePolygon.reduce(p5, 3.0); //Polygons are made with many points;
    //Reduce the number of points
    d_max = p5.getPerimeter() / p5.nVertexs();
    fpd = new FeaturePointDetector(150.0, 30.0, 0.0, d_max);
    p5.CalculateFeaturePoints(fpd);

    pc = new PolygonCorrespondences(p4, p5, 0.3, 0.3, 0.4, 1.0);

    // The vps and mpIds of this step feed the termination block below.
    vps = new VPCalculator(pc.getVertexCorrespondences(9, 0, 0));

    start = TIMEINTERVAL.getTimeStamp(2004, 12, 2, 0, 0, 0);
    // The open-ended unit and every closing point unit start at this timestamp.
    end = TIMEINTERVAL.getTimeStamp(2004, 12, 4, 0, 0, 0);

    // insert single points of movements and construct MREGIONUNIT
    nVertex = vps.getNvertex();
    mpIds = new ArrayList<BigDecimal> ();
    for (int i = 0; i < nVertex; i++) {
      MOVEMENT mov = new MOVEMENT();
      mov.MOV.add(vps.getMPointUnit(i, start, end));
      MPOINT mpoint = new MPOINT(mov);
      mpIds.add(mpoint.insertInto(conn, "mpointtable"));
    }

    mru = new MREGIONUNIT(new TIMEINTERVAL(start, end), mpIds);
    ice1_5.MRUT.add(mru);
    ice1_5.update(conn, "icebergs", id, "ICEBERGID", "ICEMOVEMENT");
    conn.commit();

    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************
    // Termination Movement (Temporal Metamorphosis, Termination of existence)
    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************

    // Termination of the MRegionUnit (Last movement)
    // In this movement, we create a MRegionUnit with an interval with undefined
    // termination; that way, we specify that the MRegionUnit will exist until
    // we decide to terminate it.
    mru = new MREGIONUNIT(new TIMEINTERVAL(end, null), mpIds);

    // Termination of all the MPoints of the MRegionUnit.
    // All of the ids for the MPoints comprising the MRegionUnit are in the mpIds
    // vector; therefore, we travel the vector retrieving each object and
    // appending a MPOINTUNIT that keeps its last position from end onwards.
    for (int i = 0; i < mpIds.size(); i++) {
      // As in createICE1, index i matches between mpIds and the last vps, so each point gets its
      // final position from the p4-to-p5 step.
      MPOINT mp = MPOINT.getMPoint(conn, "mpointtable", mpIds.get(i));
      MPOINTUNIT tmp = mp.getMpointUnit(mp.mov.MOV.size() - 1);
      MPOINTUNIT mpu = new MPOINTUNIT(vps.getVertexEnd(i).getX(),
                                      vps.getVertexEnd(i).getY(),
                                      tmp.PT.Z.doubleValue(), end);
      mp.mov.MOV.add(mpu);
      mp.update(conn, "mpointtable");
    }
    ice1_5.MRUT.add(mru);
    // Prints the five-unit table before the update stores it.
    System.out.println(ice1_5.toSQL());
    ice1_5.update(conn, "icebergs", id, "ICEBERGID", "ICEMOVEMENT");
    conn.commit();
    // Closes the connection once the final commit is done.
    conn.close();

  }
}
