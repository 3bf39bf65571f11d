/*
 * Builds moving-region records for ten pairs of iceberg outlines and stores them in the database.
 * Each outline is read from a polygon file and simplified with ReducePolygon at tolerance 3.0, and
 * main then connects and calls createRegionCorr once per pair. For each pair, feature points are
 * detected on both outlines and vertex correspondences are computed. Every corresponding vertex
 * becomes one moving-point row, and the ids of those rows form one region unit inserted into the
 * icebergs table under the pair's region id.
 */
package thesis;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import thesis.db.DBConnection;
import thesis.db.entities.MOVEMENT;
import thesis.db.entities.MPOINT;
import thesis.db.entities.MREGIONUNIT;
import thesis.db.entities.MREGIONUNITTABLE;
import thesis.db.entities.TIMEINTERVAL;
import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.perceptuallyBased.FeaturePointDetector;
import thesis.morphing.vcp.perceptuallyBased.PolygonCorrespondences;
import thesis.morphing.vpp.VPCalculator;
import thesis.segmentation.ReducePolygon;

public class CreateMorphRegions 
{
	 public static void main(String[] args) throws SQLException
	 {
		
//		 create icebergs
		 MyPolygon2D ice1_1 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE1_1.pol")), 3.0);
		 MyPolygon2D ice1_3 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE1_3.pol")), 3.0);
		 MyPolygon2D ice1_5 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE1_5.pol")), 3.0);
		 MyPolygon2D ice1_6 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE1_6.pol")), 3.0);
		 MyPolygon2D ice1_8 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE1_8.pol")), 3.0);
		 MyPolygon2D ice2_1 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE2_1.pol")), 3.0);
		 MyPolygon2D ice2_2 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE2_2.pol")), 3.0);
		 MyPolygon2D ice2_3 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE2_3.pol")), 3.0);
		 MyPolygon2D ice2_4 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE2_4.pol")), 3.0);
		 MyPolygon2D ice2_5 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE2_5.pol")), 3.0);
		// create the time points
		 Timestamp d1 = TIMEINTERVAL.getTimeStamp(2004, 11, 19, 0, 0, 0);
		 Timestamp d2 = TIMEINTERVAL.getTimeStamp(2004, 11, 21, 0, 0,0);
		 Timestamp d3 = TIMEINTERVAL.getTimeStamp(2004, 11, 26, 0, 0,0);
		 Timestamp d4 = TIMEINTERVAL.getTimeStamp(2004, 12, 2, 0, 0,0);
		 Timestamp d5 = TIMEINTERVAL.getTimeStamp(2004, 12, 4, 0, 0, 0);
		 Timestamp d6 = TIMEINTERVAL.getTimeStamp(2004, 12, 7, 0, 0,0);
		 Timestamp d8 = TIMEINTERVAL.getTimeStamp(2004, 12, 20, 0, 0,0);
		 // connect to the database
		 DBConnection.establishConnection("192.168.137.102","test",1521,"dbuser","DB_PASSWORD");
		//create the morphobjects
		 createRegionCorr(1,ice1_1,ice1_5,d1,d5,12,11);
		 // Each pair runs between the timestamps whose suffixes match its outlines, so ice1_3 to
		 // ice1_6 spans d3 to d6.
		 createRegionCorr(2,ice1_3,ice1_6,d3,d6,13,15);
		 createRegionCorr(3,ice1_5,ice1_8,d5,d8,10,8);
		 createRegionCorr(4,ice1_1,ice1_6,d1,d6,5,6);
		 createRegionCorr(5,ice1_3,ice1_8,d3,d8,12,8);
		 createRegionCorr(6,ice2_1,ice2_3,d1,d3,0,0);
		 createRegionCorr(7,ice2_2,ice2_4,d2,d4,4,1);
		 createRegionCorr(8,ice2_3,ice2_5,d3,d5,2,2);
		 createRegionCorr(9,ice2_1,ice2_4,d1,d4,0,16);
		 createRegionCorr(10,ice2_2,ice2_5,d2,d5,4,2);
	}

