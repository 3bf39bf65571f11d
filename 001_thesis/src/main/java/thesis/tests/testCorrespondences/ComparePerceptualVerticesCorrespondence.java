/*
 * Scores vertex correspondences computed automatically between consecutive polygons of a series
 * against correspondences entered by hand. main fills the shared static list pols. Then, for each
 * neighbouring pair, it reads the manual pairs with readManualCorr, realigns the polygons with
 * UpdatePolygons, computes correspondences with PolygonCorrespondences and compares the two sets
 * with compareCorrs. readManualCorr takes its vertices from pols, so pols must be filled first.
 * The printed results are the exact-match fraction and the perimeter-relative miss distance, each
 * averaged over the pairs.
 */
package thesis.tests.testCorrespondences;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import correspondences.UpdatePolygons;
import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vcp.PolygonCorrespondences;

public class ComparePerceptualVerticesCorrespondence {

    static String path = "C:\\Users\\user\\Documents\\tests\\atka\\";
    /**
     * Indexed by position in the list, not by file number, because files for which readPolygon
     * gives null leave no entry.
     */
    static ArrayList<MyPolygon2D> pols = new ArrayList<>();
    
    public static void main(String[] args) throws IOException{
       
        for(int i = -1;i<37;i++){
            MyPolygon2D p = MyPolygon2D.readPolygon(new File(path+"\\polygon\\Polygon_"+i+"_0.pol"));
            if(p!=null){
                pols.add(p);
            }
        }
        
        
        double sum_matches = 0;
        double avg_distance = 0;
        
        
        for(int i = 0;i<pols.size()-1;i++){
            
            ArrayList<Correspondence> manual_corrs = readManualCorr(i, i+1);
            
            MyPolygon2D pol1 = new MyPolygon2D(pols.get(i));
            MyPolygon2D pol2 = new MyPolygon2D(pols.get(i+1));
            
            UpdatePolygons uP = new UpdatePolygons(pol1, pol2);

            uP.updateVertices();

            // Correspondences are computed on the polygons from getPolygonOriginalPosition,
            // starting from the indices in getFpInits. The manual pairs, by contrast, are built
            // from vertices of the polygons as read.
            MyPolygon2D[] polss = uP.getPolygonOriginalPosition();
            int[] fps = uP.getFpInits();
            
            
            PolygonCorrespondences pc = new PolygonCorrespondences(polss[0], polss[1], 
                    0.3, 0.3, 0.4 ,1);
            
            List<Correspondence> corrs = pc.getVertexCorrespondences(fps[0], fps[1],0);
            System.out.println(fps[0]+"->"+fps[1]);
            
            double[] res = compareCorrs(manual_corrs, corrs, polss[0], polss[1]);
            sum_matches+=res[0];
            // The mean miss distance is scaled by the mean perimeter of the two polygons as read.
            // Perimeters 100 and 120 give 110, so a mean miss of 11 adds 0.1.
            avg_distance+=res[1]/((pols.get(i+1).getPerimeter()+pols.get(i).getPerimeter())/2);
        }
        
        sum_matches/=pols.size()-1;
        avg_distance/=(pols.size()-1);
        System.out.println("AVG Matches = "+sum_matches+" "+"AVG Distances = "+avg_distance);
    }

