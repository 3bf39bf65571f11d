/*
 * Loads a numbered series of polygon files and prints their mean perimeter and mean vertex count.
 * main collects the polygons, and calcPerimeter does the averaging and printing.
 */
package thesis.tests.testCorrespondences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import thesis.geometrics.MyPolygon2D;

public class AveragePerimeters {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws IOException {
          
        String path1 = "C:\\Users\\user\\Documents\\tests\\fire\\burned_area\\slope 0 run 1";
        ArrayList<MyPolygon2D> pols = new ArrayList<>();
        
        // Tries file numbers -1 to 36 and keeps only the non-null results, so gaps in the series
        // are skipped.
        for(int i = -1;i<37;i++){
            MyPolygon2D pol = MyPolygon2D.readPolygon(new File(path1+"\\polygon\\Polygon_"+i+"_0.pol"));
            if(pol!=null){
                pols.add(pol);
            }
        }
        calcPerimeter(pols);
        pols = new ArrayList<>();
        
        
        
    }

    /**
     * Sums getPerimeter and npoints over the list and divides each sum by its size. An empty list
     * makes both divisions 0.0/0, which prints NaN.
     */
    private static void calcPerimeter(ArrayList<MyPolygon2D> pols) {
        double per = 0;
        double vertices = 0;
        for(int i=0;i<pols.size();i++){
            per+=pols.get(i).getPerimeter();
            vertices+=pols.get(i).npoints;
        }
        System.out.println("per: "+(per/pols.size()));
        System.out.println("vert: "+(vertices/pols.size()));
    }
}