	/**
	 * Same steps as createRegionCorr, except that getVertexCorrespondences receives only the value
	 * 2 and no pair of integers.
	 */
	private static void createRegion(int regionId,MyPolygon2D p1 ,MyPolygon2D p2,Timestamp start,
						      Timestamp end) throws SQLException
	{
		///create the region
		BigDecimal id= new BigDecimal(regionId);
		double avg_dist = p1.getPerimeter()/p1.nVertexs();
		FeaturePointDetector fpd = new FeaturePointDetector(170.0,10.0,avg_dist/3,avg_dist*1.3);
		p1.CalculateFeaturePoints(fpd);
		avg_dist = p2.getPerimeter()/p2.nVertexs();
		fpd = new FeaturePointDetector(170.0,10.0,avg_dist/3,avg_dist*1.3);
		p2.CalculateFeaturePoints(fpd);
		PolygonCorrespondences pc = new PolygonCorrespondences(p1,p2,0.3,0.3,0.4,1.0);
		VPCalculator vps = new VPCalculator(pc.getVertexCorrespondences(2));
		DBConnection.establishConnection();
		Connection conn = DBConnection.getConnection();
		int nVertex = vps.getNvertex();
		ArrayList<BigDecimal> mpIds = new ArrayList<BigDecimal>();
		for(int i=0;i<nVertex;i++)
		  {
			  MOVEMENT mov = new MOVEMENT();
			  mov.MOV.add(vps.getMPointUnit(i,start,end));
			  MPOINT mpoint = new MPOINT(mov);
			  mpIds.add(mpoint.insertInto(conn, "mpointtable"));
		  }
		  MREGIONUNIT mru = new MREGIONUNIT(new TIMEINTERVAL(start,end),mpIds);
		  MREGIONUNITTABLE ice1 = new MREGIONUNITTABLE();
		  ice1.MRUT.add(mru);
		  ice1.insertInto(conn, "icebergs",id);
		  conn.commit();
		  conn.close();
	}

	private static void createRegionCorr(int regionId,MyPolygon2D p1 ,MyPolygon2D p2,Timestamp start,
		      Timestamp end,int s_i,int t_i) throws SQLException
	{
		///create the region
		BigDecimal id= new BigDecimal(regionId);
		// The detector limits are one third and 1.3 times the mean edge length, which is the
		// perimeter over the vertex count. A perimeter of 120 over 40 vertices gives 3, so the
		// detector receives 1.0 and 3.9.
		double avg_dist = p1.getPerimeter()/p1.nVertexs();
		FeaturePointDetector fpd = new FeaturePointDetector(170.0,10.0,avg_dist/3,avg_dist*1.3);
		p1.CalculateFeaturePoints(fpd);
		avg_dist = p2.getPerimeter()/p2.nVertexs();
		fpd = new FeaturePointDetector(170.0,10.0,avg_dist/3,avg_dist*1.3);
		p2.CalculateFeaturePoints(fpd);
		PolygonCorrespondences pc = new PolygonCorrespondences(p1,p2,0.3,0.3,0.4,1.0);
		// s_i and t_i go with the value 2 into getVertexCorrespondences, and the calculator built
		// from the result sets how many moving points are stored.
		VPCalculator vps = new VPCalculator(pc.getVertexCorrespondences(2,s_i,t_i));
		// The connection is closed at the end of this method, so each call obtains it again
		// through establishConnection before getConnection.
		DBConnection.establishConnection();
		Connection conn = DBConnection.getConnection();
		int nVertex = vps.getNvertex();
		ArrayList<BigDecimal> mpIds = new ArrayList<BigDecimal>();
		// Each vertex index yields one movement holding a single unit from start to end.
		// insertInto returns the new row's id, and mpIds keeps those ids in vertex order.
		for(int i=0;i<nVertex;i++)
		{
			  MOVEMENT mov = new MOVEMENT();
			  mov.MOV.add(vps.getMPointUnit(i,start,end));
			  MPOINT mpoint = new MPOINT(mov);
			  mpIds.add(mpoint.insertInto(conn, "mpointtable"));
		}
		MREGIONUNIT mru = new MREGIONUNIT(new TIMEINTERVAL(start,end),mpIds);
		MREGIONUNITTABLE ice1 = new MREGIONUNITTABLE();
		ice1.MRUT.add(mru);
		ice1.insertInto(conn, "icebergs",id);
		// Commit follows both the point inserts and the region insert, and an SQLException from
		// any insert leaves the method before commit and close.
		conn.commit();
		conn.close();
	}
}
