/*
 * Holds a polygon being edited together with a stored click point, and changes it in place. One
 * call drops every vertex inside the rectangle spanned by the click and a second corner. Another
 * inserts a new vertex beside the vertex nearest the click. Both edits replace the held polygon
 * object, so callers read the result back through getPolygon.
 */
package LorneNor.Entities;

import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import thesis.geometrics.MyPolygon2D;

public class EditPolygon {
    /*Point clicked*/
    private int x;
    private int y;
    private Polygon pol;

    public EditPolygon(int x, int y, Polygon pol) {
        this.x = x;
        this.y = y;
        this.pol = pol;
    }

    public void removeVertexFromRoi(int x2, int y2) {
        ArrayList<Integer> xpts = new ArrayList<Integer>();
        ArrayList<Integer> ypts = new ArrayList<Integer>();

        // Sorting the corners so that x and y hold the minimum overwrites the stored click. For
        // example, click (10,5) with corner (2,8) leaves x=2, x2=10, y=5 and y2=8.
        if (x > x2) {
            int tmp = x;
            x = x2;
            x2 = tmp;
        }
        if (y > y2) {
            int tmp = y;
            y = y2;
            y2 = tmp;
        }

        for (int i = 0, j = 0; i < pol.npoints; i++, j++) {
            // Keeps only the vertices outside the rectangle. The bounds are inclusive, so a vertex
            // lying exactly on a side is removed.
            if (pol.xpoints[i] < x || pol.xpoints[i] > x2 || pol.ypoints[i] < y || pol.ypoints[i] > y2) {
                xpts.add(pol.xpoints[i]);
                ypts.add(pol.ypoints[i]);
            }
        }
        int xpts1[] = new int[xpts.size()];
        int ypts1[] = new int[ypts.size()];

        for (int i = 0; i < xpts1.length; i++) {
            xpts1[i] = xpts.get(i);
            ypts1[i] = ypts.get(i);
        }
        pol = new Polygon(xpts1, ypts1, xpts1.length);
    }

    /**
     * Get polygon.
     */
    public Polygon getPolygon() {
        return pol;
    }

    /**
     * Add vertex to polygon, with the given point.
     *
     * @param x1 X point for the vertex to be add.
     * @param y1 Y point for the vertex to be add.
     */
    public void addVertexToRoi(int x1, int y1) {
        MyPolygon2D p = new MyPolygon2D(pol);
        int[] xpts = new int[pol.npoints + 1];
        int[] ypts = new int[pol.npoints + 1];
        //find closes vertex
        Point2D nearest = p.getNearestVertex(new Point2D.Float(x, y));
        // The nearest vertex is looked up from the stored click (x, y), not from the new point
        // (x1, y1).
        int idx = p.getVertexID(nearest);
        int nextIdx = idx + 1;
        int prevIdx = idx - 1;
        if (idx != -1) {
            // Neighbour indices wrap around the ring. With idx 0 in a 4-vertex polygon, prevIdx
            // becomes 3; with idx 3, nextIdx becomes 0.
            if (prevIdx < 0)
                prevIdx = p.npoints - 1;
            if (nextIdx == p.npoints)
                nextIdx = 0;
            // The new point goes to the side whose neighbour is closer to it: index nextIdx if the
            // previous neighbour is farther, otherwise index idx.
            if (p.getPoint(prevIdx).distance(new Point2D.Float(x1, y1))
                    > p.getPoint(nextIdx).distance(new Point2D.Float(x1, y1))) {
                p.addPointAtIndex(x1, y1, nextIdx);
            } else {
                p.addPointAtIndex(x1, y1, idx);
            }
        }
        // Even when no vertex matched (idx -1), pol is still replaced by the MyPolygon2D copy.
        pol = p;
    }
}
