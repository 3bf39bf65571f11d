/*
 * Builds moving-region records from sequences of polygon snapshots and stores them in the
 * database. Each snapshot file is read, simplified and given feature points, then paired with the
 * next snapshot through PolygonCorrespondences. VPCalculator turns those vertex correspondences
 * into one moving-point unit per vertex over a time interval. Each vertex's movement goes into
 * mpointtable, and the returned ids are grouped into an MREGIONUNIT that is collected in an
 * MREGIONUNITTABLE, first inserted into icebergs and then updated as later intervals are appended.
 * main runs only test4, which first runs test2_2 and then writes a second region.
 */
package thesis.tests;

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
import thesis.morphing.vcp.perceptuallyBased.FeaturePointDetector;
import thesis.morphing.vcp.perceptuallyBased.PolygonCorrespondences;
import thesis.morphing.vpp.VPCalculator;
import thesis.segmentation.ReducePolygon;

public class testVP {
	/**
	 * Only test4 runs; test1, test2 and test3 are reached only by changing this call.
	 */
	public static void main(String[] args) throws SQLException {
		test4();
	}
	
	/**
	 * Single snapshot pair written as one region unit, with start and end ten seconds apart; both
	 * tables are emptied first, so only this region remains.
	 */
	private static void test1() throws SQLException{
		MyPolygon2D p1 = MyPolygon2D.readPolygon(new File("Polygons\\ICE1_1.pol"));
		// The returned polygon replaces p1, so feature points and correspondences are computed on
		// the simplified outline, not on the file's full vertex list.
		p1 = ReducePolygon.reduce(p1, 3F);
		// Perimeter divided by vertex count is the mean edge length of the reduced polygon, e.g. a
		// perimeter of 1200 over 40 vertices gives 30; it depends on the polygon, so it is
		// recomputed for every snapshot.
		double d_max = p1.getPerimeter() / p1.nVertexs();
		// A fresh detector is built for each polygon because its last argument is that polygon's
		// own mean edge length.
		FeaturePointDetector fpd = new FeaturePointDetector(150, 30, 0, d_max);
		// Feature points must exist on both polygons before PolygonCorrespondences is constructed
		// from them below.
		p1.CalculateFeaturePoints(fpd);
		MyPolygon2D p2 = MyPolygon2D.readPolygon(new File("Polygons\\ICE1_3.pol"));
		p2 = ReducePolygon.reduce(p2, 3F);
		d_max = p2.getPerimeter() / p2.nVertexs();
		fpd = new FeaturePointDetector(150, 30, 0, d_max);
		p2.CalculateFeaturePoints(fpd);
		
		PolygonCorrespondences pc = new PolygonCorrespondences(p1,p2,0.3,0.3,0.4,1); 
		
		// The vertex correspondences feed VPCalculator, which yields the per-vertex moving-point
		// units used in the loop below.
		VPCalculator vps = new VPCalculator(pc.getVertexCorrespondences(0,0,0));
		Timestamp start = TIMEINTERVAL.getTimeStamp(2000,1,1,0,0,0);
		Timestamp end = TIMEINTERVAL.getTimeStamp(2000,1,1,0,0,10);
		// Opens the shared connection that getConnection returns on the next line.
		DBConnection.establishConnection("192.168.137.102", "test", 1521, "dbuser", "<password>");
		Connection conn = DBConnection.getConnection();
		
		Statement st = conn.createStatement();
		// Every row in both tables is deleted and committed before any insert, so each run starts
		// from empty tables and the region key below is not already taken.
		st.execute("DELETE FROM mpointtable WHERE 1=1");
		st.close();
		st = conn.createStatement();
		st.execute("DELETE FROM icebergs WHERE 1=1");
		st.close();
		conn.commit();
		
		// One MPOINT per vertex, each holding a single unit over start to end; ids are appended in
		// vertex order, so the region unit lists its points in the same order as VPCalculator's
		// vertices.
		int nVertex = vps.getNvertex();
		ArrayList<BigDecimal> mpIds = new ArrayList<BigDecimal>();
		for(int i=0;i<nVertex;i++){
			MOVEMENT mov = new MOVEMENT();
			mov.MOV.add(vps.getMPointUnit(i,start,end));
			MPOINT mpoint = new MPOINT(mov);
			// insertInto returns the new row's id, which the region unit needs to reference the
			// point.
			mpIds.add(mpoint.insertInto(conn, "mpointtable"));
		}

		// The region unit covers the same interval as every point unit it references.
		MREGIONUNIT mru = new MREGIONUNIT(new TIMEINTERVAL(start,end),mpIds);
		MREGIONUNITTABLE ice1_2 = new MREGIONUNITTABLE();
		ice1_2.MRUT.add(mru);
		
		// Stores the region under key zero; later tests that extend a region must use the same key
		// with update.
		ice1_2.insertInto(conn, "icebergs", BigDecimal.ZERO);
		conn.commit();
		conn.close();
	}
	
