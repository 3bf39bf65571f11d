/*
 * Benchmarks the morphing of iceberg outline pairs by two routes and prints the results.
 * benchMorph takes its correspondences from PolygonMorph.morphPolygon, while benchMorphCorr redoes
 * feature detection with its own detector and forwards a given source/target index pair. For each
 * route, BenchMarkVP counts interceptions, and the mean vertex displacement is printed on the same
 * line. Both routes run on the same polygon objects, so each recomputes the feature points stored
 * on them before use. writeRes turns a result array into a semicolon-terminated text file with
 * decimal commas.
 */
package thesis;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vcp.PolygonCorrespondences;
import thesis.morphing.vpp.VPCalculator;
import thesis.segmentation.ReducePolygon;

public class ResultsICE {
    
    public static void main(String[] args) throws IOException{

         MyPolygon2D ice1_1 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE1_1.pol")), 3);
         MyPolygon2D ice1_3 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE1_3.pol")), 3);
         MyPolygon2D ice1_5 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE1_5.pol")), 3);
         MyPolygon2D ice1_6 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE1_6.pol")), 3);
         MyPolygon2D ice1_8 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE1_8.pol")), 3);
        
         MyPolygon2D ice2_1 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE2_1.pol")), 3);
         MyPolygon2D ice2_2 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE2_2.pol")), 3);
         MyPolygon2D ice2_3 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE2_3.pol")), 3);
         MyPolygon2D ice2_4 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE2_4.pol")), 3);
         MyPolygon2D ice2_5 = ReducePolygon.reduce(MyPolygon2D.readPolygon(new File("Polygons\\ICE2_5.pol")), 3);
        
         double[] areas;
         
         // Shows the last outline of each series in a window; main draws nothing else.
         GraphicsFrame window = new GraphicsFrame();
         window.addShape(ice1_5);
         window.addShape(ice2_5);
        
         
    
         //Morph 1->5
         System.out.println("Morph 1->5");
         
         // Each pair runs both routes one after another. The index pairs match those used when
         // storing regions, for example 12 and 11 for 1->5.
         areas = benchMorph(ice1_1, ice1_5);
         
         //correspondences for 1.5
         
         areas = benchMorphCorr(ice1_1, ice1_5, 12, 11);
        
        //Morph 3->6
        
        System.out.println("Morph 3->6");
        
        areas = benchMorph(ice1_3, ice1_6);
        
        areas = benchMorphCorr(ice1_3, ice1_6, 13, 15);
        
        //Morph 5->8
        
        System.out.println("Morph 5->8");
        
        areas = benchMorph(ice1_5, ice1_8);
        
        areas = benchMorphCorr(ice1_5, ice1_8, 10, 8);
        
         //Morph 1->6
         System.out.println("Morph 1->6");
         
         areas = benchMorph(ice1_1, ice1_6);
         
         areas = benchMorphCorr(ice1_1, ice1_6, 5, 6);
         
        //Morph 3->8
        
        System.out.println("Morph 3->8");

        areas = benchMorph(ice1_3, ice1_8);
        
        areas = benchMorphCorr(ice1_3, ice1_8, 12, 8);        
        
        
        System.out.println("Morph 1->3");
   
        areas = benchMorph(ice2_1, ice2_3);
        
        areas = benchMorphCorr(ice2_1, ice2_3, 0, 0);  
       
        
        System.out.println("Morph 2->4");
   
        areas = benchMorph(ice2_2, ice2_4);
        
        areas = benchMorphCorr(ice2_2, ice2_4, 4, 1);
        
        System.out.println("Morph 3->5");
   
        areas = benchMorph(ice2_3, ice2_5);
        
        areas = benchMorphCorr(ice2_3, ice2_5, 2, 2);
        
        System.out.println("Morph 1->4");
   
        areas = benchMorph(ice2_1, ice2_4);
        areas = benchMorphCorr(ice2_1, ice2_4, 0, 16);
        
        System.out.println("Morph 2->5");
        
        areas = benchMorph(ice2_2, ice2_5);
        areas = benchMorphCorr(ice2_2, ice2_5, 4, 2);
    }

    private static double[] benchMorph(MyPolygon2D p1, MyPolygon2D p2){

        VPCalculator vps = PolygonMorph.morphPolygon(p1, p2);

        BenchMarkVP bench = new BenchMarkVP(vps);

        // Uses print, not println, so the distance summary completes the same output line.
        System.out.print("Interceptions: "+bench.calcInterceptions());

         double move = 0;

         // Sums the straight-line distance between each vertex's start and end position. For
         // example, a total of 250 over 12 vertices prints "Dist: 250/12=20", with both numbers
         // truncated by the int casts.
         for(int i=0; i<vps.getNvertex(); i++)
                 move += vps.getVertex(i).distance(vps.getVertexEnd(i));

         System.out.println("\tDist: "+(int)move+
         "/"+vps.getNvertex()+"="+(int)(move/vps.getNvertex()));

        return bench.calcAreaVariation();

    }

    private static double[] benchMorphCorr(MyPolygon2D p1, MyPolygon2D p2,
            int s_i, int t_i){
        
        // Feature points are recomputed with the 170/10 detector because benchMorph has just left
        // its own 160/20 results on the same polygons.
        double avg_dist = p1.getPerimeter() / p1.nVertexs();
        FeaturePointDetector fpd = new FeaturePointDetector(170, 10, avg_dist/3, avg_dist*1.3);
        p1.CalculateFeaturePoints(fpd);
        
        avg_dist = p2.getPerimeter() / p2.nVertexs();
        fpd = new FeaturePointDetector(170, 10, avg_dist/3, avg_dist*1.3);
        p2.CalculateFeaturePoints(fpd);
        
        PolygonCorrespondences pc = new PolygonCorrespondences(p1, p2,
                                        0.3, 0.3, 0.4, 1);
        
        VPCalculator vps = new VPCalculator(pc.getVertexCorrespondences(s_i,t_i,2));

        BenchMarkVP bench = new BenchMarkVP(vps);

        System.out.print("Interceptions: "+bench.calcInterceptions());

         double move = 0;

         for(int i=0; i<vps.getNvertex(); i++)
                 move += vps.getVertex(i).distance(vps.getVertexEnd(i));

         System.out.println("\tDist: "+(int)move+
         "/"+vps.getNvertex()+"="+(int)(move/vps.getNvertex()));

        return bench.calcAreaVariation();

    }

    /**
     * Writes one value per line, each ending in ';', with the first '.' replaced by ','; for
     * example, 12.5 becomes "12,5;". FileWriter replaces any existing content, so the exists check
     * only creates a missing file first.
     */
    private static void writeRes(double[] res, String fn)throws IOException {

        File f = new File(fn);
        if(!f.exists())
            f.createNewFile();

        FileWriter fw = new FileWriter(f);

        for(int i=0; i<res.length; i++){

            // This uses the double's text form, so scientific notation keeps its exponent: 1.0E-5
            // becomes 1,0E-5.
            String val = "" + res[i];
            int c = val.indexOf('.');

            // decimal comma instead of decimal point
            if(c!=-1){
                char[] chars = val.toCharArray();
                chars[c] = ',';
                val = new String(chars);
            }

            fw.write(val + ";\n");
        }

        fw.close();

    }
}
