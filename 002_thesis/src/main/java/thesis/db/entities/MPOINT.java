/*
 * Pairs a numeric id with a MOVEMENT and moves it to and from a table by building SQL text from
 * the toSQL chain of MOVEMENT, MPOINTUNIT and their parts. insertInto runs the insert, takes the
 * driver's generated key as a ROWID and reads mpid back through it. update and getMPoint address
 * the row by mpid. Without an id, toSQL leaves it out of the constructor.
 */
package thesis.db.entities;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.sql.ARRAY;
import oracle.sql.ROWID;

public class MPOINT
{
	public BigDecimal mpId=null;
	public MOVEMENT mov=null;
	
	public MPOINT(BigDecimal mpId,ARRAY mov) throws SQLException
	{
		this.mpId=mpId;
		this.mov=new MOVEMENT(mov);
	}
	
	public MPOINT(long mpId,MOVEMENT mov)
	{
		this.mpId=BigDecimal.valueOf(mpId);
		this.mov=mov;
	}
	
	public MPOINT(MOVEMENT mov)
	{
		mpId=null;
		this.mov=mov;
	}
	
	public String toSQL()
	{
		// Example: id 7 gives MPoint(7, Movement(...)), while a null id gives
		// MPoint(Movement(...)).
		if(mpId==null)
			return "MPoint(" + mov.toSQL() + ")";	
		return "MPoint(" + mpId.toPlainString()+", "+mov.toSQL() + ")";
	}
	
	public BigDecimal insertInto(Connection connection,String tableName) throws SQLException
	{
		String sql="INSERT INTO "+tableName+" VALUES( "+toSQL()+")";
		Statement query=connection.createStatement();
		query.execute(sql,Statement.RETURN_GENERATED_KEYS);
		ResultSet keys= query.getGeneratedKeys();
		if(keys==null)
		{
			query.close();
			return null;
		}
		ROWID rowId=null;
		// Only the first generated key is read; no key row, or a null key, yields null rather than
		// an exception.
		if(keys.next())
		{
			rowId=(ROWID)keys.getObject(1);
		}
		if(rowId==null)
		{
			query.close();
			return null;
		}
		query.close();
		query=connection.createStatement();
		// look up the generated id through the ROWID of the inserted row
		sql="SELECT mpid FROM "+tableName+" WHERE ROWID = '" +rowId.stringValue()+"'";
		query.execute(sql);
		ResultSet res=query.getResultSet();
		// The loop returns on the first row, so at most one id is read; no row gives null.
		while(res.next())
		{
			BigDecimal id=res.getBigDecimal("mpid");
			query.close();
			return id;
		}
		query.close();
		return null;
	}
	
	
	public boolean update(Connection connection,String tableName) throws SQLException
	{
		// Without an id there is no row to address, so nothing is sent and false is returned.
		if(mpId==null)
			return false;
		String sql="UPDATE "+tableName+" SET mov = "+mov.toSQL()+ "WHERE mpid = "+ mpId.toPlainString();
		Statement query=connection.createStatement();
		int count=query.executeUpdate(sql);
		query.close();
		return (count>0);
	}
	
	public static MPOINT getMPoint(Connection connection,String tableName,BigDecimal mpId) throws SQLException
	{
		String sql="SELECT * FROM  "+tableName+" WHERE mpid = "+ mpId.toPlainString();
		Statement query=connection.createStatement();
		query.execute(sql);
		ResultSet res=query.getResultSet();
		if(res==null)
		{
			query.close();
			return null;
		}
		// Only the first matching row is turned into an MPOINT, and the caller's mpId is reused
		// rather than read from the row.
		while(res.next())
		{
			MPOINT mp=new MPOINT(mpId,(ARRAY)res.getObject("mov"));
			query.close();
			return mp;
		}
		query.close();
		return null;
	}
	
	/**
	 * An index outside the unit list throws IndexOutOfBoundsException from ArrayList.
	 */
	public MPOINTUNIT getMpointUnit(int index)
	{
		return mov.MOV.get(index);
	}
}