	/**
	 * Two consecutive intervals for one region: the second pair starts from p2, so the shared
	 * snapshot links the units, and the second start equals the first end.
	 */
	private static void test2() throws SQLException{
		MyPolygon2D p1 = MyPolygon2D.readPolygon(new File("Polygons\\ICE1_1.pol"));
		p1 = ReducePolygon.reduce(p1, 3F);
		double d_max = p1.getPerimeter() / p1.nVertexs();
		FeaturePointDetector fpd = new FeaturePointDetector(150, 30, 0, d_max);
		p1.CalculateFeaturePoints(fpd);
		MyPolygon2D p2 = MyPolygon2D.readPolygon(new File("Polygons\\ICE1_3.pol"));
		p2 = ReducePolygon.reduce(p2, 3F);
		d_max = p2.getPerimeter() / p2.nVertexs();
		fpd = new FeaturePointDetector(150, 30, 0, d_max);
		p2.CalculateFeaturePoints(fpd);
		
		PolygonCorrespondences pc = new PolygonCorrespondences(p1,p2,0.3,0.3,0.4,1); 
		
		VPCalculator vps = new VPCalculator(pc.getVertexCorrespondences(0,0,0));
		Timestamp start = TIMEINTERVAL.getTimeStamp(2004,11,19,0,0,0);
		Timestamp end = TIMEINTERVAL.getTimeStamp(2004,11,26,0,0,0);
		DBConnection.establishConnection("192.168.137.102", "test", 1521, "dbuser", "<password>");
		Connection conn = DBConnection.getConnection();
		
		Statement st = conn.createStatement();
		st.execute("DELETE FROM mpointtable WHERE 1=1");
		st.close();
		st = conn.createStatement();
		st.execute("DELETE FROM icebergs WHERE 1=1");
		st.close();
		conn.commit();
		
		int nVertex = vps.getNvertex();
		ArrayList<BigDecimal> mpIds = new ArrayList<BigDecimal>();
		for(int i=0;i<nVertex;i++){
			MOVEMENT mov = new MOVEMENT();
			mov.MOV.add(vps.getMPointUnit(i,start,end));
			MPOINT mpoint = new MPOINT(mov);
			mpIds.add(mpoint.insertInto(conn, "mpointtable"));
		}

		MREGIONUNIT mru = new MREGIONUNIT(new TIMEINTERVAL(start,end),mpIds);
		MREGIONUNITTABLE ice1_3 = new MREGIONUNITTABLE();
		ice1_3.MRUT.add(mru);
		
		ice1_3.insertInto(conn, "icebergs", BigDecimal.ZERO);
		conn.commit();
		
		MyPolygon2D p3 = MyPolygon2D.readPolygon(new File("Polygons\\ICE1_5.pol"));
		p3 = ReducePolygon.reduce(p3, 3F);
		d_max = p3.getPerimeter() / p3.nVertexs();
		fpd = new FeaturePointDetector(150, 30, 0, d_max);
		p3.CalculateFeaturePoints(fpd);
		
		// p2 is reused as the source polygon, so the second unit begins from the shape the first
		// unit ends on.
		pc = new PolygonCorrespondences(p2,p3,0.3,0.3,0.4,1); 
		
		vps = new VPCalculator(pc.getVertexCorrespondences(0,0,0));
		start = TIMEINTERVAL.getTimeStamp(2004,11,26,0,0,0);
		end = TIMEINTERVAL.getTimeStamp(2004,12,4,0,0,0);
		
		nVertex = vps.getNvertex();
		// A new id list keeps the second region unit from referencing the first interval's points.
		mpIds = new ArrayList<BigDecimal>();
		for(int i=0;i<nVertex;i++){
			MOVEMENT mov = new MOVEMENT();
			mov.MOV.add(vps.getMPointUnit(i,start,end));
			MPOINT mpoint = new MPOINT(mov);
			mpIds.add(mpoint.insertInto(conn, "mpointtable"));
		}

		mru = new MREGIONUNIT(new TIMEINTERVAL(start,end),mpIds);
		// Appending to the same in-memory table and then calling update rewrites the existing
		// key-zero row with both units; calling insertInto again would target a key already
		// stored.
		ice1_3.MRUT.add(mru);
		
		ice1_3.update(conn, "icebergs", BigDecimal.ZERO,"ICEBERGID","ICEMOVEMENT");
		conn.commit();
		
		conn.close();
	}
	
