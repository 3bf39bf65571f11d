/*
 * Fetches an estimated polygon for one iceberg at a fixed time from the database and draws it
 * together with reduced polygons read from files, so their shapes can be compared in one frame.
 * Any SQLException from the database work propagates out of main.
 */
package thesis;

import java.awt.Color;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import thesis.db.DBConnection;
import thesis.db.entities.SDO_GEOMETRY;
import thesis.db.entities.TIMEINTERVAL;
import thesis.db.queries.QuerySDOPolygonAt;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;
import thesis.graphics.PaintedShape;
import thesis.segmentation.ReducePolygon;

/**
 * Tests whether interceptions problem is solved
 * 
 */
public class TestIterceptions {

	public static void main(String[] args) throws SQLException {
		DBConnection.establishConnection("192.168.137.102", "test", 1521,
				"dbuser", "PASSWORD");
		Connection conn = DBConnection.getConnection();

		BigDecimal id = new BigDecimal(4);
		Timestamp time = TIMEINTERVAL.getTimeStamp(2004, 12, 4, 0, 0, 0);
		// The query takes the table and key-column names, the id 4 and the timestamp built above;
		// its results are read only after execute runs on the open connection.
		QuerySDOPolygonAt query = new QuerySDOPolygonAt("icebergs", "icebergid",
				"icemovement", id, time);
		query.execute(conn);
		SDO_GEOMETRY estim_geom = query.getResults();

		MyPolygon2D estim = new MyPolygon2D(estim_geom.getPolygon());
		MyPolygon2D segm = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE1_5.pol")), 3);

		GraphicsFrame window = new GraphicsFrame();
		MyPolygon2D p1 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE1_1.pol")), 3);
		// The two side polygons are shifted 300 units left and right so they do not cover the
		// segmented and estimated shapes, which stay unshifted in the middle.
		p1.translate(-300, 0);
		window.addShape(new PaintedShape(p1, Color.GREEN, Color.WHITE));
		MyPolygon2D p2 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE1_6.pol")), 3);
		p2.translate(300, 0);
		window.addShape(new PaintedShape(p2, Color.BLUE, Color.WHITE));
		window.addShape(new PaintedShape(segm, Color.ORANGE, Color.WHITE));
		window.addShape(new PaintedShape(estim, Color.RED, null));

	}

}
