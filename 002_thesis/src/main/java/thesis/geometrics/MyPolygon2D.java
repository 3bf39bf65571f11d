/*
 * Keeps an integer-vertex polygon, inherited from java.awt.Polygon, together with an ordered list
 * of feature points that are tied to vertices only by having equal coordinates. It loads and saves
 * vertex files and feature-point index files, computes measures such as perimeter, signed area,
 * centroid and overlap, and transforms the shape. It also runs a family of routines that copy
 * another polygon's feature points onto this one, inserting vertices where a match falls on an
 * edge. Those routines record each match in two parallel lists, where position k of one list pairs
 * with position k of the other. The inherited xpoints/ypoints/npoints arrays and fpoints are the
 * shared state, so any edit to a vertex has to move or re-find the feature point at the same
 * coordinates. readPolygon and savePolygon2File call verifyOrder, so polygons that pass through
 * files never have a negative signed area.
 */
package thesis.geometrics;

import correspondences.Entities.DoublePolygon;
import correspondences.Entities.Edge;

import ij.gui.Roi;
import ij.gui.ShapeRoi;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import thesis.morphing.vcp.FeaturePointDetector;

/**
 * Class MyPolygon2D - This class extends Polygon class and its function is to
 * provide some extra functions to edit polygons.
 */
public class MyPolygon2D extends Polygon {

    /**
     * Feature points
     */
    private ArrayList<FeaturePoint2D> fpoints;
    /**
     * Color of Polygon
     */
    private Color color = Color.BLACK;

    /**
     * Empty Constructor
     */
    public MyPolygon2D() {
        // Starts with zero vertices and an empty feature list; most methods read fpoints without a
        // null check, so each constructor must create the list.
        this.fpoints = new ArrayList<FeaturePoint2D>();


    }

    /**
     * {@link Polygon} super-class constructor
     *
     * @param xpoints array of x-coords
     * @param ypoints array of y-coords
     * @param npoints number of points (vertex)
     */
    public MyPolygon2D(int xpoints[], int ypoints[], int npoints) {
        // Polygon's constructor copies the first npoints entries of both arrays, so later changes
        // to the caller's arrays do not reach this polygon; a negative npoints or one larger than
        // either array makes it throw.
        super(xpoints, ypoints, npoints);
        this.fpoints = new ArrayList<FeaturePoint2D>();

    }

    /**
     * {@link Polygon} copy-constructor
     *
     * @param p Polygon to copy
     */
    public MyPolygon2D(Polygon p) {
        // The vertices are copied through Polygon's array constructor, so the copy and the source
        // never share vertex arrays.
        super(p.xpoints, p.ypoints, p.npoints);
        if (p instanceof MyPolygon2D) {
            // The new list holds the same FeaturePoint2D objects as the source, so in-place moves
            // by translate, movePoint or the instance rotate on either polygon also shift the
            // other's feature points.
            this.fpoints = new ArrayList<FeaturePoint2D>(((MyPolygon2D) p).fpoints);
        } else {
            this.fpoints = new ArrayList<FeaturePoint2D>();
        }
    }

