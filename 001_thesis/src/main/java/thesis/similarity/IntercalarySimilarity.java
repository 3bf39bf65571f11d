/*
 * Scores the overlap of two polygons as intersection area over union area, building both regions
 * with AWT Area and summing the areas of the ImageJ ROIs each region splits into.
 */
package thesis.similarity;

import ij.gui.Roi;
import ij.gui.ShapeRoi;

import java.awt.geom.Area;

import thesis.geometrics.MyPolygon2D;

public class IntercalarySimilarity {

	
	public static double similarity(MyPolygon2D src, MyPolygon2D tg)
	{
		Area target=new Area(tg);
		Area unio=new Area(src);
		Area inters=new Area(src);
		ShapeRoi un,it;
		Roi[] rs;
		
		unio.add(target);
		inters.intersect(target);
		
		un=new ShapeRoi(unio);
		it=new ShapeRoi(inters);
		
		rs=un.getRois();
		double union=0;
		for (int i=0;i<rs.length;i++)
		{
			MyPolygon2D p=new MyPolygon2D(rs[i].getPolygon());
			union+=p.getArea();
		}
		rs=it.getRois();
		double intersection=0;
		for (int i=0;i<rs.length;i++)
		{
			MyPolygon2D p=new MyPolygon2D(rs[i].getPolygon());
			intersection+=p.getArea();
		}
		// A union of 100 and an intersection of 60 give 1 - 40/100 = 0.6.
		return (1-(double)(union-intersection)/(double)union);		
		
	}
}