	/**
	 * Same two-interval flow as test2, run on the ICE2 snapshots with shorter intervals; it still
	 * stores the region under key zero.
	 */
	private static void test3() throws SQLException{
		MyPolygon2D p1 = MyPolygon2D.readPolygon(new File("Polygons\\ICE2_1.pol"));
		p1 = ReducePolygon.reduce(p1, 3F);
		double d_max = p1.getPerimeter() / p1.nVertexs();
		FeaturePointDetector fpd = new FeaturePointDetector(150, 30, 0, d_max);
		p1.CalculateFeaturePoints(fpd);
		MyPolygon2D p2 = MyPolygon2D.readPolygon(new File("Polygons\\ICE2_2.pol"));
		p2 = ReducePolygon.reduce(p2, 3F);
		d_max = p2.getPerimeter() / p2.nVertexs();
		fpd = new FeaturePointDetector(150, 30, 0, d_max);
		p2.CalculateFeaturePoints(fpd);
		
		PolygonCorrespondences pc = new PolygonCorrespondences(p1,p2,0.3,0.3,0.4,1); 
		
		VPCalculator vps = new VPCalculator(pc.getVertexCorrespondences(0,0,0));
		Timestamp start = TIMEINTERVAL.getTimeStamp(2004,11,19,0,0,0);
		Timestamp end = TIMEINTERVAL.getTimeStamp(2004,11,21,0,0,0);
		DBConnection.establishConnection("192.168.137.102", "test", 1521, "dbuser", "<password>");
		Connection conn = DBConnection.getConnection();
		
		Statement st = conn.createStatement();
		st.execute("DELETE FROM mpointtable WHERE 1=1");
		st.close();
		st = conn.createStatement();
		st.execute("DELETE FROM icebergs WHERE 1=1");
		st.close();
		conn.commit();
		
		int nVertex = vps.getNvertex();
		ArrayList<BigDecimal> mpIds = new ArrayList<BigDecimal>();
		for(int i=0;i<nVertex;i++){
			MOVEMENT mov = new MOVEMENT();
			mov.MOV.add(vps.getMPointUnit(i,start,end));
			MPOINT mpoint = new MPOINT(mov);
			mpIds.add(mpoint.insertInto(conn, "mpointtable"));
		}

		MREGIONUNIT mru = new MREGIONUNIT(new TIMEINTERVAL(start,end),mpIds);
		MREGIONUNITTABLE ice1_3 = new MREGIONUNITTABLE();
		ice1_3.MRUT.add(mru);
		
		ice1_3.insertInto(conn, "icebergs", BigDecimal.ZERO);
		conn.commit();
		
		MyPolygon2D p3 = MyPolygon2D.readPolygon(new File("Polygons\\ICE2_3.pol"));
		p3 = ReducePolygon.reduce(p3, 3F);
		d_max = p3.getPerimeter() / p3.nVertexs();
		fpd = new FeaturePointDetector(150, 30, 0, d_max);
		p3.CalculateFeaturePoints(fpd);
		
		pc = new PolygonCorrespondences(p2,p3,0.3,0.3,0.4,1); 
		
		vps = new VPCalculator(pc.getVertexCorrespondences(0,0,0));
		start = TIMEINTERVAL.getTimeStamp(2004,11,21,0,0,0);
		end = TIMEINTERVAL.getTimeStamp(2004,11,26,0,0,0);
		
		nVertex = vps.getNvertex();
		mpIds = new ArrayList<BigDecimal>();
		for(int i=0;i<nVertex;i++){
			MOVEMENT mov = new MOVEMENT();
			mov.MOV.add(vps.getMPointUnit(i,start,end));
			MPOINT mpoint = new MPOINT(mov);
			mpIds.add(mpoint.insertInto(conn, "mpointtable"));
		}

		mru = new MREGIONUNIT(new TIMEINTERVAL(start,end),mpIds);
		ice1_3.MRUT.add(mru);
		
		ice1_3.update(conn, "icebergs", BigDecimal.ZERO,"ICEBERGID","ICEMOVEMENT");
		conn.commit();
		
		conn.close();
	}
	
