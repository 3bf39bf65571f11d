/*
 * Models an outline with integer vertices, built on java.awt.Polygon, that also carries an ordered
 * list of feature points tied to vertices by equal coordinates. Vertex files hold one x/y pair per
 * line and feature point files hold vertex indices; vertex order is normalized so the signed area
 * is not negative. Geometry queries (perimeter, signed area, centroid, overlap area, arc distances
 * along the outline) feed updateFeaturePointsNumber and addFeaturePoints. Those two walk another
 * polygon's feature points and place partners on this outline at proportional arc lengths,
 * inserting vertices where needed. Both share caller-owned done and pol_done lists that grow in
 * step, so equal indices form pairs.
 */
package thesis.geometrics;

import ij.gui.Roi;
import ij.gui.ShapeRoi;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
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

import thesis.cyclicOrderAlgorithm.Entities.Edge;
import thesis.morphing.vcp.perceptuallyBased.FeaturePointDetector;

/**
 * Vertices live in the inherited xpoints/ypoints/npoints arrays, and a feature point is linked to
 * a vertex only by equal coordinates. translate, rotate and movePoint shift feature points with
 * their vertices, and removePoint drops one at the removed coordinates. addPointAtIndex,
 * removePoints and assureCounterClockwiseOrder leave the list as it is. Several methods replace
 * the coordinate arrays directly instead of going through Polygon's add methods.
 */
public class MyPolygon2D extends Polygon {
    
    /**
     * Insertions through getPreviousFeaturePoint keep this list in the order the vertices are
     * walked. Lookups with plain Point2D values, such as indexOf and contains, go through
     * Point2D.equals and so match by coordinates.
     */
    private ArrayList<FeaturePoint2D> fpoints;
    
    /**
     * Drawing color, black until setColor is called; no geometry in this class reads it.
     */
    private Color color=Color.BLACK;

    public MyPolygon2D() {
        super();
        this.fpoints = new ArrayList<>();
    }

    public MyPolygon2D(int[] xpoints, int[] ypoints, int npoints) {
        super(xpoints, ypoints, npoints);
        this.fpoints = new ArrayList<>();
    }
    
    /**
     * Only the first npoints coordinates are taken. When the source is a MyPolygon2D, the new list
     * holds the same FeaturePoint2D objects, so translating one polygon also moves the feature
     * points of the other.
     */
    public MyPolygon2D(Polygon p) {
        super(p.xpoints, p.ypoints, p.npoints);
        if(p instanceof MyPolygon2D) fpoints = new ArrayList<>(((MyPolygon2D)p).fpoints);
        else fpoints = new ArrayList<>();
    }

    /**
     * Reads one vertex per non-blank line, x before y. Returns null when the path does not end in
     * .pol or when opening or reading fails. No feature points are loaded.
     */
    public static MyPolygon2D readPolygon(File f){
        if (!f.getAbsolutePath().endsWith(".pol"))
            return null;
        
        MyPolygon2D p = new MyPolygon2D();
        try{
            BufferedReader reader = new BufferedReader(new FileReader(f));

            for(String read = reader.readLine();read != null;read = reader.readLine()) {
                if(read.trim().isEmpty())
                    continue;

                String[] coords = read.split("\t");
                
                // No tab was found, so the line is split on spaces and the non-empty tokens are
                // packed into two slots; for example "  12   34" becomes {"12","34"}.
                if(coords.length == 1){
                    coords = new String[2];
                    String tmp[] = read.split(" ");
                    for(int i = 0, cnt = 0;i < tmp.length;i++) 
                        if(!tmp[i].isEmpty()) {
                            coords[cnt] = tmp[i];
                            cnt++;
                        }
                }
                
                // parseInt also accepts e-notation and truncates fractions.
                int t1 = parseInt(coords[0]);
                int t2 = parseInt(coords[1]);
                
                
                p.addPoint(t1, t2);
            }
        }
        catch (FileNotFoundException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        }
        
        // Orientation is set only once all vertices are in, because the edge sum needs the whole
        // closed outline.
        p.assureCounterClockwiseOrder();
        
        return p;
    }
    
    /**
     * Works on a copy, so the caller's polygon keeps its vertex order. The copy is reoriented the
     * same way readPolygon does it, so the saved file reads back unchanged. Each vertex is written
     * as x, a tab, then y, with a newline between vertices and none after the last; any
     * IOException gives false.
     */
    public static boolean savePolygon2File(Polygon p, File f) {
        MyPolygon2D pol = new MyPolygon2D(p);
        pol.assureCounterClockwiseOrder();
        try {
            String path = f.getAbsolutePath();
            
            if(f.exists()){
                f.delete();
                f = new File(path);
            }
            
            if(f.exists()) f.delete();
            
            FileWriter fw = new FileWriter(f);
            
            for(int i = 0;i < pol.npoints;i++){
                fw.write((pol.xpoints[i]) +"\t"+(pol.ypoints[i]));
                if(i+1 < pol.npoints)
                    fw.write("\n");
            }
    
            fw.close();
        } catch (IOException ex) {
            return false;
        }
        return true;
    }
    
    public boolean savePolygon(File f){
        return savePolygon2File(this,f);
    }

