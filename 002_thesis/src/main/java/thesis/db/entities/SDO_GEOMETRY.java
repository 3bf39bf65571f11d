/*
 * Mirrors an Oracle Spatial SDO_GEOMETRY value and converts between it and a java.awt.Polygon.
 * Reading copies the type, SRID, point and both number collections from a STRUCT. Building from a
 * Polygon fills a fixed element-info triple and three ordinates per vertex, with z set to zero.
 * toSQL writes the type and both arrays but always writes null for SRID and point. getPolygon
 * reads x and y back using the dimension count taken from the type.
 */
package thesis.db.entities;

import java.awt.Polygon;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.ARRAY;
import oracle.sql.STRUCT;

public class SDO_GEOMETRY {
	BigDecimal SDO_GTYPE=null;
	Object SDO_SRID=null;
	Object SDO_POINT=null;
	BigDecimal SDO_ELEM_INFO[]=null;
	BigDecimal SDO_ORDINATES[]=null;

	public SDO_GEOMETRY(STRUCT str)throws SQLException
	{
		if(str==null)
			return;
		Object[] attributes = str.getAttributes();
		SDO_GTYPE=(BigDecimal)attributes[0];
		SDO_SRID=attributes[1];
		SDO_POINT=attributes[2];
		ARRAY elemArray=(ARRAY)attributes[3];
		// The arrays are sized from each collection's length and filled from column 2 of its
		// result set, which holds the element values.
		SDO_ELEM_INFO=new BigDecimal[elemArray.length()];
		ResultSet res=elemArray.getResultSet();
		int i=0;
		while(res.next()){
			SDO_ELEM_INFO[i++]=(BigDecimal)res.getObject(2);
		}
		
		ARRAY coordArray=(ARRAY)attributes[4];
		
		SDO_ORDINATES=new BigDecimal[coordArray.length()];
		res=coordArray.getResultSet();
		i=0;
		while(res.next()){
			SDO_ORDINATES[i++]=(BigDecimal)res.getObject(2);
		}
	}
	
	public SDO_GEOMETRY(Polygon pol)
	{
		SDO_GTYPE=new BigDecimal(3003);
		SDO_SRID=null;
		SDO_POINT=null;
		
		SDO_ELEM_INFO=new BigDecimal[3];
		SDO_ELEM_INFO[0]=new BigDecimal(1);
		SDO_ELEM_INFO[1]=new BigDecimal(1003);
		SDO_ELEM_INFO[2]=new BigDecimal(1);
		
		// Example: a triangle of 3 vertices gives 9 ordinates: x0, y0, 0, x1, y1, 0, x2, y2, 0.
		SDO_ORDINATES=new BigDecimal[pol.npoints*3];
		for(int i=0;i<pol.npoints;i++)
		{
			SDO_ORDINATES[i*3]=new BigDecimal(pol.xpoints[i]);
			SDO_ORDINATES[i*3+1]=new BigDecimal(pol.ypoints[i]);
			SDO_ORDINATES[i*3+2]=BigDecimal.ZERO;			
		}
	}
	
	public String toSQL()
	{
		if(SDO_GTYPE==null)
			return "NULL";
		String sql="SDO_GEOMETRY("+SDO_GTYPE.toPlainString()+", null, null, SDO_ELEM_INFO_ARRAY(";
		int i=0;
		for(BigDecimal info:SDO_ELEM_INFO)
		{
			if(i>0)
				sql+=", ";
			i++;
			sql+=info.toPlainString();
		}
		
		sql+="), SDO_ORDINATE_ARRAY(";
		i=0;
		for(BigDecimal ord:SDO_ORDINATES)
		{
			if(i>0)
				sql+=", ";
			i++;
			sql+=ord.toPlainString();
		}
		sql+="))";
		return sql;
	}
	
	public Polygon getPolygon()
	{
		if(SDO_GTYPE==null)
			return null;
		// first digit of the geometry type is the number of dimensions
		int dimentions=Integer.parseInt(""+SDO_GTYPE.toPlainString().charAt(0));
		// With type 3003 the dimension is 3, so 9 ordinates give 3 vertices. Only the first two
		// ordinates of each vertex are used, and intValue drops fractions.
		int npoints=SDO_ORDINATES.length/dimentions;
		int[] xpoints=new int[npoints],ypoints=new int[npoints];
		for(int i=0;i<SDO_ORDINATES.length;i+=dimentions)
		{
			int pos=i/dimentions;
			xpoints[pos]=SDO_ORDINATES[i].intValue();
			ypoints[pos]=SDO_ORDINATES[i+1].intValue();
		}
		
		Polygon new_p=new Polygon();
				
		// skip duplicate vertices
		for(int i=0;i<npoints;i++)
		{
			boolean containsPoint=false;
			// Each vertex is matched against every vertex kept so far, not only the previous one,
			// so a closing vertex equal to the first is also dropped. The check is quadratic in
			// the vertex count.
			for(int p_i=0;p_i<new_p.npoints;p_i++)
			{
				if(new_p.xpoints[p_i]==xpoints[i] && new_p.ypoints[p_i]==ypoints[i])
				{
					containsPoint=true;
					break;
				}
			}
			if(!containsPoint)
				new_p.addPoint(xpoints[i], ypoints[i]);
		}		
		return new_p;
	}
}
