package correspondences;

import Results.AnimationWithImage;

import correspondences.Entities.DoublePolygon;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import thesis.geometrics.FeaturePoint2D;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vcp.PolygonCorrespondences;
import thesis.polygonRegistration.ICP;
import thesis.polygonRegistration.MaximizeOverlapArea;
import thesis.morphing.vcp.turning.TurningCorrespondence;

/**
 * This class implements functions used in the method and in its application.
 * The functions are:
 *  - funtion to automaticly calculate the number of vertexes of the polygons
 *  - function to align two polygons and obtain their transformation
 *  - function that displays an application where the user could change the number of vertexes
 *  manually
 */
public class UpdatePolygons {
    /**
     * p1 is replaced by the update methods. p2 keeps the original polygon 2, and pol2 holds its
     * copy aligned to p1.
     */
    private MyPolygon2D p1;
    private final MyPolygon2D p2;
    /**
     * Centroid of polygon 2 before alignment. It is used to move the aligned copy back.
     */
    Point2D center2;
    Point2D anchorPoint;
    private MyPolygon2D pol2; 
    int[] fp_inits=new int[2];
    int polsNumber=0;
    double pol1Data[];
    double pol2Data[];
    double angle; //rotation angle between polygon 2 and its copy aligned with polygon 1
    ArrayList<Correspondence> corrs;
    public static void main(String[] args){
        int[] fp_inits=new int[2];
        MyPolygon2D p1 = MyPolygon2D.readPolygon(new File("New\\corr_vertex_v2\\icebergs\\atka\\polygon\\Polygon_5_0.pol"));
        MyPolygon2D p2 = MyPolygon2D.readPolygon(new File("New\\corr_vertex_v2\\icebergs\\atka\\polygon\\Polygon_6_0.pol"));
        
        GraphicsFrame gf2 = new GraphicsFrame();
        gf2.addShape(MyPolygon2D.readPolygon(new File("New\\corr_vertex_v2\\icebergs\\atka\\polygon\\Polygon_1_0.pol")));
        gf2.addShape(MyPolygon2D.readPolygon(new File("New\\corr_vertex_v2\\icebergs\\atka\\polygon\\Polygon_2_0.pol")));
        gf2.setTitle("original");
        UpdatePolygons up = new UpdatePolygons(p1, p2,null,null);
        up.updateVertex();
        MyPolygon2D[] arr = up.getPolygonOriginalPosition();
        
        GraphicsFrame gf = new GraphicsFrame();
        gf.addShape(arr[0]);
        gf.addShape(arr[1]);
        gf.setTitle("back to original position");
    }
    
    /**
     * Constructor without vertex info
     * @param pol1 - Polygon 1
     * @param pol2 - Polygon 2
     */
    public UpdatePolygons(MyPolygon2D pol1, MyPolygon2D pol2) {
        this(pol1, pol2, null, null);
    }
    
    /**
     * Constructor
     * @param pol1 - Polygon 1
     * @param pol2 - Polygon 2
     * @param pol1Data - vertex info
     * @param pol2Data - vertex info
     */
    public UpdatePolygons(MyPolygon2D pol1,MyPolygon2D pol2, double[] pol1Data,double[] pol2Data) {
        // The constructor aligns at once, so pol2, anchorPoint, center2 and angle are all set
        // before any public method runs.
        this.p1=pol1;
        this.p2=pol2;
        this.pol1Data=pol1Data;
        this.pol2Data=pol2Data;
        // rotate must come first: calcAngle reads pol2 and anchorPoint, which are null until
        // rotate sets them.
        rotate();
        System.out.println(calcAngle());
    }
    
