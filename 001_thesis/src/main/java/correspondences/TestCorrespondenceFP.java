/*
 * Loads two polygon sequences, then finds and shows the polygon with the most detected feature
 * points. It then pairs list entries 1 and 3, 3 and 5 and so on within each sequence and writes
 * one line of origin vertex indices per pair. For each pair, writeFile redetects the origin's
 * feature points, reads or detects the target's, and lets the user optionally name a starting
 * match. It then maps the perceptually based correspondences back to vertex indices by coordinate.
 * The static fpPrefix selects which feature point files are read and saved, so it must be switched
 * before the second sequence is processed.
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
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vcp.PolygonCorrespondences;
import thesis.morphing.vpp.VPCalculator;

public class TestCorrespondenceFP {
	private int perceptuallyBased = 1;
	private int turning = 2;
	private int perceptuallyBased_turnig = 3;
	private int perceptuallyBased_updatedPolygons = 4;
	private ArrayList<Correspondence> corrs;
	/**
	 * Prefix of the feature point file names. main changes it to "p2_" between the two sequences,
	 * so the second sequence reads and saves different files from the first.
	 */
	private static String fpPrefix = "p1_";

	
	public static void main(String args[]) throws IOException{
		
		String path = "New\\\\corr_vertex_v2\\\\icebergs\\\\ice";
		
		boolean rot = false;
		ArrayList<MyPolygon2D> pol1s = new ArrayList<MyPolygon2D>();
		ArrayList<MyPolygon2D> pol2s = new ArrayList<MyPolygon2D>();
		
		// The offset is added to list index i to form the id used in feature point file names. For
		// example, i = 3 gives id 2 for the origin file and id 4 for the target file.
		int offset = -1;
		for(int i =offset; i<1000; ++i){
			MyPolygon2D p = MyPolygon2D.readPolygon(new File(path + "\\polygons\\Polygon_" + i + "_0.pol"));
			if(p != null){
				pol1s.add(p);
			}

			MyPolygon2D p2 = MyPolygon2D.readPolygon(new File(path + "\\polygons\\Polygon_" + i + "_1.pol"));
			if(p2 != null){
				pol2s.add(p2);
			}
		}
		
		File f0 = new File(path + "\\pol1_trans_impar.txt");
		File f1 = new File(path + "\\pol0_trans_impar.txt");
		FileWriter fw0 = new FileWriter(f0);
		FileWriter fw1 = new FileWriter(f1);
		
		// find the polygon with the most feature points
		int fpoints =0, idx=0;
		// Only indices below size - 1 are scanned, and the strict > keeps the earliest polygon
		// when two have the same count.
		for(int i = 0; i < pol1s.size()-1; ++i) {
			MyPolygon2D pol = pol1s.get(i);
			double avg = pol.getPerimeter() / pol.nVertexs();
			FeaturePointDetector fpd = new FeaturePointDetector(160.0, 20.0, avg / 3.0, avg * 1.3);
			pol.CalculateFeaturePoints(fpd);

			if (pol.getFeaturePoints().size() > fpoints){
				fpoints = pol.getFeaturePoints().size();
				idx = i;
			}
		}

		GraphicsFrame w = new GraphicsFrame();
		w.setTitle("more fpoints");
		w.addShape(pol1s.get(idx));
		for(int i =1; i<pol1s.size()-2; i+=2)
			writeFile(pol1s.get(i), pol1s.get(i+2), fw0, i+offset, path);
		
		fpPrefix = "p2_";
		for(int i =1; i<pol2s.size()-2; i+=2)
			writeFile(pol2s.get(i), pol2s.get(i+2), fw1, i+offset, path);
		
		fw0.close();
		fw1.close();
		// Ends the JVM with status 1. This also closes the "more fpoints" frame, which is never
		// disposed.
		System.exit(1);
	}
	
	@SuppressWarnings("unused")
	private static void writeFile(MyPolygon2D polOrigin, MyPolygon2D polTarget, FileWriter fw, int id, String path) throws IOException{
		
		GraphicsFrame window = new GraphicsFrame();
		window.setTitle("origin");
		
		// Unlike the target, the origin always gets freshly detected feature points, using
		// thresholds from its average edge length. Its feature point file may be saved below but
		// is not read here.
		double avg = polOrigin.getPerimeter() / polOrigin.nVertexs();
		FeaturePointDetector fpd = new FeaturePointDetector(160.0, 20.0, avg / 3.0, avg * 1.3);
		polOrigin.CalculateFeaturePoints(fpd);
		
		double ix =-1, iy = -1;

		ix = polOrigin.getCenter().getX();
		iy = polOrigin.getCenter().getY();

		window.addShape(polOrigin);
		GraphicsFrame window2 = new GraphicsFrame();
		window2.setTitle("target");

		if(!polTarget.readFeaturePoints(new File(path + "\\fpoints\\" + fpPrefix + (id+2) + ".txt"))){
			avg = polTarget.getPerimeter() / polTarget.nVertexs();
			fpd = new FeaturePointDetector(160.0, 20.0, avg / 3.0, avg * 1.3);
			polTarget.CalculateFeaturePoints(fpd);	
		}

		window2.addShape(polTarget);

		System.out.println("Insert the indexes of the feature points of the first correspondence separated by a space or press enter to ignore:");
		BufferedReader lineOfText=new BufferedReader(
	            new InputStreamReader(System.in)); 
		String textLine=lineOfText.readLine();
		int init_s = 0, init_t = 0;
		VPCalculator vp;
		// An empty line leaves the start to PolygonCorrespondences. Otherwise the line must hold
		// two integers, origin then target feature index, separated by one space.
		if(textLine.isEmpty()){
			PolygonCorrespondences p_corr = new PolygonCorrespondences(polOrigin,polTarget,0.3,0.3,0.4, 1);
			vp = new VPCalculator(p_corr.getVertexCorrespondences(2));
		} else {
			String[] aux= textLine.split(" ");
			init_s = Integer.parseInt(aux[0]);
			init_t = Integer.parseInt(aux[1]);
			File firstPolFPs = new File(path + "\\fpoints\\");
			polOrigin.saveFeaturePoints(new File(path + "\\fpoints\\" + fpPrefix + id + ".txt"), init_s);
			polTarget.saveFeaturePoints(new File(path + "\\fpoints\\" + fpPrefix + (id+2) + ".txt"), init_t);

			PolygonCorrespondences p_corr = new PolygonCorrespondences(polOrigin,polTarget,0.3,0.3,0.4, 1);
			vp = new VPCalculator(p_corr.getVertexCorrespondences(init_s, init_t, 2));
		}

		int [] x = polOrigin.xpoints;
		int [] y = polOrigin.ypoints;
		
		int [] x2 = polTarget.xpoints;
		int [] y2 = polTarget.ypoints;

		// Putting !done in both loop conditions ends the scan once the first origin index for
		// vertex t is written. A target vertex with no match writes nothing.
		for(int t=0 ; t< polTarget.nVertexs(); t++){
			boolean done = false;
			for(int i=0; i< vp.getNvertex() && !done; i++){
				if(x2[t] == (int)vp.getVertexEnd(i).getX() && y2[t] == (int)vp.getVertexEnd(i).getY()){
					for(int j=0; j< polOrigin.nVertexs() && !done; j++){
						if((int)vp.getVertex(i).getX() == x[j] && (int)vp.getVertex(i).getY() == y[j]){
							fw.write("" + j);
							if(t != polTarget.nVertexs()-1)
								fw.write(", ");
							done = true;
						}
					}
				}
			}
		}
		fw.write("\n");

		window.dispose();
		window2.dispose();
	}
}
