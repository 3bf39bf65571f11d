/*
 * Reads one column from every row of a table and turns each value into an SDO_GEOMETRY, returned
 * as an array. main is a demo: it connects, runs the query, prints each geometry's SQL text and
 * opens a separate frame drawing its polygon.
 */
package thesis.db.queries;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.sql.STRUCT;

import thesis.db.DBConnection;
import thesis.db.entities.SDO_GEOMETRY;
import thesis.db.entities.TIMEINTERVAL;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;

public class QueryGetSDO_GEOM extends DBQuery<SDO_GEOMETRY[]>
{
    public static void main(String[] args) throws SQLException
    {
        DBConnection.establishConnection("192.168.137.102", "test", 1521, "dbuser", "PASSWORD");
        
        TIMEINTERVAL.getTimeStamp(2000, 1, 1, 0, 0, 10);
        QueryGetSDO_GEOM test = new QueryGetSDO_GEOM("tmp_session_intersections","geom");
            
        if(test.execute(DBConnection.getConnection()))
        {
            SDO_GEOMETRY geoms[] = test.getResults();
            int i = 0;
            // Each geometry gets its own window, titled with a counter that starts at 0.
            for(SDO_GEOMETRY geom : geoms)
            {
                System.out.println("SDO_GEOMETRY: " + geom.toSQL());
                MyPolygon2D p = new MyPolygon2D(geom.getPolygon());
                GraphicsFrame win = new GraphicsFrame();
                win.setTitle("GEOM "+(i++));
                win.addShape(p);
            }
            
        }
        else
            System.out.println("No results");
        
        DBConnection.closeConnection();
    }
    
    public QueryGetSDO_GEOM(String tableName, String field)
    {
        super(buildQuery(tableName, field), QueryType.SELECT);
    }
    
    private static String buildQuery(String tableName, String field)    
    {
        String sql;

        // Names are pasted in as given; for example, table tmp_session_intersections and field
        // geom give SELECT geom FROM tmp_session_intersections.
        sql = "SELECT " + field + " FROM " + tableName;

        return sql;
    }
    
    @Override
    protected SDO_GEOMETRY[] parseResult(ResultSet res) throws SQLException
    {
        ArrayList<SDO_GEOMETRY> geoms = new ArrayList<SDO_GEOMETRY>();
        STRUCT str;
        SDO_GEOMETRY geom;
        SDO_GEOMETRY[] result;
        
        int size = 0;
        while(res.next())
        {
            System.out.println("Size: "+geoms.size());
            // The column value must be an Oracle STRUCT, otherwise the cast throws
            // ClassCastException.
            str = (STRUCT)res.getObject(1);
            geom = new SDO_GEOMETRY(str);
            geoms.add(geom);
            size++;
        }
        
        // With no rows this returns an empty array rather than null, so execute still reports
        // true.
        result = new SDO_GEOMETRY[size];
        for(int i = 0; i < size; i++)
            result[i] = geoms.get(i);
        
        return result;
    }
    
}