    /**
     * Function to update number of vertex between the falses feature points.
     * This function propagate the vertexes along the polygons sides doing a scale between the two polygons.
     * The scales are made using feature points as reference and comparing the distance between polygon's
     * side sections.
     * Local section is the section between two consecutive feature points for polygon 1 
     * and the respective correnpondent section in polygon 2.
     * Local section is the section between two consecutive feature points for polygon 2 
     * and the respective correnpondent section in polygon 1.
     * 
     * Process:
     * 1- This process starts from the initial correspondence feature points (false correspondence)
     * and walk thought the four sides SS and TT between the two FPs
     * 2- Then, for each point in the section for polygon 1, get the proportion in the section
     * to know where to put the point in the polygon 2 ( using previous ratio knowledge)
     * 3- Do the same procedure but for polygon 2 (get the proportion in the section
     * to know where to put the point in the polygon 1 ( using previous ratio knowledge)
    * @param firstCorr - Points of feature points between polygon 1 and 2 first chosen features (false correspondence)
    * @param pol1 - polygon 1 to update
    * @param pol2 - polygon 2 to update
    * @return updated polygon 1 and polygon 2
    */
    public MyPolygon2D[] updateNumberOfVertex(Point2D[] firstCorr,MyPolygon2D pol1,MyPolygon2D pol2){
        
        List<FeaturePoint2D> fp_pol1=pol1.getFeaturePoints();
        List<FeaturePoint2D> fp_pol2=pol2.getFeaturePoints();
        // Both points must be members of the feature lists, matched by equals. Their positions are
        // where the walk starts.
        int idx_pol1=fp_pol1.indexOf(firstCorr[0]);
        int idx_pol2=fp_pol2.indexOf(firstCorr[1]);
        
        
        // Runs once per feature point of polygon 1. Both indices advance together and wrap to 0,
        // so section k of polygon 1 pairs with section k of polygon 2. With 4 features starting at
        // 2, the sections are (2,3), (3,0), (0,1), (1,2).
        for (int i = 0; i < fp_pol1.size(); i++) {
            if(idx_pol1==fp_pol1.size()) idx_pol1=0;
            int nextIdx_pol1=idx_pol1+1;
            if(nextIdx_pol1==fp_pol1.size()) nextIdx_pol1=0;
            if(idx_pol2==fp_pol2.size()) idx_pol2=0;
            int nextIdx_pol2=idx_pol2+1;
            if(nextIdx_pol2==fp_pol2.size()) nextIdx_pol2=0;
            Point2D p1_pol1=pol1.getFeaturePoint(idx_pol1);
            Point2D p2_pol1=pol1.getFeaturePoint(nextIdx_pol1);
            Point2D p1_pol2=pol2.getFeaturePoint(idx_pol2);
            Point2D p2_pol2=pol2.getFeaturePoint(nextIdx_pol2);
            List<Point2D> sec_pol1=pol1.getSection(p1_pol1,p2_pol1);
            double sec_pol1_length=MyPolygon2D.calcScaledDistance(sec_pol1, null);
            List<Point2D> sec_pol2=pol2.getSection(p1_pol2,p2_pol2);
            double sec_pol2_length=MyPolygon2D.calcScaledDistance(sec_pol2, null);
            // The endpoints j = 0 and the last index are the feature points themselves, which
            // already correspond, so only interior points are projected.
            for (int j = 1; j < sec_pol1.size()-1; j++) {
                Point2D pol1_p=sec_pol1.get(j);
                // The point's value on its own section is multiplied by the other section's length
                // to give a distance from p1_pol2. For example, 0.25 against a length of 80 gives
                // 20.
                double scaleddist= MyPolygon2D.calcScaledDistance(sec_pol1, pol1_p)*sec_pol2_length;
                HashMap<Integer,Point2D> hash=pol2.getPointAtDistance(scaleddist, p1_pol2);
                // The map's first key is the insertion index. A null value means no matching point
                // was found, and the source vertex is removed instead of one being added.
                int prevIdx=hash.keySet().toArray(new Integer[1])[0];
                Point2D corr_p2=hash.remove(prevIdx);
                if(corr_p2==null) pol1.removePoint(pol1.getVertexID(pol1_p));
                else pol2.addPointAtIndex((int)corr_p2.getX(), (int)corr_p2.getY(), prevIdx);
            }
            // Mirror of the loop above, projecting polygon 2's interior points onto polygon 1.
            for (int j = 1; j < sec_pol2.size()-1; j++) {
                Point2D pol2_p=sec_pol2.get(j);
                double scaleddist= MyPolygon2D.calcScaledDistance(sec_pol2, pol2_p)*sec_pol1_length;
                HashMap<Integer,Point2D> hash=pol1.getPointAtDistance(scaleddist, p1_pol1);
                int prevIdx=hash.keySet().toArray(new Integer[1])[0];
                Point2D corr_p1=hash.remove(prevIdx);
                if(corr_p1==null) pol2.removePoint(pol2.getVertexID(pol2_p));
                else pol1.addPointAtIndex((int)corr_p1.getX(), (int)corr_p1.getY(), prevIdx);
            }
            idx_pol1++;
            idx_pol2++;
        }
        MyPolygon2D[] pols=new MyPolygon2D[2];
        pols[0]=pol1;
        pols[1]=pol2;
        return pols;
    }
    
