/*
 * Lets the user edit a MyPolygon2D with the mouse and saves the polygon to a file after each edit.
 * A right click on a vertex removes that vertex and saves to a0.pol. Pressing on a vertex records
 * its index, and releasing away from every vertex moves it there and saves to a1.pol. The index
 * field carries the vertex from the press to the release.
 */
package thesis.segmentation.apiimagej;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.io.File;

import javax.swing.SwingUtilities;

import thesis.geometrics.MyPolygon2D;

public class MouseEdit implements MouseListener {
	
	private MyPolygon2D p;
	/**
	 * Holds -1 when no drag is pending; otherwise it holds the vertex index recorded by
	 * mousePressed.
	 */
	private int index=-1;

	public MouseEdit(MyPolygon2D p){
		this.p = p;
	}

	 @Override
     public void mouseClicked(MouseEvent e) {
		 
		Point2D.Double mcoord = new Point2D.Double(e.getX(), e.getY());
		int idx = p.getVertexID(mcoord);
		if(idx != -1 && SwingUtilities.isRightMouseButton(e)){
			p.removeFeaturePoint(idx);
			p.savePolygon(new File("Polygons" + File.separatorChar + "a0.pol"));
			System.out.println("point removed: " + idx+" x="+e.getX()+" y="+e.getY());
			}
		}
	 
	 
	 @Override
     public void mouseEntered(MouseEvent e) {
		}

	 @Override
	 public void mouseExited(MouseEvent e) {
		 }

	 @Override
	 public void mousePressed(MouseEvent e) {
		 System.out.println(e.getX()+" "+e.getY());
		 Point2D.Double mcoord = new Point2D.Double(e.getX(), e.getY());
		 int idx = p.getVertexID(mcoord);
		 	if(idx != -1)
				 {
				 if(SwingUtilities.isLeftMouseButton(e))
					 {}
				 // The index is recorded for any mouse button, not only the left one.
				 index = idx;
				 }
		 }

	 @Override
	 public void mouseReleased(MouseEvent e) {
		    if(index == -1)
		    	return;
		    
			Point2D.Double mcoord = new Point2D.Double(e.getX(), e.getY());
			int idx = p.getVertexID(mcoord);
			
			
			// A release on any vertex, including the pressed one, cancels the move.
			if(idx == -1)
				{
				Point2D originalPoint = p.getVertex(index);
	
				// Calculate how much we have moved it
				int deltaX = (int)(mcoord.x - originalPoint.getX());
				int deltaY = (int)(mcoord.y - originalPoint.getY());
	
				p.movePoint(index, deltaX, deltaY);
				index = -1;
				p.savePolygon(new File("Polygons" + File.separatorChar + "a1.pol"));
	
				System.out.println("point moved");
				}
			// Resets the index on the cancel path as well, so a later release cannot move a stale
			// vertex.
			index = -1;
		}

	}