    /**
     * Reads a {@link File} containing a polygon
     *
     * @param f
     * @return
     */
    public static MyPolygon2D readPolygon(final File f) {
        // Builds the polygon one line per vertex and returns null when the file is missing or an
        // IOException occurs; a NumberFormatException from a malformed number is not caught and
        // reaches the caller.
        MyPolygon2D p = new MyPolygon2D();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(f));
            String read = reader.readLine();
            while (read != null) {
                // Blank or whitespace-only lines are skipped without adding a vertex.
                if (read.trim().isEmpty()) {
                    read = reader.readLine();
                    continue;
                }
                // Tab-separated lines, as written by savePolygon2File, split directly; a line with
                // no tab is re-split on single spaces and its non-empty tokens are packed into a
                // two-slot array, so "  10   20" gives ["10","20"]; each line must therefore hold
                // exactly two numbers.
                String coords[] = read.split("\t");
                if (coords.length == 1) {
                    coords = new String[2];
                    String tmp[] = read.split(" ");
                    int cnt = 0;
                    for (int i = 0; i < tmp.length; i++) {
                        if (!tmp[i].isEmpty()) {
                            coords[cnt] = tmp[i];
                            cnt++;
                        }
                    }

                }

                // Coordinates go through the private parseInt, so values such as "1.5e2" or "12.7"
                // are accepted and truncated to int rather than rejected.
                int t1 = parseInt(coords[0]);
                int t2 = parseInt(coords[1]);
                p.addPoint(t1, t2);
                read = reader.readLine();
            }
        } catch (FileNotFoundException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        }
        // verifyOrder runs once after all vertices are in, reversing the order when the loaded
        // ring has negative signed area.
        p.verifyOrder();
        return p;
    }

    /**
     * Writes a normalized copy: verifyOrder reorders only the copy, so the caller's polygon keeps
     * its vertex order while the file always holds the non-negative-area order. Each vertex is
     * written as "x<TAB>y", with "\n" between vertices and no trailing newline, which is the form
     * readPolygon reads back. Returns false if an IOException occurs.
     */
    public static boolean savePolygon2File(final Polygon p, final File f) {
        MyPolygon2D pol = new MyPolygon2D(p);
        pol.verifyOrder();

        try {
            String path = f.getAbsolutePath();
            File save = f;

            // An existing file at the path is deleted, and a new File for the same absolute path
            // is used before the writer opens it.
            if (save.exists()) {
                save.delete();
                save = new File(path);
            }

            if (save.exists()) {
                save.delete();

            }
            FileWriter fw = new FileWriter(save);
            for (int i = 0; i < pol.npoints; i++) {
                fw.write(pol.xpoints[i] + "\t" + pol.ypoints[i]);
                // The newline goes only between vertices, so the last line ends without one.
                if (i + 1 < pol.npoints) {
                    fw.write("\n");
                }

            }


            fw.close();
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Delegates to the static writer, which works on a copy, so saving never reorders this
     * polygon's own vertices.
     */
    public boolean savePolygon(File f) {
        return savePolygon2File(this, f);
    }

    /**
     * Parses a coordinate token, first as a plain int and then as a decimal with an optional
     * exponent.
     */
    private static int parseInt(String string) {
        int i;
        try {
            i = Integer.parseInt(string);
        } catch (NumberFormatException nf) {
            // The fallback splits at a lowercase "e": "1.5e2" gives 1.5 × 10^2 = 150, "12.7" has
            // no exponent part and gives 12, and "2.5e-1" gives 0.25, which becomes 0. A split
            // with no parts yields 0, and a mantissa that is still not a number throws
            // NumberFormatException.
            String[] tmp = string.split("e");
            if (tmp.length == 0) {
                i = 0;
            } else {
                double base = Double.parseDouble(tmp[0]);
                int exp = 0;
                if (tmp.length > 1) {
                    exp = Integer.parseInt(tmp[1]);
                }
                // The cast truncates toward zero, so -7.9 becomes -7.
                i = (int) (base * Math.pow(10, exp));
            }
        }
        return i;
    }

    /**
     * @return the color
     */
    public Color getColor() {
        return color;
    }

    /**
     * @param color the color to set
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Same operation as {@link Polygon#translate(int, int) }
     *
     * @param deltaX
     * @param deltaY
     */
    @Override
    public void translate(int deltaX, int deltaY) {
        // Polygon.translate shifts every vertex and keeps its cached bounds in step; the loop then
        // moves each feature point by the same delta, in place, so feature points and vertices
        // keep matching coordinates.
        super.translate(deltaX, deltaY);
            for (int i = 0; i < this.fpoints.size(); i++) {
                FeaturePoint2D fp = this.fpoints.get(i);
                fp.setLocation(fp.getX() + deltaX, fp.getY() + deltaY);
                this.fpoints.set(i, fp);
            }
    }

    /**
     * Move the vertex id of the polygon
     *
     * @param id vertex id
     * @param deltaX
     * @param deltaY
     */
    public void movePoint(int id, int deltaX, int deltaY) {
        // An id outside 0..npoints-1 returns without any change or error.
        if (id < 0 || id >= this.npoints) {
            return;
        }
        Point2D p = getVertex(id);
        // The feature point is found by equality with the vertex's current coordinates, so the
        // lookup has to come before the arrays change; only the first equal entry in fpoints moves
        // along with the vertex.
        int fp_id = this.fpoints.indexOf(p);
        if (fp_id != -1) {
            FeaturePoint2D fp = this.fpoints.get(fp_id);
            fp.setLocation(fp.getX() + deltaX, fp.getY() + deltaY);
        }
        this.xpoints[id] += deltaX;
        this.ypoints[id] += deltaY;
        // invalidate drops Polygon's cached bounds, so getBounds and contains take the moved
        // vertex into account.
        invalidate();
    }

    /**
     * Get the vertexs of the polygon
     *
     * @return Array with all the vertexs
     */
    public Point2D[] getVertexs() {
        // Builds a new Point2D.Float for each vertex, so changing the returned points does not
        // change the polygon.
        Point2D[] points = new Point2D[this.npoints];
        for (int i = 0; i < this.npoints; i++) {
            points[i] = new Point2D.Float(this.xpoints[i], this.ypoints[i]);
        }
        return points;
    }

    /**
     * Get vertexs of id index
     *
     * @param index
     * @return Point2D of index
     */
    public Point2D getVertex(int index) {
        // There is no range check; the arrays can be longer than npoints, so an index at or past
        // npoints may return leftover values instead of throwing.
        return new Point2D.Float(this.xpoints[index], this.ypoints[index]);
    }

    /**
     * Gets the id (vertex id) of a Point
     *
     * @param p
     * @return -1 if not in the polygon, else id
     */
    public int getVertexID(Point2D p) {
        // Matches int coordinates exactly against the point's doubles, so (3.5, 2) never matches a
        // vertex; with repeated vertices the lowest index wins. pointExists instead truncates the
        // point before comparing.
        for (int i = 0; i < this.npoints; i++) {
            if (this.xpoints[i] == p.getX() && this.ypoints[i] == p.getY()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Get number of vertex
     *
     * @return int
     */
    public int nVertexs() {
        return this.npoints;
    }

    /**
     * Calculate the Perimeter (or circumference) of the polygon
     *
     * @return Perimeter of the polygon
     */
    public double getPerimeter() {
        double perimeter = 0;

        for (int i = 0; i < this.npoints; i++) {
            // The modulo closes the ring with the edge from the last vertex back to the first; for
            // (0,0),(10,0),(10,10),(0,10) the sum is 10+10+10+10 = 40. Zero vertices give 0.
            int next = (i + 1) % this.npoints;
            Point2D p = new Point2D.Float(this.xpoints[i], this.ypoints[i]);
            Point2D p_next = new Point2D.Float(this.xpoints[next], this.ypoints[next]);
            perimeter += p.distance(p_next);
        }

        return perimeter;
    }

    /**
     * Compute sign area of the polygon
     *
     * @return sign area of this polygon
     */
    public double getSignedArea() {
        double area = 0.0;

        // Shoelace sum over all edges, including the closing one: for (0,0),(10,0),(10,10),(0,10)
        // the terms are 0, 100, 100 and 0, so the result is 200/2 = 100.
        for (int i = 0; i < this.npoints; i++) {
            int ni = (i + 1) % this.npoints;
            // Each product is computed in int arithmetic before it is added to the double, so
            // coordinates whose products exceed the int range wrap before they reach the sum.
            area += this.xpoints[i] * this.ypoints[ni] - this.xpoints[ni] * this.ypoints[i];
        }
        area /= 2;

        return area;
    }

    /**
     * Compute the absolute area of the polygon
     *
     * @return absolute area of this polygon
     */
    public double getArea() {
        // Drops the sign, so the result is the same for either vertex order.
        return Math.abs(getSignedArea());
    }

    /**
     * Calculate the center point based on all vertex
     *
     * @return Center Point2D
     */
    public Point2D getCenter() {
        Point2D p = new Point2D.Float();
        // Sums go into longs so that many large coordinates cannot overflow the total. The
        // divisions are integer divisions, so x values 0,10,10,0 give 20/4 = 5, and 0,1,1 give 0.
        // An empty polygon throws ArithmeticException.
        long x = 0, y = 0;

        for (int i = 0; i < this.npoints; i++) {
            x += this.xpoints[i];
            y += this.ypoints[i];
        }
        x /= this.npoints;
        y /= this.npoints;

        return new Point2D.Float((int) x, (int) y);
    }

    /**
     * Obtain the polygon section from start_id(Point2D) to end_id(Point2D)
     *
     * @param start
     * @param end
     * @return
     */
    public List<Point2D> getSection(Point2D start, Point2D end) {
        // Collects vertices walking forward by increasing index from start's vertex to end's,
        // wrapping past the last vertex and including both ends. With 6 vertices, start at 4 and
        // end at 1 give vertices 4,5,0,1; equal start and end give a single point. A point that is
        // not a vertex returns an empty list.
        ArrayList<Point2D> sec = new ArrayList<Point2D>();
        int start_id = getVertexID(start);
        int end_id = getVertexID(end);

        if (start_id == -1 || end_id == -1) {
            System.err.println("Erro em getSection: start or end does not belong to the polygon");
            return sec;
        }

        int i = 0, id;
        do {
            // getID wraps the running index into 0..npoints-1.
            id = getID(start_id + (i++), npoints);
            sec.add(new Point2D.Float(this.xpoints[id], this.ypoints[id]));
        } while (id != end_id);

        return sec;
    }

    /**
     * Add Feature point to the polygon (in case there's not one, it is added,
     * otherwise its overwrited)
     *
     * @param fp
     */
    public void addFeaturePoint(FeaturePoint2D fp) {
        // Matches by equals: an equal entry is replaced in its current position, and any other
        // point is appended. The list order is what getRegionOfSupportPoints and the matching
        // routines treat as neighbour order.
        int index = this.fpoints.indexOf(fp);
        if (index != -1) {
            this.fpoints.set(index, fp);
        } else {
            this.fpoints.add(fp);
        }
    }

    /**
     * Add a feature point to the polygon on a specific index, in case the
     * feature point already exsists we ignore this index, otherwise its added
     * on this position, shifting the latter ones
     *
     * @param fp
     * @param idx
     * @return the position of the added point
     */
    public int addFeaturePointAtIndex(FeaturePoint2D fp, int idx) {
        // Only a message is printed for a point that is not a vertex; the point is still added.
        if (getVertexID(fp) == -1) {
            System.out.println("point" + fp + "doens't exist");
        }
        // On an empty list idx is ignored and the point goes to position 0.
        if (this.fpoints.isEmpty()) {
            this.fpoints.add(fp);
            return 0;
        }
        int index = this.fpoints.indexOf(fp);
        if (index == -1) {
            // ArrayList.add shifts later entries up by one and throws unless 0 ≤ idx ≤ size; an
            // already present point keeps its position and its index is returned.
            this.fpoints.add(idx, fp);
            return idx;
        } else {
            return index;
        }
    }

    /**
     * Get the previous ( most earlier point of the polygon compared to the
     * point given)
     *
     * @param point
     * @return
     */
    public int getPreviousFeaturePoint(Point2D point) {
        // Returns the fpoints index of the nearest feature point found walking backward by vertex
        // index from the vertex before point, wrapping around, and stopping before point's own
        // vertex. Example: with 8 vertices, point at vertex 2 and feature points at vertices 5 and
        // 6, it checks 1, 0, 7, 6 and returns the list index of vertex 6's feature point. It
        // returns -1 when nothing is found or the list is empty.
        int indexx;
        if (this.fpoints.isEmpty()) {
            return -1;
        }
        int idx = getVertexID(point);
        indexx = idx - 1;
        // For point at vertex 0 the scan starts at the last vertex. For a point that is not a
        // vertex, idx is -1, so the scan runs from the last vertex down to 0 over every vertex.
        if (indexx < 0) {
            indexx = this.npoints - 1;
        }
        for (int i = indexx; i != idx; i--) {
            // Reaching -1 means vertices idx-1..0 are done. If point is the last vertex every
            // other vertex has been checked, so -1 is returned; otherwise the scan continues from
            // the last vertex down to idx+1.
            if (i < 0) {
                //Couldn't find the first point in the polygon (aka isn't in the polygon)
                //Return -1 or in case the point is in the end of the polygonOne
                if (idx == this.npoints - 1) {
                    return -1;
                }
                //There's no point in the begining
                i = this.npoints - 1;
            }
            // Returns a position in fpoints, not a vertex index; callers add 1 to get an insertion
            // slot, so "nothing found" becomes slot 0.
            int index = this.fpoints.indexOf(new Point2D.Float(this.xpoints[i], this.ypoints[i]));
            if (index != -1) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Gets the Feature Point2D with index
     *
     * @param index
     * @return FeaturePoint2D with index
     */
    public FeaturePoint2D getFeaturePoint(int index) {
        // Reads by list position; an index outside the list throws IndexOutOfBoundsException.
        return this.fpoints.get(index);
    }

    /**
     * Returns the live list, not a copy, so callers that add to it or remove from it change this
     * polygon's feature points.
     */
    public List<FeaturePoint2D> getFeaturePoints() {
        return this.fpoints;
    }

    /**
     * Replaces the feature list with a new list built from the detector's result, then gives each
     * point its characteristics from its region of support and the full perimeter. The whole list
     * has to be in place before the loop, because each region is bounded by the neighbouring
     * feature points.
     */
    public void CalculateFeaturePoints(FeaturePointDetector fpd) {
        this.fpoints = new ArrayList<FeaturePoint2D>(fpd.getFeaturePoints(this));

        double perimeter = getPerimeter();
        for (int i = 0; i < fpoints.size(); i++) {
            FeaturePoint2D fp = this.fpoints.get(i);
            ArrayList<Point2D> fp_neighbours = new ArrayList<Point2D>(getRegionOfSupportPoints(fp));

            // Calculate the feature point characteristics
            fp.calculateFeaturePointCharacteristics(fp_neighbours, perimeter);
        }
    }

    /**
     * Picks the run of vertices that surrounds fp, with fp's own object inserted at its vertex.
     * With fewer than three feature points the window is sized from npoints alone. Otherwise the
     * run reaches back to the previous feature point and forward to the next one in list order,
     * each side limited to npoints / size vertices.
     */
    public List<Point2D> getRegionOfSupportPoints(FeaturePoint2D fp) {
        if (fpoints.size() < 3) {
            int points_start, points_end, points_fp_id, fp_id, dist;
            ArrayList<Point2D> ros = new ArrayList<Point2D>();
            points_fp_id = getVertexID(fp);
            if (points_fp_id == -1) {
                System.err.println("Error in getRegionOfSupportPoints: invalid Feature Point");
            }
            // With no feature points only an error is printed and an empty list is returned.
            switch (this.fpoints.size()) {
                case 0:
                    System.err.println("Error in getRegionOfSupportPoints: fpoints == 0");
                    break;

                case 1:
                    fp_id = this.fpoints.indexOf(fp);
                    // A window of npoints/2 vertices on each side. With 10 vertices and fp at
                    // vertex 3 it runs from -2 to 8, giving vertices 8,9,0,…,8: for an even count
                    // the window has npoints+1 entries, and its two ends name the same vertex.
                    points_start = (int) (points_fp_id - (npoints / 2));
                    points_end = (int) (points_fp_id + (npoints / 2));
                    for (int i = points_start; i < points_end + 1; i++) {

                        int id = getID(i, npoints);
                        if (id == points_fp_id) {
                            ros.add(fp);
                        } else {
                            ros.add(new Point2D.Float(this.xpoints[id], this.ypoints[id]));
                        }
                    }
                    break;

                case 2:
                    fp_id = fpoints.indexOf(fp);
                    // When fp is first in the list, the vertices between fp and the other feature
                    // point's higher index are added farthest first. Then fp itself, then fp-1,
                    // fp-2, and so on. The result is one run in descending vertex order, and each
                    // side is capped at npoints/2. A negative index difference adds nothing on the
                    // first side.
                    if (fp_id == 0) {
                        FeaturePoint2D prev = fpoints.get(1);
                        points_start = getVertexID(prev);
                        dist = points_start - points_fp_id;
                        if (dist > npoints / 2) {
                            dist = npoints / 2;
                        }
                        for (int i = dist; i > 0; i--) {

                            int id = getID(points_fp_id + i, npoints);
                            ros.add(new Point2D.Float(this.xpoints[id], this.ypoints[id]));
                        }
                        ros.add(fp);
                        // Backward distance from fp to the other feature point, wrapping past
                        // vertex 0.
                        dist = (points_fp_id + npoints - points_start) % npoints;
                        if (dist > npoints / 2) {
                            dist = npoints / 2;
                        }
                        for (int i = 1; i <= dist; i++) {

                            int id = getID(points_fp_id - i, npoints);
                            ros.add(new Point2D.Float(this.xpoints[id], this.ypoints[id]));
                        }
                    } else {
                        // When fp is second, the run is ascending. With 20 vertices and feature
                        // points at 4 and 12, fp at 12 gets vertices 4..11 (distance 8), then fp,
                        // then 13..19 and 0..2 (distance (4+20-12)%20 = 12, capped at 10).
                        FeaturePoint2D prev = fpoints.get(0);
                        int prev_start = getVertexID(prev);
                        dist = points_fp_id - prev_start;
                        if (dist > npoints / 2) {
                            dist = npoints / 2;
                        }
                        for (int i = dist; i > 0; i--) {

                            int id = getID(points_fp_id - i, npoints);
                            ros.add(new Point2D.Float(this.xpoints[id], this.ypoints[id]));
                        }
                        ros.add(fp);
                        dist = (prev_start + npoints - points_fp_id) % npoints;
                        if (dist > npoints / 2) {
                            dist = npoints / 2;
                        }
                        for (int i = 1; i <= dist; i++) {

                            int id = getID(points_fp_id + i, npoints);
                            ros.add(new Point2D.Float(this.xpoints[id], this.ypoints[id]));
                        }
                    }
                    break;
            }
            return ros;
        }
        // Integer division: 100 vertices and 4 feature points allow at most 25 vertices on each
        // side of fp.
        int max_points = (npoints / fpoints.size());
        ArrayList<Point2D> ros = new ArrayList<Point2D>();
        Point2D prev;
        Point2D next;

        int dist;

        int points_fp_id = getVertexID(fp);
        int fp_id = fpoints.indexOf(fp);
        if (points_fp_id == -1) {
            System.err.println("Error in getRegionOfSupportPoints: fp_id=-1");
        }

        // Neighbours are taken cyclically in list order, so the first feature point's previous
        // neighbour is the last one.
        prev = fpoints.get(getID(fp_id - 1, fpoints.size()));
        int points_fp_p_id = getVertexID(prev);
        next = fpoints.get(getID(fp_id + 1, fpoints.size()));
        int points_fp_n_id = getVertexID(next);

        // Backward vertex distance from the previous feature point to fp, wrapping when the
        // previous one has the higher index: fp at 10 and previous at 90 with 100 vertices gives
        // 10+100-90 = 20.
        if (points_fp_id < points_fp_p_id) {
            dist = points_fp_id + npoints - points_fp_p_id;
        } else {
            dist = points_fp_id - points_fp_p_id;
        }

        // A side longer than max_points is cut to max_points vertices from fp.
        if (dist > max_points) {
            points_fp_p_id = getID(points_fp_id - max_points, npoints);
        }

        if (points_fp_id > points_fp_n_id) {
            dist = points_fp_n_id + npoints - points_fp_id;
        } else {
            dist = points_fp_n_id - points_fp_id;
        }

        if (dist > max_points) {
            points_fp_n_id = getID(points_fp_id + max_points, npoints);
        }
        // Walks forward from the start vertex to the end vertex inclusive, wrapping. In the
        // 100-vertex example, with next at 60 (distance 50, cut to 25), the run is 90..99, 0..35:
        // 46 points, with fp's own object at vertex 10.
        int i = 0, id;
        do {

            id = getID(points_fp_p_id + (i++), npoints);
            if (id == points_fp_id) {
                ros.add(fp);
            } else {
                ros.add(new Point2D.Float(this.xpoints[id], this.ypoints[id]));
            }
        } while (id != points_fp_n_id);

        return ros;
    }

    /**
     * Wraps an index into 0..total-1 for any value of at least -total: getID(12,10) = 2 and
     * getID(-1,10) = 9. total must be positive, since a zero total makes the remainder throw.
     */
    private int getID(int id, int total) {
        if (id > 0) {
            id = (id) % total;
        } else {
            id = (total + id) % total;
        }
        return id;
    }

    /**
     * Returns the edges of this polygon
     *
     * @return
     */
    public ArrayList<Edge> getEdges() {
        // One Edge per vertex, from vertex i to vertex i+1, with the last edge closing back to
        // vertex 0, so n vertices give n edges.
        ArrayList<Edge> res = new ArrayList<Edge>();

        for (int i = 0; i < this.npoints; i++) {
            if (i == this.npoints - 1) {
                res.add(new Edge(new Point2D.Float(this.xpoints[i], this.ypoints[i]), new Point2D.Float(this.xpoints[0], this.ypoints[0])));
            } else {
                res.add(new Edge(new Point2D.Float(this.xpoints[i], this.ypoints[i]), new Point2D.Float(this.xpoints[i + 1], this.ypoints[i + 1])));
            }
        }
        return res;
    }

    /**
     * Get an array with all the vertexs
     *
     * @return
     */
    public ArrayList<Point2D> getPoints() {
        // Same content as getVertexs, as a new ArrayList of new points.
        ArrayList<Point2D> points = new ArrayList<Point2D>();
        for (int i = 0; i < this.npoints; i++) {
            Point2D point = new Point2D.Float(this.xpoints[i], this.ypoints[i]);
            points.add(point);
        }
        return points;
    }

    /**
     * Method to check if the order of the polygon is counterclockwise or not.
     */
    public void verifyOrder() {
        // Reverses the ring when its signed area is negative, so afterwards getSignedArea() is
        // never below zero. It needs at least one vertex, because the closing edge reads index
        // npoints-1.
        MyPolygon2D tmp = new MyPolygon2D();
        // The closing-edge term of Σ (x[i+1]-x[i])·(y[i+1]+y[i]); this sum equals -2 ×
        // getSignedArea().
        int sum = (this.xpoints[0] - this.xpoints[this.npoints - 1]) * (this.ypoints[0] + this.ypoints[this.npoints - 1]);
        tmp.addPoint(this.xpoints[0], this.ypoints[0]);
        for (int i = 0; i < this.npoints - 1; i++) {
            sum += (this.xpoints[i + 1] - this.xpoints[i]) * (this.ypoints[i + 1] + this.ypoints[i]);
            // The reversed candidate keeps vertex 0 first and then takes vertices n-1 down to 1,
            // so A,B,C,D would become A,D,C,B.
            tmp.addPoint(this.xpoints[this.npoints - 1 - i], this.ypoints[this.npoints - 1 - i]);
        }
        // For (0,0),(10,0),(10,10),(0,10) the sum is -200, so nothing changes; the reverse order
        // sums to +200 and is swapped. A zero sum leaves the order as is. fpoints keeps its own
        // order, and because the set of vertices is unchanged the cached bounds stay valid.
        if (sum > 0) {
            this.xpoints = tmp.xpoints;
            this.ypoints = tmp.ypoints;
            this.npoints = tmp.npoints;
            System.out.println("order changed");

        }
    }

    /**
     * Method to remove points between two points, to implement identity in
     * points/order
     *
     * @param idxOrigin Origin Id
     * @param idxEnd End Id
     */
    public void removePoints(int idxOrigin, int idxEnd) {
        // Keeps only the run walked backward from idxOrigin down to idxEnd, wrapping past 0, so
        // the result runs in the opposite direction. With 10 vertices, origin 3 and end 7 give
        // 3,2,1,0,9,8,7. fpoints is left untouched.
        MyPolygon2D p = new MyPolygon2D();
        for (int i = idxOrigin; i != idxEnd; i--) {
            if (i < 0) {
                // When idxEnd is the last vertex, the wrap would land on it at once, so the loop
                // stops; 3 and 9 give 3,2,1,0,9.
                if (idxEnd == this.npoints - 1) {
                    break;
                }
                i = this.npoints - 1;
            }
            p.addPoint(this.xpoints[i], this.ypoints[i]);

        }
        // idxEnd is added after the loop because the loop stops before visiting it.
        p.addPoint(this.xpoints[idxEnd], this.ypoints[idxEnd]);

        this.xpoints = p.xpoints;
        this.ypoints = p.ypoints;
        this.npoints = p.npoints;
    }

    /**
     * Reads the feature points (as vertex ids) from a file
     *
     * @param f
     * @return
     */
    public boolean readFeaturePoints(final File f) {
        // Returns false without touching the current list if the file does not exist.
        if (!f.exists()) {
            return false;
        }
        BufferedReader reader = null;
        try {
            // The list is cleared before reading, so a failure part-way leaves only the points
            // read up to then.
            this.fpoints = new ArrayList<FeaturePoint2D>();
            reader = new BufferedReader(new FileReader(f));
            String read = reader.readLine();
            // Only the first line is read; its space-separated tokens are vertex indices, and
            // repeated spaces produce empty tokens that are skipped.
            String tmp[] = read.split(" ");
            for (int i = 0; i < tmp.length; i++) {
                if (!tmp[i].isEmpty()) {
                    int idx = Integer.parseInt(tmp[i]);
                    // Each index is turned into a new feature point at that vertex's current
                    // coordinates, so the vertices must be loaded first. An index outside the
                    // arrays throws ArrayIndexOutOfBoundsException, which is not caught here.
                    this.fpoints.add(new FeaturePoint2D(this.xpoints[idx], this.ypoints[idx]));
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(MyPolygon2D.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

    /**
     * Writes each feature point's vertex index on one line, separated by spaces, starting at list
     * position firstidx and wrapping around the list. With 5 points and firstidx 2 the order is
     * 2,3,4,0,1, so readFeaturePoints reloads the list rotated to start there. An IOException is
     * only logged.
     */
    public void saveFeaturePoints(File file, int firstidx) {
        FileWriter fw = null;
        try {
            String path = file.getAbsolutePath();
            File save = file;

            if (save.exists()) {
                save.delete();
                save = new File(path);
            }
            fw = new FileWriter(save);
            // limit is the position just before firstidx, cyclically: firstidx 0 gives size-1, and
            // it is written last, after the loop.
            int limit = firstidx - 1;
            if (limit < 0) {
                limit = this.fpoints.size() - 1;
            }
            for (int i = firstidx; i != limit; i++) {
                // On reaching the end of the list the walk wraps to 0, unless limit is 0, in which
                // case it stops there and position 0 is written after the loop.
                if (i == this.fpoints.size()) {
                    if (limit == 0) {
                        break;
                    }
                    i = 0;
                }
                // Coordinates are truncated to int before the vertex lookup, so a feature point
                // that is not exactly on a vertex is written as -1.
                int x = (int) this.fpoints.get(i).getX();
                int y = (int) this.fpoints.get(i).getY();
                Point2D p = new Point2D.Float(x, y);
                fw.write("" + getVertexID(p));
                fw.write(" ");
            }
            // The last entry is written without a trailing space.
            int x = (int) this.fpoints.get(limit).getX();
            int y = (int) this.fpoints.get(limit).getY();
            Point2D p = new Point2D.Float(x, y);
            fw.write("" + getVertexID(p));
            fw.close();

        } catch (IOException ex) {
            Logger.getLogger(MyPolygon2D.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Removes the point of index idx, which belongs to the feature points
     *
     * @param idx
     */
    public void removeFeaturePoint(int idx) {
        // Only the upper bound is checked; an index at or past the size is ignored.
        if (this.fpoints.size() > idx) {
            this.fpoints.remove(idx);
        }
    }

    /**
     * Returns the centroid of this polygon
     *
     * @return
     */
    public Point2D getCentroid() {
        // Closing-edge term of the centroid sums: Cx = Σ (x[i]+x[i+1])·(x[i]·y[i+1] − x[i+1]·y[i])
        // / (6A), and Cy likewise. The casts to double keep the products from overflowing int.
        double cx = (double) (this.xpoints[this.npoints - 1] + this.xpoints[0]) * ((double) this.ypoints[0] * this.xpoints[this.npoints - 1] - (double) this.xpoints[0] * this.ypoints[this.npoints - 1]);
        double cy = (double) (this.ypoints[this.npoints - 1] + this.ypoints[0]) * ((double) this.ypoints[0] * this.xpoints[this.npoints - 1] - (double) this.xpoints[0] * this.ypoints[this.npoints - 1]);
        double area = getSignedArea();

        for (int i = 0; i < this.npoints - 1; i++) {
            cx += (double) (this.xpoints[i] + this.xpoints[i + 1]) * ((double) this.ypoints[i + 1] * this.xpoints[i] - (double) this.xpoints[i + 1] * this.ypoints[i]);
            cy += (double) (this.ypoints[i] + this.ypoints[i + 1]) * ((double) this.ypoints[i + 1] * this.xpoints[i] - (double) this.xpoints[i + 1] * this.ypoints[i]);
        }
        // Dividing by 6 × the signed area cancels the orientation sign. The square
        // (0,0),(10,0),(10,10),(0,10) sums 0+2000+1000+0 = 3000 for x, and 3000/600 = 5, giving
        // (5,5). A zero-area polygon gives non-finite coordinates.
        cx /= 6 * area;
        cy /= 6 * area;
        return new Point2D.Float((float) cx, (float) cy);
    }

    /**
     * Returns the overlap area of this polygon with the polygon in p
     *
     * @param pol
     * @return
     */
    public double getOverlapArea(MyPolygon2D pol) {
        // Intersects the two shapes with java.awt.geom.Area, then sums the absolute shoelace area
        // of each separate piece.
        Area a = new Area(this);
        Area b = new Area(pol);
        a.intersect(b);
        ShapeRoi s = new ShapeRoi(a);
        // ImageJ's ShapeRoi.getRois splits the intersection into separate ROIs, so disjoint
        // overlap pieces each add their own area; no overlap yields 0.
        Roi rs[] = s.getRois();
        double area = 0;
        for (int i = 0; i < rs.length; i++) {
            MyPolygon2D p = new MyPolygon2D(rs[i].getPolygon());
            area += p.getArea();
        }
        return area;
    }

    /**
     * Rotates the polygon @pol with a @angle in radians around @point
     *
     * @param angle in radians
     * @param point
     * @param pol
     * @return
     */
    public static MyPolygon2D rotate(double angle, Point2D point, MyPolygon2D pol) {
        // Returns a new rotated polygon and leaves pol unchanged; its feature points are rebuilt
        // as new objects.
        MyPolygon2D res = new MyPolygon2D();

        double cosAngle = Math.cos(angle);
        double sinAngle = Math.sin(angle);
        for (int i = 0; i < pol.npoints; i++) {
            Point2D p = new Point2D.Float(pol.xpoints[i], pol.ypoints[i]);

            double dx = pol.xpoints[i] - point.getX();
            double dy = pol.ypoints[i] - point.getY();

            // Standard rotation about point, x' = cx + dx·cos − dy·sin and y' = cy + dx·sin +
            // dy·cos, truncated toward zero. Rotating (10,0) by π/2 about (0,0) gives (0,10). With
            // y pointing down, as in image coordinates, a positive angle turns clockwise on
            // screen.
            int x = (int) (point.getX() + (dx * cosAngle - dy * sinAngle));
            int y = (int) (point.getY() + (dx * sinAngle + dy * cosAngle));
            res.addPoint(x, y);
        }
        for (int i = 0; i < pol.fpoints.size(); i++) {
            // Each feature point is rotated the same way and added with addFeaturePoint, so
            // rotated points that become equal collapse into one entry.
            FeaturePoint2D p = new FeaturePoint2D(pol.fpoints.get(i).getX(), pol.fpoints.get(i).getY());

            double dx = p.getX() - point.getX();
            double dy = p.getY() - point.getY();

            p.setLocation((int) (point.getX() + (dx * cosAngle - dy * sinAngle)), (int) (point.getY() + (dx * sinAngle + dy * cosAngle)));

            res.addFeaturePoint(p);
        }
        return res;
    }

    /**
     * Rotates this polygon with a @angle in radians around @point
     *
     * @param angle in radians
     * @param point
     */
    public void rotate(double angle, Point2D point) {

        // Rotates in place with the same formula and truncation as the static version.
        double cosAngle = Math.cos(angle);
        double sinAngle = Math.sin(angle);
        for (int i = 0; i < this.npoints; i++) {
            Point2D p = new Point2D.Float(this.xpoints[i], this.ypoints[i]);

            double dx = this.xpoints[i] - point.getX();
            double dy = this.ypoints[i] - point.getY();

            this.xpoints[i] = (int) (point.getX() + (dx * cosAngle - dy * sinAngle));
            this.ypoints[i] = (int) (point.getY() + (dx * sinAngle + dy * cosAngle));
        }
        // Clears Polygon's cached bounds after the vertex arrays are edited directly.
        invalidate();
        for (int i = 0; i < this.fpoints.size(); i++) {
            FeaturePoint2D p = this.fpoints.get(i);

            double dx = p.getX() - point.getX();
            double dy = p.getY() - point.getY();

            p.setLocation((int) (point.getX() + (dx * cosAngle - dy * sinAngle)), (int) (point.getY() + (dx * sinAngle + dy * cosAngle)));
            this.fpoints.set(i, p);

        }
    }

    /**
     * Allign this polygon with given point
     *
     * @param center
     */
    public void align(Point2D center) {

        // Moves the integer vertex mean from getCenter onto center; the truncations of getCenter
        // and the int cast can leave it up to a pixel short.
        double xTranslation = center.getX() - this.getCenter().getX();
        double yTranslation = center.getY() - this.getCenter().getY();

        translate((int) xTranslation, (int) yTranslation);
    }

    /**
     * Returns the point from this polygon that is the closest to "point"
     *
     * @param point
     * @return
     */
    public Point2D getNearestVertex(Point2D point) {
        // Linear scan with a strict comparison, so on ties the lowest index wins; an exact hit
        // stops the scan early. Returns a new point, not the vertex index.
        int idx = 0;
        double dist = Double.MAX_VALUE;
        for (int i = 0; i < this.npoints; i++) {
            double di = point.distance(this.getPoint(i));
            if (dist > di) {
                idx = i;
                dist = di;
                if (dist == 0.0) {
                    break;
                }
            }
        }
        return this.getPoint(idx);

    }

    /**
     * Finds and returns the point that is the nearest
     *
     * @param point
     * @return
     */
    public Point2D getNearestFeaturePoint(Point2D point) {
        // Returns null when there are no feature points; otherwise returns the list's own object,
        // so moving it moves the stored feature point.
        int idx = -1;
        double dist = Double.MAX_VALUE;
        if (fpoints == null || fpoints.isEmpty()) {
            return null;
        }
        for (int i = 0; i < fpoints.size(); i++) {
            double di = point.distance(fpoints.get(i));
            if (dist > di) {
                idx = i;
                dist = di;
                if (dist == 0.0) {
                    break;
                }
            }
        }
        return fpoints.get(idx);
    }

    /**
     * Calculates the distance between point (x1, y1) and (x2, y2)
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return
     */
    public static double calcDistance(double x1, double y1, double x2, double y2) {
        // Plain Euclidean distance; Point2D.distance gives the same value.
        return Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
    }

    /**
     * Returns the points of this polygon and polygon @pol2 that are the nearest
     * to each one, respectively.
     *
     * @param pol2
     * @return
     */
    public int[] getNearestVertexToPolygon(MyPolygon2D pol2) {
        // Checks every pair, O(n·m), starting from the pair (0,0). It returns {index in this,
        // index in pol2} for the closest pair, keeps the first pair on ties, and stops as soon as
        // two vertices coincide.
        double distance = calcDistance(this.xpoints[0], this.ypoints[0], pol2.xpoints[0], pol2.ypoints[0]);
        int idx[] = new int[2];
        idx[0] = 0;
        idx[1] = 0;
        for (int i = 0; i < this.npoints; i++) {
            for (int j = 0; j < pol2.npoints; j++) {
                double dst = calcDistance(this.xpoints[i], this.ypoints[i], pol2.xpoints[j], pol2.ypoints[j]);
                if (distance > dst) {
                    distance = dst;
                    idx[0] = i;
                    idx[1] = j;
                    if (distance == 0.0) {
                        break;
                    }
                }
            }
            if (distance == 0.0) {
                break;
            }
        }
        return idx;
    }

    /**
     * Adds (x,y) to this polygon in the position idx. The vertexIds at idx and
     * beyond are incremented by one.
     *
     * @param x
     * @param y
     * @param idx
     * @return returns the index of the added point
     */
    public int addPointAtIndex(int x, int y, int idx) {

        // A point that is already a vertex is not added again; its existing index is returned and
        // nothing changes.
        int res = getVertexID(new Point2D.Float(x, y));
        if (res != -1) {
            return res;
        }
        // The new arrays copy the current capacity, not npoints, so they can hold one more vertex
        // before addPoint has to grow them.
        int[] xpt = new int[this.xpoints.length];
        int[] ypt = new int[this.xpoints.length];
        for (int i = 0; i < idx; i++) {
            xpt[i] = this.xpoints[i];
            ypt[i] = this.ypoints[i];
        }
        xpt[idx] = x;
        ypt[idx] = y;
        // Vertices idx..npoints-2 move up by one. The old last vertex falls off the copy here and
        // is put back by addPoint below, which also increments npoints and updates any cached
        // bounds.
        for (int i = idx + 1; i < this.npoints; i++) {
            xpt[i] = this.xpoints[i - 1];
            ypt[i] = this.ypoints[i - 1];
        }
        // Example: A,B,C,D with P at idx 1 becomes A,P,B,C and then A,P,B,C,D. idx is expected to
        // lie in 0..npoints-1; idx 0 puts the point before vertex 0, which in the ring is between
        // the last vertex and the first.
        int x_tmp = this.xpoints[this.npoints - 1];
        int y_tmp = this.ypoints[this.npoints - 1];

        this.xpoints = xpt;
        this.ypoints = ypt;
        this.addPoint(x_tmp, y_tmp);
        return idx;
    }

    /**
     * Finds the center of the polygon
     *
     * @return
     */
    public Point2D getRectCenter() {
        // The centre of the bounding box, which can differ from getCenter's vertex mean when
        // vertices bunch on one side.
        Rectangle2D rect = getBounds2D();
        return new Point2D.Double(rect.getCenterX(), rect.getCenterY());
    }

    /**
     * Calculates the nearest point on a segment given point (px, py)
     *
     * @param sx1
     * @param sy1
     * @param sx2
     * @param sy2
     * @param px
     * @param py
     * @return
     */
    private Point2D getClosestPointOnSegment(int sx1, int sy1, int sx2, int sy2, int px, int py) {
        // Projects p onto the segment and clamps to its ends. For segment (0,0)-(10,0), p (4,7)
        // gives u = 0.4 and (4,0); p (-3,2) gives u = -0.3, so (0,0). A zero-length segment
        // returns its start.
        Point2D closestPoint;
        double xDelta = sx2 - sx1;
        double yDelta = sy2 - sy1;

        if ((xDelta == 0) && (yDelta == 0)) {
            return (new Point2D.Float(sx1, sy1));
        }

        // u is the projection of p − s1 onto the segment direction divided by the squared length,
        // so 0 is at s1 and 1 at s2.
        double u = ((px - sx1) * xDelta + (py - sy1) * yDelta) / (xDelta * xDelta + yDelta * yDelta);

        if (u < 0) {
            closestPoint = new Point2D.Float(sx1, sy1);
        } else if (u > 1) {
            closestPoint = new Point2D.Float(sx2, sy2);
        } else {
            // Interior points are rounded to the nearest integer pixel, not truncated.
            closestPoint = new Point2D.Float((int) Math.round(sx1 + u * xDelta), (int) Math.round(sy1 + u * yDelta));
        }

        return closestPoint;
    }

    /**
     * Calculate the middle point between @point1 and @point2. In case the point
     * intersects with one of them, returns null.
     *
     * @param point1
     * @param point2
     * @return
     */
    public Point2D getMiddlePoint(Point2D point1, Point2D point2) {
        // Midpoint truncated to int; null marks that the truncated midpoint equals one of the
        // inputs, as with (0,0) and (1,0), whose midpoint 0.5 truncates to (0,0).
        double x = (point1.getX() + point2.getX()) / 2.0;
        double y = (point1.getY() + point2.getY()) / 2.0;
        Point2D res = new Point2D.Float((int) x, (int) y);
        if (!res.equals(point1) && !res.equals(point2)) {
            return res;
        } else {
            return null;
        }
    }

    /**
     * Returns the Point no. idx of this polygon.
     *
     * @param idx
     * @return
     */
    public Point2D getPoint(int idx) {
        // Same as getVertex: a new point, with no range check.
        return new Point2D.Float(this.xpoints[idx], this.ypoints[idx]);
    }

    /**
     * Returns the point with the distance dis from p1 in the directrion of
     * p2
     *
     * @param p1
     * @param p2
     * @param dis
     * @return
     */
    public static Point2D getPointFromSegmentAtDistance(Point2D p1, Point2D p2, double dis) {
        // Scales the unit vector from p1 toward p2 to length dis and truncates the result: p1
        // (0,0), p2 (10,0) and dis 3 give (3,0). dis is not clamped, so larger values go past p2.
        // p1 and p2 must differ, because the length is a divisor.
        double x3 = p2.getX() - p1.getX();
        double y3 = p2.getY() - p1.getY();
        double length = Math.sqrt(x3 * x3 + y3 * y3);

        x3 /= length;
        y3 /= length;

        x3 *= dis;
        y3 *= dis;
        return new Point2D.Float((int) (p1.getX() + x3), (int) (p1.getY() + y3));
    }

    /**
     * Adds a vertex near a point that intersects with a segment. Returns its
     * position
     *
     * @param point
     * @return
     */
    public int addVertexNearestTo(Point2D point) {
        // Finds the nearest vertex, projects point onto both edges touching it, and inserts the
        // closer projection as a new vertex. If that projection is already a vertex,
        // addPointAtIndex returns that vertex's index without inserting.
        Point2D res = getNearestVertex(point);
        int idx = getVertexID(res);
        int prevIdx;
        if (idx == 0) {
            prevIdx = this.npoints - 1;
        } else {
            prevIdx = idx - 1;
        }

        int nextIdx;
        if (idx == this.npoints - 1) {
            nextIdx = 0;
        } else {
            nextIdx = idx + 1;
        }
        Point2D prev = getVertex(prevIdx);
        Point2D next = getVertex(nextIdx);
        Point2D prevS = getClosestPointOnSegment((int) prev.getX(), (int) prev.getY(),
                (int) res.getX(), (int) res.getY(),
                (int) point.getX(), (int) point.getY());

        Point2D nextS = getClosestPointOnSegment((int) res.getX(), (int) res.getY(),
                (int) next.getX(), (int) next.getY(),
                (int) point.getX(), (int) point.getY());

        // On equal distances the edge before the nearest vertex wins. A projection on the next
        // edge goes in at nextIdx, between the vertex and its successor; one on the previous edge
        // goes in at idx, between the predecessor and the vertex.
        if (point.distance(prevS) > point.distance(nextS)) {
            return this.addPointAtIndex((int) nextS.getX(), (int) nextS.getY(), nextIdx);
        } else {
            return this.addPointAtIndex((int) prevS.getX(), (int) prevS.getY(), idx);
        }
    }

    /**
     * Finds the intersection of two lines, or returns null if there is no
     * intersection points are the end points of the line segment first line
     * segment is (p1line1, p2line1) and second line segment is (p1line2,
     * p2line2)
     */
    public static Point2D lineIntersection(Point2D p1line1, Point2D p2line1, Point2D p1line2, Point2D p2line2) {
        // Intersects the two infinite lines through the given points with the determinant formula;
        // the result can lie outside either segment. For (0,0)-(10,10) and (0,10)-(10,0), d =
        // -200, pre = 0 and post = -100, giving (5,5). Coordinates are truncated to int.
        double x1 = p1line1.getX(),
                x2 = p2line1.getX();

        double y1 = p1line1.getY(),
                y2 = p2line1.getY();

        double x3 = p1line2.getX(),
                x4 = p2line2.getX();

        double y3 = p1line2.getY(),
                y4 = p2line2.getY();

        // A zero determinant means the lines are parallel or the same line.
        double d = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);

        // If d is zero, there is no intersection
        if (d == 0) {
            return null;
        }
        // Get the x and y
        double pre = (x1 * y2 - y1 * x2), post = (x3 * y4 - y3 * x4);
        double xi = ((x3 - x4) * pre - (x1 - x2) * post) / d;
        double yi = ((y3 - y4) * pre - (y1 - y2) * post) / d;

        return new Point2D.Float((int) xi, (int) yi);
    }

    /**
     * Returns a point from this polygon that is the nearest to @fp1.
     *
     * @param fp1
     * @return
     */
    public HashMap<Integer, Point2D> getNearestPoint(Point2D fp1) {
        // Returns a one-entry map. A point that is already a vertex maps its vertex index to null.
        // Any other point maps the index of the end vertex of the closest edge to the closest
        // point on that edge, which is the index addPointAtIndex needs to place the point on that
        // edge. For the square (0,0),(10,0),(10,10),(0,10) and (4,-3) the result is {1: (4,0)}.
        HashMap<Integer, Point2D> hash = new HashMap<Integer, Point2D>();
        int i;
        int tmp;
        int resIdx;
        int nexId;
        double dist = Double.MAX_VALUE;
        Point2D p;
        Point2D point = null;
        if ((resIdx = this.getVertexID(fp1)) != -1) {
            hash.put(resIdx, null);
            return hash;
        }

        for (i = 0; i < this.npoints; i++) {
            nexId = (i == this.npoints - 1) ? 0 : i + 1;
            // The query point is truncated to int before projecting, and each edge's projection is
            // rounded.
            p = getClosestPointOnSegment(
                    this.xpoints[i], this.ypoints[i],
                    this.xpoints[nexId], this.ypoints[nexId],
                    (int) fp1.getX(), (int) fp1.getY());
            double d = p.distance(fp1);
            if (d < dist) {
                point = p;
                dist = d;
                // A strict comparison keeps the first edge on ties, and a zero distance ends the
                // scan. The value can equal a vertex when the projection clamps to an edge end.
                resIdx = nexId;
                if (d == 0) {
                    break;
                }
            }

        }
        if ((tmp = this.getVertexID(fp1)) != -1) {
            hash.put(tmp, null);
            return hash;
        }
        hash.put(resIdx, point);
        return hash;
    }

    /**
     * Verifies if a point is in a line segment
     *
     * @param line1p1
     * @param line1p2
     * @param point
     * @return
     */
    private boolean isOnEdge(Point2D line1p1, Point2D line1p2, Point2D point) {
        // Checks only that point lies inside the axis-aligned box spanned by the two endpoints,
        // inclusive, whichever endpoint is larger; it does not test that point is on the line.
        // null returns false.
        if (point == null) {
            return false;
        }

        double deltax = line1p1.getX() - line1p2.getX();
        double deltaY = line1p1.getY() - line1p2.getY();
        if (deltax >= 0) {
            // here it is possible to compare with epsylon
            if (point.getX() >= line1p2.getX() && point.getX() <= line1p1.getX()) {
                if (deltaY >= 0) {
                    return point.getY() >= line1p2.getY() && point.getY() <= line1p1.getY();
                } else {
                    return point.getY() <= line1p2.getY() && point.getY() >= line1p1.getY();
                }
            } else {
                return false;
            }
        } else {
            if (point.getX() <= line1p2.getX() && point.getX() >= line1p1.getX()) {
                if (deltaY >= 0) {
                    return point.getY() >= line1p2.getY() && point.getY() <= line1p1.getY();
                } else {
                    return point.getY() <= line1p2.getY() && point.getY() >= line1p1.getY();
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the index of the point that comes after fpsDone.get(index),
     * before fpsDone.get(index+1)
     *
     * @param index
     * @param fpsDone
     * @return
     */
    private int getIndexForInterval(int index, ArrayList<Point2D> fpsDone) {
        // Finds the position in fpsDone after which the feature point with list index `index`
        // falls, using each entry's position in fpoints. For entries at list indices [1,4,7],
        // index 5 gives position 1 and index 9 gives the last position. index 0 picks the entry
        // with the largest list index, so here 2, and a single entry always gives 0.
        int id1, id2, res;
        if (fpsDone.size() == 1) {
            return 0;
        }
        if (index == 0) {
            int id = 0;
            res = 0;
            for (int i = 0; i < fpsDone.size(); i++) {
                id1 = this.getFeaturePoints().indexOf(fpsDone.get(i));
                if (id1 > id) {
                    id = id1;
                    res = i;
                }
            }
            return res;
        }
        for (int i = 0; i < fpsDone.size() - 1; i++) {
            id1 = this.getFeaturePoints().indexOf(fpsDone.get(i));
            id2 = this.getFeaturePoints().indexOf(fpsDone.get(i + 1));
            // A pair whose first list index is larger wraps past the end of the list, so any index
            // above the first one falls inside it.
            if (id1 > id2) {
                if (id1 < index) {
                    return i;
                }
            } else if (id1 < index && index < id2) {
                return i;
            }

        }

        return fpsDone.size() - 1;
    }

    /**
     * Root mean square of the distances from each of pol's vertices to its nearest vertex of this
     * polygon. It is one-directional, so swapping the polygons can change the result. Two
     * distances, 3 and 4, give √((9+16)/2) ≈ 3.54; an empty pol gives NaN.
     */
    public double calculateRMSD(MyPolygon2D pol) {
        Point2D point;
        int length;
        Point2D point_p1;
        double trans = 0;
        length = pol.npoints;
        for (int i = 0; i < length; i++) {
            point = pol.getVertex(i);
            point_p1 = this.getNearestVertex(point);

            trans += Math.pow(point_p1.getX() - point.getX(), 2) + Math.pow(point_p1.getY() - point.getY(), 2);

        }

        trans /= (double) pol.npoints;

        return Math.sqrt(trans);
    }

    /**
     * Calculate the distance between two points of the contour.
     *
     * @param p1
     * @param p2
     * @param idx position where a point that is not a vertex is inserted
     * @return
     */
    public double calcDistBetweenVertex(Point2D p1, Point2D p2, int idx) {
        // Measures the contour length walked forward by increasing index from p1 to p2. A point
        // that is not a vertex is inserted at position idx into a vertex-only copy, and the
        // measure is repeated there, so this polygon is unchanged. With idx -1 both points must
        // already be vertices, because the insertion would index -1.
        int begin = this.getVertexID(p1);
        int end = this.getVertexID(p2);
        if (end == -1) {
            // The copy is built from vertices only and carries no feature points; when both points
            // are missing, p2 is inserted first and p1 goes in one level deeper.
            MyPolygon2D tmp = new MyPolygon2D();
            for (int i = 0; i < npoints; i++) {
                tmp.addPoint(this.xpoints[i], this.ypoints[i]);
            }
            tmp.addPointAtIndex((int) p2.getX(), (int) p2.getY(), idx);
            return tmp.calcDistBetweenVertex(p1, p2, idx);
        }
        if (begin == -1) {
            MyPolygon2D tmp = new MyPolygon2D();
            for (int i = 0; i < npoints; i++) {
                tmp.addPoint(this.xpoints[i], this.ypoints[i]);
            }
            tmp.addPointAtIndex((int) p1.getX(), (int) p1.getY(), idx);
            return tmp.calcDistBetweenVertex(p1, p2, idx);
        }

        // Equal endpoints count as a full loop, not zero.
        if (end == begin) {
            return this.getPerimeter();
        }

        double dist = 0;
        int next;

        // Sums the edges from begin forward to end: on a square of side 10, begin 3 and end 1 add
        // edges 3→0 and 0→1, giving 20. When end is 0, passing the last vertex already counted the
        // closing edge, so the loop stops.
        for (int i = begin; i != end; i++) {
            if (i == this.npoints) {
                if (end == 0) {
                    break;
                }
                i = 0;
            }
            next = i + 1;
            if (next == this.npoints) {
                next = 0;
            }
            dist += this.getVertex(i).distance(this.getVertex(next));
        }
        return dist;
    }

    /**
     * Verifies if point belongs to the two points
     *
     * @param pointIdx Position of point to be compared
     * @param start
     * @param finish
     * @return
     */
    private boolean pointIsInsideMargins(int pointIdx, Point2D start, Point2D finish) {
        // Reports whether vertex pointIdx lies strictly between start and finish, walking forward
        // and wrapping. With 10 vertices, start at 8 and finish at 2 accept 9, 0 and 1. A null
        // finish accepts everything, and equal ends accept nothing.
        if (finish == null) {
            return true;
        }
        int begin = this.getVertexID(start);
        int end = this.getVertexID(finish);
        if (end == begin) {
            return false;
        }

        for (int i = begin + 1; i != end; i++) {
            if (i == this.npoints) {
                if (end == 0) {
                    break;
                }
                i = 0;
            }
            if (i == pointIdx) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a point from this polygon that is closest to @vertex at distance
     * dist
     *
     * @param dist
     * @param vertex
     *
     * @return
     */
    public HashMap<Integer, Point2D> getPointAtDistance(double dist, Point2D vertex) {
        // Walks forward edge by edge from vertex and stops at the first edge where the running
        // length reaches dist. The key is that edge's end vertex, which is also the insertion
        // index for a new point. On the square of side 10 from vertex 0, dist 15 stops on edge 1→2
        // at 20 and yields {2: (10,5)}. Returns null when dist exceeds the whole perimeter.
        HashMap<Integer, Point2D> res = new HashMap<Integer, Point2D>();
        Point2D point;
        int nextId;
        int id = this.getVertexID(vertex);
        nextId = id + 1;
        double distance = 0;
        int i = 0;
        while (i < this.npoints) {
            if (id == this.npoints) {
                id = 0;
            }
            if (nextId == this.npoints) {
                nextId = 0;
            }
            distance += this.getVertex(id).distance(this.getVertex(nextId));
            if (distance >= dist) {
                break;
            }
            i++;
            id++;
            nextId++;
        }

        // An exact hit lands on vertex nextId, so the value is null.
        if (distance == dist) {
            res.put(nextId, null);
        } else if (distance > dist) {
            // The target lies distance - dist back from nextId toward id; 20 − 15 = 5 back from
            // (10,10) gives (10,5). A target that truncates onto an existing vertex is reported as
            // null, so the caller uses vertex nextId.
            point = getPointFromSegmentAtDistance(this.getVertex(nextId), this.getVertex(id), distance - dist);
            if (this.getVertexID(point) == -1) {
                res.put(nextId, point);
            } else {
                res.put(nextId, null);
            }
        } else {
            return null;
        }
        return res;
    }

    /**
     * Get point with coordinates point and is the next from previous.
     *
     * @param prevId Id of previous point
     * @param point
     * @return
     */
    public int getIDNext(int prevId, Point2D point) {
        // Searches forward from prevId+1, wrapping, for the next vertex with exactly these
        // coordinates, and never tests prevId itself; with 6 vertices and prevId 4 it checks
        // 5,0,1,2,3. This separates repeated vertices that getVertexID alone would always resolve
        // to the lowest index.
        for (int i = prevId + 1; i != prevId; i++) {
            if (i == this.npoints) {
                i = 0;
            }
            if (this.xpoints[i] == point.getX() && this.ypoints[i] == point.getY()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns a list of points between start_id and end_id
     *
     * @param start_id
     * @param end_id
     * @return
     */
    public List<Point2D> getSection(int start_id, int end_id) {
        // Index form of getSection: vertices from start_id forward to end_id inclusive, wrapping,
        // and an empty list when either id is -1.
        ArrayList<Point2D> sec = new ArrayList<Point2D>();

        if (start_id == -1 || end_id == -1) {
            System.err.println("Erro em getSection: start or end does not belong to the polygon");
            return sec;
        }

        int i = 0, id;
        do {
            id = getID(start_id + (i++), npoints);
            sec.add(new Point2D.Float(this.xpoints[id], this.ypoints[id]));
        } while (id != end_id);

        return sec;
    }

    /**
     * Returns the angle between vector: p1 vertex p1_id->p1centroid and
     * p2 vertex p2_id->p1centroid (after moving p2's centroid onto p1's) in
     * origin p1centroid
     *
     * @param p1
     * @param p2
     * @param p1_id
     * @param p2_id
     * @return
     */
    public static double calcAngleWithCorrespondence(MyPolygon2D p1, MyPolygon2D p2, int p1_id, int p2_id) {
        // Works on a vertex-only copy of p2, so p2 itself is not moved.
        MyPolygon2D tmp = new MyPolygon2D(p2.xpoints, p2.ypoints, p2.npoints);
        Point2D p1_centroid = p1.getCentroid();
        Point2D p2_centroid = tmp.getCentroid();
        // The copy is shifted so its centroid lands on p1's centroid, to within int truncation,
        // before the vertex is read. The value then comes from DoublePolygon.getAngle with p1's
        // centroid as the middle argument.
        tmp.translate((int)(p1_centroid.getX() - p2_centroid.getX()), (int) (p1_centroid.getY() - p2_centroid.getY()));

        return DoublePolygon.getAngle(p1.getVertex(p1_id), p1_centroid, tmp.getVertex(p2_id));
    }

    /**
     * Adds to this polygon the correspondences of the feature points of
     * polygon.
     *
     * @param done points that already have correspondences
     * @param polygon polygon whose feature points are matched
     * @param pol_done polygon side correspondences
     * @return
     */
    public ArrayList<Point2D>[] updateFeaturePointsNumber(ArrayList<Point2D> done, MyPolygon2D polygon, ArrayList<Point2D> pol_done) {
        // Carries each unmatched feature point of polygon onto this polygon by relative contour
        // distance. The lists done (points here) and pol_done (points on polygon) are parallel and
        // are extended in place. Feature points whose target is an already matched vertex are
        // collected in toRemove, then removed from polygon at the end. Returns {done, pol_done,
        // toRemove}, or null when either polygon's vertices are too dense.
        Point2D fp, corr_p2;
        HashMap<Integer, Point2D> hash;
        double scaled_distance;
        int prev_Done;
        int tmp, next_Done, prevIdx;
        double p1_perimeter = polygon.getPerimeter();
        double p2_perimeter = this.getPerimeter();
        List<FeaturePoint2D> fps = polygon.getFeaturePoints();
        List<Point2D> sec;
        ArrayList<Integer> toRemove = new ArrayList<Integer>();
        for (int i = 0; i < fps.size(); i++) {
            prevIdx = -1;
            // Returns null as soon as npoints × 1.5 reaches the perimeter on either side, which is
            // a mean edge length of 1.5 or less. npoints is read fresh on each pass while the
            // perimeters were taken before the loop, so vertices inserted here can trigger this
            // part-way through.
            if ((float) (polygon.npoints * 1.5) >= p1_perimeter || (float) (npoints * 1.5) >= p2_perimeter) {
                return null;
            }
            fp = fps.get(i);
            if (!pol_done.contains(fp)) {
                // Positions in pol_done of the nearest matched feature points before and after i
                // in polygon's list order; both are -1 when nothing is matched, and both are 0
                // when one thing is.
                prev_Done = polygon.getPrevFPOnList(pol_done, i);
                next_Done = polygon.getNextFPOnList(pol_done, i);
                // Equal neighbours mean at most one match exists, so there is no bounded interval.
                // With no matches, the nearest point on this polygon is used; otherwise the
                // contour distance from the matched point is scaled by the perimeter ratio.
                if (prev_Done == next_Done) {
                    if (pol_done.isEmpty()) {
                        hash = this.getNearestPoint(fp);
                        prevIdx = hash.keySet().toArray(new Integer[1])[0];
                        corr_p2 = hash.remove(prevIdx);
                    } else {
                        // Example: 30 along polygon, whose perimeter is 100, becomes 60 on a 200
                        // perimeter, measured forward from the partner of the previous match.
                        double distance = polygon.calcDistBetweenVertex(pol_done.get(prev_Done), fp, -1);
                        // Scale distance to the perimeter of this polygon
                        distance *= (getPerimeter() / polygon.getPerimeter());
                        hash = this.getPointAtDistance(distance, done.get(prev_Done));
                        prevIdx = hash.keySet().toArray(new Integer[1])[0];
                        corr_p2 = hash.remove(prevIdx);
                        // If the target is a vertex that is already matched, this feature point is
                        // queued for removal and skipped.
                        if (corr_p2 == null) {
                            tmp = done.indexOf(this.getVertex(prevIdx));
                            if (tmp != -1) {
                                toRemove.add(i);
                                System.err.println("need to create point outside margins of polygon");
                                continue;
                            }
                        }
                    }
                } else {
                    // Between two different matches, fp's fractional position along polygon's
                    // section (say 0.25) is multiplied by the length of this polygon's
                    // corresponding section (say 80), giving 20 from the previous partner.
                    sec = polygon.getSection(pol_done.get(prev_Done), pol_done.get(next_Done));
                    scaled_distance = calcScaledDistance(sec, fp);
                    sec = this.getSection(done.get(prev_Done), done.get(next_Done));
                    scaled_distance *= calcScaledDistance(sec, null);

                    hash = this.getPointAtDistance(scaled_distance, done.get(prev_Done));
                    prevIdx = hash.keySet().toArray(new Integer[1])[0];
                    corr_p2 = hash.remove(prevIdx);
                    if (corr_p2 == null) {
                        tmp = done.indexOf(new FeaturePoint2D(this.getVertex(prevIdx).getX(), this.getVertex(prevIdx).getY()));
                        if (tmp != -1) {
                            toRemove.add(i);
                            System.err.println("need to create point outside margins of polygon");
                            continue;
                        }
                    }
                }
                // A null value means the target is vertex prevIdx. Otherwise the point is inserted
                // at prevIdx, unless the vertex just before that slot already has these
                // coordinates.
                if (corr_p2 == null) {
                    corr_p2 = this.getVertex(prevIdx);
                } else if (!this.getVertex(getID((prevIdx == 0) ? this.npoints - 1 : prevIdx - 1, this.npoints)).equals(corr_p2)) {
                    this.addPointAtIndex((int) corr_p2.getX(), (int) corr_p2.getY(), prevIdx);
                }
                if (!this.getFeaturePoints().contains(new FeaturePoint2D(corr_p2.getX(), corr_p2.getY()))) {
                    // The new feature point goes right after the nearest earlier feature point in
                    // vertex order, so fpoints stays in contour order.
                    this.addFeaturePointAtIndex(new FeaturePoint2D(corr_p2.getX(), corr_p2.getY()), this.getPreviousFeaturePoint(corr_p2) + 1);
                }
                pol_done.add(fp);
                done.add(new FeaturePoint2D(corr_p2.getX(), corr_p2.getY()));
            }
        }
        // Removed from the highest position down, so each removal leaves the positions still
        // waiting in toRemove valid.
        for (int i = toRemove.size() - 1; i >= 0; i--) {
            polygon.removeFeaturePoint(toRemove.get(i));
        }
        // A raw array holding the caller's own lists plus the removal positions; the done lists
        // are the same objects that were passed in.
        ArrayList[] res = new ArrayList[3];
        res[0] = done;
        res[1] = pol_done;
        res[2] = toRemove;
        return res;
    }

    /**
     * Returns the first fp that is on the list, that comes before fp with id
     * idx.
     *
     * @param pol_done
     * @param idx
     * @return
     */
    private int getPrevFPOnList(ArrayList<Point2D> pol_done, int idx) {
        // Walks this polygon's list backward from idx-1, wrapping, over at most size steps, and
        // returns the pol_done position of the first entry found there. After size steps the walk
        // reaches idx itself. With one match, 0 is returned without checking.
        if (pol_done.isEmpty() || this.fpoints.isEmpty()) {
            return -1;
        }
        if (pol_done.size() == 1) {
            return 0;
        }
        int prevIdx = idx - 1;
        for (int i = 0; i < this.fpoints.size(); i++) {
            if (prevIdx < 0) {
                prevIdx = this.fpoints.size() - 1;
            }
            if (pol_done.contains(this.fpoints.get(prevIdx))) {
                return pol_done.indexOf(this.fpoints.get(prevIdx));
            }
            prevIdx--;
        }
        return -1;
    }

    /**
     * Returns the first fp that is on the list, that comes after fp with id
     * idx.
     *
     * @param pol_done
     * @param idx
     * @return
     */
    private int getNextFPOnList(ArrayList<Point2D> pol_done, int idx) {
        // Forward counterpart of getPrevFPOnList: starts at idx+1, wraps, and treats empty and
        // single-match lists the same way.
        if (pol_done.isEmpty() || this.fpoints.isEmpty()) {
            return -1;
        }
        if (pol_done.size() == 1) {
            return 0;
        }
        int nextIdx = idx + 1;
        for (int i = 0; i < this.fpoints.size(); i++) {
            if (nextIdx == this.fpoints.size()) {
                nextIdx = 0;
            }
            if (pol_done.contains(this.fpoints.get(nextIdx))) {
                return pol_done.indexOf(this.fpoints.get(nextIdx));
            }
            nextIdx++;
        }
        return -1;
    }

    /**
     * Returns the scaled posisiton of fp on a list of points.
     *
     * @param sec
     * @param fp
     * @return
     */
    public static double calcScaledDistance(final List<Point2D> sec, Point2D fp) {
        // Gives fp's fractional position along the polyline sec, or its total length when fp is
        // null. For sec (0,0),(3,0),(3,4) and fp (3,0) the result is 3/7 ≈ 0.43; null gives 7. An
        // fp not found in sec is treated like null, and one at index 0 gives 0.
        int fp_idx;
        if (fp == null) {
            fp_idx = -1;
        } else {
            fp_idx = sec.indexOf(fp);
        }

        if (fp_idx == 0) {
            return 0.0;
        }

        double dist = 0;
        for (int i = 0; i < fp_idx; i++) {
            dist += sec.get(i).distance(sec.get(i + 1));

        }
        double total_dist = dist;
        for (int i = (fp_idx < 0) ? 0 : fp_idx; i < sec.size() - 1; i++) {
            total_dist += sec.get(i).distance(sec.get(i + 1));
        }
        return fp_idx == -1 ? total_dist : dist / total_dist;
    }

    /**
     * Returns true if point exists and is part of this polygon.
     *
     * @param point
     * @return
     */
    public boolean pointExists(Point2D point) {
        // Unlike getVertexID, the query is truncated to int first, so (3.7, 2) matches a vertex at
        // (3,2).
        for (int i = 0; i < this.npoints; i++) {
            if (this.xpoints[i] == (int) point.getX() && this.ypoints[i] == (int) point.getY()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shifts later vertices down by one, decrements npoints, and also drops the first feature
     * point with the removed vertex's coordinates.
     */
    public void removePoint(int vertexID) {
        Point2D point = this.getPoint(vertexID);
        for (int i = vertexID + 1; i < npoints; i++) {
            this.xpoints[i - 1] = this.xpoints[i];
            this.ypoints[i - 1] = this.ypoints[i];
        }
        this.npoints--;
        if (fpoints.contains(point)) {
            fpoints.remove(point);
        }
    }

    /**
     * Matches pol's unmatched feature points to this polygon, mainly by nearest point in a shared
     * coordinate frame: pol's coordinates are used as they stand on this polygon. It falls back to
     * the same perimeter fraction from the previous match, and it appends to done and pol_done in
     * place. Entries in toRemove are only reported, not removed.
     */
    public ArrayList[] addFeaturePoints(ArrayList<Point2D> done, MyPolygon2D pol, ArrayList<Point2D> pol_done) {
        int prevFP, id;
        Point2D fp;
        Point2D pol_fp;
        HashMap<Integer, Point2D> hash;
        ArrayList<Integer> toRemove = new ArrayList<Integer>();
        List<FeaturePoint2D> fps = pol.getFeaturePoints();
        double pol_perimeter = pol.getPerimeter();
        double perimeter = this.getPerimeter();
        double prevDist;
        for (int i = 0; i < fps.size(); i++) {
            pol_fp = fps.get(i);
            fp = null;
            if (!pol_done.contains(pol_fp)) {
                // The first match of all takes the nearest contour point, inserting it as a vertex
                // when it lies on an edge.
                if (done.isEmpty()) {
                    hash = getNearestPoint(pol_fp);
                    id = hash.keySet().toArray(new Integer[0])[0];
                    fp = hash.get(id);
                    if (fp != null) {
                        this.addPointAtIndex((int) fp.getX(), (int) fp.getY(), id);
                    } else {
                        fp = this.getVertex(id);
                    }
                    if (!this.getFeaturePoints().contains(new FeaturePoint2D(fp.getX(), fp.getY()))) {
                        this.addFeaturePointAtIndex(new FeaturePoint2D(fp.getX(), fp.getY()), this.getPreviousFeaturePoint(fp) + 1);
                    }
                    done.add(fp);
                    pol_done.add(pol_fp);

                } else {
                    prevFP = pol.getPrevFPOnList(pol_done, i);
                    // Contour distance on pol from the previous match to this point, as a fraction
                    // of pol's perimeter; both points must be vertices of pol, since the insertion
                    // index is -1.
                    prevDist = pol.calcDistBetweenVertex(pol_done.get(prevFP), pol_fp, -1) / pol_perimeter;
                    hash = this.getNearestPoint(pol_fp);
                    id = hash.keySet().toArray(new Integer[0])[0];
                    fp = hash.get(id);
                    if (fp != null) {
                        this.addPointAtIndex((int) fp.getX(), (int) fp.getY(), id);
                        this.addFeaturePointAtIndex(new FeaturePoint2D(fp.getX(), fp.getY()), this.getPreviousFeaturePoint(fp) + 1);
                        done.add(fp);
                        pol_done.add(pol_fp);

                    } else {
                        fp = this.getVertex(id);
                        // When the nearest vertex is already matched, the point at the same
                        // perimeter fraction from the previous partner is tried instead; if that
                        // is also a matched vertex, the feature point is reported for removal.
                        if (done.contains(fp)) {
                            hash = this.getPointAtDistance(prevDist * perimeter, done.get(prevFP));
                            id = hash.keySet().toArray(new Integer[0])[0];
                            fp = hash.get(id);
                            if (fp != null) {

                                this.addPointAtIndex((int) fp.getX(), (int) fp.getY(), id);
                                this.addFeaturePointAtIndex(new FeaturePoint2D(fp.getX(), fp.getY()), this.getPreviousFeaturePoint(fp) + 1);
                                done.add(fp);
                                pol_done.add(pol_fp);

                            } else {
                                fp = this.getVertex(id);
                                if (done.contains(fp)) {
                                    toRemove.add(i);
                                    System.err.println("fp will be removed");
                                } else {
                                    if (!this.getFeaturePoints().contains(new FeaturePoint2D(fp.getX(), fp.getY()))) {
                                        this.addFeaturePointAtIndex(new FeaturePoint2D(fp.getX(), fp.getY()), this.getPreviousFeaturePoint(fp) + 1);
                                    }
                                    done.add(fp);
                                    pol_done.add(pol_fp);
                                }
                            }
                        } else {
                            this.addFeaturePointAtIndex(new FeaturePoint2D(fp.getX(), fp.getY()), this.getPreviousFeaturePoint(fp) + 1);
                            done.add(fp);
                            pol_done.add(pol_fp);
                        }
                    }
                }
            }
        }
        ArrayList[] res = new ArrayList[3];
        res[0] = done;
        res[1] = pol_done;
        res[2] = toRemove;
        return res;
    }

    /**
     * Like addFeaturePoints, but it accepts the nearest point only when its contour position
     * agrees with pol's after scaling by the span ratio. Otherwise it falls back to the point at
     * the scaled perimeter distance, and a target on an already matched vertex is reported in
     * toRemove.
     */
    public ArrayList[] addFeaturePoints2(ArrayList<Point2D> done, MyPolygon2D pol, ArrayList<Point2D> pol_done) {
        int prevFP,nextFP, id;
        Point2D fp,pol_fp;
        HashMap<Integer, Point2D> hash;
        ArrayList<Integer> toRemove = new ArrayList<Integer>();
        List<FeaturePoint2D> fps = pol.getFeaturePoints();
        double pol_perimeter = pol.getPerimeter();
        double perimeter = this.getPerimeter();
        double prevDist,racio,dist,d,prevD,nextD;
        for (int i = 0; i < fps.size(); i++) {
            pol_fp = fps.get(i);
            fp = null;
            if (!pol_done.contains(pol_fp)) {
                if (done.isEmpty()) {
                    hash = getNearestPoint(pol_fp);
                    id = hash.keySet().toArray(new Integer[0])[0];
                    fp = hash.get(id);
                    if (fp != null) {
                        this.addPointAtIndex((int) fp.getX(), (int) fp.getY(), id);
                    } else {
                        fp = this.getVertex(id);
                    }
                    if (!this.getFeaturePoints().contains(new FeaturePoint2D((int) fp.getX(), (int) fp.getY()))) {
                        this.addFeaturePointAtIndex(new FeaturePoint2D((int) fp.getX(), (int) fp.getY()), this.getPreviousFeaturePoint(fp) + 1);
                    }
                    done.add(fp);
                    pol_done.add(pol_fp);

                } else {
                    prevFP = pol.getPrevFPOnList(pol_done, i);
                    nextFP = pol.getNextFPOnList(pol_done, i);
                    prevDist = pol.calcDistBetweenVertex(pol_done.get(prevFP), pol_fp, -1);
                    // Contour span on pol between the matched neighbours; i is passed only as an
                    // insertion index, which is used when a neighbour is not a vertex.
                    dist = pol.calcDistBetweenVertex(pol_done.get(prevFP), pol_done.get(nextFP), i);
                    hash = this.getNearestPoint(pol_fp);
                    id = hash.keySet().toArray(new Integer[0])[0];
                    fp = hash.get(id);
                    if (fp == null) {
                        fp = this.getVertex(id);
                        if (done.contains(fp)) {
                            hash = this.getPointAtDistance(prevDist * perimeter / pol_perimeter, done.get(prevFP));
                            id = hash.keySet().toArray(new Integer[0])[0];
                            fp = hash.get(id);
                            if (fp == null) {
                                fp = this.getVertex(id);
                                if (done.contains(fp)) {
                                    toRemove.add(i);
                                    System.err.println("fp will be removed");
                                    continue;
                                }
                                this.addPointAtIndex((int) fp.getX(), (int) fp.getY(), id);
                                this.addFeaturePointAtIndex(new FeaturePoint2D((int) fp.getX(), (int) fp.getY()), this.getPreviousFeaturePoint(fp) + 1);
                                done.add(fp);
                                pol_done.add(pol_fp);
                                continue;
                            }
                            this.addPointAtIndex((int) fp.getX(), (int) fp.getY(), id);
                            this.addFeaturePointAtIndex(new FeaturePoint2D((int) fp.getX(), (int) fp.getY()), this.getPreviousFeaturePoint(fp) + 1);
                            done.add(fp);
                            pol_done.add(pol_fp);
                            continue;
                        }
                        // Distances on this polygon from the previous partner to the candidate,
                        // from the candidate to the next partner, and between the partners; a
                        // candidate that is not a vertex is measured on a temporary copy.
                        prevD = calcDistBetweenVertex(done.get(prevFP), fp, id);
                        nextD = calcDistBetweenVertex(fp, done.get(nextFP), id);
                        d = calcDistBetweenVertex(done.get(prevFP), done.get(nextFP), id);
                        racio = d / dist;
                        // racio is this span over pol's span. The candidate is kept when it is
                        // nearer the previous partner than the span, farther from the next partner
                        // than the span, and pol's offset divided by racio is at most the
                        // candidate's offset multiplied by racio.
                        if (prevD < d && nextD > d && (prevDist / racio) <= (prevD * racio)) {
                            this.addPointAtIndex((int) fp.getX(), (int) fp.getY(), id);
                            this.addFeaturePointAtIndex(new FeaturePoint2D((int) fp.getX(), (int) fp.getY()), this.getPreviousFeaturePoint(fp) + 1);
                            done.add(fp);
                            pol_done.add(pol_fp);
                            continue;
                        }
                        hash = this.getPointAtDistance(prevDist * perimeter / pol_perimeter, done.get(prevFP));
                        id = hash.keySet().toArray(new Integer[0])[0];
                        fp = hash.get(id);
                        if (fp == null) {
                            fp = this.getVertex(id);
                            if (done.contains(fp)) {
                                toRemove.add(i);
                                System.err.println("fp will be removed");
                                continue;
                            }
                            this.addPointAtIndex((int) fp.getX(), (int) fp.getY(), id);
                            this.addFeaturePointAtIndex(new FeaturePoint2D((int) fp.getX(), (int) fp.getY()), this.getPreviousFeaturePoint(fp) + 1);
                            done.add(fp);
                            pol_done.add(pol_fp);
                            continue;
                        }
                    }
                    // Reached by a nearest point that lies on an edge, and by an edge point from
                    // the fallback above, which goes through the same test.
                    prevD = calcDistBetweenVertex(done.get(prevFP), fp, id);
                    nextD = calcDistBetweenVertex(fp, done.get(nextFP), id);
                    d = calcDistBetweenVertex(done.get(prevFP), done.get(nextFP), id);
                    racio = d / dist;
                    if (prevD < d && nextD > d && (prevDist / racio) <= (prevD * racio)) {
                        this.addPointAtIndex((int) fp.getX(), (int) fp.getY(), id);
                        this.addFeaturePointAtIndex(new FeaturePoint2D((int) fp.getX(), (int) fp.getY()), this.getPreviousFeaturePoint(fp) + 1);
                        done.add(fp);
                        pol_done.add(pol_fp);
                    } else {
                        hash = this.getPointAtDistance(prevDist * perimeter / pol_perimeter, done.get(prevFP));
                        id = hash.keySet().toArray(new Integer[0])[0];
                        fp = hash.get(id);
                        if (fp == null) {
                            fp = this.getVertex(id);
                            if (done.contains(fp)) {
                                toRemove.add(i);
                                System.err.println("fp will be removed");
                            } else {
                                this.addPointAtIndex((int) fp.getX(), (int) fp.getY(), id);
                                this.addFeaturePointAtIndex(new FeaturePoint2D((int) fp.getX(), (int) fp.getY()), this.getPreviousFeaturePoint(fp) + 1);
                                done.add(fp);
                                pol_done.add(pol_fp);
                            }
                        } else {
                            this.addPointAtIndex((int) fp.getX(), (int) fp.getY(), id);
                            this.addFeaturePointAtIndex(new FeaturePoint2D((int) fp.getX(), (int) fp.getY()), this.getPreviousFeaturePoint(fp) + 1);
                            done.add(fp);
                            pol_done.add(pol_fp);
                        }
                    }
                }
            }
        }
        ArrayList[] res = new ArrayList[3];
        res[0] = done;
        res[1] = pol_done;
        res[2] = toRemove;
        return res;
    }

    /**
     * Tries up to three candidates per unmatched feature point. The first is the nearest vertex,
     * the second is the point nearest the previous partner, and the third is the point at the
     * expected scaled distance. The first two are kept only when they sit inside a window set by
     * that expected distance. The third is rejected only when it lands on an already matched
     * vertex.
     */
    public ArrayList[] addFeaturePoints3(ArrayList<Point2D> done, MyPolygon2D pol, ArrayList<Point2D> pol_done) {
        int pol_prevFP,pol_nextFP, id;
        Point2D point,pol_point;
        HashMap<Integer, Point2D> hash;
        ArrayList<Integer> toRemove = new ArrayList<Integer>();
        List<FeaturePoint2D> fps = pol.getFeaturePoints();
        double pol_prevDist,pol_dist,dist,scaled_pol_dist,test;
        for (int i = 0; i < fps.size(); i++) {
            pol_point = fps.get(i);
            if (!pol_done.contains(pol_point)) {
                if (pol_done.isEmpty()) {
                    hash = getNearestPoint(pol_point);
                    id = hash.keySet().toArray(new Integer[0])[0];
                    point = hash.get(id);
                    if (point != null) {
                        this.addPointAtIndex((int) point.getX(), (int) point.getY(), id);
                    } else {
                        point = this.getVertex(id);
                    }
                    if (!this.getFeaturePoints().contains(new FeaturePoint2D((int) point.getX(), (int) point.getY()))) {
                        this.addFeaturePointAtIndex(new FeaturePoint2D((int) point.getX(), (int) point.getY()), this.getPreviousFeaturePoint(point) + 1);
                    }
                    done.add(point);
                    pol_done.add(pol_point);

                } else {
                    pol_prevFP = pol.getPrevFPOnList(pol_done, i);
                    pol_nextFP = pol.getNextFPOnList(pol_done, i);
                    pol_dist = pol.calcDistBetweenVertex(pol_done.get(pol_prevFP), pol_done.get(pol_nextFP), -1);
                    pol_prevDist = pol.calcDistBetweenVertex(pol_done.get(pol_prevFP), pol_point, -1);
                    dist = calcDistBetweenVertex(done.get(pol_prevFP), done.get(pol_nextFP), -1);
                    point = getNearestVertex(pol_point);
                    test = calcDistBetweenVertex(done.get(pol_prevFP), point, -1);
                    // Expected distance from the previous partner: pol offset × this span / pol
                    // span, so 10 × 60 / 40 = 15.
                    scaled_pol_dist = (pol_prevDist * dist) / pol_dist;
                    id = this.getVertexID(point);
                    // A candidate is rejected if it is already matched, lies past the expected
                    // distance or past the whole span, or lies before half the expected distance;
                    // with 15 the accepted window is 7.5 to 15.
                    if (done.contains(point) || test > scaled_pol_dist || test > dist || test < (scaled_pol_dist / 2)) {

                        hash = getNearestPoint(done.get(pol_prevFP));
                        id = hash.keySet().toArray(new Integer[0])[0];
                        point = hash.get(id);

                        if (point == null) {
                            point = this.getVertex(id);
                        }
                        test = calcDistBetweenVertex(done.get(pol_prevFP), point, -1);

                        if (done.contains(point) || test > scaled_pol_dist || test > dist || test < (scaled_pol_dist / 2)) {
                            hash = this.getPointAtDistance(scaled_pol_dist, done.get(pol_prevFP));
                            id = hash.keySet().toArray(new Integer[0])[0];
                            point = hash.get(id);

                            if (point == null) {
                                point = this.getVertex(id);
                            }
                            if (done.contains(point)) {
                                toRemove.add(i);
                                System.err.println("fp to be removed");
                                continue;
                            }
                        }
                    }
                    // addPointAtIndex returns without a change when the chosen point is already a
                    // vertex, so only edge points grow the polygon.
                    this.addPointAtIndex((int) point.getX(), (int) point.getY(), id);
                    this.addFeaturePointAtIndex(new FeaturePoint2D((int) point.getX(), (int) point.getY()), this.getPreviousFeaturePoint(point) + 1);
                    done.add(point);
                    pol_done.add(pol_point);
                }
            }
        }
        ArrayList[] res = new ArrayList[3];
        res[0] = done;
        res[1] = pol_done;
        res[2] = toRemove;
        return res;
    }

    /**
     * Places each unmatched feature point directly at the expected scaled distance from the
     * previous partner, with no nearest-point candidate. Points that land on an already matched
     * vertex are reported in toRemove.
     */
    public ArrayList[] addFeaturePoints4(ArrayList<Point2D> done, MyPolygon2D pol, ArrayList<Point2D> pol_done) {
        int pol_prevFP,pol_nextFP, id;
        Point2D point,pol_point;
        HashMap<Integer, Point2D> hash;
        ArrayList<Integer> toRemove = new ArrayList<Integer>();
        List<FeaturePoint2D> fps = pol.getFeaturePoints();
        double pol_prevDist,pol_dist,dist,scaled_pol_dist;
        for (int i = 0; i < fps.size(); i++) {
            pol_point = fps.get(i);
            if (!pol_done.contains(pol_point)) {
                if (pol_done.isEmpty()) {
                    hash = getNearestPoint(pol_point);
                    id = hash.keySet().toArray(new Integer[0])[0];
                    point = hash.get(id);
                    if (point != null) {
                        this.addPointAtIndex((int) point.getX(), (int) point.getY(), id);
                    } else {
                        point = this.getVertex(id);
                    }
                    if (!this.getFeaturePoints().contains(new FeaturePoint2D((int) point.getX(), (int) point.getY()))) {
                        this.addFeaturePointAtIndex(new FeaturePoint2D((int) point.getX(), (int) point.getY()), this.getPreviousFeaturePoint(point) + 1);
                    }
                    done.add(point);
                    pol_done.add(pol_point);

                } else {
                    pol_prevFP = pol.getPrevFPOnList(pol_done, i);
                    pol_nextFP = pol.getNextFPOnList(pol_done, i);
                    pol_dist = pol.calcDistBetweenVertex(pol_done.get(pol_prevFP), pol_done.get(pol_nextFP), -1);
                    pol_prevDist = pol.calcDistBetweenVertex(pol_done.get(pol_prevFP), pol_point, -1);

                    dist = calcDistBetweenVertex(done.get(pol_prevFP), done.get(pol_nextFP), -1);

                    // Same proportion as in addFeaturePoints3: a pol offset of 10 in a pol span of
                    // 40, with a span of 60 here, puts the point 15 along from the previous
                    // partner.
                    scaled_pol_dist = (pol_prevDist * dist) / pol_dist;

                    hash = this.getPointAtDistance(scaled_pol_dist, done.get(pol_prevFP));
                    id = hash.keySet().toArray(new Integer[0])[0];
                    point = hash.get(id);

                    if (point == null) {
                        point = this.getVertex(id);


                    }
                    if (done.contains(point)) {
                        toRemove.add(i);
                        System.err.println("fp to be removed");
                    } else {
                        this.addPointAtIndex((int) point.getX(), (int) point.getY(), id);
                        this.addFeaturePointAtIndex(new FeaturePoint2D((int) point.getX(), (int) point.getY()), this.getPreviousFeaturePoint(point) + 1);
                        done.add(point);
                        pol_done.add(pol_point);
                    }
                }
            }
        }
        ArrayList[] res = new ArrayList[3];
        res[0] = done;
        res[1] = pol_done;
        res[2] = toRemove;
        return res;
    }

    /**
     * Adds a vertex at distance d (along the perimeter) from the first vertex
     *
     * @param refID
     * @param d
     * @return index of the new vertex
     */
    public int addVertexAtDistanceFromRef(int refID, double d) {
        // Walks forward from refID, inserts a vertex d along the contour, and returns the slot it
        // was placed in. d equal to the perimeter returns refID, and a larger d wraps by the
        // perimeter. On the square of side 10, ref 0 and d 25 stop on edge 2→3 with 5 left over,
        // so (5,10) is inserted at index 3.
        double perimeter = getPerimeter();
        if (d == perimeter) {
            return refID;
        }
        if (d > perimeter) {
            d %= perimeter;
        }
        double dis = 0;
        double dif = d;
        int i;
        for (i = 1; i < this.npoints; i++) {
            // dis is the running length after edge refID+i−1 → refID+i, and dif is what remains of
            // d at the start of the current edge.
            dis += getPoint((refID + i) % this.npoints).distance(getPoint((refID + i - 1) % this.npoints));
            if (dis > d) {
                break;
            }
            dif = d - dis;
        }
        // When no edge passes d, i ends at npoints and idx wraps back to refID, so the point goes
        // on the closing edge into refID.
        int idx = (refID + i) % this.npoints;
        Point2D p = getPointFromSegmentAtDistance(getPoint((refID + i - 1) % this.npoints), getPoint(idx), dif);
        addPointAtIndex((int) p.getX(), (int) p.getY(), idx);
        return idx;
    }

    /**
     * Removes the vertices that repeat an earlier vertex
     */
    public void removeOverlapVertices() {
        // For each vertex, later duplicates are removed scanning from the end, so a removal only
        // shifts entries that were already checked.
        for (int i = 0; i < this.npoints; i++) {
            for (int j = this.npoints - 1; j > i; j--) {
                if (getPoint(i).equals(getPoint(j))) {
                    // removePoint also drops a feature point at these coordinates, so a feature
                    // point sitting on a repeated vertex leaves the list while vertex i stays.
                    removePoint(j);
                }
            }
        }
    }
}
