/*
 * Builds two moving-region records in the database from sequences of iceberg outline files. main
 * empties mpointtable and icebergs. Each createICE method then reads consecutive outlines,
 * simplifies them, detects feature points and matches each consecutive pair, and each matched
 * vertex path becomes a moving-point row. The point ids of one pair form one region unit over a
 * time interval. The list of units is kept in an MREGIONUNITTABLE, which is inserted once and then
 * rewritten after every later pair, and a last open-ended unit holds every point at its final
 * position.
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
import thesis.morphing.vcp.perceptuallyBased.FeaturePointDetector;
import thesis.morphing.vcp.perceptuallyBased.PolygonCorrespondences;
import thesis.morphing.vpp.VPCalculator;
import thesis.segmentation.ReducePolygon;

public class CreateIcebergs {

	public static void main(String[] args) throws SQLException {
		DBConnection.establishConnection("192.168.137.102", "test", 1521,
				"db_user", "DB_PASSWORD");
		Connection conn = DBConnection.getConnection();

		Statement st = conn.createStatement();
		// All rows are cleared so that ids 1 and 2 below start from empty tables; the deletes are
		// committed before any insert.
		st.execute("DELETE FROM mpointtable WHERE 1=1");
		st.close();
		st = conn.createStatement();
		st.execute("DELETE FROM icebergs WHERE 1=1");
		st.close();
		conn.commit();

		createICE1(1);
		createICE2(2);
	}

	private static void createICE1(int iceId) throws SQLException {
		BigDecimal id = new BigDecimal(iceId);
		// MPOINT
		MyPolygon2D p1 = MyPolygon2D.readPolygon(new File("Polygons\\ICE1_1.pol"));
		// The outline is reduced first, so the mean edge length below is measured on the
		// simplified outline.
		p1 = ReducePolygon.reduce(p1, 3);
		// Mean edge length: a perimeter of 1200 over 40 vertices gives 30, so the detector
		// receives 10 and 39 as its third and fourth arguments.
		double avg_dist = p1.getPerimeter() / p1.nVertexs();
		FeaturePointDetector fpd = new FeaturePointDetector(170, 10, avg_dist / 3, avg_dist * 1.3);
		// Feature points have to be on the polygon before PolygonCorrespondences reads it; each
		// later outline is prepared the same way, because it also serves as the source of the next
		// pair.
		p1.CalculateFeaturePoints(fpd);

		// MPOINT
		MyPolygon2D p2 = MyPolygon2D.readPolygon(new File("Polygons\\ICE1_3.pol"));
		p2 = ReducePolygon.reduce(p2, 3);
		avg_dist = p2.getPerimeter() / p2.nVertexs();
		fpd = new FeaturePointDetector(170, 10, avg_dist / 3, avg_dist * 1.3);
		p2.CalculateFeaturePoints(fpd);

		// MREGIONUNIT-1
		PolygonCorrespondences pc = new PolygonCorrespondences(p1, p2, 0.3, 0.3, 0.4, 1);
		// The three correspondence arguments differ for each pair; the vertex count of the
		// resulting VPCalculator sets how many moving points this unit gets.
		VPCalculator vps = new VPCalculator(pc.getVertexCorrespondences(10, 11, 2));
		Timestamp start = TIMEINTERVAL.getTimeStamp(2004, 11, 19, 0, 0, 0);
		Timestamp end = TIMEINTERVAL.getTimeStamp(2004, 11, 26, 0, 0, 0);

		
		// The connection is set up only after the first pair's geometry is computed; it is closed
		// at the end of this method, and createICE2 opens it again.
		DBConnection.establishConnection("192.168.137.102", "test", 1521, "db_user", "DB_PASSWORD");
		Connection conn = DBConnection.getConnection();

		int nVertex = vps.getNvertex();
		ArrayList<BigDecimal> mpIds = new ArrayList<>();

		// Each vertex path becomes its own MPOINT holding one unit over [start, end]; insertInto
		// returns the new row id, and the ids stay in vertex order.
		for (int i = 0; i < nVertex; i++) {
			MOVEMENT mov = new MOVEMENT();
			mov.MOV.add(vps.getMPointUnit(i, start, end));
			MPOINT mpoint = new MPOINT(mov);
			mpIds.add(mpoint.insertInto(conn, "mpointtable"));
		}

		MREGIONUNIT mru = new MREGIONUNIT(new TIMEINTERVAL(start, end), mpIds);
		MREGIONUNITTABLE ice1 = new MREGIONUNITTABLE();
		ice1.MRUT.add(mru);
		// Only the first unit inserts the iceberg row; later units are appended to the same MRUT
		// list and written with update, so insertInto runs once per id.
		ice1.insertInto(conn, "icebergs", id);
		conn.commit();

		// MREGIONUNIT-2

		// MPOINT
		MyPolygon2D p3 = MyPolygon2D.readPolygon(new File("Polygons\\ICE1_5.pol"));
		p3 = ReducePolygon.reduce(p3, 3);
		avg_dist = p3.getPerimeter() / p3.nVertexs();
		fpd = new FeaturePointDetector(170, 10, avg_dist / 3, avg_dist * 1.3);
		p3.CalculateFeaturePoints(fpd);

		// MREGIONUNIT-2
		pc = new PolygonCorrespondences(p2, p3, 0.3, 0.3, 0.4, 1);
		vps = new VPCalculator(pc.getVertexCorrespondences(12, 10, 2));
		start = TIMEINTERVAL.getTimeStamp(2004, 11, 26, 0, 0, 0);
		end = TIMEINTERVAL.getTimeStamp(2004, 12, 4, 0, 0, 0);
		nVertex = vps.getNvertex();
		// A fresh id list: this unit refers to new MPOINT rows, not to the rows of the previous
		// unit.
		mpIds = new ArrayList<BigDecimal>();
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

		// MREGION-UNIT-3:
		// MPOINT
		MyPolygon2D p4 = MyPolygon2D.readPolygon(new File("Polygons\\ICE1_6.pol"));
		p4 = ReducePolygon.reduce(p4, 3);
		avg_dist = p4.getPerimeter() / p4.nVertexs();
		fpd = new FeaturePointDetector(170, 10, avg_dist / 3, avg_dist * 1.3);
		p4.CalculateFeaturePoints(fpd);

		// MREGIONUNIT-3
		pc = new PolygonCorrespondences(p3, p4, 0.3, 0.3, 0.4, 1);
		vps = new VPCalculator(pc.getVertexCorrespondences(11, 15, 2));
		start = TIMEINTERVAL.getTimeStamp(2004, 12, 4, 0, 0, 0);
		end = TIMEINTERVAL.getTimeStamp(2004, 12, 7, 0, 0, 0);
		nVertex = vps.getNvertex();
		mpIds = new ArrayList<BigDecimal>();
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

		// MREGIONUNIT-4
		// MPOINT
		MyPolygon2D p5 = MyPolygon2D.readPolygon(new File("Polygons\\ICE1_8.pol"));
		p5 = ReducePolygon.reduce(p5, 3);
		avg_dist = p5.getPerimeter() / p5.nVertexs();
		fpd = new FeaturePointDetector(170, 10, avg_dist / 3, avg_dist * 1.3);
		p5.CalculateFeaturePoints(fpd);
		// MREGIONUNIT-4
		pc = new PolygonCorrespondences(p4, p5, 0.3, 0.3, 0.4, 1);
		vps = new VPCalculator(pc.getVertexCorrespondences(15, 9, 2));
		start = TIMEINTERVAL.getTimeStamp(2004, 12, 7, 0, 0, 0);
		end = TIMEINTERVAL.getTimeStamp(2004, 12, 20, 0, 0, 0);
		nVertex = vps.getNvertex();
		mpIds = new ArrayList<BigDecimal>();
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

		// la ultima se repite, pero hay que actualizar los endPoints por el
		// valor de la ultima unidad.
		mru = new MREGIONUNIT(new TIMEINTERVAL(end, null), mpIds);
		for (BigDecimal mpId : mpIds) {
			MPOINT mp = MPOINT.getMPoint(conn, "mpointtable", mpId);
			// The last unit stored for this point; its coordinates are copied into a new unit
			// stamped with end, so the point stays where the final unit leaves it.
			MPOINTUNIT tmp = mp.getMpointUnit(mp.mov.MOV.size() - 1);
			MPOINTUNIT mpu = new MPOINTUNIT(tmp.PT.X.doubleValue(), tmp.PT.Y.doubleValue(), tmp.PT.Z.doubleValue(), end);
			mp.mov.MOV.add(mpu);
			// Each extended point is written back before the iceberg row gets its final update.
			mp.update(conn, "mpointtable");
		}
		ice1.MRUT.add(mru);

		// Prints the whole unit list as SQL before the final write.
		System.out.println(ice1.toSQL());
		ice1.update(conn, "icebergs", id, "ICEBERGID", "ICEMOVEMENT");
		conn.commit();
		conn.close();
	}

	/**
	 * Same steps as createICE1 on the ICE2 outlines, but the detector gets 150, 30, 0 and the mean
	 * edge length.
	 */
	private static void createICE2(int iceId) throws SQLException {
		BigDecimal id = new BigDecimal(iceId);
		// MPOINT
		MyPolygon2D p1 = MyPolygon2D.readPolygon(new File("Polygons\\ICE2_1.pol"));
		p1 = ReducePolygon.reduce(p1, 3);
		double d_max = p1.getPerimeter() / p1.nVertexs();
		FeaturePointDetector fpd = new FeaturePointDetector(150, 30, 0, d_max);
		p1.CalculateFeaturePoints(fpd);

		// MPOINT
		MyPolygon2D p2 = MyPolygon2D.readPolygon(new File("Polygons\\ICE2_2.pol"));
		p2 = ReducePolygon.reduce(p2, 3);
		d_max = p2.getPerimeter() / p2.nVertexs();
		fpd = new FeaturePointDetector(150, 30, 0, d_max);
		p2.CalculateFeaturePoints(fpd);

		// MREGIONUNIT-1
		PolygonCorrespondences pc = new PolygonCorrespondences(p1, p2, 0.3, 0.3, 0.4, 1);
		// All three correspondence arguments are 0 for this pair.
		VPCalculator vps = new VPCalculator(pc.getVertexCorrespondences(0, 0, 0));
		Timestamp start = TIMEINTERVAL.getTimeStamp(2004, 11, 19, 0, 0, 0);
		Timestamp end = TIMEINTERVAL.getTimeStamp(2004, 11, 21, 0, 0, 0);

		DBConnection.establishConnection("192.168.137.102", "test", 1521, "db_user", "DB_PASSWORD");
		Connection conn = DBConnection.getConnection();

		int nVertex = vps.getNvertex();
		ArrayList<BigDecimal> mpIds = new ArrayList<BigDecimal>();

		for (int i = 0; i < nVertex; i++) {
			MOVEMENT mov = new MOVEMENT();
			mov.MOV.add(vps.getMPointUnit(i, start, end));
			MPOINT mpoint = new MPOINT(mov);
			mpIds.add(mpoint.insertInto(conn, "mpointtable"));
		}

		MREGIONUNIT mru = new MREGIONUNIT(new TIMEINTERVAL(start, end), mpIds);
		MREGIONUNITTABLE ice1_5 = new MREGIONUNITTABLE();
		ice1_5.MRUT.add(mru);
		ice1_5.insertInto(conn, "icebergs", id);
		conn.commit();
		// MREGIONUNIT-2

		// MPOINT
		MyPolygon2D p3 = MyPolygon2D.readPolygon(new File("Polygons\\ICE2_3.pol"));
		p3 = ReducePolygon.reduce(p3, 3);
		d_max = p3.getPerimeter() / p3.nVertexs();
		fpd = new FeaturePointDetector(150, 30, 0, d_max);
		p3.CalculateFeaturePoints(fpd);

		// MREGIONUNIT-2
		pc = new PolygonCorrespondences(p2, p3, 0.3, 0.3, 0.4, 1);
		vps = new VPCalculator(pc.getVertexCorrespondences(0, 0, 0));

		start = TIMEINTERVAL.getTimeStamp(2004, 11, 21, 0, 0, 0);
		end = TIMEINTERVAL.getTimeStamp(2004, 11, 26, 0, 0, 0);
		nVertex = vps.getNvertex();
		mpIds = new ArrayList<BigDecimal>();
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

		// MREGION-UNIT-3:
		// MPOINT
		MyPolygon2D p4 = MyPolygon2D.readPolygon(new File("Polygons\\ICE2_4.pol"));
		p4 = ReducePolygon.reduce(p4, 3);
		d_max = p4.getPerimeter() / p4.nVertexs();
		// Only this outline doubles the fourth detector argument, so a mean edge length of 25
		// passes 50.
		fpd = new FeaturePointDetector(150, 30, 0, d_max * 2);
		p4.CalculateFeaturePoints(fpd);

		// MREGIONUNIT-3
		pc = new PolygonCorrespondences(p3, p4, 0.3, 0.3, 0.4, 1);
		vps = new VPCalculator(pc.getVertexCorrespondences(0, 9, 0));
		start = TIMEINTERVAL.getTimeStamp(2004, 11, 26, 0, 0, 0);
		end = TIMEINTERVAL.getTimeStamp(2004, 12, 2, 0, 0, 0);
		nVertex = vps.getNvertex();
		mpIds = new ArrayList<BigDecimal>();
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

		// MREGIONUNIT-4
		// MPOINT
		MyPolygon2D p5 = MyPolygon2D.readPolygon(new File("Polygons\\ICE2_5.pol"));
		p5 = ReducePolygon.reduce(p5, 3);
		d_max = p5.getPerimeter() / p5.nVertexs();
		fpd = new FeaturePointDetector(150, 30, 0, d_max);
		p5.CalculateFeaturePoints(fpd);

		pc = new PolygonCorrespondences(p4, p5, 0.3, 0.3, 0.4, 1);
		vps = new VPCalculator(pc.getVertexCorrespondences(9, 0, 0));

		start = TIMEINTERVAL.getTimeStamp(2004, 12, 2, 0, 0, 0);
		end = TIMEINTERVAL.getTimeStamp(2004, 12, 4, 0, 0, 0);
		nVertex = vps.getNvertex();
		mpIds = new ArrayList<BigDecimal>();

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
		// la ultima se repite, pero hay que actualizar los endPoints por el
		// valor de la ultima unidad.
		mru = new MREGIONUNIT(new TIMEINTERVAL(end, null), mpIds);
		for (BigDecimal mpId : mpIds) {
			MPOINT mp = MPOINT.getMPoint(conn, "mpointtable", mpId);
			MPOINTUNIT tmp = mp.getMpointUnit(mp.mov.MOV.size() - 1);
			MPOINTUNIT mpu = new MPOINTUNIT(tmp.PT.X.doubleValue(), tmp.PT.Y.doubleValue(), tmp.PT.Z.doubleValue(), end);
			mp.mov.MOV.add(mpu);
			mp.update(conn, "mpointtable");
		}
		ice1_5.MRUT.add(mru);
		System.out.println(ice1_5.toSQL());
		ice1_5.update(conn, "icebergs", id, "ICEBERGID", "ICEMOVEMENT");
		conn.commit();
		// Closing here leaves no connection open once main returns.
		conn.close();
	}

}
