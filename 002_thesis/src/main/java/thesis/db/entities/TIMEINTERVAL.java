/*
 * Holds a start and an end Timestamp, either of which may be null, read from an Oracle STRUCT or
 * given directly. toSQL and timeStamp2SQL render each end as a MOV_SPT.CHAR2DATE call on a
 * day-month-year hour:minute:second string in the JVM's default time zone, or as NULL. equals
 * matches nulls only to nulls. compareTo orders by start, then by end.
 */
package thesis.db.entities;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Objects;

import oracle.sql.STRUCT;

public class TIMEINTERVAL implements Comparable<TIMEINTERVAL>
{
	public Timestamp StartDate=null;
	public Timestamp EndDate=null;
	
	public TIMEINTERVAL(Timestamp start, Timestamp end)
	{
		StartDate=start;
		EndDate=end;
	}
	
	public TIMEINTERVAL(STRUCT str) throws SQLException
	{
		if(str==null)
			return;
		Object[] attributes = str.getAttributes();
		StartDate=(Timestamp)attributes[0];
		EndDate=(Timestamp)attributes[1];			
	}
	
	public String toSQL()
	{
		String start = null, end = null;
		Calendar cal=Calendar.getInstance();
		if(StartDate!=null){
			cal.setTime(StartDate);
			// Fields are not zero-padded and milliseconds are dropped, so hour 9, minute 7 and
			// second 3 give 9:7:3; Calendar's 0-based month is shifted up by one.
			start="MOV_SPT.CHAR2DATE('"+cal.get(Calendar.DAY_OF_MONTH)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.YEAR)+" "+cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND)+"')";
		}else
			start="NULL";
		if(EndDate!=null){
			cal.setTime(EndDate);
			end="MOV_SPT.CHAR2DATE('"+cal.get(Calendar.DAY_OF_MONTH)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.YEAR)+" "+cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND)+"')";
		}else
			end="NULL";
		return "TimeInterval("+start+", "+end+")";
	}
	
	@Override
	public String toString()
	{
		return toSQL();
	}
	
	public static Timestamp getTimeStamp(int year,int month,int day,int hour,int minute,int second)
	{
		Calendar cal=Calendar.getInstance();
		// month is 1-based here and converted to Calendar's 0-based month. Milliseconds are
		// cleared so that equal arguments give equal Timestamps instead of carrying the current
		// time's milliseconds.
		cal.set(year, month-1, day, hour, minute, second);
		cal.set(Calendar.MILLISECOND, 0);
		Timestamp time=new Timestamp(cal.getTimeInMillis());
		return time;
	}
	
	public static String timeStamp2SQL(Timestamp stamp)
	{
		if(stamp==null)
			return "NULL";
		Calendar cal=Calendar.getInstance();
		cal.setTime(stamp);
		String sql="MOV_SPT.CHAR2DATE('"+cal.get(Calendar.DAY_OF_MONTH)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.YEAR)+" "+cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND)+"')";
		return sql;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj==null)
			return false;
		if(obj instanceof TIMEINTERVAL)
		{
			TIMEINTERVAL tmp=(TIMEINTERVAL)obj;
			// These checks make a null end equal only to a null end. When both ends are set,
			// Objects.equals compares the Timestamps, including nanoseconds.
			if(tmp.StartDate==null && StartDate==null && tmp.EndDate==null && EndDate==null)
				return true;
			if(tmp.StartDate==null && StartDate!=null)
				return false;
			if(tmp.EndDate==null && EndDate!=null)
				return false;
			if(StartDate==null && tmp.StartDate!=null)
				return false;
			if(EndDate==null && tmp.EndDate!=null)
				return false;
			if(Objects.equals(tmp.StartDate, this.StartDate) && Objects.equals(tmp.EndDate, this.EndDate))
				return true;
		}
		return false;
	}

	@Override
	public int compareTo(TIMEINTERVAL o) {
		if(this.equals(o))
			return 0;
		if(o==null)
			return -1;
		// A null start on either side gives -1 whichever side it is on. Equal starts with
		// different ends give 1 unless this end is earlier, so unequal intervals never compare as
		// 0.
		if(o.StartDate==null || StartDate==null)
			return -1;
		if(StartDate.before(o.StartDate))
			return -1;
		else if(StartDate.after(o.StartDate))
			return 1;
		else
		{
			if(o.EndDate==null)
				return -1;
			if(EndDate==null)
				return 1;
			if(EndDate.before(o.EndDate))
				return -1;
			else
				return 1;
		}
	}
	
}