    /**
     * Align two polygons
         * @param p1 - polygon 1
         * @param p2 - polygon 2
         * @param minImprovement - ICP parameter
         * @param nIterations - ICP parameter
         * @return copy of polygon 2 aligned with polygon 1
         * 
         */
    public MyPolygon2D alignPolygons(MyPolygon2D p1, MyPolygon2D p2,double minImprovement,int nIterations){
        MyPolygon2D[] pols = new MyPolygon2D[2];
        MyPolygon2D.rotate(0, p1.getCentroid(), p1);
        MyPolygon2D.rotate(0, p2.getCentroid(), p2);
        // The field pol2 is set here too. The caller gets a new polygon built from it.
        pol2=ICP.icp(p1, p2, nIterations, minImprovement);
        return new MyPolygon2D(pol2);
    }
    
    
    /**
     * Returns the rotation angle between the original polygon 2 and polygon 2 aligned with polygon 1,
     * measured around the centroid of the original polygon 2 after moving the aligned polygon onto it.
     * @return the rotation angle of the anchor point
     */
    private double calcAngle(){
        // Despite its name, centroid_p1 is the centroid of the original polygon 2, and centroid_p2
        // is that of the aligned copy.
        Point2D centroid_p1 = p2.getCentroid();
        Point2D centroid_p2 = pol2.getCentroid();
        int idx = pol2.getVertexID(anchorPoint);
        
        MyPolygon2D pp2 = new MyPolygon2D(pol2.xpoints, pol2.ypoints,pol2.npoints);
        // Moves a copy, not pol2, so the aligned polygon stays in place. The int casts truncate
        // the offset.
        pp2.translate((int)(centroid_p1.getX()-centroid_p2.getX()),(int)(centroid_p1.getY()-centroid_p2.getY()));
        // Angle at polygon 2's centroid between its original vertex 0 and the anchor vertex of the
        // moved copy.
        return DoublePolygon.getAngle(p2.getVertex(0), centroid_p1,pp2.getVertex(idx));
    }
    
    /**
     * Linear scan using equals on the source side of each correspondence.
     */
    private boolean fpListContainsSourcePoint(ArrayList<Correspondence> corr,Point2D fp_p1){
        for (int i = 0; i < corr.size(); i++) {
            if(corr.get(i).p_s.equals(fp_p1))
                return true;
        }
        return false;
    }
    
    private static boolean fpListContainsTargetPoint(ArrayList<Correspondence> corr,Point2D fp_p1){
        for (int i = 0; i < corr.size(); i++) {
            if(corr.get(i).p_t.equals(fp_p1))
                return true;
        }
        return false;
    }
    
    /**
     * Keeps the order of the correspondence list.
     */
    private ArrayList<Point2D> getTargets(ArrayList<Correspondence> corr){
        ArrayList<Point2D> res = new ArrayList<>();
        for (int i = 0; i < corr.size(); i++) {
            res.add(corr.get(i).p_t);
        }
        return res;
    }
    
    private ArrayList<Point2D> getSources(ArrayList<Correspondence> corr){
        ArrayList<Point2D> res = new ArrayList<>();
        for (int i = 0; i < corr.size(); i++) {
            res.add(corr.get(i).p_s);
        }
        return res;
    }
    
    /**
     * Function that rotates the polygon pol2 to match with the polygon pol1.
     * Matching is made using ICP algorithm.
     */
    private void rotate() {
        
        Point2D centroid_p1 = p1.getCentroid();
        // Read before alignment, because it is the position the polygons are moved back to later.
        center2 = p2.getCentroid();
        MyPolygon2D pol_2 = alignPolygons(p1, p2, 0.1, 1000);
        pol2=pol_2;
        // Vertex 0 of the aligned copy is the anchor. calcAngle measures it against vertex 0 of
        // the original p2.
        anchorPoint = pol2.getPoint(0); 
        angle=calcAngle();
    }
    