    /**
     * Reads line src_pol_idx of the manual file, counting from 0, and turns it into pairs from
     * source polygon src_pol_idx to target polygon tg_pol_idx. On an IOException it logs and
     * returns null, and the finally block closes the reader if it was opened.
     */
    public static ArrayList<Correspondence> readManualCorr(int src_pol_idx, int tg_pol_idx){
        
        MyPolygon2D src_pol = pols.get(src_pol_idx);
        MyPolygon2D tg_pol = pols.get(tg_pol_idx);
        
        BufferedReader reader = null;
        try {
            File f = new File(path+"\\corrs\\pol0_trans.txt");

            reader = new BufferedReader(new FileReader(f));
            int n_line = 0;
            while(n_line!=src_pol_idx){
                reader.readLine();
                n_line++;
            }
            String line = reader.readLine();
            
            ArrayList<Correspondence> corrs = new ArrayList<>();
            // Fields are split on a comma followed by a tab. Field i holds the target vertex index
            // for source vertex i, and e marks a source vertex with no manual partner, so fields
            // 3, e, 5 give the pairs 0 to 3 and 2 to 5.
            String[] nums = line.split(",\t");

            for(int i=0;i<nums.length;i++){
                if(nums[i].equals("e")){
                    continue;
                }
                int id_pol2 = Integer.parseInt(nums[i]);
                Correspondence corr = new Correspondence(src_pol.getVertex(i), tg_pol.getVertex(id_pol2));
                corr.s_i = i;
                corr.t_i = id_pol2; 
                corrs.add(corr);
            }
            
            return corrs;
            
        } catch (IOException ex) {
            Logger.getLogger(ComparePerceptuallTurnCorrespondences.class.getName()).log(Level.SEVERE, null, ex);
        }finally {
            try {
                if(reader!=null){
                    reader.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(ComparePerceptuallTurnCorrespondences.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return null;
    }

    /**
     * Each computed correspondence is checked against the manual pairs in order, and only the
     * first hit counts. An equal pair is a match. A shared source point, or a shared target point
     * whose computed source appears in no manual pair, is a partial match; it adds the shorter way
     * round the outline between the two differing points. Returns the matched share of manual
     * pairs and the distance per partial match, which is 0/0, so NaN, when there are none.
     */
    private static double[] compareCorrs(ArrayList<Correspondence> manual_corrs, List<Correspondence> corrs, MyPolygon2D source, MyPolygon2D target) {
        double[] res = new double[2];//matches,distance between missmatches
        double matches = 0;
        double distance = 0;
        int partial_matches = 0;
        
        //para cada una de mis correspondencias lo comparo con las manuales
        for(int i = 0;i<corrs.size();i++){//todas las correspondencias
            Correspondence corr = corrs.get(i);
            int j = 0;
            while(j<manual_corrs.size()){//todas las auxiliares
                Correspondence manual_corr = manual_corrs.get(j); 
                if(corr.equals(manual_corr)){
                    matches++;
                    break;
                    
                }else if(corr.p_s.equals(manual_corr.p_s)){
                    partial_matches++;
                    List<Point2D> section1;
                    List<Point2D> section2;
                    MyPolygon2D target_tmp = new MyPolygon2D(target.xpoints,target.ypoints,target.npoints);
                    int idx = target_tmp.getVertexID(manual_corr.p_t);
                    // The manual target point may not be a vertex of the realigned target. When
                    // getVertexID returns -1, addVertexNearestTo puts a vertex into target_tmp,
                    // and the sections start from the vertex at the returned index.
                    if(idx==-1){
                        int newIdx = target_tmp.addVertexNearestTo(manual_corr.p_t);
                        section1 = target_tmp.getSection(target_tmp.getVertex(newIdx), corr.p_t);
                        section2 = target_tmp.getSection(corr.p_t, target_tmp.getVertex(newIdx));
                        
                    }
                    else{
                        section1 = target_tmp.getSection(manual_corr.p_t, corr.p_t);
                        section2 = target_tmp.getSection(corr.p_t, manual_corr.p_t);
                    }
                    
                    
                    
                    double per1 = calcDist(section1);
                    double per2 = calcDist(section2);
                    
                    // getSection is taken in both orders and the shorter measured length is kept,
                    // so lengths of 4 and 36 add 4.
                    distance+=Math.min(per1, per2);
                    
                    break;

                }else if (corr.p_t.equals(manual_corr.p_t) && !cointains(manual_corrs, corr.p_s)){//amenos que el source ya salga en otra correspondencia auxiliar
                    partial_matches++;
                    List<Point2D> section1;
                    List<Point2D> section2;
                    MyPolygon2D source_tmp = new MyPolygon2D(source.xpoints,source.ypoints,source.npoints);
                    int idx = source_tmp.getVertexID(manual_corr.p_s);
                    if(idx==-1){
                        int newIdx = source_tmp.addVertexNearestTo(manual_corr.p_s);
                        section1 = source_tmp.getSection(source_tmp.getVertex(newIdx), corr.p_s);
                        section2 = source_tmp.getSection(corr.p_s, source_tmp.getVertex(newIdx));
                    }
                    else{
                        section1 = source_tmp.getSection(manual_corr.p_s, corr.p_s);
                        section2 = source_tmp.getSection(corr.p_s, manual_corr.p_s);
                    }

                    double per1 = calcDist(section1);
                    double per2 = calcDist(section2);
                    distance+= Math.min(per1, per2 );
                    
                    // Only this branch also adds the straight-line gap between the manual and
                    // computed source points.
                    distance+= manual_corr.p_s.distance(corr.p_s);
                    
                    break;
                }  
                j++;
            }
        }
        // For example, 12 matches against 20 manual pairs give 0.6.
        res[0] = matches/manual_corrs.size();
        System.out.println("dist" +distance +" "+partial_matches);
        res[1] = distance/partial_matches;

        return res;
    }

    /**
     * Returns the length of the polyline through the points in order. Fewer than two points give
     * 0, and (0,0), (3,4), (3,10) give 5 + 6 = 11.
     */
    private static double calcDist(List<Point2D> section1) {
        double dist = 0;
        for(int i = 0;i<section1.size()-1;i++){
            dist+=section1.get(i).distance(section1.get(i+1));
        }
        return dist;
    }

    /**
     * True if any manual pair has p_s as its source point.
     */
    private static boolean cointains(ArrayList<Correspondence> manual_corrs, Point2D p_s) {
        for(int i = 0;i<manual_corrs.size();i++){
            if(manual_corrs.get(i).p_s.equals(p_s))return true;
        }
        return false;
    }
    
}
