/*
 * Loads twelve source and twelve target polygons, then pairs each of the last two sources with
 * every target. For each pair, writeFile shows both polygons with their detected feature points in
 * two windows, waits for a console line, and computes vertex correspondences between them, either
 * automatically or from the starting feature indices that were typed.
 */
package correspondences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vcp.PolygonCorrespondences;
import thesis.morphing.vpp.VPCalculator;

/** 
 * Class used to help test the vertex correspondence between polygons using feature points (semi-automatic method)
**/
public class TestCorrespondenceFP {
    public static void main(String[] args) throws IOException {
        ArrayList<MyPolygon2D> pol1s=new ArrayList<>();
        ArrayList<MyPolygon2D> pol2s=new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // Indices below 10 get a leading zero: i=3 reads pol03.pol, and i=11 reads pol11.pol.
            if(i<10)
                pol1s.add(MyPolygon2D.readPolygon(new File("New\\corr_vertex_v2\\sintethics\\polygons\\pol0"+i+".pol")));
            else
                pol1s.add(MyPolygon2D.readPolygon(new File("New\\corr_vertex_v2\\sintethics\\polygons\\pol"+i+".pol")));
            pol2s.add(MyPolygon2D.readPolygon(new File("\\Users\\user\\Dropbox\\Tese\\corr_vertex_v2\\sintethics\\correspondences_rotation\\poly_5_"+i+".txt")));
        }
            
        // Starting at 10 means only sources 10 and 11 are processed.
        for (int i = 10; i < pol1s.size(); i++) {
            
            File f0 = new File("New\\corr_vertex_v2\\sintethics\\5_degrees\\pol_"+i+"_trans.txt");
            // One output file per source polygon, closed after all twelve targets.
            FileWriter fw0 = new FileWriter(f0);
            for (int j = 0; j < pol2s.size(); j++) 
                writeFile(pol1s.get(i),pol2s.get(j),fw0,j,"");
            fw0.close();
            
        } 
        
       
    }

    private static void writeFile(MyPolygon2D p0, MyPolygon2D p1, FileWriter fw, int id,String path) throws IOException {
        GraphicsFrame window = new GraphicsFrame();
        window.setTitle("origin");
        // The average edge length sets the detector's distance bounds: a perimeter of 120 with 12
        // vertices gives 10, so the bounds are about 3.33 and 13.
        double avg=p0.getPerimeter()/p0.nVertexs();
        FeaturePointDetector fpd=new FeaturePointDetector(160, 20, avg/3,avg*1.3);
        p0.CalculateFeaturePoints(fpd);
        System.out.println("error");
        p0.getCenter().getX();
        p0.getCenter().getY();
        // Moves the source so its center is at the origin, with the int casts truncating toward
        // zero; the target is not moved.
        p0.translate((int)-p0.getCenter().getX(), (int)-p0.getCenter().getY());
        window.addShape(p0);

        GraphicsFrame window2 = new GraphicsFrame();
        window2.setTitle("target");
        avg=p1.getPerimeter()/p1.nVertexs();
        fpd=new FeaturePointDetector(160, 20, avg/3,avg*1.3);
        p1.CalculateFeaturePoints(fpd);
        System.out.println("error");
        window2.addShape(p1);
        int init_s,init_t;
        System.out.println("origin target");
        // Blocks until a line is entered, so each pair stays on screen while waiting.
        BufferedReader lineOfText = new BufferedReader(new InputStreamReader(System.in));
        String textLine = lineOfText.readLine();
        init_s=0;
        init_t=0;
        // An empty line lets the correspondence choose its own starting feature points.
        if(textLine.isEmpty()){
           
            PolygonCorrespondences p_corr=new PolygonCorrespondences(p0,p1, 0.3, 0.3, 0.4, 1);
            
            VPCalculator d2 = new VPCalculator(p_corr.getVertexCorrespondences(2));
        }
        else{
            // Expects two space-separated integers, the source and target start indices: "3 5"
            // gives init_s=3 and init_t=5.
            String[] aux= textLine.split(" ");
            init_s=Integer.parseInt(aux[0]);
            init_t=Integer.parseInt(aux[1]);
            System.out.println("iuuuuij");
            PolygonCorrespondences p_corr=new PolygonCorrespondences(p0,p1, 0.3, 0.3, 0.4, 1);
            VPCalculator d2 = new VPCalculator(p_corr.getVertexCorrespondences(init_s,init_t,2));
        }
            
        int[] x = p0.xpoints;
        int[] y = p0.ypoints;
        int[] x2 = p1.xpoints;
        int[] y2 = p1.ypoints;
        window.dispose();
        window2.dispose();
        
    }
    
}