    /**
     * Function that updates the number of feature numbers of the two polygons to match.
     * This function do a scale between the distances associated with each feature point in each polygon.
     * Feature points are calculated with a FeaturePointDetector.
     * @return The first feature point correspondence between polygon 1 and polygon 2.
     * After do the update this points will be out of date.
     */
    private Point2D[] updateFPsNumber(){
        // The constructor already aligns, so this only matters if pol2 was cleared.
        if(pol2==null)
            this.rotate();
        ArrayList<Point2D> p1Done = new ArrayList<>();
        ArrayList<Point2D> p2Done = new ArrayList<>();
        double avg=p1.getPerimeter()/p1.nVertexs();
        FeaturePointDetector fpd=new FeaturePointDetector(160, 20, avg/3,avg*1.3);
        p1.CalculateFeaturePoints(fpd);
        avg=pol2.getPerimeter()/pol2.nVertexs();
        fpd=new FeaturePointDetector(160, 20, avg/3,avg*1.3);
        pol2.CalculateFeaturePoints(fpd);
        ArrayList[] pnt;
        
        // Result slots: [0] done points of the calling polygon, [1] done points of the other
        // polygon, [2] feature indices to remove.
        pnt = p1.addFeaturePoints3(p1Done, pol2, p2Done);
        p1Done = pnt[0];
        p2Done = pnt[1];
        ArrayList<Integer> toRemove = pnt[2];
        // Walks toRemove from the end. When the indices ascend, removing later ones first keeps
        // earlier indices valid. Points already matched in p2Done are kept.
        for (int i = toRemove.size()-1; i >=0 ; i--) {
            if(!p2Done.contains(pol2.getFeaturePoint(toRemove.get(i).intValue()))){
                pol2.removeFeaturePoint(toRemove.get(i).intValue());
            }
        }
        // Roles are swapped for the second pass, so slots 0 and 1 are read back in reverse.
        pnt = pol2.addFeaturePoints3(p2Done, p1, p1Done);
        p1Done = pnt[1];
        p2Done = pnt[0];
        toRemove = pnt[2];
        for (int i = toRemove.size()-1; i >= 0; i--) {
            if(!p1Done.contains(p1.getFeaturePoint(toRemove.get(i).intValue()))){
                p1.removeFeaturePoint(toRemove.get(i).intValue());
            }
        }
        
        // Diagnostic only: repeated points are printed, not removed.
        for (int i = 0; i < p1Done.size(); i++) {
            for (int j = i+1; j < p1Done.size()-1; j++) {
                if(p1Done.get(i).equals(p1Done.get(j))){
                    System.out.println("outcj");
                }
            }
        }
        for (int i = 0; i < p2Done.size(); i++) {
            for (int j = i+1; j < p2Done.size()-1; j++) {
                if(p2Done.get(i).equals(p2Done.get(j))){
                    System.out.println("outcj");
                }
            }
        }
        
        Point2D[] corr =new Point2D[2];
        // Both done lists must be non-empty, otherwise get(0) throws.
        corr[0]=p1Done.get(0);
        corr[1]=p2Done.get(0);
        fp_inits[0]=p1.getFeaturePoints().indexOf(corr[0]);
        // Index 1 is looked up in the original p2. updateVertex and updateVertices recompute both
        // indices against pol2 afterwards.
        fp_inits[1]=p2.getFeaturePoints().indexOf(corr[1]);
        System.out.println(p1.getFeaturePoints().indexOf(corr[0])+" "+pol2.getFeaturePoints().indexOf(corr[1]));
        return corr;
    }
   
    /**
     * Update polygons vertexs using feature points correspondences.
     * Update steps:
     * 1- Update features numbers, making use of the same quantity of features between the two polygons
     * 2- After convert the vertexes number of both polygons. 
     * From feature point correspondences, extract the section of the polygon between two consecutive feature points.
     * Propagate vertexes of the polygon if the polygon section offer more vertexes than his correspondent section in other polygon.
     * Remove vertexes of the polygon if the polygon section offer less vertexes than his correspondent section in other polygon.
     * While the polygon section offer the same number of vertexes of his correspondence section in other polygon.
     */
    public void updateVertex(){
        
        // Feature counts must match before vertices are propagated, because updateNumberOfVertex
        // pairs sections one to one.
        Point2D[]firstCorr=updateFPsNumber();
        // Taken before updateNumberOfVertex, which adds and removes vertices.
        fp_inits[0]=p1.getFeaturePoints().indexOf(firstCorr[0]);
        fp_inits[1]=pol2.getFeaturePoints().indexOf(firstCorr[1]);
        MyPolygon2D[] pols=updateNumberOfVertex(firstCorr,p1,pol2);
        p1=pols[0];
        pol2=pols[1];
        
        GraphicsFrame gf = new GraphicsFrame();
        gf.addShape(p1);
        gf.setTitle("pol1");

        GraphicsFrame gf2 = new GraphicsFrame();
        gf2.addShape(pol2);
        gf2.setTitle("pol2");
    }
    
