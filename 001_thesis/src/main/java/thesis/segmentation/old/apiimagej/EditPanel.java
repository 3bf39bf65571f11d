/*
 * Collects mouse points into a pending list and, on a key event, turns them into a polygon Region
 * added to the SingleImage stored at this panel's time in the shared MotionImages. It then
 * repaints through the inherited drawing, and points stay pending until enterPolygon consumes
 * them.
 */
package thesis.segmentation.old.apiimagej;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;

public class EditPanel extends DrawPanel implements MouseListener, KeyListener {
	/**
	 * Shared by every EditPanel, so region ids keep counting up from 1 across panels.
	 */
	private static int id = 1;

	private Point sPoint = null;
	private ArrayList<Point> list = new ArrayList<Point>();

	EditPanel(MotionImages m, int time) {
		super(m, time);
	}

	public void paint(Graphics g) {
		super.paint(g);
	}

	public void clearEditPanel() {
		list.clear();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		list.add(e.getPoint());
	}

	@Override
	public void mousePressed(MouseEvent e) {
		sPoint = e.getPoint();
		if (sPoint != null) {
			Graphics g = this.getGraphics();
			g.fillOval((int) sPoint.getX(), (int) sPoint.getY(), 2, 2);
			list.add(sPoint);
		}
	}

	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent arg0) {
		enterPolygon();
	}

	@Override
	public void keyReleased(KeyEvent arg0) {

	}

	@Override
	public void keyTyped(KeyEvent arg0) {
		// When keyPressed and keyTyped both fire for one key, this second call finds the list
		// already cleared and returns early.
		enterPolygon();
	}
	
	/**
	 * Needs at least two pending points; with fewer, the list is kept and nothing changes.
	 */
	public void enterPolygon() {
		Polygon polygon = new Polygon();
		Point point = null;
		Iterator it = list.iterator();

		System.out.println(list.size());
		if (list.size() < 2)
			return;
		while (it.hasNext()) {
			point = (Point) it.next();
			polygon.addPoint((int) point.getX(), (int) point.getY());
		}
		list.clear();
		int idRegion = id++;
		Region r = new Region(idRegion, polygon);
		// With no image yet at this time, a new empty SingleImage is put into the model at that
		// time and kept as s, so later regions reuse it.
		if (s == null) {// so é poligono no edit painel e ainda não houvem valores da imagem
			SingleImage a = new SingleImage();
			m.add(time, a);
			s = a;
		}
		s.add(r);
		System.out.println("Novo poligono: " + s.toString());
		validate();
		repaint();
	}

	public String toString() {
		String res = s.toString() + "\n";
		Iterator it = list.iterator();
		while (it.hasNext()) {
			Point point = (Point) it.next();
			res += "(" + point.getX() + ", " + point.getY() + ") ";
		}
		return res;
	}
	
	
}
