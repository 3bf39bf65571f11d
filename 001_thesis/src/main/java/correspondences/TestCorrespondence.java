/*
 * Reads polygons 0, 2, 4, 6 and 8 of two sequences and pairs consecutive list entries. For each
 * pair it writes "pol<id>->[" followed by origin vertex indices ordered by target vertex, taken
 * from the minimum morph's vertex paths. The two sequences go to separate files, and both writers
 * stay open across all pairs.
 */
package correspondences;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import thesis.PolygonMorph;
import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vpp.VPCalculator;

/*
 * Writes the vertex correspondences of the minimum morph between
 * consecutive polygons.
 */
public class TestCorrespondence {
	
	public static void main(String args[]) throws IOException{
		
		ArrayList<MyPolygon2D> pol1s = new ArrayList<MyPolygon2D>();
		ArrayList<MyPolygon2D> pol2s = new ArrayList<MyPolygon2D>();
		for(int i =0; i<10; i+=2){
			pol1s.add(MyPolygon2D.readPolygon(new File("New\\Semiauto\\ICE\\Polygon_" + i+"_0.pol")));
			pol2s.add(MyPolygon2D.readPolygon(new File("New\\Semiauto\\ICE\\Polygon_" + i+"_1.pol")));
		}
		
		File f0 = new File("New\\corr_vertex\\icebergs\\ICE\\pol0_trans.txt");
		File f1 = new File("New\\corr_vertex\\icebergs\\ICE\\pol1_trans.txt");
		FileWriter fw0 = new FileWriter(f0);
		FileWriter fw1 = new FileWriter(f1);
		// Five polygons per list give four pairs, i = 0 to 3, and each pass writes one line to
		// each file.
		for(int i =0; i<pol1s.size()-1; i++){
			writeFile(pol1s.get(i), pol1s.get(i+1), fw0, i, false );
			writeFile(pol2s.get(i), pol2s.get(i+1), fw1, i, false );
		}
		fw0.close();
		fw1.close();
	}
	
	private static void writeFile(MyPolygon2D polOrigin, MyPolygon2D polTarget, FileWriter fw, int id, boolean first) throws IOException{
		boolean done = false;
		VPCalculator vp = PolygonMorph.morphPolygonMinimum(polOrigin, polTarget);
		
		int [] x = polOrigin.xpoints;
		int [] y = polOrigin.ypoints;
		
		int [] x2 = polTarget.xpoints;
		int [] y2 = polTarget.ypoints;
		
		// When first is set, the origin polygon's coordinates are written as a bracketed list of
		// "(x, y)" items before the mapping line. Every call here passes false.
		if(first){
			fw.write("[");
			for(int i=0; i<polOrigin.nVertexs(); i++){
				fw.write("(" + x[i] + ", " + y[i] + ")");
				if(i != polOrigin.nVertexs()-1)
					fw.write("; ");
			}
			fw.write("]\n");
		}

		fw.write("pol" + id + "->");
		fw.write("[");
		// Each target vertex is matched to the first morph path that ends on it, then to the
		// origin vertex at that path's start.
		for(int t=0 ; t< polTarget.nVertexs(); t++){
			done = false;
			for(int i=0; i< vp.getNvertex(); i++){
				int x3 = (int)vp.getVertexEnd(i).getX();
				int y3 = (int)vp.getVertexEnd(i).getY();
				
				if(x2[t] == x3 && y2[t] == y3){
					int x1 = (int)vp.getVertex(i).getX();
					int y1 = (int)vp.getVertex(i).getY();
					
					for(int j=0; j< polOrigin.nVertexs(); j++){
						if(x1 == x[j] && y1 == y[j]){
							fw.write(""+j);
							
							if(t != polTarget.nVertexs()-1)
								fw.write(", ");
							done = true;
							break;
						}
					}
					if(done)
						break;
				}
			}
		}
		fw.write("\n");
	}
}