    /**
     * Same update as updateVertex(), without the windows: repeated vertices of polygon 1 and
     * of the aligned polygon 2 are removed first.
     */
    public void updateVertices(){
        for (int i = 0; i < p1.npoints; i++) {
            // Since j stops before npoints-1, the last vertex is never removed. After a removal,
            // the vertex that shifts into j is not compared against i.
            for (int j = i+1; j < p1.npoints-1; j++) {
                if(p1.getVertex(i).equals(p1.getVertex(j))) p1.removePoint(j);
            }
        }
        for (int i = 0; i < pol2.npoints; i++) {
            for (int j = i+1; j < pol2.npoints-1; j++) {
                if(pol2.getVertex(i).equals(pol2.getVertex(j))) pol2.removePoint(j);
            }
        }
        Point2D[]firstCorr=updateFPsNumber();
        fp_inits[0]=p1.getFeaturePoints().indexOf(firstCorr[0]);
        fp_inits[1]=pol2.getFeaturePoints().indexOf(firstCorr[1]);
        MyPolygon2D[] pols=updateNumberOfVertex(firstCorr,p1,pol2);
        p1=pols[0];
        pol2=pols[1];
    }
    
    /**
     * Launch Semiauto application to user update polygons manually.
     * Polygon 2 is first moved back to its original position.
     */
   public void initImageInterface(){
        double angle = this.angle;
        Point2D pol2_newCentroid = pol2.getCentroid();
        // Rotates and moves pol2 itself. Afterwards pol2 is back in polygon 2's original frame,
        // and getPolygonOriginalPosition would apply the inverse again.
        pol2.rotate(-angle, pol2_newCentroid);
        pol2.translate((int)(center2.getX()-pol2_newCentroid.getX()), (int)(center2.getY()-pol2_newCentroid.getY()));
        AnimationWithImage aI = new AnimationWithImage("New\\Semiauto\\atka\\1_.png", "New\\Semiauto\\atka\\3_.png", "New\\Semiauto\\atka\\5_.png", p1, pol2, fp_inits[0], fp_inits[1],angle);
        aI.initComponents();
    }
    
    /**
     * Returns polygon 1 and polygon 2 moved back to the original position of polygon 2.
     * This operation is done base on polygon 2 rotation made to match whith polygon 1 and the translation (diff between centroids)
     * @return Polygon 1 and polygon 2 rotated and translated in his original position.
     */
    public MyPolygon2D[] getPolygonOriginalPosition(){
        double angle = this.angle;
        Point2D pol2_newCentroid = pol2.getCentroid();
        // Uses the static rotate's result rather than rotating pol2 with its instance method.
        // Polygon 1 is returned as is, since it was never moved.
        MyPolygon2D tmp = MyPolygon2D.rotate(-angle, pol2_newCentroid, pol2);
        tmp.translate((int)(center2.getX()-pol2_newCentroid.getX()), (int)(center2.getY()-pol2_newCentroid.getY()));
        MyPolygon2D[] res = new MyPolygon2D[2];
        res[0] = p1;
        res[1] = tmp;
        return res;
    }
    
    /**
     *
     * @return Feature point correspondences between polygon 1 and polygon 2 in original position,
     * starting from the initial feature points
     */
    public ArrayList<Correspondence> getCorrs(){
        MyPolygon2D pp1 = p1;
        MyPolygon2D pp2 = getPolygonOriginalPosition()[1];
        PolygonCorrespondences p_corr=new PolygonCorrespondences(pp1,pp2, 0.3, 0.3, 0.4, 1);
        // Uses fp_inits as the starting feature pair.
        return p_corr.getFeaturePointCorrespondences(fp_inits[0], fp_inits[1], 0);
    }
    
