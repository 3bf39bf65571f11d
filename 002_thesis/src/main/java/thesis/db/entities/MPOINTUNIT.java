/*
 * Describes one unit of motion: a start POINT, a TIMEINTERVAL and per-axis velocities in a
 * VARIABILITYFUNCTION. These are filled from an Oracle STRUCT's first three attributes or from
 * plain numbers. toSQL nests the parts' toSQL inside MPointUnit(...), or gives NULL when no point
 * is set.
 */
package thesis.db.entities;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import oracle.sql.STRUCT;

public class MPOINTUNIT
{
	public POINT PT=null;
	public TIMEINTERVAL TI=null;
	public VARIABILITYFUNCTION VF=null;
	
	public MPOINTUNIT(STRUCT str) throws SQLException
	{
		if(str==null)
			return;
		Object[] attributes=str.getAttributes();
		PT=new POINT((STRUCT)attributes[0]);
		TI=new TIMEINTERVAL((STRUCT)attributes[1]);
		VF=new VARIABILITYFUNCTION((STRUCT)attributes[2]);	
	}
	
	public MPOINTUNIT(POINT pt,TIMEINTERVAL ti,VARIABILITYFUNCTION vf)
	{
		PT=pt;
		TI=ti;
		VF=vf;		
	}
		
	public MPOINTUNIT(double x,double y,double z,Timestamp start,Timestamp end, double vx,double vy,double vz)
	{
		PT=new POINT(BigDecimal.valueOf(x),BigDecimal.valueOf(y),BigDecimal.valueOf(z));
		TI=new TIMEINTERVAL(start, end);
		VF=new VARIABILITYFUNCTION(BigDecimal.valueOf(vx), BigDecimal.valueOf(vy),BigDecimal.valueOf(vz));
	}
	
	public MPOINTUNIT(double x,double y,double z,Timestamp start)
	{
		// A single position at start: the end time and all three velocities stay null, so the
		// interval's end and the whole VARIABILITYFUNCTION render as NULL.
		PT=new POINT(BigDecimal.valueOf(x),BigDecimal.valueOf(y),BigDecimal.valueOf(z));
		TI=new TIMEINTERVAL(start, null);
		VF=new VARIABILITYFUNCTION(null, null,null);
	}
	
	public MPOINTUNIT(double xStart,double yStart,double zStart, double xEnd,double yEnd,double zEnd,Timestamp start,Timestamp end)
	{
		PT=new POINT(BigDecimal.valueOf(xStart),BigDecimal.valueOf(yStart),BigDecimal.valueOf(zStart));
		TI=new TIMEINTERVAL(start, end);
		// duration in whole seconds
		long deltaT=0;
		Calendar t=Calendar.getInstance();
		t.setTime(end);
		// Each timestamp is truncated to whole seconds before subtracting, so 10.9 s minus 0.1 s
		// counts as 10. Equal times give 0, and the divisions below then throw
		// ArithmeticException.
		deltaT=t.getTimeInMillis()/1000;
		t.setTime(start);
		deltaT-=t.getTimeInMillis()/1000;
		
		// velocity per axis: (end - start) / duration
		BigDecimal T=new BigDecimal(deltaT);
		// Example: x moving from 0 to 10 over 5 seconds gives (10 - 0) / 5 = 2, kept to 40 decimal
		// places with half-up rounding.
		BigDecimal tmp=new BigDecimal(xEnd);
		tmp=tmp.subtract(PT.X);
		tmp=tmp.divide(T, 40, RoundingMode.HALF_UP);
		BigDecimal vx=tmp;
		tmp=new BigDecimal(yEnd);
		tmp=tmp.subtract(PT.Y);
		tmp=tmp.divide(T, 40, RoundingMode.HALF_UP);
		BigDecimal vy=tmp;
		tmp=new BigDecimal(zEnd);
		tmp=tmp.subtract(PT.Z);
		tmp=tmp.divide(T, 40, RoundingMode.HALF_UP);
		BigDecimal vz=tmp;
		
		VF=new VARIABILITYFUNCTION(vx,vy,vz);
	}
	
	public String toSQL()
	{
		// A unit read from a null STRUCT has no parts and renders as NULL.
		if(PT==null)
			return "NULL";
		return "MPointUnit(" + PT.toSQL() +", " + TI.toSQL()+", "+ VF.toSQL() +")";
	}
	
	/**
	 * intValue truncates toward zero, so 3.9 gives 3.
	 */
	public int getX()
	{
		return PT.X.intValue();
	}
	
	public int getY()
	{
		return PT.Y.intValue();
	}
}
