/*
 * Reads the ten iceberg outlines and reduces each with the same call and argument 3 used by the
 * region and benchmark programs. Every reduced polygon is then saved to the output folder with an
 * R_ prefix, so the shapes those programs work on can be inspected.
 */
package thesis;

import java.io.File;

import thesis.geometrics.MyPolygon2D;
import thesis.segmentation.ReducePolygon;

public class NewMain {

    /**
     * Input paths are relative to the working directory and use backslash separators, while output
     * goes to an absolute path.
     */
    public static void main(String[] args) {
        
        MyPolygon2D ice1_1 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE1_1.pol")), 3);
        // Output names mirror the input names; for example, ICE1_1.pol becomes R_ICE1_1.pol.
        ice1_1.savePolygon(new File("c:\\temp\\R_ICE1_1.pol"));
        
        MyPolygon2D ice1_3 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE1_3.pol")), 3);
        ice1_3.savePolygon(new File("c:\\temp\\R_ICE1_3.pol"));        
        
        MyPolygon2D ice1_5 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE1_5.pol")), 3);
        ice1_5.savePolygon(new File("c:\\temp\\R_ICE1_5.pol"));        
        
        MyPolygon2D ice1_6 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE1_6.pol")), 3);
        ice1_6.savePolygon(new File("c:\\temp\\R_ICE1_6.pol"));
       
        MyPolygon2D ice1_8 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE1_8.pol")), 3);
        ice1_8.savePolygon(new File("c:\\temp\\R_ICE1_8.pol"));
        
        MyPolygon2D ice2_1 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE2_1.pol")), 3);
        ice2_1.savePolygon(new File("c:\\temp\\R_ICE2_1.pol"));
        
        MyPolygon2D ice2_2 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE2_2.pol")), 3);
        ice2_2.savePolygon(new File("c:\\temp\\R_ICE2_2.pol"));
        
        MyPolygon2D ice2_3 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE2_3.pol")), 3);
        ice2_3.savePolygon(new File("c:\\temp\\R_ICE2_3.pol"));
        
        MyPolygon2D ice2_4 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE2_4.pol")), 3);
        ice2_4.savePolygon(new File("c:\\temp\\R_ICE2_4.pol"));
        
        MyPolygon2D ice2_5 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE2_5.pol")), 3);
        ice2_5.savePolygon(new File("c:\\temp\\R_ICE2_5.pol"));
        
        
    }
    
}
