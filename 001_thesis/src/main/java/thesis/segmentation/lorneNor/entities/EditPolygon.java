/*
 * Edits an AWT polygon around a stored point (x, y). removeVertex deletes the vertices inside a
 * box with that point as one corner, and addVertex inserts a new vertex beside the polygon vertex
 * nearest that point; each edit replaces pol.
 */
package thesis.segmentation.lorneNor.entities;

import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import thesis.geometrics.MyPolygon2D;

public class EditPolygon {
	private int x;
	private int y;
	private Polygon pol;
	
	public EditPolygon(int x, int y, Polygon pol){
		this.x = x;
		this.y = y;
		this.pol = pol;
	}
	
	public void removeVertex(int maxX, int maxY){
		ArrayList<Integer> xpts = new ArrayList<Integer>();
		ArrayList<Integer> ypts = new ArrayList<Integer>();
		// The corners are put in order by swapping, which also overwrites the stored x or y; for x
		// 10 and maxX 5 the box spans 5 to 10, and x stays 5 afterwards.
		if(x > maxX){
			int tmp = x;
			x = maxX;
			maxX = tmp;
		}
		if(y > maxY){
			int tmp = y;
			y = maxY;
			maxY = tmp;
		}
		int j=0;
		for(int i=0; i<pol.npoints; i++, j++){
			// Only vertices outside the box are kept; vertices on its border count as inside and
			// are dropped.
			if(pol.xpoints[i] < x || pol.xpoints[i] > maxX || pol.ypoints[i] < y || pol.ypoints[i] > maxY){
				xpts.add(pol.xpoints[i]);
				ypts.add(pol.ypoints[i]);
			}
		}
		int[] xs = new int[xpts.size()];
		int[] ys = new int[ypts.size()];
		for(int k=0; k<xs.length; k++){ 
			xs[k] = xpts.get(k);
			ys[k] = ypts.get(k);
		}
		pol = new Polygon(xs, ys, xs.length);
	}
	
	public Polygon getPolygon(){
		return pol;
	}
	
	public void addVertex(int newX, int newY){
		MyPolygon2D p = new MyPolygon2D(pol);
		// The anchor is the stored point, not the new one.
		Point2D nearest = p.getNearestVertex(new Point2D.Float(x, y));
		int idx = p.getVertexID(nearest);
		int nextIdx = idx+1;
		int prevIdx = idx-1;
		if(idx != -1){
			if(prevIdx < 0){
				prevIdx = p.npoints-1;
			}
			if(nextIdx == p.npoints){
				nextIdx = 0;
			}
			// The new vertex goes at nextIdx when the previous neighbour is farther from it than
			// the next neighbour, otherwise at idx.
			if(p.getPoint(prevIdx).distance(new Point2D.Float(newX, newY)) > p.getPoint(nextIdx).distance(new Point2D.Float(newX, newY))){
				p.addPointAtIndex(newX, newY, nextIdx);
			}else{
				p.addPointAtIndex(newX, newY, idx);
			}
		}
		// pol becomes the MyPolygon2D copy even when no vertex index was found and nothing was
		// inserted.
		pol = p;
	}
}
