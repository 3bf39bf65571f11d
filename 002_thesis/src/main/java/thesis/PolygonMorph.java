/*
 * Runs the morphing pipeline on a pair of polygons and returns the resulting VPCalculator. Feature
 * points are detected on each polygon with a detector scaled to its average edge length,
 * PolygonCorrespondences pairs them with fixed weights, and the vertex correspondences feed the
 * calculator. morphPolygon uses getVertexCorrespondences(2). morphPolygonMinimum first takes the
 * minimum feature-point correspondences and builds vertex correspondences from that list. main
 * exercises the pipeline on two identical triangles.
 */
package thesis;

import java.sql.SQLException;
import java.util.ArrayList;

import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vcp.PolygonCorrespondences;
import thesis.morphing.vpp.VPCalculator;

public class PolygonMorph {
    
    public static void main(String[] args) throws SQLException{
        
        //testing morphing algorithm

        int[] xpoints = {0, 10, 5};
        int[] ypoints = {0, 0, 10};
        
        // Both polygons come from the same coordinate arrays, so the morph maps a triangle onto
        // itself.
        MyPolygon2D p1 = new MyPolygon2D(xpoints, ypoints, 3);
        MyPolygon2D p2 = new MyPolygon2D(xpoints, ypoints, 3);
        
        
        
        VPCalculator vp = morphPolygon(p1,p2);
        
        System.out.println("vp: "+vp.getNvertex());
        
    }
    
    public static VPCalculator morphPolygon(MyPolygon2D p1, MyPolygon2D p2){
        
        // This is the mean edge length over npoints. For the test triangle, the sides are 10,
        // 11.18 and 11.18, giving a perimeter of about 32.36 and a mean of about 10.79, so the
        // detector bounds are about 3.60 and 14.02.
        double mean = p1.getPerimeter()/p1.npoints;
        
        // These detector arguments, 160 and 20, differ from the 170 and 10 used by
        // createRegionCorr and benchMorphCorr.
        FeaturePointDetector fpd  = new FeaturePointDetector(160, 20, 
                mean/3, mean*1.3);
        
        p1.CalculateFeaturePoints(fpd);
        
        mean = p2.getPerimeter()/p2.npoints;
        
         fpd  = new FeaturePointDetector(160, 20, 
                mean/3, mean*1.3);
        
        p2.CalculateFeaturePoints(fpd);
        
        double wFvariation  = 0.3;
        double wFside = 0.3;
        double wFsize = 0.4;
        double weightSim = 1;
        
        PolygonCorrespondences p_corr = new PolygonCorrespondences(p1, p2,
                                        wFvariation, wFside, wFsize, weightSim);
        
        // The feature-point pairing is printed only as a diagnostic; the calculator is built from
        // the vertex correspondences instead.
        System.out.println(p_corr.getFeaturePointCorrespondences(2));
        
        VPCalculator vp = new VPCalculator(p_corr.getVertexCorrespondences(2));

        return vp;
    }
    
    public static VPCalculator morphPolygonMinimum(MyPolygon2D p1, MyPolygon2D p2){
        
        double mean = p1.getPerimeter()/p1.npoints;
        
        FeaturePointDetector fpd  = new FeaturePointDetector(160, 20, 
                mean/3, mean*1.3);
        
        p1.CalculateFeaturePoints(fpd);
        
        System.out.println("p1 fps: "+p1.getFeaturePoints().size());
        
        mean = p2.getPerimeter()/p2.npoints;
        
        fpd  = new FeaturePointDetector(160, 20, 
                mean/3, mean*1.3);
        
        p2.CalculateFeaturePoints(fpd);
        
        System.out.println("p2 fps: "+p2.getFeaturePoints().size());
        
        double wFvariation  = 0.3;
        double wFside = 0.3;
        double wFsize = 0.4;
        double weightSim = 1;
        
        PolygonCorrespondences p_corr = new PolygonCorrespondences(p1, p2,
                                        wFvariation, wFside, wFsize, weightSim);
        
        
        ArrayList<Correspondence> vt_corr = p_corr.getMinimumFeaturePointCorrespondences(2);
        
        VPCalculator vp = new VPCalculator(
                p_corr.getVertexCorrespondences(vt_corr));
        
        return vp;
        
    }
}
