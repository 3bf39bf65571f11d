/*
 * Holds x, y and z as BigDecimals, taken from the first three attributes of an Oracle STRUCT or
 * given directly, and renders Point(x, y, z) in plain notation.
 */
package thesis.db.entities;

import java.math.BigDecimal;
import java.sql.SQLException;

import oracle.sql.STRUCT;

public class POINT
{
	public BigDecimal X=null;
	public BigDecimal Y=null;
	public BigDecimal Z=null;
	
	public POINT(BigDecimal x,BigDecimal y,BigDecimal z)
	{
		X=x;
		Y=y;
		Z=z;
	}
	
	public POINT(STRUCT str) throws SQLException
	{
		if(str==null)
			return;
		Object[] attributes=str.getAttributes();
		X=(BigDecimal)attributes[0];
		Y=(BigDecimal)attributes[1];
		Z=(BigDecimal)attributes[2];
	}
	
	public String toSQL()
	{
		if(X==null)
			return "NULL";
		return "Point(" + X.toPlainString() + ", " + Y.toPlainString() + ", " + Z.toPlainString() + ")";
	}
}