    /**
     * When Integer.parseInt fails, the text is split on a lowercase 'e' into mantissa and
     * exponent, and mantissa*10^exponent is cast to int, truncating toward zero. For example,
     * "1.5e2" gives 150, "12.7" gives base 12.7 with exponent 0, so 12, and "-3.9" gives -3. An
     * uppercase exponent stays in one piece, and Double.parseDouble reads it directly.
     */
    private static int parseInt(String string) {
        int i;
        try{
            i = Integer.parseInt(string);
        }
        catch(NumberFormatException nf){
            String tmp[] = string.split("e");
            if(tmp.length == 0) i = 0;
            else{
                double base = Double.parseDouble(tmp[0]);
                int exp=0;
                if(tmp.length > 1)
                    exp = Integer.parseInt(tmp[1]);
                
                i = (int) (base*Math.pow(10, exp));
            }
        }
        
        return i;
    }
    
    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    } 
    
    /**
     * Each feature point moves by the same offsets as the vertices, so one that sat on a vertex
     * still matches it by coordinates afterwards.
     */
    @Override
    public void translate(int deltaX, int deltaY) {
        super.translate(deltaX, deltaY);
        for(int i = 0;i<fpoints.size();i++){
            FeaturePoint2D fp = fpoints.get(i);
            
            fp.setLocation(fp.getX()+deltaX, fp.getY()+deltaY);
            fpoints.set(i, fp);
        }
    }
    
    /**
     * Ids outside 0..npoints-1 are ignored. A feature point at the vertex's old coordinates moves
     * with it, which keeps the coordinate link.
     */
    public void movePoint(int id,int deltaX,int deltaY){
        if(id < 0 || id >= npoints) return;
        
        Point2D p = getVertex(id);
        // The lookup has to happen before the vertex moves, while the coordinates still match.
        int fp_id = fpoints.indexOf(p);
        
        if(fp_id != -1){
            FeaturePoint2D fp = fpoints.get(fp_id);
            fp.setLocation(fp.getX()+deltaX,fp.getY()+deltaY);
        }
        
        xpoints[id] += deltaX;
        ypoints[id] += deltaY;
        // Polygon caches its bounding box; invalidate drops it so getBounds and contains see the
        // edited coordinates.
        invalidate();
    }
    
    /**
     * Returns new Point2D.Float objects; changing them does not change the polygon.
     */
    public Point2D[] getVertexs(){
        Point2D[] points = new Point2D[npoints];
        for(int i=0;i<npoints;i++){
            points[i] = new Point2D.Float(xpoints[i],ypoints[i]);
        }
        
        return points;
    }
    
    public Point2D getVertex(int index){
        return new Point2D.Float(xpoints[index],ypoints[index]);
    }
    
    /**
     * Compares the int coordinates exactly against p's double values, so a point with a fractional
     * part never matches. Returns the first matching index, or -1.
     */
    public int getVertexID(Point2D p){
        for(int i=0;i<npoints;i++){
            if(xpoints[i]==p.getX() && ypoints[i]==p.getY())
                return i;
        }
        
        return -1;
    }
    
    public int nVertexs(){
        return npoints;
    }
    
    /**
     * Includes the closing edge from the last vertex back to vertex 0; a single vertex or an empty
     * polygon gives 0.
     */
    public double getPerimeter(){
        double perimeter = 0;
        for(int i=0;i<npoints;i++){
            int next = (i+1)%npoints;
            Point2D p = new Point2D.Float(xpoints[i], ypoints[i]);
            Point2D p_next = new Point2D.Float(xpoints[next], ypoints[next]);
            
            perimeter += p.distance(p_next);
        }
        return perimeter;
    }
    
    /*Calculate area of the polygon if the coordinates are given in counterclockwise order
    if the given order is clockwise area will have a negative value
    */
    public double getSignedArea(){
        // Shoelace sum with wrap-around. For (0,0),(1,0),(1,1),(0,1) the terms are 0,1,1,0, giving
        // 2/2 = 1. The edge sum in assureCounterClockwiseOrder equals -2 times this value.
        double area = 0;
        for(int i=0;i<npoints;i++){
            int ni = (i+1)%npoints;
            area += xpoints[i]*ypoints[ni]-xpoints[ni]*ypoints[i];
        
        }
        area/=2;
        return area;
    }
    
    /**
     * Unsigned area, the same for either vertex order.
     */
    public double getArea(){
        return Math.abs(getSignedArea());
    }
    
    /**
     * Average of the vertex coordinates, not the area centroid that getCentroid gives. Sums are
     * kept in long and divided with integer division, so (0,0),(1,0) gives (0,0). Needs at least
     * one vertex, or the long division by zero throws.
     */
    public Point2D getCenter(){
        long x=0,y=0;
        for(int i=0;i<npoints;i++){
            x+=xpoints[i];
            y+=ypoints[i];
        }
        
        x/=npoints;
        y/=npoints;
        
        return new Point2D.Float((int) x, (int) y);
    }
    
    /**
     * Resolves both points to vertex indices by exact coordinates and delegates; a point that is
     * not a vertex leads to an empty list.
     */
    public List<Point2D> getSection(Point2D start, Point2D end){
        List<Point2D> sec = new ArrayList<>();
        
        int start_id = getVertexID(start);
        int end_id = getVertexID(end);
        
        return getSection(start_id, end_id);
    }
    
     /**
      * A point at coordinates already in the list replaces that entry instead of being added
      * twice; new points go at the end.
      */
     public void addFeaturePoint(FeaturePoint2D fp){
        int index = fpoints.indexOf(fp);
        if(index != -1) fpoints.set(index, fp);
        else fpoints.add(fp);
    }
     
     /**
      * Inserts fp at list position idx unless an entry with the same coordinates exists; in that
      * case the existing index is returned and nothing changes. Into an empty list it always goes
      * to 0. idx must lie in 0..size. A point that is not a vertex only prints a message and is
      * still added.
      */
     public int addFeaturePointAtIndex(FeaturePoint2D fp,int idx){
         if(getVertexID(fp) == -1) System.out.println("point"+fp+"doens't exist");
         if(fpoints.isEmpty()){fpoints.add(fp);return 0;}
         int index = fpoints.indexOf(fp);
         if(index == -1) {fpoints.add(idx,fp);return idx;}
         return index;
     }
    
    /**
     * Walks vertices backward from point's vertex, wrapping once, and returns the fpoints index of
     * the first feature point met, or -1. With 5 vertices and point at vertex 2, the walk visits
     * 1, 0, 4, 3. Callers add 1 to this result to insert right after that feature point, so -1
     * inserts at 0.
     */
    public int getPreviousFeaturePoint(Point2D point){
        if(fpoints.isEmpty())
            return -1;
        int idx = getVertexID(point);
        int indexx = idx-1;
        if(indexx <0) indexx = npoints-1;
        for(int i=indexx;i!=idx;i--){
            if(i < 0){
                // If the walk started from the last vertex, going below 0 means every other vertex
                // has already been visited.
                if(idx == npoints-1)
                    return -1;
                else
                    i=npoints-1;
            }
            int index = fpoints.indexOf(new Point2D.Float(xpoints[i], ypoints[i]));
            if(index != -1)
                return index;
        }
        return -1;
    }
    
    public FeaturePoint2D getFeaturePoint(int index){
        return fpoints.get(index);
    }
    
    /**
     * Returns the live list, so changes made by the caller alter this polygon.
     */
    public List<FeaturePoint2D> getFeaturePoints(){
        return this.fpoints;
    }
    
    /**
     * The detector's result must be stored in fpoints before the loop, because
     * getRegionOfSupportPoints picks each region from the neighbouring entries in that list.
     */
    public void CalculateFeaturePoints(FeaturePointDetector fpd){
        this.fpoints = new ArrayList<>(fpd.getFeaturePoints(this));
        double perimeter = getPerimeter();
        
        for(int i=0;i<fpoints.size();i++){
            FeaturePoint2D fp = fpoints.get(i);
            ArrayList<Point2D> fp_neighbours = new ArrayList<>(getRegionOfSupportPoints(fp));
            fp.calculateFeaturePointCharacteristics(fp_neighbours, perimeter);
        }
    }
    
    /**
     * Returns a run of consecutive vertices around fp to serve as its region of support, with fp
     * itself where its vertex falls. With fewer than three feature points it uses fixed windows.
     * With three or more, the run reaches to the neighbouring feature points in list order, and
     * each side is capped at npoints divided by the number of feature points.
     */
    public List<Point2D> getRegionOfSupportPoints(FeaturePoint2D fp){
        //Static algorithm
        if(fpoints.size()<3){
            ArrayList<Point2D> ros = new ArrayList<>();
            int points_fp_id = getVertexID(fp);
            if(points_fp_id==-1){
                System.err.println("Error in getRegionOfSupportPoints: invalid Feature Point");
            }
            int dist,fp_id,id;
            switch(fpoints.size()){
                case 0:System.err.println("Error in getRegionOfSupportPoints: fpoints == 0");break;
                // Single feature point: npoints/2 vertices on each side. With 9 vertices and fp at
                // vertex 3, i runs from -1 to 7, giving ids 8,0,1,...,7, so every vertex once.
                case 1:fp_id = fpoints.indexOf(fp);
                        int points_start = points_fp_id-npoints/2;
                        int points_end = points_fp_id+npoints/2;
                        for(int i=points_start;i<points_end+1;i++){
                            id = getID(i,npoints);
                            if(id == points_fp_id)
                                ros.add(fp);
                            else
                                ros.add(new Point2D.Float(xpoints[id], ypoints[id]));
                        }
                        break;
                // Two feature points: each side's count comes from the index gap to the other
                // feature point in that direction, capped at npoints/2. When fp is first in the
                // list the run comes out in falling vertex order, otherwise in rising order.
                case 2:fp_id = fpoints.indexOf(fp);
                        if(fp_id == 0){
                            FeaturePoint2D prev = fpoints.get(1);
                            points_start = getVertexID(prev);
                            dist = points_start - points_fp_id;
                            if(dist > npoints/2) dist = npoints/2;
                            for(int i=dist;i>0;i--){
                                id = getID(points_fp_id + i,npoints);
                                ros.add(new Point2D.Float(xpoints[id], ypoints[id]));
                            }
                            
                            ros.add(fp);
                            
                            dist = (points_fp_id+npoints-points_start)%npoints;
                            if(dist > npoints/2) dist = npoints/2;
                            for(int i=1;i<=dist;i++){
                                id = getID(points_fp_id - i,npoints);
                                ros.add(new Point2D.Float(xpoints[id], ypoints[id]));
                            }
                        }
                        else{
                            FeaturePoint2D prev = fpoints.get(0);
                            points_start = getVertexID(prev);
                            dist = points_fp_id - points_start;
                            if(dist > npoints/2) dist = npoints/2;
                            for(int i=dist;i>0;i--){
                                id = getID(points_fp_id - i,npoints);
                                ros.add(new Point2D.Float(xpoints[id], ypoints[id]));
                            }
                            
                            ros.add(fp);
                            
                            dist = (points_start+npoints-points_fp_id)%npoints;
                            if(dist > npoints/2) dist = npoints/2;
                            for(int i=1;i<=dist;i++){
                                id = getID(points_fp_id + i,npoints);
                                ros.add(new Point2D.Float(xpoints[id], ypoints[id]));
                            }
                        }
                        break;
                default:break;
            }
            return ros;
        }
        else{
            //dynamic algorithm: the region is bounded by the neighbouring feature points
            int max_points = npoints/fpoints.size();
            // max_points uses integer division; for example, 60 vertices and 6 feature points
            // allow 10 on each side.
            ArrayList<Point2D> ros = new ArrayList<>();
            int points_fp_id = getVertexID(fp);
            int fp_id = fpoints.indexOf(fp);
            int dist,id;
            if(points_fp_id==-1)
                System.err.println("Error in getRegionOfSupportPoints: fp_id=-1");
            FeaturePoint2D prev = fpoints.get(getID(fp_id-1, fpoints.size()));
            int points_fp_p_id = getVertexID(prev);
            FeaturePoint2D next = fpoints.get(getID(fp_id+1, fpoints.size()));
            int points_fp_n_id = getVertexID(next);
            // Backward gap to the previous feature point's vertex, with wrap. With 60 vertices, fp
            // at 5 and previous at 50, the gap is 5+60-50 = 15 > 10, so the start moves to vertex
            // 55.
            if(points_fp_id < points_fp_p_id)
                dist = points_fp_id+npoints-points_fp_p_id;
            else
                dist = points_fp_id-points_fp_p_id;
            if(dist > max_points)
                points_fp_p_id = getID(points_fp_id-max_points, npoints);
            
            // Forward gap to the next feature point. With next at 12 the gap is 7, so the end
            // stays at 12.
            if(points_fp_id > points_fp_n_id)
                dist = points_fp_n_id+npoints-points_fp_id;
            else
                dist = points_fp_n_id-points_fp_id;
            if(dist > max_points)
                points_fp_n_id = getID(points_fp_id+max_points, npoints);
            
            // Walks forward from the start vertex until the end vertex is added; in the example
            // that is 55..59 then 0..12, 18 entries.
            for(int i=0;;points_fp_p_id++){
                id = getID(points_fp_p_id, npoints);
                if(id == points_fp_id)
                    ros.add(fp);
                else
                    ros.add(new Point2D.Float(xpoints[id], ypoints[id]));
                if(id == points_fp_n_id)
                    break;
            }
            return ros;
        }
    }
    
    /**
     * Wraps an index into 0..total-1: getID(12,10)=2, getID(-1,10)=9, getID(-10,10)=0. Indices
     * below -total come out negative.
     */
    private int getID(int id, int total){
        if(id>0)
            id %= total;
        else
            id = (total+id)%total;
        return id;
    }
    
    /**
     * One Edge per vertex, from it to the next, with the last edge closing back to vertex 0.
     */
    public ArrayList<Edge> getEdges(){
        ArrayList<Edge> res = new ArrayList<>();
        for (int i = 0; i < npoints;i++) {
            if (i==npoints-1)
                res.add(new Edge(new Point2D.Float(xpoints[i], ypoints[i]), 
                                 new Point2D.Float(xpoints[0], ypoints[0])));
            else
                res.add(new Edge(new Point2D.Float(xpoints[i], ypoints[i]), 
                                 new Point2D.Float(xpoints[i + 1], ypoints[i + 1])));
        }
        return res;
    }

    public ArrayList<Point2D> getPoints() {
        ArrayList<Point2D> points = new ArrayList<>();
        for (int i = 0; i< npoints; i++) {
            Point2D point = new Point2D.Float(xpoints[i], ypoints[i]);
            points.add(point);
        }
        return points;
    }
    
    /**
     * The sum of (x[i+1]-x[i])*(y[i+1]+y[i]) over all edges equals -2 times getSignedArea, so it
     * is positive exactly when the signed area is negative. In that case the arrays are replaced
     * by the reversed order 0, n-1, ..., 1, which keeps vertex 0 first. Feature points keep their
     * coordinates and list order. Needs at least one vertex.
     */
    public void assureCounterClockwiseOrder(){
        MyPolygon2D tmp = new MyPolygon2D();
        // The closing edge from the last vertex to vertex 0 is counted first; the loop adds the
        // rest.
        int sum = (xpoints[0]-xpoints[npoints-1])*(ypoints[0]+ypoints[npoints-1]);
        tmp.addPoint(xpoints[0], ypoints[0]);
        for(int i = 0;i < npoints-1;i++){
            sum += (xpoints[i+1]-xpoints[i])*(ypoints[i+1]+ypoints[i]);
            tmp.addPoint(xpoints[npoints-1-i], ypoints[npoints-1-i]);
        }
        if(sum>0){
            xpoints=tmp.xpoints;ypoints=tmp.ypoints;npoints=tmp.npoints;
        }
    }
    
    /**
     * Keeps only the vertices met while walking backward from idxOrigin to idxEnd, both included,
     * wrapping below 0, and stores them in that backward order. With 6 vertices, 4 to 1 keeps
     * v4,v3,v2,v1; 1 to 4 keeps v1,v0,v5,v4; 1 to 5 keeps v1,v0,v5. Feature points are not
     * touched.
     */
    public void removePoints(int idxOrigin,int idxEnd){
        MyPolygon2D p = new MyPolygon2D();
        
        for(int i = idxOrigin;i != idxEnd;i--){
            if(i < 0){
                if(idxEnd == npoints-1)
                    break;
                else
                    i=npoints-1;
            }
            p.addPoint(xpoints[i], ypoints[i]);
        }
        p.addPoint(xpoints[idxEnd], ypoints[idxEnd]);
        
        xpoints=p.xpoints;ypoints=p.ypoints;npoints=p.npoints;
    }
    
    /**
     * Rebuilds the feature point list from the space-separated vertex indices on the first line of
     * f, the format saveFeaturePoints writes; later lines are ignored. Returns false when f is
     * missing or reading fails. The list is cleared first, so a failure leaves it empty or partly
     * filled.
     */
    public boolean readFeaturePoints(File f) {
        if(!f.exists())return false;
        BufferedReader reader = null;
        try {
            fpoints = new ArrayList<>();
            
            reader = new BufferedReader(new FileReader(f));
            
            String read = reader.readLine();
            String tmp[] = read.split(" ");
            for (int i = 0; i < tmp.length; i++)
                if (!tmp[i].isEmpty()) {
                    int idx = Integer.parseInt(tmp[i]);
                    fpoints.add(new FeaturePoint2D(xpoints[idx],ypoints[idx]));
                }
            return true;
        } catch (IOException ex) {
            Logger.getLogger(MyPolygon2D.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
    
    /**
     * Writes the vertex index of every feature point on one line, separated by spaces, starting at
     * list position firstidx and wrapping so the whole list is covered. With four feature points
     * and firstidx 2, the loop writes positions 2, 3, 0 and the final write adds position 1.
     * Coordinates are truncated to int before the lookup, and a feature point that is not on a
     * vertex is written as -1.
     */
    public boolean saveFeaturePoints(File file,int firstidx) {
        FileWriter fw = null;
        try {
            String path = file.getAbsolutePath();
            
            if(file.exists()){
                file.delete();
                file = new File(path);
            }
            
            fw = new FileWriter(file);
            // limit is the position just before firstidx, with wrap. It is written after the loop,
            // so no trailing space follows.
            int limit = firstidx-1;
            if(limit < 0)
                limit=fpoints.size()-1;
            for(int i = firstidx;i != limit;i++){
                if(i == fpoints.size()){
                    // limit 0 means firstidx was 1; position 0 then comes last and is written
                    // after the loop.
                    if(limit == 0)
                        break;
                    else
                        i=0;
                }
                int x = (int)fpoints.get(i).getX();
                int y = (int)fpoints.get(i).getY();
                Point2D point = new Point2D.Float(x, y);
                fw.write("" + getVertexID(point));
                fw.write(" ");
            }
            int x = (int) fpoints.get(limit).getX();
            int y = (int) fpoints.get(limit).getY();
            Point2D point = new Point2D.Float(x, y);
            fw.write("" + getVertexID(point));
            
            fw.close();
            
        } catch (IOException ex) {
            Logger.getLogger(MyPolygon2D.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }
    
    /**
     * Indices at or above the list size are ignored.
     */
    public void removeFeaturePoint(int idx){
        if(fpoints.size() > idx)
            fpoints.remove(idx);
    }
    
    /**
     * Area centroid: each edge adds (x_i + x_next) times its cross term, and the sums are divided
     * by 6 times the signed area. The cross term has the same sign convention as getSignedArea, so
     * the orientation cancels and either vertex order gives the same point. Products are taken in
     * double so large coordinates do not overflow int. A zero-area outline divides by zero and
     * gives infinite or NaN coordinates.
     */
    public Point2D getCentroid(){
        // The closing edge from the last vertex to vertex 0 seeds the sums before the loop adds
        // the other edges.
        double cx = ((double)xpoints[npoints-1]+xpoints[0])*((double)ypoints[0]*xpoints[npoints-1]-(double)xpoints[0]*ypoints[npoints-1]);
        double cy = ((double)ypoints[npoints-1]+ypoints[0])*((double)ypoints[0]*xpoints[npoints-1]-(double)xpoints[0]*ypoints[npoints-1]);
        double a = getSignedArea();
        for(int i = 0;i<npoints-1;i++){
            cx+=((double)xpoints[i]+xpoints[i+1])*((double)ypoints[i+1]*xpoints[i]-(double)xpoints[i+1]*ypoints[i]);
            cy+=((double)ypoints[i]+ypoints[i+1])*((double)ypoints[i+1]*xpoints[i]-(double)xpoints[i+1]*ypoints[i]);
        }
        
        cx/=(6*a);cy/=(6*a);
        return new Point2D.Float((float)cx, (float)cy);
    }
    
    /**
     * The intersection of two overlapping non-convex polygons, can generate a polygon composed by multiple pieces.
     * @param pol the overlapping polygon
     * @return overlap area
     */
    public double getOverlapArea(MyPolygon2D pol){
        
        // The intersection is built with java.awt.geom.Area, and ImageJ's ShapeRoi splits it into
        // separate ROIs. Each piece becomes an integer polygon whose unsigned area is added, so
        // pieces of either orientation count positively.
        double area = 0;
        
        Area a = new Area(this);
        Area b = new Area(pol);

        a.intersect(b);

        ShapeRoi s = new ShapeRoi(a);
        Roi[] rs = s.getRois();
        
        for(int i = 0;i<rs.length;i++){
            MyPolygon2D p = new MyPolygon2D(rs[i].getPolygon());
            area+=p.getArea();
        }
        
        return area;
    }
    
    /**
     * Returns a new polygon and leaves pol unchanged. The angle is in radians and uses the
     * standard rotation matrix, so with y growing downward a positive angle turns clockwise on
     * screen. Results are truncated toward zero: pi/2 about (0,0) maps (10,0) to (0,10), since cos
     * gives about 6e-17. Feature points are copied and rotated by the same formula, so one on a
     * vertex lands on that vertex's new coordinates.
     */
    public static MyPolygon2D rotate(double angle, Point2D point,MyPolygon2D pol) {
        
        MyPolygon2D res = new MyPolygon2D();
        
        double cosAngle = Math.cos(angle);
        double sinAngle = Math.sin(angle);
        
        for(int i = 0;i<pol.npoints;i++){
            Point2D p = new Point2D.Float(pol.xpoints[i], pol.ypoints[i]);
            
            double dx = pol.xpoints[i]-point.getX();
            double dy = pol.ypoints[i]-point.getY();
            
            int x = (int)(point.getX() + (dx * cosAngle - dy * sinAngle));
            int y = (int)(point.getY() + (dx * sinAngle + dy * cosAngle));
            
            res.addPoint(x, y);
        }
        
        for(int i =0;i<pol.fpoints.size();i++){
            FeaturePoint2D fp = new FeaturePoint2D(pol.fpoints.get(i).getX(),pol.fpoints.get(i).getY());
            double dx = fp.getX() - point.getX();
            double dy = fp.getY() - point.getY();

            fp.setLocation((int)(point.getX() + (dx*cosAngle-dy*sinAngle)), 
                           (int)(point.getY() + (dx*sinAngle+dy*cosAngle)));
            
            res.addFeaturePoint(fp);
        }
        
        return res;
    }
    
    /**
     * In-place form of the static rotate, with the same truncation. Feature points use the same
     * formula, so they keep matching their vertices.
     */
    public void rotate(double angle, Point2D point) {
        
        double cosAngle = Math.cos(angle);
        double sinAngle = Math.sin(angle);
        
        for(int i = 0;i<npoints;i++){
            Point2D p = new Point2D.Float(xpoints[i], ypoints[i]);
            
            double dx = xpoints[i]-point.getX();
            double dy = ypoints[i]-point.getY();
            
            xpoints[i] = (int)(point.getX() + (dx * cosAngle - dy * sinAngle));
            ypoints[i] = (int)(point.getY() + (dx * sinAngle + dy * cosAngle));
        }
        invalidate();
        
        for(int i =0;i<fpoints.size();i++){
            FeaturePoint2D fp = fpoints.get(i);
            double dx = fp.getX() - point.getX();
            double dy = fp.getY() - point.getY();

            fp.setLocation((int)(point.getX() + (dx*cosAngle-dy*sinAngle)), 
                           (int)(point.getY() + (dx*sinAngle+dy*cosAngle)));
            
            fpoints.set(i, fp);
        }
    }
    
    /**
     * Translates the polygon so that the vertex average from getCenter moves onto center; the
     * offsets are truncated to int.
     */
    public void align(Point2D center) {
        double xTranslation=0,yTranslation=0;
        xTranslation = center.getX() - getCenter().getX();
        yTranslation = center.getY() - getCenter().getY();

        translate((int)xTranslation, (int)yTranslation);
    }

    /**
     * Linear scan: the first vertex at the smallest distance wins ties, and an exact hit stops
     * early. Returns a new point, not the stored one.
     */
    public Point2D getNearestVertex(Point2D point) {
        
        int idx=0;
        double dist = Double.MAX_VALUE;
        
        for(int i=0;i<npoints;i++){
            double di = point.distance(getPoint(i));
            if(dist > di){
                idx = i;
                dist = di;
                if(dist == 0) break;
            }
        }
        return getPoint(idx);
    }
    
    /**
     * Plain Euclidean distance, the same value Point2D.distance gives.
     */
    public static double calcDistance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }
    
    /**
     * If a vertex already has these coordinates, returns its index and inserts nothing. Otherwise
     * the point goes to position idx and the vertices from idx on move up by one. New arrays of
     * the old capacity take vertices 0..idx-1, the point, and vertices idx..n-2. The old last
     * vertex is then appended with addPoint, which grows the arrays, raises npoints and
     * invalidates cached bounds. For example, A,B,C with idx 1 becomes A,P,B,C. Feature points are
     * unchanged.
     */
    public int addPointAtIndex(int x, int y, int idx) {
        int res = getVertexID(new Point2D.Float(x, y));
        if(res != -1) return res;
        
        int[] xpt = new int[xpoints.length];
        int[] ypt = new int[xpoints.length];

        for (int i = 0; i < idx; i++) {
            xpt[i] = xpoints[i];
            ypt[i] = ypoints[i];
        }
        xpt[idx] = x;
        ypt[idx] = y;
        for (int i = idx + 1; i < npoints; i++) {
            xpt[i] = xpoints[i - 1];
            ypt[i] = ypoints[i - 1];
        }
        int x_tmp = xpoints[npoints - 1];
        int y_tmp = ypoints[npoints - 1];
        xpoints = xpt;
        ypoints = ypt;
        this.addPoint(x_tmp, y_tmp);
        return idx;
    }
    
    /**
     * Projects P onto the segment. u gives the position along it, 0 at the first end and 1 at the
     * second, and is clamped to the ends; inner results are rounded to ints. For (0,0)-(10,0),
     * P=(3,5) gives u=0.3 and (3,0), while P=(-4,2) gives u<0 and (0,0). A zero-length segment
     * returns its single point.
     */
    private Point2D getClosestPointOnSegment(int sx1, int sy1, int sx2, int sy2, int px, int py) {
        double xDelta = sx2 - sx1;
        double yDelta = sy2 - sy1;

        if (xDelta == 0 && yDelta == 0) {
            return new Point2D.Float(sx1, sy1);
        }

        double u = ((px - sx1) * xDelta + (py - sy1) * yDelta) / (xDelta * xDelta + yDelta * yDelta);

        final Point2D closestPoint;
        if (u < 0) {
            closestPoint = new Point2D.Float(sx1, sy1);
        } else if (u > 1) {
            closestPoint = new Point2D.Float(sx2, sy2);
        } else {
            closestPoint = new Point2D.Float((int)Math.round(sx1 + u * xDelta), (int)Math.round(sy1 + u * yDelta));
        }
        return closestPoint;
    }

 
    /**
     * Midpoint truncated to ints. Returns null when the truncation lands on either input: (3,0)
     * and (4,0) give 3.5, which becomes (3,0), equal to point1.
     */
    public Point2D getMiddlePoint(Point2D point1, Point2D point2){
        double x = (point1.getX()+point2.getX())/2;
        double y = (point1.getY()+point2.getY())/2;
        Point2D res = new Point2D.Float((int)x, (int)y);
        if(res.equals(point1) || res.equals(point2)) return null;
        return res;
    }
    
    public Point2D getPoint(int idx){
        return new Point2D.Float(xpoints[idx], ypoints[idx]);
    }
    
    /**
     * Moves dis units from p1 toward p2 and truncates to ints; a dis longer than the segment goes
     * past p2. For example, (0,0),(10,0) with dis 4 gives (4,0).
     */
    public static Point2D getPointFromSegmentAtDistance(Point2D p1, Point2D p2, double dis) {
        double x3 = p2.getX() - p1.getX();
        double y3 = p2.getY() - p1.getY();

        double length = Math.sqrt(x3 * x3 + y3 * y3);

        x3 /= length;
        y3 /= length;
        x3 *= dis;
        y3 *= dis;

        return new Point2D.Float((int)(p1.getX() + x3), (int)(p1.getY() + y3));
    }

    /**
     * Projects point onto both edges that meet at the nearest vertex and inserts the closer
     * projection; a tie picks the edge before that vertex. Inserting at nextIdx puts the new
     * vertex between the nearest vertex and the next one, and nextIdx 0 puts it between the last
     * vertex and vertex 0. If a projection clamps to an existing vertex, addPointAtIndex returns
     * that vertex's index and inserts nothing.
     */
    public int addVertexNearestTo(Point2D point) {
        
        Point2D res = getNearestVertex(point);
        int idx = getVertexID(res);
        int prevIdx, nextIdx;
        
        if (idx == 0) {
            prevIdx = npoints - 1;
        } else {
            prevIdx = idx - 1;
        }

        if (idx == npoints - 1) {
            nextIdx = 0;
        } else {
            nextIdx = idx + 1;
        }
        
        Point2D prev = getVertex(prevIdx);
        Point2D next = getVertex(nextIdx);
        
        Point2D prevS = getClosestPointOnSegment((int)prev.getX(),(int)prev.getY(), (int)res.getX(),(int)res.getY(), (int)point.getX(),(int)point.getY());
        Point2D nextS = getClosestPointOnSegment((int)res.getX(),(int)res.getY(), (int)next.getX(),(int)next.getY(), (int)point.getX(),(int)point.getY());
        
        if (point.distance(prevS) > point.distance(nextS)) {
            return addPointAtIndex((int)nextS.getX(),(int)nextS.getY(), nextIdx);
        }
      
        return addPointAtIndex((int)prevS.getX(),(int)prevS.getY(), idx);
    }
    
    /**
     * Intersects the infinite lines through the two point pairs, not the segments, and truncates
     * the result to ints. For (0,0)-(2,2) and (0,2)-(2,0), d is -8 and both numerators are -8,
     * giving (1,1).
     */
    public static Point2D lineIntersection(  
      Point2D p1line1  
    , Point2D p2line1  
    , Point2D p1line2  
    , Point2D p2line2) {  

        double x1 = p1line1.getX();  
        double x2 = p2line1.getX();  
        double y1 = p1line1.getY();  
        double y2 = p2line1.getY();  
        double x3 = p1line2.getX();  
        double x4 = p2line2.getX();  
        double y3 = p1line2.getY();  
        double y4 = p2line2.getY();  

        double d = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);  

        // If d is zero, there is no intersection  
        if (d == 0) return null;  

        // Get the x and y  
        double xi = ((x3 - x4) * (x1 * y2 - y1 * x2) - (x1 - x2) * (x3 * y4 - y3 * x4)) / d;  
        double yi = ((y3 - y4) * (x1 * y2 - y1 * x2) - (y1 - y2) * (x3 * y4 - y3 * x4)) / d;  

        // Return the point of intersection  
        return new Point2D.Float((int)xi, (int)yi);  
      
    }
    
    /**
     * Returns a single-entry map. If fp1 is a vertex, the key is its index and the value is null.
     * Otherwise the key is the end index of the edge whose closest point to fp1 is nearest, which
     * is also where addPointAtIndex inserts between that edge's ends; the value is that closest
     * point. Edges are tried from vertex 0, the first wins ties, and the closing edge gives key 0.
     */
    public HashMap<Integer, Point2D> getNearestPoint(Point2D fp1){
        HashMap<Integer, Point2D> hash = new HashMap<>();
        double dist = Double.MAX_VALUE;
        int resIdx = -1, nexId;
        Point2D p, point=null;
        if((resIdx=getVertexID(fp1)) != -1){
            hash.put(resIdx, null);
            return hash;
        }
        for(int i=0;i<npoints;i++){
            nexId = (i==npoints-1?0:i+1);
            p = getClosestPointOnSegment(xpoints[i], ypoints[i],xpoints[nexId], ypoints[nexId], (int)fp1.getX(), (int)fp1.getY());
            double d = p.distance(fp1);
            if(d<dist){
                point = p;
                dist = d;
                resIdx = nexId;
                if(d==0) break;
            }
        }
        
        int tmp;
        if((tmp=getVertexID(fp1)) != -1){
            hash.put(tmp, null);
            return hash;
        }
        hash.put(resIdx, point);
        return hash;
    }
    
    /**
     * For each vertex of pol, squares the distance to the nearest vertex of this polygon, averages
     * over pol's vertex count and takes the square root. It is measured from pol toward this
     * polygon, so swapping the two can change the result.
     */
    public double calculateRMSD(MyPolygon2D pol) {
        double trans = 0;
        for (int i = 0; i < pol.npoints; i++) {
            Point2D point = pol.getVertex(i);
            
            Point2D point_p1 = getNearestVertex(point);
            
            trans += Math.pow(point_p1.getX() - point.getX(), 2) + Math.pow(point_p1.getY() - point.getY(), 2);
        }
        trans /= pol.npoints;
        return Math.sqrt(trans);
    }
    
    
    /*
    * Calculate the distance between vertex p1 and p2 of the polygon, following the vertex order.
    * If any of the points is not a vertex, the distance is measured on a temporary copy
    * of the polygon where a new vertex is created at the point location, at index idx.
    */
    public double calcDistBetweenVertex(Point2D p1,Point2D p2,int idx){
        // A point that is not a vertex leads to one recursive call on a copy that holds it as a
        // vertex, so this polygon itself is not changed.
        int begin = getVertexID(p1);
        int end = getVertexID(p2);
        
        if(end == -1){
            MyPolygon2D tmp  = new MyPolygon2D();
            for(int i = 0;i < npoints;i++)
                tmp.addPoint(xpoints[i], ypoints[i]);
            tmp.addPointAtIndex((int)p2.getX(),(int) p2.getY(), idx);
            return tmp.calcDistBetweenVertex(p1, p2, idx);
        }
        if(begin == -1){
            MyPolygon2D tmp  = new MyPolygon2D();
            for(int i = 0;i<npoints;i++){
                tmp.addPoint(xpoints[i], ypoints[i]);
            }
            tmp.addPointAtIndex((int)p1.getX(),(int) p1.getY(), idx);
            return tmp.calcDistBetweenVertex(p1, p2, idx);
        }
        
        // The same vertex at both ends counts as a full lap, not zero.
        if(end == begin)
            return this.getPerimeter();
        
        
        double dist = 0;
        // Forward walk with wrap. For a unit square with vertices 0..3, begin 3 and end 1 add
        // edges 3-0 and 0-1, giving 2. When end is 0, the wrap stops the walk instead, so the edge
        // into vertex 0 is the last one added.
        for(int i=begin;i!=end;i++){
            if(i == npoints){
                if(end == 0)
                    break;
                else
                    i=0;
            }
            
            int next = i+1;
            if(next == npoints) next=0;
            dist += getVertex(i).distance(getVertex(next));
        }
        
        return dist;
    }

    /**
     * Walks edges forward from vertex and stops on the first edge where the running length reaches
     * dist. The key is that edge's end index, also the insertion index for addPointAtIndex. The
     * value is null when dist ends exactly on a vertex or the computed point matches one,
     * otherwise it is the point on that edge. For a square with side 10, starting at vertex 0 with
     * dist 15, edge 1-2 brings the sum to 20, so the point is 5 back from vertex 2 and the key is
     * 2. Returns null when dist exceeds the perimeter.
     */
    public HashMap<Integer,Point2D> getPointAtDistance(double dist,Point2D vertex){
        Point2D point;
        HashMap<Integer,Point2D> res = new HashMap<>();
        int id = getVertexID(vertex);
        int nextId = id+1;
        double distance=0;
        for(int i = 0;i<npoints;i++,id++,nextId++){
            if(id == npoints) 
                id = 0;
            
            if(nextId == npoints) 
                nextId = 0;
            
            distance += getVertex(id).distance(getVertex(nextId));
            if(distance>=dist)break;
        }
        
        if(distance == dist){
            res.put(nextId,null);
            return res;
        } 
        
        if(distance > dist){
            // The overshoot distance-dist is measured backward from the edge's end toward its
            // start.
            point = getPointFromSegmentAtDistance(getVertex(nextId), getVertex(id), distance-dist);
            
            if(getVertexID(point)==-1)res.put(nextId,point);
            else res.put(nextId,null);
            
            return res;
        } 
        return null;
    }
    
    /**
     * Searches forward from prevId+1, with wrap, for a vertex at point's exact coordinates; prevId
     * itself is never checked, and -1 means no other vertex matches.
     */
    public int getIDNext(int prevId,Point2D point){
        for(int i = prevId + 1;i!=prevId;i++){
            if(i==this.npoints) i=0;
            if(xpoints[i]==point.getX() && ypoints[i]==point.getY()) return i;
        }
        return -1;
    }
    
    /**
     * Vertices from start_id to end_id inclusive, going forward with wrap. With 6 vertices, 4 to 1
     * gives v4,v5,v0,v1, and equal ids give one point.
     */
    public List<Point2D> getSection(int start_id,int end_id){
        ArrayList<Point2D> sec = new ArrayList<>();
        if(start_id == -1 || end_id == -1){
            System.err.println("Erro em getSection: start or end does not belong to the polygon");
            return sec;
        }
        for(int i=0,id;;i++){
            id=getID(start_id+i,npoints);
            sec.add(new Point2D.Float(xpoints[id],ypoints[id]));
            if(id==end_id)
                break;
        }
        return sec;
    }
    
    /**
     * Makes a copy of p2 with vertices only and shifts it by the truncated difference of the two
     * area centroids, so its centroid sits on p1's up to that truncation. It then passes p1's
     * vertex, p1's centroid and the shifted p2 vertex to Vectorial.getAngle, with the centroid in
     * the middle. Neither input polygon changes.
     */
    public static double calcAngleWithCorrespondence(MyPolygon2D p1,MyPolygon2D p2,int p1_id,int p2_id){
        MyPolygon2D tmp = new MyPolygon2D(p2.xpoints, p2.ypoints, p2.npoints);
        Point2D p1_centroid = p1.getCentroid();
        Point2D p2_centroid = tmp.getCentroid();
        tmp.translate((int)(p1_centroid.getX()-p2_centroid.getX()), (int)(p1_centroid.getY()-p2_centroid.getY()));
        return Vectorial.getAngle(p1.getVertex(p1_id), p1_centroid, tmp.getVertex(p2_id));
    }
    
    /**
     * Matches each unmatched feature point of polygon to a point on this outline and appends the
     * pair to pol_done and done together. When a partner would fall on a vertex that is already
     * matched, the feature point's list index goes into toRemove and is later removed from
     * polygon. Returns {done, pol_done, toRemove}, or null once either polygon has npoints*1.5 at
     * least its perimeter; matches made before that stay.
     */
    public ArrayList<Point2D>[] updateFeaturePointsNumber(ArrayList<Point2D> done,MyPolygon2D polygon,ArrayList<Point2D> pol_done){
        double p1_perimeter = polygon.getPerimeter();
        double p2_perimeter = this.getPerimeter();
        HashMap<Integer,Point2D> hash;
        List<FeaturePoint2D> fps = polygon.getFeaturePoints();
        int tmp, prevIdx = -1;
        Point2D corr_p2,point,fp;
        ArrayList<Integer> toRemove = new ArrayList<>();
        for(int i = 0;i < fps.size();i++){
            // Checked on every pass because inserting vertices raises npoints here. For example,
            // 100 vertices with perimeter 150 end the method.
            if((float)(polygon.npoints*1.5) >= p1_perimeter || (float)(npoints*1.5) >= p2_perimeter)
                return null;
            fp = fps.get(i);
            if(!pol_done.contains(fp)){
                int prev_Done = polygon.getPrevFPOnList(pol_done,i);
                int next_Done = polygon.getNextFPOnList(pol_done, i);
                
                // Both helpers return -1 when nothing is matched and 0 when exactly one is, so
                // this branch covers those cases.
                if(prev_Done == next_Done){
                    if(pol_done.isEmpty()){ 
                        hash = getNearestPoint(fp);
                        prevIdx = ((Integer[])hash.keySet().toArray(new Integer[1]))[0];
                        corr_p2 = hash.remove(prevIdx);
                    }
                    else{
                        // Arc length on polygon from the previous partner to fp, scaled by the
                        // perimeter ratio. For example, 30 there with perimeters 100 there and 200
                        // here gives 60 here, measured from that partner's match.
                        double distance = polygon.calcDistBetweenVertex(pol_done.get(prev_Done),fp,-1);
                        distance *= ((double)this.getPerimeter())/polygon.getPerimeter();
                        hash = getPointAtDistance(distance,done.get(prev_Done));
                        prevIdx = ((Integer[])hash.keySet().toArray(new Integer[1]))[0];
                        corr_p2 = hash.remove(prevIdx);
                        // A null point means the target is an existing vertex; if that vertex is
                        // already a partner, no new point is placed and the feature point is
                        // dropped.
                        if(corr_p2 == null){
                            tmp = done.indexOf(getVertex(prevIdx));
                            if(tmp!=-1){
                                toRemove.add(i);
                                System.err.println("need to create point outside margins of polygon");
                                continue;
                            }
                        }
                    }
                }
                else{
                    //Calculate distance between vertex of the other polygon
                    List<Point2D> sec = polygon.getSection(pol_done.get(prev_Done),pol_done.get(next_Done)); 
                    // Share of the other polygon's section that lies before fp, for example 0.25.
                    // The call with null then returns the total length of the matching section
                    // here, so 0.25 of 80 places the point 20 along from the previous partner.
                    double scaled_distance = calcScaledDistance(sec, fp);
                    
                    sec = this.getSection(done.get(prev_Done),done.get(next_Done));
                    scaled_distance *= calcScaledDistance(sec,null);
                    hash = getPointAtDistance(scaled_distance,done.get(prev_Done));
                    prevIdx = ((Integer[])hash.keySet().toArray(new Integer[1]))[0];
                    corr_p2 = hash.remove(prevIdx);
                    if(corr_p2 == null){
                        tmp = done.indexOf(new FeaturePoint2D(getVertex(prevIdx).getX(),getVertex(prevIdx).getY()));
                        if(tmp!=-1){
                            toRemove.add(i);
                            System.err.println("need to create point outside margins of polygon");
                            continue;
                        }
                    }
                }
                
                // A null value means an existing vertex is the partner. Otherwise the point is
                // inserted at prevIdx, the end index of its edge, unless the vertex just before
                // that index already has these coordinates.
                if(corr_p2 == null) 
                    corr_p2 = getVertex(prevIdx);
                else {
                    point = getVertex(getID(prevIdx==0?npoints-1:prevIdx-1,npoints));
                    if(!point.equals(corr_p2)){
                        addPointAtIndex((int) corr_p2.getX(), (int)corr_p2.getY(), prevIdx);
                    }
                }
                // The new feature point goes right after the previous feature point in vertex
                // order, which keeps fpoints in walking order.
                if(!this.getFeaturePoints().contains(new FeaturePoint2D(corr_p2.getX(), corr_p2.getY())))
                    addFeaturePointAtIndex(new FeaturePoint2D(corr_p2.getX(), corr_p2.getY()), getPreviousFeaturePoint(corr_p2)+1);
                
                // Appended together so the pair shares one index.
                pol_done.add(fp);
                done.add(new FeaturePoint2D(corr_p2.getX(),corr_p2.getY()));
            }
        }
        // remove from the highest index down so earlier removals don't shift the later ones
        for(int i=toRemove.size()-1;i>=0;i--){
            polygon.removeFeaturePoint(toRemove.get(i));
        }
        // res[2] holds positions in polygon's feature point list as they were before the removals.
        ArrayList [] res = new ArrayList[3];
        res[0]=done;res[1]=pol_done;res[2]=toRemove;
        return res;
    }
    
    //Calculate the previous featurepoint on the list
    private int getPrevFPOnList(ArrayList<Point2D> pol_done,int idx){
        // Runs on the other polygon with its own fpoints. Steps backward from position idx-1 with
        // wrap and returns the pol_done index of the first feature point already matched; idx
        // itself is checked last. One matched entry gives 0 without searching, and none gives -1.
        if(pol_done.isEmpty() || fpoints.isEmpty())
            return -1;
        
        if(pol_done.size()==1) return 0;
        
        int prevIdx = idx-1;
        for(int i=0;i<fpoints.size();prevIdx--,i++){
            if(prevIdx < 0) prevIdx=fpoints.size()-1;
            if(pol_done.contains(fpoints.get(prevIdx)))
                return pol_done.indexOf(fpoints.get(prevIdx));
        }
        return -1;
    }
    
    //Calculate the next featurepoint on the list
    private int getNextFPOnList(ArrayList<Point2D> pol_done, int idx) {
        // Mirror of getPrevFPOnList, stepping forward from idx+1.
        if (pol_done.isEmpty() || fpoints.isEmpty()) {
            return -1;
        }

        if (pol_done.size() == 1) {
            return 0;
        }

        int nextIdx = idx + 1;
        
        for (int i = 0; i < fpoints.size(); nextIdx++, i++) {
            if (nextIdx == fpoints.size()) {
                nextIdx = 0;
            }

            if (pol_done.contains(fpoints.get(nextIdx))) {
                return pol_done.indexOf(fpoints.get(nextIdx));
            }
        }
        return -1;
    }
    
    /**
     * With fp in sec, returns the share of sec's arc length that lies before fp: segment lengths 3
     * and 1 with fp at index 1 give 3/4, and fp at the start gives 0. With fp null, or not in sec,
     * the first loop adds nothing and the total arc length is returned.
     */
    public static double calcScaledDistance(List<Point2D> sec,Point2D fp){
        int fp_idx;
        
        if(fp == null)
            fp_idx = -1;
        else
            fp_idx = sec.indexOf(fp);
        
        if(fp_idx == 0) return 0;
        
        double dist = 0;
        
        for(int i=0;i<fp_idx;i++){
            dist += sec.get(i).distance(sec.get(i+1));
        }
        
        double total_dist=dist;
        for(int i=fp_idx<0?0:fp_idx;i<sec.size()-1;i++){
            total_dist += sec.get(i).distance(sec.get(i+1));
        }
        
        
        return (fp_idx == -1)?total_dist:(dist/total_dist);
    }

    /**
     * Unlike getVertexID, truncates the query to ints first, so (3.7,2) matches a vertex at (3,2).
     */
    public boolean pointExists(Point2D point) {
        for(int i = 0;i<npoints;i++){
            if(xpoints[i] == (int)point.getX()){
                if(ypoints[i] == (int)point.getY()) return true;
            }
        }
        return false;
    }

    /**
     * Shifts later vertices down by one and shrinks npoints; the arrays keep their length. A
     * feature point at the removed coordinates is also dropped from fpoints.
     */
    public void removePoint(int vertexID) {
        Point2D point = getPoint(vertexID);
        for(int i = vertexID+1;i<npoints;i++){
            xpoints[i-1]=xpoints[i];
            ypoints[i-1]=ypoints[i];
        }
        npoints--;
        
        if(fpoints.contains(point))
            fpoints.remove(point);
    }

    /**
     * Second matching strategy, using the same done/pol_done pairing as updateFeaturePointsNumber
     * and trying up to three candidates for each unmatched feature point of pol. Feature points
     * that cannot be placed are only recorded in toRemove and stay in pol; the three lists are
     * returned.
     */
    public ArrayList[] addFeaturePoints(ArrayList<Point2D> done, MyPolygon2D pol, ArrayList<Point2D> pol_done) {
        
        ArrayList<Integer> toRemove = new ArrayList<>();
        List<FeaturePoint2D> fps = pol.getFeaturePoints();
        for(int i=0;i<fps.size();i++){
            Point2D pol_point = fps.get(i);
            if(!pol_done.contains(pol_point)){
                // First match: the nearest point on this outline, inserted when it lies inside an
                // edge.
                if(pol_done.isEmpty()){
                    HashMap<Integer,Point2D> hash = getNearestPoint(pol_point);
                    int id=((Integer[])hash.keySet().toArray(new Integer[0]))[0];
                    Point2D point = hash.get(id);
                    if(point != null)
                        addPointAtIndex((int)point.getX(), (int)point.getY(), id);
                    else
                        point = getVertex(id);
                    if(!getFeaturePoints().contains(new FeaturePoint2D((int)point.getX(), (int)point.getY())))
                        addFeaturePointAtIndex(new FeaturePoint2D((int)point.getX(), (int)point.getY()), getPreviousFeaturePoint(point)+1);
                    
                    done.add(point);
                    pol_done.add(pol_point);
                }
                else{
                    int pol_prevFP = pol.getPrevFPOnList(pol_done, i);
                    int pol_nextFP = pol.getNextFPOnList(pol_done, i);
                    double pol_dist = pol.calcDistBetweenVertex(pol_done.get(pol_prevFP), pol_done.get(pol_nextFP),-1);
                    double pol_prevDist = pol.calcDistBetweenVertex(pol_done.get(pol_prevFP), pol_point,-1);
                    
                    double dist = calcDistBetweenVertex(done.get(pol_prevFP), done.get(pol_nextFP),-1);
                    Point2D point = getNearestVertex(pol_point);
                    double test = calcDistBetweenVertex(done.get(pol_prevFP), point,-1);
                    // Expected arc distance here from the previous partner, scaled from pol: 30 of
                    // 120 there with 80 here gives 20.
                    double scaled_pol_dist = pol_prevDist*dist/pol_dist;
                    int id = getVertexID(point);
                    // The nearest vertex is accepted only if it is not already a partner, its arc
                    // distance lies between half the expected value and the expected value, and it
                    // does not pass the next partner. With 20 expected, it must lie in 10..20.
                    if(done.contains(point) || test > scaled_pol_dist || test > dist || test < scaled_pol_dist/2){
                        // Second candidate, taken from getNearestPoint on the previous partner.
                        HashMap<Integer,Point2D> hash = getNearestPoint(done.get(pol_prevFP));
                        id=((Integer[])hash.keySet().toArray(new Integer[0]))[0];
                        point = hash.get(id);
                        if(point == null) point = getVertex(id);
                        
                        test = calcDistBetweenVertex(done.get(pol_prevFP), point,-1);
                        if(done.contains(point) || test > scaled_pol_dist || test > dist || test < scaled_pol_dist/2){
                            // Last candidate: the point at the expected distance along the
                            // outline. If that too is already a partner, the feature point is
                            // skipped.
                            hash = getPointAtDistance(scaled_pol_dist, done.get(pol_prevFP));
                            id=((Integer[])hash.keySet().toArray(new Integer[0]))[0];
                            point = hash.get(id);
                            if(point == null) point = getVertex(id);
                            if(done.contains(point)){
                                toRemove.add(i);
                                System.out.println("fp to be removed");
                                continue;
                            }
                        }
                    }
                    // When point is already a vertex this inserts nothing, and only its feature
                    // point is added.
                    addPointAtIndex((int)point.getX(), (int)point.getY(), id);
                    addFeaturePointAtIndex(new FeaturePoint2D((int)point.getX(), (int)point.getY()), getPreviousFeaturePoint(point)+1);
                    
                    done.add(point);
                    pol_done.add(pol_point);
                    
                }
            }
        }
        
        ArrayList [] res = new ArrayList[3];
        res[0]=done;res[1]=pol_done;res[2]=toRemove;
        return res;
    }
    
    /**
     * Places a new vertex d along the outline forward from vertex refID and returns the edge-end
     * index where it was inserted. d equal to the perimeter returns refID with nothing added, and
     * larger values are reduced modulo the perimeter. For a square with side 10 from vertex 0 and
     * d=25, the loop stops on edge 2-3 with dif 5, and the point 5 past vertex 2 is inserted at
     * index 3.
     */
    public int addVertexAtDistanceFromRef(int refID,double d){
        double perimeter = getPerimeter();
        
        if(d==getPerimeter())
            return refID;
        
        if(d>getPerimeter())
            d%=perimeter;
        
        double dis = 0;
        double dif = d;
        
        int i;
        // If d falls on the closing edge into refID, the loop ends with i equal to npoints, idx
        // becomes refID and the point is placed on that closing edge.
        for (i = 1; i < npoints; i++) {
            dis += getPoint((refID + i) % npoints).distance(getPoint((refID + i - 1) % npoints));
            if (dis > d) {
                break;
            }
            
            dif = d - dis;
        }
        int idx = (refID + i) % npoints;
        Point2D p = getPointFromSegmentAtDistance(getPoint((refID + i - 1) % npoints), getPoint(idx), dif);
        addPointAtIndex((int) p.getX(), (int)p.getY(), idx);
        
        return idx;
    }   
    
    /**
     * Keeps the first occurrence of each coordinate pair and removes later copies. j counts down,
     * so a removal only shifts entries already checked for this i. removePoint also drops a
     * feature point at duplicated coordinates.
     */
    public void removeOverlapVertices(){
        for(int i=0;i<npoints;i++){
            for(int j=npoints-1;j>i;j--){
                if(getPoint(i).equals(getPoint(j))){
                    removePoint(j);
                }
            }
        }
    }
}