	/**
	 * Same two intervals as test2, then a third, open-ended unit that holds the region in its
	 * final shape.
	 */
	private static void test2_2() throws SQLException{
		MyPolygon2D p1 = MyPolygon2D.readPolygon(new File("Polygons\\ICE1_1.pol"));
		p1 = ReducePolygon.reduce(p1, 3F);
		double d_max = p1.getPerimeter() / p1.nVertexs();
		FeaturePointDetector fpd = new FeaturePointDetector(150, 30, 0, d_max);
		p1.CalculateFeaturePoints(fpd);
		MyPolygon2D p2 = MyPolygon2D.readPolygon(new File("Polygons\\ICE1_3.pol"));
		p2 = ReducePolygon.reduce(p2, 3F);
		d_max = p2.getPerimeter() / p2.nVertexs();
		fpd = new FeaturePointDetector(150, 30, 0, d_max);
		p2.CalculateFeaturePoints(fpd);
		
		PolygonCorrespondences pc = new PolygonCorrespondences(p1,p2,0.3,0.3,0.4,1); 
		
		VPCalculator vps = new VPCalculator(pc.getVertexCorrespondences(0,0,0));
		Timestamp start = TIMEINTERVAL.getTimeStamp(2004,11,19,0,0,0);
		Timestamp end = TIMEINTERVAL.getTimeStamp(2004,11,26,0,0,0);
		DBConnection.establishConnection("192.168.137.102", "test", 1521, "dbuser", "<password>");
		Connection conn = DBConnection.getConnection();
		
		Statement st = conn.createStatement();
		st.execute("DELETE FROM mpointtable WHERE 1=1");
		st.close();
		st = conn.createStatement();
		st.execute("DELETE FROM icebergs WHERE 1=1");
		st.close();
		conn.commit();
		
		int nVertex = vps.getNvertex();
		ArrayList<BigDecimal> mpIds = new ArrayList<BigDecimal>();
		for(int i=0;i<nVertex;i++){
			MOVEMENT mov = new MOVEMENT();
			mov.MOV.add(vps.getMPointUnit(i,start,end));
			MPOINT mpoint = new MPOINT(mov);
			mpIds.add(mpoint.insertInto(conn, "mpointtable"));
		}

		MREGIONUNIT mru = new MREGIONUNIT(new TIMEINTERVAL(start,end),mpIds);
		MREGIONUNITTABLE ice1_3 = new MREGIONUNITTABLE();
		ice1_3.MRUT.add(mru);
		
		ice1_3.insertInto(conn, "icebergs", BigDecimal.ZERO);
		conn.commit();
		
		MyPolygon2D p3 = MyPolygon2D.readPolygon(new File("Polygons\\ICE1_5.pol"));
		p3 = ReducePolygon.reduce(p3, 3F);
		d_max = p3.getPerimeter() / p3.nVertexs();
		fpd = new FeaturePointDetector(150, 30, 0, d_max);
		p3.CalculateFeaturePoints(fpd);
		
		pc = new PolygonCorrespondences(p2,p3,0.3,0.3,0.4,1); 
		
		vps = new VPCalculator(pc.getVertexCorrespondences(0,0,0));
		start = TIMEINTERVAL.getTimeStamp(2004,11,26,0,0,0);
		end = TIMEINTERVAL.getTimeStamp(2004,12,4,0,0,0);
		
		nVertex = vps.getNvertex();
		mpIds = new ArrayList<BigDecimal>();
		for(int i=0;i<nVertex;i++){
			MOVEMENT mov = new MOVEMENT();
			mov.MOV.add(vps.getMPointUnit(i,start,end));
			MPOINT mpoint = new MPOINT(mov);
			mpIds.add(mpoint.insertInto(conn, "mpointtable"));
		}

		mru = new MREGIONUNIT(new TIMEINTERVAL(start,end),mpIds);
		ice1_3.MRUT.add(mru);
		
		ice1_3.update(conn, "icebergs", BigDecimal.ZERO,"ICEBERGID","ICEMOVEMENT");
		conn.commit();
		
		// Open-ended unit: each point stays at its last position from the end time on
		mru = new MREGIONUNIT(new TIMEINTERVAL(end,null),mpIds);
		
		// mpIds still holds the second interval's point ids, so only those points are extended;
		// each is reloaded, given a unit at its last position starting at end, and written back.
		for(BigDecimal mpId: mpIds){
			MPOINT mp = MPOINT.getMPoint(conn, "mpointtable", mpId);
			// Each of these points was inserted with one unit, so size()-1 picks that unit, whose
			// PT holds the position it is extended from.
			MPOINTUNIT tmp = mp.getMpointUnit(mp.mov.MOV.size()-1);
			// The new unit takes only a start time, end, matching the open interval of the region
			// unit built above.
			MPOINTUNIT mpu = new MPOINTUNIT(tmp.PT.X.doubleValue(),tmp.PT.Y.doubleValue(),tmp.PT.Z.doubleValue(),end);
			mp.mov.MOV.add(mpu);
			mp.update(conn, "mpointtable");
		}
		// The region unit is appended only after every point row already holds its extra unit, so
		// the updated region references points that cover the open interval.
		ice1_3.MRUT.add(mru);
		// Prints the SQL form of the whole region table before it is written.
		System.out.println(ice1_3.toSQL());
		ice1_3.update(conn, "icebergs",BigDecimal.ZERO,"ICEBERGID","ICEMOVEMENT");
		conn.commit();

		conn.close();
	}

