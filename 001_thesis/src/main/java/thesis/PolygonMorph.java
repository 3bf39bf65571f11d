/*
 * Turns two polygons into a VPCalculator by detecting feature points on each and matching them.
 * main runs this on two copies of one triangle and prints the resulting vertex count.
 */
package thesis;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vcp.PolygonCorrespondences;
import thesis.morphing.vcp.turning.TurningCorrespondence;
import thesis.morphing.vpp.VPCalculator;

public class PolygonMorph 
{
	public static void main(String[] args) throws SQLException
	{ 
		int[] xpoints = new int[3];
		xpoints[0] = 0;xpoints[1] = 10;xpoints[2] = 5;
		int[] ypoints= new int[3];
		ypoints[0] = 0;ypoints[1] = 0;ypoints[2] = 10;
	 	MyPolygon2D p1= new MyPolygon2D(xpoints, ypoints, 3);
	    MyPolygon2D p2 = new MyPolygon2D(xpoints, ypoints, 3);	
		
		
	// test correspondence algorithm	
	VPCalculator vp = PolygonMorph.morphPolygon(p1,p2);
	System.out.println("vp: "+vp.getNvertex());
	}
	
	
	public static VPCalculator morphPolygon(MyPolygon2D p1 ,MyPolygon2D p2)
	{ 
		// determine the feature points for the 2 polygons
			double mean = p1.getPerimeter()/p1.npoints;
			// The detector limits are one third and 1.3 times the mean edge length, which is the
			// perimeter over npoints. A perimeter of 30 over 3 points gives 10, so the detector
			// receives about 3.33 and 13.
			FeaturePointDetector fpd = new FeaturePointDetector(160.0,20.0,mean/3,mean*1.3);
			p1.CalculateFeaturePoints(fpd);
			mean = p2.getPerimeter()/p2.npoints;
			fpd = new FeaturePointDetector(160.0,20.0,mean/3,mean*1.3);
			p2.CalculateFeaturePoints(fpd);
			// Determine corespondences for each polygon
			double wFvariation = 0.3;
			// Together with wFvariation, the three feature weights 0.3, 0.3 and 0.4 sum to 1.0.
			double wFside= 0.3;
			double wFsize = 0.4;
			double weightSim = 1.0;
			PolygonCorrespondences p_corr = new PolygonCorrespondences(p1,p2,wFvariation,wFside,wFsize,weightSim);
			// Prints the feature-point matching for the same value 2 that is then passed to
			// getVertexCorrespondences.
			System.out.println(p_corr.getFeaturePointCorrespondences(2));
			VPCalculator vp = new VPCalculator(p_corr.getVertexCorrespondences(2));
			return vp;
	}
	/**
	 * Uses the same detection and weights as morphPolygon, but builds the calculator from the
	 * minimum feature-point correspondences. The feature points and the turning-function vertex
	 * matches are only printed.
	 */
	public static VPCalculator morphPolygonMinimum(MyPolygon2D p1 ,MyPolygon2D p2)
	{ 
		// determine the feature points for the 2 polygons
			double mean = p1.getPerimeter()/p1.npoints;
			FeaturePointDetector fpd = new FeaturePointDetector(160.0,20.0,mean/3,mean*1.3);
			p1.CalculateFeaturePoints(fpd);
			System.out.println("p1 fps: "+p1.getFeaturePoints().size());
			mean = p2.getPerimeter()/p2.npoints;
			fpd = new FeaturePointDetector(160.0,20.0,mean/3,mean*1.3);
			p2.CalculateFeaturePoints(fpd);
			System.out.println("p2 fps: "+p2.getFeaturePoints().size());
			// Determine corespondences for each polygon
			double wFvariation = 0.3;
			double wFside= 0.3;
			double wFsize = 0.4;
			double weightSim = 1.0;
			PolygonCorrespondences p_corr = new PolygonCorrespondences(p1,p2,wFvariation,wFside,wFsize,weightSim);
			ArrayList<Correspondence> vt_corr = p_corr.getMinimumFeaturePointCorrespondences(2);
			// print the feature points and the turning-function correspondences
			for(int i=0; i<p1.getFeaturePoints().size();i++)
			{
				System.err.println("p1"+p1.getFeaturePoint(i));
			}
			for(int i=0; i<p2.getFeaturePoints().size();i++)
			{
				System.err.println("p2"+p2.getFeaturePoint(i));
			}
			// The turning-function matches are printed for comparison and do not feed the returned
			// calculator, which is built from vt_corr.
			TurningCorrespondence tc = new TurningCorrespondence(p1,p2);
			List<Correspondence> corrs = tc.getVertexCorrespondences();
			for(int i=0;i<corrs.size();i++)
			{
				System.out.println(corrs.get(i).p_s+" "+corrs.get(i).p_t);
			}
			VPCalculator vp = new VPCalculator(p_corr.getVertexCorrespondences(vt_corr));
			
		return vp;
	}
	
}
