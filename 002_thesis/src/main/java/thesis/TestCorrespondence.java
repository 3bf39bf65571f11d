/*
 * Reads two iceberg outlines and detects feature points on each with a detector scaled to its own
 * average edge length. It then prints the full feature-point correspondences followed by the
 * minimum ones, and shows each polygon in a titled window.
 */
package thesis;

import java.io.File;
import java.util.ArrayList;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vcp.PolygonCorrespondences;

public class TestCorrespondence {
    
    public static void main(String[] args){
        
       MyPolygon2D p0 = MyPolygon2D.readPolygon(new File(
               "New\\corr_vertex_v2\\icebergs\\atka\\polygon\\polygon_2_0.pol"));
       
       MyPolygon2D p1 = MyPolygon2D.readPolygon(new File(
               "New\\corr_vertex_v2\\icebergs\\atka\\polygon\\polygon_3_0.pol"));
       
       double avg = p0.getPerimeter() / p0.nVertexs();
       FeaturePointDetector fpd = new FeaturePointDetector(160, 20, avg/3, avg*1.3);
       p0.CalculateFeaturePoints(fpd);
        
        avg = p1.getPerimeter() / p1.nVertexs();
        fpd = new FeaturePointDetector(160, 20, avg/3, avg*1.3);
        p1.CalculateFeaturePoints(fpd);
        
         PolygonCorrespondences pc = new PolygonCorrespondences(p0, p1,
                                        0.3, 0.3, 0.4, 1);
         
       ArrayList<Correspondence> corr;
       
       corr = pc.getFeaturePointCorrespondences(2);
         
       // The feature-point counts are printed first, so the indices that follow can be checked
       // against them.
       System.out.println("p0("+p0.getFeaturePoints().size()+
               ") -> p1("+p1.getFeaturePoints().size()+")");
         
       for(Correspondence c : corr)
           System.out.print(c.s_i+" -> "+c.t_i+"; ");
       
       System.out.println("");
       
       corr = pc.getMinimumFeaturePointCorrespondences(2);
       
       // Each minimum pair prints its indices, then the source and target x on one line and the
       // source and target y on the next.
       for(Correspondence c : corr){           
           System.out.print(c.s_i + " -> " +c.t_i+"; ");
           System.out.println(c.p_s.getX()+":"+c.p_t.getX());
           System.out.println(c.p_s.getY()+":"+c.p_t.getY());
       
       }
       GraphicsFrame gPol1 = new GraphicsFrame();
       gPol1.setTitle("pol1");
       gPol1.addShape(p0);
        
       GraphicsFrame gPol2 = new GraphicsFrame();
       gPol2.setTitle("pol2");
       gPol2.addShape(p1);

    }
    
}
