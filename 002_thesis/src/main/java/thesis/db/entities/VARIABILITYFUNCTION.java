/*
 * Holds velocities along x, y and z as BigDecimals, from a STRUCT's first three attributes or
 * given directly. toSQL renders VariabilityFunction(vx,vy,vz) with no spaces, or NULL when vx is
 * null.
 */
package thesis.db.entities;

import java.math.BigDecimal;
import java.sql.SQLException;

import oracle.sql.STRUCT;

public class VARIABILITYFUNCTION
{
	public BigDecimal VX=null;
	public BigDecimal VY=null;
	public BigDecimal VZ=null;
	
	public VARIABILITYFUNCTION(BigDecimal vx,BigDecimal vy,BigDecimal vz)
	{
		VX=vx;
		VY=vy;
		VZ=vz;
	}
	
	public VARIABILITYFUNCTION(STRUCT str) throws SQLException
	{
		if(str==null)
			return;
		Object[] attributes=str.getAttributes();
		VX=(BigDecimal)attributes[0];
		VY=(BigDecimal)attributes[1];
		VZ=(BigDecimal)attributes[2];		
	}
	
	public String toSQL()
	{
		if(VX==null)
			return "NULL";
		return "VariabilityFunction("+ VX.toPlainString() +"," + VY.toPlainString()+"," + VZ.toPlainString()+")";
	}
}
