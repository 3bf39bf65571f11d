/*
 * Runs any SELECT text and prints the Java class name of the first column of each row, showing
 * which types the driver returns.
 */
package thesis.db.queries;

import java.sql.ResultSet;
import java.sql.SQLException;

import thesis.db.DBConnection;

public class TestQuery extends DBQuery<Object>
{
    public static void main(String[] args) throws SQLException
    {
        DBConnection.establishConnection("192.168.56.102", "test", 1521, "dbuser", "PASSWORD");
        
        String sql = "SELECT MOV_SPT.coalescingTimePeriod(MOV_SPT.gettimeperiod(geommovement)) " +
        		"FROM testgeom";
        
        TestQuery test = new TestQuery(sql);
            
        if(test.execute(DBConnection.getConnection()))
        {
            // The value returned here is always null and is discarded.
            test.getResults();
        }
        else
            System.out.println("No results");
        
        DBConnection.closeConnection();
    }
    
    public TestQuery(String sql)
    {
        super(sql, QueryType.SELECT);
    }
    
    @Override
    protected Object parseResult(ResultSet res) throws SQLException
    {
        while(res.next())
        {
        	System.out.println(res.getObject(1).getClass().getName());
        }
        
        // Returning null makes execute report false, so main prints No results even after rows
        // were printed.
        return null;
    }
    
}
