/*
 * Benchmarks two ways of morphing ten pairs of simplified iceberg outlines. Each pair first goes
 * through benchMorph, which uses PolygonMorph.morphPolygon, and then through benchMorphCorr, which
 * uses the perceptuallyBased detector and correspondence classes with two given integers. Both
 * print the interception count and the mean vertex travel distance, and both return the area
 * variation. Two of the outlines are also drawn in a GraphicsFrame.
 */
package thesis;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;
import thesis.morphing.vcp.perceptuallyBased.FeaturePointDetector;
import thesis.morphing.vcp.perceptuallyBased.PolygonCorrespondences;
import thesis.morphing.vpp.VPCalculator;
import thesis.segmentation.ReducePolygon;

public class ResultsICE {

	public static void main(String[] args) throws IOException
	{
			
		//	*** **** **** **** Reduces the nr of points of the polygons ****	
		 MyPolygon2D ice1_1 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE1_1.pol")), 3.0);
		 MyPolygon2D ice1_3 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE1_3.pol")), 3.0);
		 MyPolygon2D ice1_5 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE1_5.pol")), 3.0);
		 MyPolygon2D ice1_6 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE1_6.pol")), 3.0);
		 MyPolygon2D ice1_8 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE1_8.pol")), 3.0);
		 MyPolygon2D ice2_1 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE2_1.pol")), 3.0);
		 MyPolygon2D ice2_2 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE2_2.pol")), 3.0);
		 MyPolygon2D ice2_3 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE2_3.pol")), 3.0);
		 MyPolygon2D ice2_4 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE2_4.pol")), 3.0);
		 MyPolygon2D ice2_5 = ReducePolygon.reduce(MyPolygon2D.readPolygon(
	        		new File("Polygons\\ICE2_5.pol")), 3.0);
		 	
		 // The window shows only ice1_5 and ice2_5, not the morphs being measured.
		 GraphicsFrame window = new GraphicsFrame();
		 window.addShape(ice1_5);
		 window.addShape(ice2_5);
//**** **** **** **** Start morphing Region 1 ****		
		 double[]areas;
	 	 System.out.println("Morph 1->5");
	 	 // Each pair's two integers match those stored for the same pair by CreateMorphRegions.
	 	 // areas receives each result in turn and keeps only the last one.
	 	 areas = benchMorph(ice1_1,ice1_5);
	 	 areas = benchMorphCorr(ice1_1,ice1_5,12,11);
// **** **** **** Start morphing Region 2 ****
	 	System.out.println("Morph 3->6");
	 	areas = benchMorph(ice1_3,ice1_6);
	 	areas = benchMorphCorr(ice1_3,ice1_6,13,15);
// **** **** **** Start morphing Region 3 ****	 	
	    System.out.println("Morph 5->8");
	    areas = benchMorph(ice1_5,ice1_8);
	    areas = benchMorphCorr(ice1_5,ice1_8,10,8);
// **** **** **** Start morphing Region 4 ****	    
	    System.out.println("Morph 1->6");
	    areas = benchMorph(ice1_1,ice1_6);
	    areas = benchMorphCorr(ice1_1,ice1_6,5,6);
// **** **** **** Start morphing Region 5 ****
	    System.out.println("Morph 3->8");
	    areas = benchMorph(ice1_3,ice1_8);
	    areas = benchMorphCorr(ice1_3,ice1_8,12,8);	    
//***************************** Region 6 *******************************	
	    System.out.println("Morph 1->3");
	    areas = benchMorph(ice2_1,ice2_3);
	    areas = benchMorphCorr(ice2_1,ice2_3,0,0);
//***************************** Region 7 ***************************	    
	    System.out.println("Morph 2->4");
	    areas = benchMorph(ice2_2,ice2_4);
	    areas = benchMorphCorr(ice2_2,ice2_4,4,1);	    
//***************************** Region 8 ***************************	    
	    System.out.println("Morph 3->5");
	    areas = benchMorph(ice2_3,ice2_5);
	    areas = benchMorphCorr(ice2_3,ice2_5,2,2);
//***************************** Region 9 ***************************	    
	    System.out.println("Morph 1->4");
	    areas = benchMorph(ice2_1,ice2_4);
	    areas = benchMorphCorr(ice2_1,ice2_4,0,16);
//***************************** Region 10 ***************************	    
	    System.out.println("Morph 2->5");
	    areas = benchMorph(ice2_2,ice2_5);
	    areas = benchMorphCorr(ice2_2,ice2_5,4,2);
	}