	/**
	 * Writes a second region, key one, over four intervals of ICE2 snapshots, alongside the region
	 * test2_2 leaves under key zero.
	 */
	private static void test4() throws SQLException{
		
		// test2_2 clears both tables, writes region zero and closes its connection; this method
		// does not clear anything, so region zero stays.
		test2_2();
		MyPolygon2D p1 = MyPolygon2D.readPolygon(new File("Polygons\\ICE2_1.pol"));
		p1 = ReducePolygon.reduce(p1, 3F);
		double d_max = p1.getPerimeter() / p1.nVertexs();
		FeaturePointDetector fpd = new FeaturePointDetector(150, 30, 0, d_max);
		p1.CalculateFeaturePoints(fpd);
		MyPolygon2D p2 = MyPolygon2D.readPolygon(new File("Polygons\\ICE2_2.pol"));
		p2 = ReducePolygon.reduce(p2, 3F);
		d_max = p2.getPerimeter() / p2.nVertexs();
		fpd = new FeaturePointDetector(150, 30, 0, d_max);
		p2.CalculateFeaturePoints(fpd);
		
		PolygonCorrespondences pc = new PolygonCorrespondences(p1,p2,0.3,0.3,0.4,1); 
		
		VPCalculator vps = new VPCalculator(pc.getVertexCorrespondences(0,0,0));
		Timestamp start = TIMEINTERVAL.getTimeStamp(2004,11,19,0,0,0);
		Timestamp end = TIMEINTERVAL.getTimeStamp(2004,11,21,0,0,0);
		// A new connection is needed because test2_2 closed the previous one.
		DBConnection.establishConnection("192.168.137.102", "test", 1521, "dbuser", "<password>");
		Connection conn = DBConnection.getConnection();
		
		int nVertex = vps.getNvertex();
		ArrayList<BigDecimal> mpIds = new ArrayList<BigDecimal>();
		for(int i=0;i<nVertex;i++){
			MOVEMENT mov = new MOVEMENT();
			mov.MOV.add(vps.getMPointUnit(i,start,end));
			MPOINT mpoint = new MPOINT(mov);
			mpIds.add(mpoint.insertInto(conn, "mpointtable"));
		}

		MREGIONUNIT mru = new MREGIONUNIT(new TIMEINTERVAL(start,end),mpIds);
		MREGIONUNITTABLE ice1_5 = new MREGIONUNITTABLE();
		ice1_5.MRUT.add(mru);
		
		// Key one keeps this region separate from the key-zero row written by test2_2; every later
		// update here must pass the same key.
		ice1_5.insertInto(conn, "icebergs", BigDecimal.ONE);
		conn.commit();
		
		MyPolygon2D p3 = MyPolygon2D.readPolygon(new File("Polygons\\ICE2_3.pol"));
		p3 = ReducePolygon.reduce(p3, 3F);
		d_max = p3.getPerimeter() / p3.nVertexs();
		fpd = new FeaturePointDetector(150, 30, 0, d_max);
		p3.CalculateFeaturePoints(fpd);
		
		pc = new PolygonCorrespondences(p2,p3,0.3,0.3,0.4,1); 
		
		vps = new VPCalculator(pc.getVertexCorrespondences(0,0,0));
		start = TIMEINTERVAL.getTimeStamp(2004,11,21,0,0,0);
		end = TIMEINTERVAL.getTimeStamp(2004,11,26,0,0,0);
		
		nVertex = vps.getNvertex();
		mpIds = new ArrayList<BigDecimal>();
		for(int i=0;i<nVertex;i++){
			MOVEMENT mov = new MOVEMENT();
			mov.MOV.add(vps.getMPointUnit(i,start,end));
			MPOINT mpoint = new MPOINT(mov);
			mpIds.add(mpoint.insertInto(conn, "mpointtable"));
		}

		mru = new MREGIONUNIT(new TIMEINTERVAL(start,end),mpIds);
		ice1_5.MRUT.add(mru);
		
		ice1_5.update(conn, "icebergs", BigDecimal.ONE,"ICEBERGID","ICEMOVEMENT");
		conn.commit();
		
		MyPolygon2D p4 = MyPolygon2D.readPolygon(new File("Polygons\\ICE2_4.pol"));
		p4 = ReducePolygon.reduce(p4, 3F);
		d_max = p4.getPerimeter() / p4.nVertexs();
		// Only p4's detector is given twice its mean edge length; the other snapshots use the
		// plain value.
		fpd = new FeaturePointDetector(150, 30, 0, d_max * 2);
		p4.CalculateFeaturePoints(fpd);
		
		pc = new PolygonCorrespondences(p3,p4,0.3,0.3,0.4,1); 
		
		// This pairing and the next one, both involving p4, pass 9 in different argument
		// positions, unlike the all-zero calls elsewhere.
		vps = new VPCalculator(pc.getVertexCorrespondences(0,9,0));
		start = TIMEINTERVAL.getTimeStamp(2004,11,26,0,0,0);
		end = TIMEINTERVAL.getTimeStamp(2004,12,2,0,0,0);
		
		nVertex = vps.getNvertex();
		mpIds = new ArrayList<BigDecimal>();
		for(int i=0;i<nVertex;i++){
			MOVEMENT mov = new MOVEMENT();
			mov.MOV.add(vps.getMPointUnit(i,start,end));
			MPOINT mpoint = new MPOINT(mov);
			mpIds.add(mpoint.insertInto(conn, "mpointtable"));
		}

		mru = new MREGIONUNIT(new TIMEINTERVAL(start,end),mpIds);
		ice1_5.MRUT.add(mru);
		
		ice1_5.update(conn, "icebergs", BigDecimal.ONE,"ICEBERGID","ICEMOVEMENT");
		conn.commit();
		
		MyPolygon2D p5 = MyPolygon2D.readPolygon(new File("Polygons\\ICE2_5.pol"));
		p5 = ReducePolygon.reduce(p5, 3F);
		d_max = p5.getPerimeter() / p5.nVertexs();
		fpd = new FeaturePointDetector(150, 30, 0, d_max);
		p5.CalculateFeaturePoints(fpd);
		
		pc = new PolygonCorrespondences(p4,p5,0.3,0.3,0.4,1); 
		
		// Start of this interval equals the previous end, so the four units form one continuous
		// timeline from the first start to the last end.
		vps = new VPCalculator(pc.getVertexCorrespondences(9,0,0));
		start = TIMEINTERVAL.getTimeStamp(2004,12,2,0,0,0);
		end = TIMEINTERVAL.getTimeStamp(2004,12,4,0,0,0);
		
		nVertex = vps.getNvertex();
		mpIds = new ArrayList<BigDecimal>();
		for(int i=0;i<nVertex;i++){
			MOVEMENT mov = new MOVEMENT();
			mov.MOV.add(vps.getMPointUnit(i,start,end));
			MPOINT mpoint = new MPOINT(mov);
			mpIds.add(mpoint.insertInto(conn, "mpointtable"));
		}

		mru = new MREGIONUNIT(new TIMEINTERVAL(start,end),mpIds);
		ice1_5.MRUT.add(mru);
		
		ice1_5.update(conn, "icebergs", BigDecimal.ONE,"ICEBERGID","ICEMOVEMENT");
		conn.commit();
		
		// Open-ended unit: each point stays at its last position from the end time on
		mru = new MREGIONUNIT(new TIMEINTERVAL(end,null),mpIds);

		// Same extension as in test2_2: the last interval's points get a constant unit from end on
		// before the open-ended region unit is stored.
		for(BigDecimal mpId: mpIds){
			MPOINT mp = MPOINT.getMPoint(conn, "mpointtable", mpId);
			MPOINTUNIT tmp = mp.getMpointUnit(mp.mov.MOV.size()-1);
			MPOINTUNIT mpu = new MPOINTUNIT(tmp.PT.X.doubleValue(),tmp.PT.Y.doubleValue(),tmp.PT.Z.doubleValue(),end);
			mp.mov.MOV.add(mpu);
			mp.update(conn, "mpointtable");
		}	
		
		// Appended after the point updates so the region's last unit references points that
		// already carry the open-ended unit.
		ice1_5.MRUT.add(mru);
		System.out.println(ice1_5.toSQL());
		ice1_5.update(conn, "icebergs",BigDecimal.ONE,"ICEBERGID","ICEMOVEMENT");
		conn.commit();

		// Closes the connection after the final commit.
		conn.close();
	}

}