    /**
     * Static function to update the number of feature points of two polygons.
     * The objective is that two polygons shall have the same number of features.
     * The operation is done base on distances between feauture points of each polygon.
     * The goal is to do a scale between this distance.
     * @param pol1 - polygon 1 to update
     * @param pol2 - polygon 2 to update
     * @return Polygon 1 and polygon 2 in original position with the features updated
     */
    public static MyPolygon2D[] updateFeaturePoints(MyPolygon2D pol1, MyPolygon2D pol2){
        UpdatePolygons uP=new UpdatePolygons(pol1, pol2,null,null);
        // Only equalizes feature point counts. Vertices are not propagated.
        uP.updateFPsNumber();
        return uP.getPolygonOriginalPosition();
    }
    
    /**
     * This function find the rotation angle of pol2 that maximizes the correspondence between himself and pol1
     * @param pol1 - polygon 1 
     * @param pol2 - polygon 2 to get his best angle
     * @return Angle of the ICP alignment between two polygons
     */
    
    public static double getMaximumAnglePCA_ICP(MyPolygon2D pol1, MyPolygon2D pol2){
        UpdatePolygons uP = new UpdatePolygons(pol1, pol2,null, null);
        // IEEEremainder maps into [-π, π]: 5 rad becomes 5 − 2π ≈ -1.283.
        return Math.IEEEremainder(uP.angle, 2*Math.PI);
    }
    
    /**
     * This function find the rotation angle of pol2 that maximizes the correspondence between himself and pol1
     * @param pol1 - polygon 1 
     * @param pol2 - polygon 2 to get his best angle
     * @return Angle that maximizes the overlap area between two polygons, refined with ICP
     */
    
    public static double getMaximumAngleAngs_ICP(MyPolygon2D pol1, MyPolygon2D pol2){
        // Java % keeps the dividend's sign, so results lie in (-2π, 2π): -7 becomes -7 + 2π ≈
        // -0.717.
        return calcAngle_ICP(pol1,pol2)  % (2*Math.PI);
    }
    
    /**
     *This function calculate the number of vertexes of each polygon through methods that calculates the correspondence between two polygons
     * @param pol1
     * @param pol2
     * @return The polygons in original position
     */
    public static MyPolygon2D[] getPolygonNumberVertexUpdated(MyPolygon2D pol1, MyPolygon2D pol2){
        
        UpdatePolygons uP = new UpdatePolygons(pol1, pol2,null, null);
        uP.updateVertex();
        return uP.getPolygonOriginalPosition();
    }
    
    /**
     * Angle of p2 after aligning it with p1 by the best overlap angle and iterative SVD.
     */
    private static double calcAngle_ICP(MyPolygon2D p1,MyPolygon2D p2){
        Point2D centroid1 = p1.getCentroid();
        Point2D centroid2 = p2.getCentroid();
                
        double ang = MaximizeOverlapArea.calculateBestAngleFromAngles(p1, p2);
        // Rotates about polygon 2's own centroid, then moves it onto polygon 1's centroid, so SVD
        // starts from the best overlap angle.
        MyPolygon2D tmp = MyPolygon2D.rotate(ang,centroid2,p2);
        tmp.translate((int)(centroid1.getX()-centroid2.getX()),(int)(centroid1.getY()-centroid2.getY()));
        
        
        tmp = ICP.iterativeSVD(p1, tmp, 1000, 0.5);

        // The angle is measured from vertex 0 of the original p2 to vertex 0 of the refined copy.
        return MyPolygon2D.calcAngleWithCorrespondence(p2, tmp,0,0) % (2*Math.PI);
    }
    
    /**
     * Angle of p2 after rotating it by the angle given by the turning function correspondence.
     */
    public static double getTurningAng_ICP(MyPolygon2D p1,MyPolygon2D p2){
        Point2D centroid1 = p1.getCentroid();
        Point2D centroid2 = p2.getCentroid();
        
        
        
        // The rotation comes only from the turning correspondence. The copy is placed on polygon
        // 1's centroid before the angle is measured.
        TurningCorrespondence tc = new TurningCorrespondence(p1,p2);
        double angle = tc.calcAngle();
        MyPolygon2D tmp = MyPolygon2D.rotate(angle, centroid2, p2);
        tmp.translate((int)(centroid1.getX()-centroid2.getX()),(int)(centroid1.getY()-centroid2.getY()));
        
        return MyPolygon2D.calcAngleWithCorrespondence(p2, tmp,0,0) % (2*Math.PI);
    }
    
    /**
     * Returns the internal array, so callers see later updates to it.
     */
    public int[] getFpInits(){return fp_inits;}
    
    public double getAngle(){return angle;}
}
