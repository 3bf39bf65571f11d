/*
 * Loads ten polygon files, simplifies each with tolerance 3.0, and stores them as geometry rows
 * with ids 1 to 10 in the sdo_geometries table. Entries 0 to 4 of ice1 get ids 1 to 5 and entries
 * 0 to 4 of ice2 get ids 6 to 10. Each row goes in through its own statement, built by
 * concatenating the geometry's SQL text into an INSERT. A single commit after the tenth insert,
 * then closing the connection, ends the run.
 */
package thesis;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import thesis.db.DBConnection;
import thesis.db.entities.SDO_GEOMETRY;
import thesis.geometrics.MyPolygon2D;
import thesis.segmentation.ReducePolygon;

public class CreateIceGeom
{

  public static void main(String[] args) throws SQLException
  {
    // Paths resolve against the working directory and use backslash separators; each polygon is
    // reduced right after reading, so the stored geometry carries the reduced point set.
    MyPolygon2D[] ice1=new MyPolygon2D [5];
    ice1[0]=ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE1_1.pol")),3.0);
    ice1[1]=ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE1_3.pol")),3.0);
    ice1[2]=ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE1_5.pol")),3.0);
    ice1[3]=ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE1_6.pol")),3.0);
    ice1[4]=ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE1_8.pol")),3.0);
    MyPolygon2D[] ice2=new MyPolygon2D [5];
    ice2[0]=ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE2_1.pol")),3.0);
    ice2[1]=ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE2_2.pol")),3.0);
    ice2[2]=ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE2_3.pol")),3.0);
    ice2[3]=ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE2_4.pol")),3.0);
    ice2[4]=ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE2_5.pol")),3.0);


    // The connection must be established here before getConnection is called on the next line.
    DBConnection.establishConnection("192.168.137.102", "test", 1521, "dbuser",
                                      "DB_PASSWORD");
    Connection conn = DBConnection.getConnection();
    Statement st;
    SDO_GEOMETRY geom;
    String query;
    st = conn.createStatement();
    // The id in each INSERT is its fixed place in the sequence and the table is not cleared here,
    // so a second run inserts the same ids again.
    geom=new SDO_GEOMETRY(ice1[0]);
    query = "INSERT INTO sdo_geometries VALUES(1, " + geom.toSQL() + ")";
    st.execute(query);
    st.close();

    st = conn.createStatement();
    geom=new SDO_GEOMETRY(ice1[1]);
    query = "INSERT INTO sdo_geometries VALUES(2, " + geom.toSQL() + ")";
    st.execute(query);
    st.close();

    st = conn.createStatement();
    geom=new SDO_GEOMETRY(ice1[2]);
    query = "INSERT INTO sdo_geometries VALUES(3, " + geom.toSQL() + ")";
    st.execute(query);
    st.close();

    st = conn.createStatement();
    geom=new SDO_GEOMETRY(ice1[3]);
    query = "INSERT INTO sdo_geometries VALUES(4, " + geom.toSQL() + ")";
    st.execute(query);
    st.close();

    st = conn.createStatement();
    geom=new SDO_GEOMETRY(ice1[4]);
    query = "INSERT INTO sdo_geometries VALUES(5, " + geom.toSQL() + ")";
    st.execute(query);
    st.close();

    st = conn.createStatement();
    geom=new SDO_GEOMETRY(ice2[0]);
    query = "INSERT INTO sdo_geometries VALUES(6, " + geom.toSQL() + ")";
    st.execute(query);
    st.close();

    st = conn.createStatement();
    geom=new SDO_GEOMETRY(ice2[1]);
    query = "INSERT INTO sdo_geometries VALUES(7, " + geom.toSQL() + ")";
    st.execute(query);
    st.close();

    st = conn.createStatement();
    geom=new SDO_GEOMETRY(ice2[2]);
    query = "INSERT INTO sdo_geometries VALUES(8, " + geom.toSQL() + ")";
    st.execute(query);
    st.close();

    st = conn.createStatement();
    geom=new SDO_GEOMETRY(ice2[3]);
    query = "INSERT INTO sdo_geometries VALUES(9, " + geom.toSQL() + ")";
    st.execute(query);
    st.close();

    st = conn.createStatement();
    geom=new SDO_GEOMETRY(ice2[4]);
    query = "INSERT INTO sdo_geometries VALUES(10, " + geom.toSQL() + ")";
    st.execute(query);
    st.close();
    // If any execute throws, the SQLException leaves main before this commit and the close, so
    // both run only after all ten inserts succeed.
    conn.commit();
    conn.close();

  }
}
