/*
 * Pairs a TIMEINTERVAL with a list of moving-point ids. These are read from an Oracle STRUCT whose
 * second attribute is a number collection, and rendered as MRegionUnit(interval,
 * NumberArray(ids)).
 */
package thesis.db.entities;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.sql.ARRAY;
import oracle.sql.STRUCT;

public class MREGIONUNIT
{
	public TIMEINTERVAL TI=null;
	public ArrayList<BigDecimal> MOVPTARR=null;
	
	public MREGIONUNIT(STRUCT str) throws SQLException
	{
		if(str==null)
			return;
		Object[] attributes=str.getAttributes();
		TI=new TIMEINTERVAL((STRUCT)attributes[0]);
		MOVPTARR=new ArrayList<BigDecimal>();
		ResultSet mpIds=((ARRAY)attributes[1]).getResultSet();
		while(mpIds.next())
		{
			MOVPTARR.add(mpIds.getBigDecimal(2));
		}
	}
	
	public MREGIONUNIT(TIMEINTERVAL ti,ArrayList<BigDecimal> movPtArr)
	{
		TI=ti;
		MOVPTARR=movPtArr;
	}
	
	public String toSQL()
	{
		// A unit read from a null STRUCT renders as NULL; an empty id list gives NumberArray().
		if(TI==null)
			return "NULL";
		String sql="MRegionUnit("+TI.toSQL()+", NumberArray(";
		int i=0;
		for(BigDecimal mpId:MOVPTARR)
		{
			if(i>0)
				sql+=", ";
			i++;
			sql+=mpId.toPlainString();
		}
		sql+="))";
		return sql;		
	}
}
