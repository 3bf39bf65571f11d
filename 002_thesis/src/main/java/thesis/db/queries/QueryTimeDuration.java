/*
 * Reads the time period of one stored object's movement. The SELECT wraps MOV_SPT.gettimeperiod in
 * coalescingTimePeriod and expects an Oracle ARRAY back; only its first element becomes the
 * TIMEINTERVAL result.
 */
package thesis.db.queries;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.ARRAY;
import oracle.sql.STRUCT;

import thesis.db.entities.TIMEINTERVAL;

public class QueryTimeDuration extends DBQuery<TIMEINTERVAL>
{
    public QueryTimeDuration(String tableName, String idField, String movementField, BigDecimal id)
    {
        super(buildQuery(tableName, idField, movementField, id), QueryType.SELECT);
    }
    
    private static String buildQuery(String tableName, String idField, String movementField,
            BigDecimal id)
    {
        String sql;

        sql = "SELECT MOV_SPT.coalescingTimePeriod(MOV_SPT.gettimeperiod("+movementField+")) " +
        		"FROM "+tableName+" WHERE "+idField+" = "+id.toPlainString();

        return sql;
    }
    
    @Override
    protected TIMEINTERVAL parseResult(ResultSet res) throws SQLException
    {
    	ARRAY arr = null;
    	// No matching row gives null, so execute reports false.
    	if(res.next())
    		arr = (ARRAY)res.getObject(1);
    	else
    		return null;
    	
    	res = arr.getResultSet();
    	
    	TIMEINTERVAL time = null;
    	
    	// the array's result set holds the index in column 1 and the element in column 2
    	if(res.next())
    	{
    		// Any further elements of the array are ignored; an empty array leaves time null.
    		time = new TIMEINTERVAL((STRUCT)res.getObject(2));
    	}
    	
    	return time;
    }
    
}
