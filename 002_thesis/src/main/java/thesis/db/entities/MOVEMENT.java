/*
 * Holds a moving point's list of units, read from an Oracle collection or built empty, and renders
 * it as Movement(...) SQL text by joining each unit's toSQL with commas.
 */
package thesis.db.entities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.sql.ARRAY;
import oracle.sql.STRUCT;

public class MOVEMENT
{
	public ArrayList<MPOINTUNIT> MOV=null;
	
	public MOVEMENT(ARRAY array) throws SQLException
	{
		if(array==null)
			return;
		ResultSet mov=array.getResultSet();
		MOV=new ArrayList<MPOINTUNIT>();
		while(mov.next())
		{
			// Column 2 of an array's result set holds the element value; column 1 holds its index.
			MOV.add(new MPOINTUNIT((STRUCT)mov.getObject(2)));
		}
	}
	
	public MOVEMENT()
	{
		MOV=new ArrayList<MPOINTUNIT>();
	}
	
	public String toSQL()
	{
		if(MOV==null)
			return "Movement()";
		String sql="Movement(";
		int i=0;
		for(MPOINTUNIT mpu:MOV)
		{
			if(i>0)
				sql+=", ";
			i++;
			sql+=mpu.toSQL();
		}
		sql+=")";
		return sql;
	}
}
