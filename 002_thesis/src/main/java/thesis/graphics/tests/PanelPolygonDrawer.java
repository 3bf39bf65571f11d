package thesis.graphics.tests;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;
import java.util.ArrayList;
import java.util.List;

import thesis.geometrics.FeaturePoint2D;
import thesis.geometrics.MyPolygon2D;

/**
 * Implements a drawer to draw polygons, vectors and feature points. It draws
 * polygons on a panel, with scalable viewport.
 */
public class PanelPolygonDrawer extends Panel {

    /**
     * Vector class
     */
    private class Vector {
        /**
         * vector[0] is the base point. drawVectors draws from it away from vector[1].
         */
        double[][] vector;
        Color color;

        public Vector(double[][] vector, Color color) {
            this.vector = vector;
            this.color = color;
        }
    }
    /** ArrayList containing the polygons to be drawn */
    public ArrayList<MyPolygon2D> polygons;
    /** ArrayList containing the vectors to be drawn */
    private ArrayList<Vector> vectors;
    /**
     * Maximum X value
     */
    private int x_max = 150;
    /**
     * Maximum Y value
     */
    private int y_max = 150;

    /** Controls if feature points should be showed */
    public boolean draw_FPs = true;
    /** Controls if polygon vertexes should be showed */
    public boolean draw_vertex = true;
    /** Controls if vectors should be showed */
    public boolean draw_vectors = true;
    /** Controls if zero axis should be showed */
    public boolean draw_axis = true;

    /**
     * Creates a new instance of PanelPolygonDrawer
     */
    public PanelPolygonDrawer() {
        this.setForeground(Color.WHITE);
        // Only this constructor sets the white foreground.
        this.setSize(400, 400);
        this.polygons = new ArrayList<MyPolygon2D>();
        vectors = new ArrayList<Vector>();
    }

    /**
     * Creates a new instance of PanelPolygonDrawer
     */
    public PanelPolygonDrawer(int width, int weight) {
        this.setSize(width, weight);
        this.polygons = new ArrayList<MyPolygon2D>();
        vectors = new ArrayList<Vector>();
    }

    /**
     * Set x viewport to be x_max.
     */
    public void setX(int x_max) {
        this.x_max = x_max;
    }

    /**
     * Set y viewport to be y_max
     */
    public void setY(int y_max) {
        this.y_max = y_max;
    }

    /**
     * Returns the x viewport
     */
    public int getViewPortX() {
        return this.x_max;
    }

    /**
     * Returns the y viewport
     */
    public int getViewPortY() {
        return this.y_max;
    }

    /** adds a polygon to the array */
    public void addPolygon(MyPolygon2D pol) {
        this.polygons.add(pol);
    }

    /** adds a vector to the array */
    public void addVector(double[][] vector, Color c) {
        this.vectors.add(new Vector(vector, c));
    }

    /**
     * Clears the polygon and vector arrays
     */
    public void clear() {
        polygons.clear();
        vectors.clear();
    }

    /**
     * Draw the polygon stored in polygons ArrayList
     */
    @Override
    public void paint(Graphics g) {
        // Records how many vectors came from addVector. Feature-point vectors appended below are
        // removed at the end, so repeated paints do not pile them up.
        int n_user_vectors = vectors.size();
        if (draw_axis) {
            g.setColor(Color.BLACK);
            g.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight());
            g.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2);
        }

        for (int i = 0; i < polygons.size(); i++) {
            MyPolygon2D p = polygons.get(i);
            List<FeaturePoint2D> lst = p.getFeaturePoints();
            if (draw_vectors) {
                // Vectors come from the untransformed polygon. drawVectors converts them to pixels
                // itself.
                for (FeaturePoint2D fp : lst) {                
                    addVector(fp.getNormalVector(), Color.BLUE);
                    addVector(fp.getTangentVector(), Color.RED);
                }
            }
            // Colour is read from the original, since transformPolygon builds a fresh polygon from
            // vertices and feature points only.
            g.setColor(p.getColor());
            // From here on p is in pixel coordinates, so the dots below need no further mapping.
            p = transformPolygon(p);
            g.drawPolygon(p);
            //drawing vertex if you have to
            if (draw_vertex) {
                for (int j = 0; j < p.nVertexs(); j++) {
                    double x = p.getVertex(j).getX();
                    double y = p.getVertex(j).getY();
                    // A 4x4 dot centered on the vertex.
                    g.fillOval((int) x - 2, (int) y - 2, 4, 4);
                }
            }
            //drawing feature points if you have to
            if (draw_FPs) {
                // Read again from the transformed copy so the points are in pixels. The label is
                // the feature point's index.
                lst = p.getFeaturePoints();
                for (int j = 0; j < lst.size(); j++) {
                    g.setColor(Color.RED);
                    FeaturePoint2D fp = lst.get(j);
                    double x = fp.getX();
                    double y = fp.getY();
                    g.fillOval((int) x - 2, (int) y - 2, 4, 4);
                    g.setColor(Color.BLUE);
                    g.drawString("" + j, (int) x + 6, (int) y + 5);
                }
            }
        }
        drawVectors(g);
        // Removes only the vectors appended during this paint.
        vectors.subList(n_user_vectors, vectors.size()).clear();
    }

    private void drawVectors(Graphics g) {
        for (Vector v : vectors) {
            g.setColor(v.color);
            int x1 = (int) translatePointX(v.vector[0][0]);
            int y1 = (int) translatePointY(v.vector[0][1]);
            // The end point mirrors vector[1] through the base: base (1,1) with other end (0,0)
            // draws to (2,2).
            int x2 = (int) translatePointX(v.vector[0][0] + (v.vector[0][0] - v.vector[1][0]));
            int y2 = (int) translatePointY(v.vector[0][1] + (v.vector[0][1] - v.vector[1][1]));
            g.drawLine(x1, y1, x2, y2);
        }
        g.setColor(Color.BLACK);
    }

    /**
     * Transform all points x and y from polygon. It uses the viewport.
     */
    private MyPolygon2D transformPolygon(MyPolygon2D pol) {
        // Builds a new polygon, so the caller's polygon is never changed.
        MyPolygon2D new_p = new MyPolygon2D();

        for (int i = 0; i < pol.nVertexs(); i++) {
            double x = pol.getVertex(i).getX();
            double y = pol.getVertex(i).getY();
            x = translatePointX(x);
            y = translatePointY(y);
            // Pixel coordinates are truncated to int.
            new_p.addPoint((int) x, (int) y);
        }
        List<FeaturePoint2D> lst = pol.getFeaturePoints();
        for (int i = 0; i < lst.size(); i++) {
            FeaturePoint2D fp = lst.get(i);
            double x = fp.getX();
            double y = fp.getY();
            x = translatePointX(x);
            y = translatePointY(y);
            FeaturePoint2D new_fp = new FeaturePoint2D(x,y);
            new_p.addFeaturePoint(new_fp);
        }
        return new_p;
    }

    private double translatePointX(double x) {
        // Maps [-x_max, x_max] onto [0, width]. With width 400 and x_max 100, the ratio is 2, and
        // x = -100, 0, 100 land at 0, 200, 400.
        double ratio = (double) this.getWidth()/(x_max*2);
        return (x + x_max)*ratio;
    }

    private double translatePointY(double y) {
        double ratio = (double) this.getHeight()/(y_max*2);
        // y is negated so positive y points up: y = y_max lands at the top (0), and -y_max at the
        // bottom edge.
        return (-y + y_max)*ratio;
    }
}