	private static double[] benchMorph(MyPolygon2D p1,MyPolygon2D p2)
	{
		BenchMarkVP bench;
		double move ;
		// morphPolygon detects feature points with its own settings, 160 and 20, and runs without
		// the two integers that benchMorphCorr passes.
		VPCalculator vps = PolygonMorph.morphPolygon(p1,p2);
		bench = new BenchMarkVP(vps);
		System.out.print("Interceptions: "+bench.calcInterceptions());
		move = 0;
		// Sums the straight-line distance from each vertex's start to its end position, so
		// distances 3, 4 and 5 print as Dist: 12/3=4. With no vertices, move stays 0.0, 0.0/0
		// gives NaN, and the int cast turns that into 0, so the line prints 0/0=0.
		for(int i=0;i<vps.getNvertex();i++)
	    	move +=vps.getVertex(i).distance(vps.getVertexEnd(i));
		System.out.println("\tDist: "+(int)move+"/"+vps.getNvertex()+"="+(int)(move/vps.getNvertex()));
		return bench.calcAreaVariation();		
	}
	private static double[] benchMorphCorr(MyPolygon2D p1,MyPolygon2D p2,int s_i,int t_i)
	{
		BenchMarkVP bench;
		double move ;
		// determine the corespondences ...
		double avg_dist = p1.getPerimeter()/p1.nVertexs();
		FeaturePointDetector fpd = new FeaturePointDetector(170.0,10.0,avg_dist/3,avg_dist*1.3);
		p1.CalculateFeaturePoints(fpd);
		avg_dist = p2.getPerimeter()/p2.nVertexs();
		fpd = new FeaturePointDetector(170.0,10.0,avg_dist/3,avg_dist*1.3);
		p2.CalculateFeaturePoints(fpd);
		// The detector limits, weights and value 2 here equal those in
		// CreateMorphRegions.createRegionCorr, so the same pair gets the same correspondence
		// settings as the stored region.
		PolygonCorrespondences pc = new PolygonCorrespondences(p1,p2,0.3,0.3,0.4,1.0);
		VPCalculator vps = new VPCalculator(pc.getVertexCorrespondences(2,s_i,t_i));
		bench = new BenchMarkVP(vps);
		System.out.print("Interceptions: "+bench.calcInterceptions());
		move = 0;
		for(int i=0;i<vps.getNvertex();i++)
	    	move +=vps.getVertex(i).distance(vps.getVertexEnd(i));
		System.out.println("\tDist: "+(int)move+"/"+vps.getNvertex()+"="+(int)(move/vps.getNvertex()));
		return bench.calcAreaVariation();		
	}
	/**
	 * Writes one value per line, each followed by a semicolon, with the decimal point turned into
	 * a comma. For example, 12.5 becomes 12,5; and 1.0E-4 becomes 1,0E-4; while NaN has no point
	 * and is written unchanged. FileWriter replaces any existing content of the file.
	 */
	private static void writeRes(double[] res,String fn) throws IOException
	{
		int c;
		File f = new File(fn);
		if(!f.exists())
			f.createNewFile();
		FileWriter fw = new FileWriter(f);
		for(int i=0;i<res.length;i++)
		{
			String val = ""+res[i];
			c =val.indexOf('.');
			if(c !=-1){
			char[] chars = val.toCharArray();
			chars[c] = ',';
			val = new String(chars);
			 }
			fw.write(val+";\n");
		}
		fw.close();
	}
}
