/*
 * Fetches the polygon of one stored object at a given instant. The SELECT calls the MOV_SPT
 * database functions getIdsAt and numberArray2SDOPolygonAt on the movement column and filters by
 * the id column. parseResult turns the first returned value into an SDO_GEOMETRY. main runs it
 * once for id 0 and draws the result in a window.
 */
package thesis.db.queries;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.sql.STRUCT;

import thesis.db.DBConnection;
import thesis.db.entities.SDO_GEOMETRY;
import thesis.db.entities.TIMEINTERVAL;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.tests.MyWindow;

public class QuerySDOPolygonAt extends DBQuery<SDO_GEOMETRY>
{
    public static void main(String[] args) throws SQLException
    {
        DBConnection.establishConnection("192.168.56.102", "test", 1521, "dbuser", "PASSWORD");
        
        Timestamp time = TIMEINTERVAL.getTimeStamp(2000, 1, 1, 0, 0, 10);
        QuerySDOPolygonAt test = new QuerySDOPolygonAt("testgeom","geomid","geommovement", BigDecimal.ZERO,time);
            
        if(test.execute(DBConnection.getConnection()))
        {
            SDO_GEOMETRY geom = test.getResults();
            System.out.println("SDO_GEOMETRY: " + geom.toSQL());
            MyPolygon2D p = new MyPolygon2D(geom.getPolygon());
            
            MyWindow win = new MyWindow();
            win.addPolygon(p);
        }
        else
            System.out.println("No results");
        
        DBConnection.closeConnection();
    }
    
    public QuerySDOPolygonAt(String tableName, String idField, String movementField, 
            BigDecimal id, Timestamp timeAt)
    {
        super(buildQuery(tableName, idField, movementField, id, timeAt), QueryType.SELECT);
    }
    
    private static String buildQuery(String tableName, String idField, String movementField,
            BigDecimal id, Timestamp timeAt)
    {
        String sql;

        // The same timestamp text from TIMEINTERVAL.timeStamp2SQL goes into both function calls,
        // and toPlainString keeps the id free of exponent notation; with table testgeom, idField
        // geomid and id 0 the query ends in FROM testgeom WHERE geomid = 0.
        sql = "SELECT MOV_SPT.numberArray2SDOPolygonAt(MOV_SPT.getIdsAt("+movementField+", "+TIMEINTERVAL.timeStamp2SQL(timeAt)+"), "+TIMEINTERVAL.timeStamp2SQL(timeAt)+")"+
        		" FROM "+tableName+" WHERE "+idField+" = "+id.toPlainString();

        return sql;
    }
    
    @Override
    protected SDO_GEOMETRY parseResult(ResultSet res) throws SQLException
    {
        SDO_GEOMETRY geom = null;
        
        // Only the first row is read; with no rows geom stays null, and execute then returns
        // false.
        if(res.next())
        {
            STRUCT str = (STRUCT)res.getObject(1);
            geom = new SDO_GEOMETRY(str);
        }
        
        return geom;
    }
    
}
