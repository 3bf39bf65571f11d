/*
 * Reads one polygon, negates its y coordinates in place, and displays it beside its convex hull
 * from MelkmanCH in a second window.
 */
package thesis;

import correspondences.Entities.MelkmanCH;

import java.io.File;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;

public class TestConvexHull {
    
    public static void main(String[] args){
        
        GraphicsFrame window2  = new GraphicsFrame();
        GraphicsFrame window  = new GraphicsFrame();
        
        MyPolygon2D p = MyPolygon2D.readPolygon(
                new File("C:\\Users\\sample_user\\Documents\\New Folder\\New Folder\\Polygon_0_2.pol"));
        
        for(int i=0; i<p.npoints; i++){
        
            p.xpoints[i] = p.xpoints[i];
            // The mirroring across the x-axis happens before the hull is taken, so both windows
            // show the flipped shape.
            p.ypoints[i] = p.ypoints[i]*-1;  
        
        }
        
        MyPolygon2D p2 = MelkmanCH.getConvexPolygon(p);
        
        window.addShape(p);
        window2.addShape(p2);
    }
    
}
