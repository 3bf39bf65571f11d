/*
 * Holds the list of MREGIONUNITs stored in one column of a table, reading it from an Oracle
 * collection and writing it back as MRegionUnitTable(...) SQL text. insertInto writes a row of the
 * given id followed by this value. update replaces the column named by mrutField where idField
 * matches, and getMRegion reads that column from the first matching row. Table and column names go
 * into the SQL as given.
 */
package thesis.db.entities;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import oracle.sql.ARRAY;
import oracle.sql.STRUCT;

public class MREGIONUNITTABLE
{
	public ArrayList<MREGIONUNIT> MRUT=null;
	
	public MREGIONUNITTABLE(ARRAY array) throws SQLException
	{
		if(array==null)
			return;
		ResultSet mru=array.getResultSet();
		MRUT=new ArrayList<MREGIONUNIT>();
		
		while(mru.next())
		{
			MRUT.add(new MREGIONUNIT((STRUCT)mru.getObject(2)));
		}
		
	}
	
	public MREGIONUNITTABLE()
	{
		MRUT=new ArrayList<MREGIONUNIT>();
	}
	
	public String toSQL()
	{
		// A table read from a null array renders as NULL, while the no-argument constructor's
		// empty list gives MRegionUnitTable().
		if(MRUT==null)
			return "NULL";
		String sql="MRegionUnitTable(";
		int i=0;
		for(MREGIONUNIT mru:MRUT)
		{
			if(i>0)
				sql+=", ";
			i++;
			sql+=mru.toSQL();
		}
		sql+=")";
		return sql;
	}
	
	public boolean insertInto(Connection connection,String tableName,BigDecimal id) throws SQLException
	{
		String sql="INSERT INTO "+tableName+" VALUES( "+id.toPlainString()+", "+toSQL()+")";
		Statement query=connection.createStatement();
		query.execute(sql,Statement.RETURN_GENERATED_KEYS);
		ResultSet keys= query.getGeneratedKeys();
		// Success means only that the statement ran and the driver returned a key set; the keys
		// themselves are not read.
		if(keys==null)
		{
			query.close();
			return false;
		}
		
		query.close();
		return true;
	}
	
	public boolean update(Connection connection,String tableName,BigDecimal id,String idField,String mrutField) throws SQLException
	{
		if(id==null)
			return false;
		String sql="UPDATE "+tableName+" SET "+ mrutField +" = "+toSQL()+ "WHERE "+idField+" = "+ id.toPlainString();
		Statement query=connection.createStatement();
		int count=query.executeUpdate(sql);
		query.close();
		return (count>0);
	}
	
	public static MREGIONUNITTABLE getMRegion(Connection connection,String tableName,String idField,BigDecimal id,String MRegionField) throws SQLException
	{
		String sql="SELECT "+MRegionField+" FROM "+tableName+" WHERE "+idField+" = "+ id.toPlainString();
		Statement query=connection.createStatement();
		query.execute(sql);
		ResultSet res=query.getResultSet();
		if(res==null)
		{
			query.close();
			return null;
		}
		// Only the first matching row is read; no match gives null.
		while(res.next())
		{
			MREGIONUNITTABLE mr=new MREGIONUNITTABLE((ARRAY)res.getObject(MRegionField));
			query.close();
			return mr;
		}
		query.close();
		return null;
	}
	
	/**
	 * An out-of-range index throws IndexOutOfBoundsException, and a table read from a null array
	 * throws NullPointerException.
	 */
	public MREGIONUNIT getMRegionUnit(int index)
	{
		return MRUT.get(index);
	}
}
