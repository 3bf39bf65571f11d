/*
 * Matches the vertices of two polygons by comparing their turning functions. For every pair of
 * start vertices, one from each polygon, rule measures the squared area between the two functions
 * after removing the mean angle gap computed by ro. getBestCorr and calcCorrespondences keep only
 * pairs that are each other's best match, drop pairs whose displacement lies far from the mean
 * displacement, and open windows showing the result. The constructor precomputes one
 * TurningPolygon per vertex of each polygon, and every later method reads those arrays.
 */
package thesis.turningAlgorithm;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;

import thesis.geometrics.FeaturePoint2D;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vcp.PolygonCorrespondences;
import thesis.morphing.vpp.VPCalculator;

public class TurningCorrespondence {

	private MyPolygon2D pol1;

	private MyPolygon2D pol2;

	/**
	 * One entry per vertex of pol1, entry i built from pol1 and index i; fs[i] and gs[j] are what
	 * rule compares.
	 */
	private TurningPolygon[] fs;

	private TurningPolygon[] gs;

	/**
	 * Returns the match from getBestCorr in slots 0 and 1 (slots 2 and 3 stay null); each call
	 * also opens two display windows.
	 */
	public static Point2D[] firstCorrespondence(MyPolygon2D tmp1, MyPolygon2D tmp2) {
		TurningCorrespondence tc = new TurningCorrespondence(tmp1, tmp2);

		return tc.getBestCorr();
	}

	public TurningCorrespondence(MyPolygon2D pol1, MyPolygon2D pol2) {
		this.pol1 = pol1;
		this.pol2 = pol2;

		fs = createPolygons(pol1);
		gs = createPolygons(pol2);
	}

	/**
	 * Builds one TurningPolygon per vertex index, so the array length equals npoints and rule can
	 * index it by reference vertex.
	 */
	private TurningPolygon[] createPolygons(MyPolygon2D pol1) {
		TurningPolygon[] p = new TurningPolygon[pol1.npoints];

		for (int i = 0; i < pol1.npoints; i++) {
			p[i] = new TurningPolygon(pol1, i);
		}

		return p;
	}


	


	/**
	 * Maps both matched points back to vertex indices; the angle call takes pol2 and its index
	 * first. Because it goes through getBestCorr, it also opens that method's windows.
	 */
	public double calcAngle() {
		Point2D[] corrs = getBestCorr();
		int p1Idx = pol1.getVertexID(corrs[0]);
		int p2Idx = pol2.getVertexID(corrs[1]);

		double angl = MyPolygon2D.calcAngleWithCorrespondence(pol2, pol1, p2Idx, p1Idx);
		return angl;
	}

	/*
	 * Area under the squared difference of the two turning functions
	 * (shifted by ro) for the given reference vertices.
	 */

	private double rule(int reff, int refg) {
		// x holds merged breakpoints in increasing order and y the squared difference on the
		// segment ending at each breakpoint; x starts at 0 so the first segment has a left edge,
		// and y[0] is never used by the sum.
		ArrayList<Double> x = new ArrayList<Double>();
		ArrayList<Double> y = new ArrayList<Double>();
		int gi = 0, fi = 0;
		TurningPolygon f = fs[reff];
		TurningPolygon g = gs[refg];
		// ro is the integral of g minus f; since the breakpoints end at 1 it is the mean gap, and
		// adding it to f minus g gives the well-known vertical shift that minimises this squared
		// area.
		double ro = ro(reff, refg);
		double dtheta = Math.pow((f.getTetha(fi) - g.getTetha(gi) + ro), 2);
		x.add(0.0);
		y.add(dtheta);
		int n = f.nPoints + g.nPoints - 1;

		// Each pass closes the segment at the smaller of the two next breakpoints, using the
		// angles current on that segment, then advances that function; on a tie f advances. The
		// loop ends once either index passes its last breakpoint, which tr_s fixes at 1, so the
		// interval from 0 to 1 is covered.
		for (int i = 0; i < n && fi != f.nPoints && gi != g.nPoints; i++) {
			dtheta = Math.pow((f.getTetha(fi) - g.getTetha(gi) + ro), 2);
			if (tr_s(f, fi) <= tr_s(g, gi)) {
				x.add(tr_s(f, fi));
				y.add(dtheta);
				fi++;
			} else {
				x.add(tr_s(g, gi));
				y.add(dtheta);
				gi++;
			}
		}

		double area = 0;
		// Each y is constant on its segment, so this sum is the exact area of the step function.
		for (int i = 1; i < x.size(); i++) {
			area = area + y.get(i) * (x.get(i) - x.get(i - 1));
		}

		return area;
	}

	/**
	 * Breakpoint i of a turning function: the stored length, except that the last index and any
	 * beyond it map to 1. The merges in rule and ro rely on these values rising with i.
	 */
	private double tr_s(TurningPolygon p, int i) {
		if (i >= p.nPoints - 1)
			return 1;
		return p.getLength(i);

	}

	// Integral of the difference between the turning functions of g and f.
	private double ro(int reff, int refg) {
		int gi = 0, fi = 0;
		double last_s = 0, dtheta, ds;
		double a = 0;
		TurningPolygon f = fs[reff];
		TurningPolygon g = gs[refg];

		int n = f.nPoints + g.nPoints - 1;

		// Example: f with breakpoints 0.5, 1 and angles 0, 1, and g with breakpoints 0.25, 1 and
		// angles 0, 0.5, give segments of width 0.25, 0.25 and 0.5 with gaps 0, 0.5 and -0.5, so a
		// = 0 + 0.125 - 0.25 = -0.125.
		for (int i = 0; i < n && fi != f.nPoints && gi != g.nPoints; i++) {
			dtheta = g.getTetha(gi) - f.getTetha(fi);

			if (tr_s(f, fi) <= tr_s(g, gi)) {
				ds = tr_s(f, fi) - last_s;
				a = a + ds * dtheta;
				// last_s holds the right edge of the previous segment so ds is the current width;
				// the post-increment reads the breakpoint before advancing.
				last_s = tr_s(f, fi++);
			} else {
				ds = tr_s(g, gi) - last_s;
				a = a + ds * dtheta;
				last_s = tr_s(g, gi++);
			}

		}

		return a;
	}

	/**
	 * Picks one vertex of pol1 and one of pol2 as the starting match, in slots 0 and 1 of a
	 * four-slot array whose other slots stay null. Every pair is scored twice, once per direction,
	 * so rule runs 2 times fs.length times gs.length.
	 */
	public Point2D[] getBestCorr() {

		Point2D[] corr = new Point2D[4];
		ArrayList<Correspondence> corrs = new ArrayList<Correspondence>();
		int[] f_rule1 = new int[fs.length];
		int[] g_rule2 = new int[gs.length];
		double[] min_f = new double[fs.length];
		double[] min_g = new double[gs.length];

		// For each start of pol1, the start of pol2 with the smallest rule value, and that value.
		// Ties keep the first index; if no value is below MAX_VALUE, including all NaN, the entry
		// stays 0.
		for (int ref_f = 0; ref_f < fs.length; ref_f++) {
			double min = Double.MAX_VALUE;

			for (int ref_g = 0; ref_g < gs.length; ref_g++) {
				double min_tmp = rule(ref_f, ref_g);
				if (Double.isNaN(min_tmp))
					System.out.println("buaaaaaaaaa");
				if (min_tmp < min) {
					min = min_tmp;
					f_rule1[ref_f] = ref_g;
				}
			}
			min_f[ref_f] = min;
		}

		// The same search from pol2's side.
		for (int ref_g = 0; ref_g < gs.length; ref_g++) {
			double min = Double.MAX_VALUE;

			for (int ref_f = 0; ref_f < fs.length; ref_f++) {
				double min_tmp = rule(ref_f, ref_g);
				if (Double.isNaN(min_tmp))
					System.out.println("buaaaaaaaaa");

				if (min_tmp < min) {
					min = min_tmp;
					g_rule2[ref_g] = ref_f;
				}
			}
			min_g[ref_g] = min;
		}

		double min = Double.MAX_VALUE;
		int idx = -1;
		// A pair counts only if each is the other's best match. Its score is the root of the mean
		// of the two minima; idx follows the lowest score among all mutual pairs, while only pairs
		// scoring under 0.5 enter corrs.
		for (int i = 0; i < f_rule1.length; i++) {
			if (g_rule2[f_rule1[i]] == i) {
				double min_tmp = Math.sqrt((min_f[i] + min_g[f_rule1[i]]) / 2);
				if (min_tmp < min) {
					idx = i;
					min = min_tmp;
				}

				if (min_tmp < 0.5)
					corrs.add(new Correspondence(pol1.getVertex(i), pol2.getVertex(f_rule1[i])));
			}

		}

		double[] d = new double[2 * corrs.size()];
		double[] mean = new double[2];
		double std_error = 0;

		for (int i = 0; i < corrs.size(); i++) {

			Correspondence cor = corrs.get(i);

			// d interleaves x and y displacements: d[2k] and d[2k+1] belong to corrs entry k, and
			// mean[i % 2] is the matching coordinate mean.
			d[2 * i] = cor.p_s.getX() - cor.p_t.getX();
			d[2 * i + 1] = cor.p_s.getY() - cor.p_t.getY();
			mean[0] += d[2 * i];
			mean[1] += d[2 * i + 1];
		}
		
		
		
		// With no pairs both means become NaN from 0/0; d is then empty, so the loops below do
		// nothing and tmp_corr stays null.
		mean[0] = mean[0] / corrs.size();
		mean[1] = mean[1] / corrs.size();

		for (int i = 0; i < d.length; i++) {
			std_error += (d[i] - mean[i % 2]) * (d[i] - mean[i % 2]);

		}

		// Standard deviation of all components, divided again by the root of their count, giving a
		// standard error of the mean.
		std_error = std_error / (d.length);
		std_error = Math.sqrt(std_error);
		std_error = std_error / Math.sqrt(d.length);
		Correspondence tmp_corr = null;
		double tmp_min = Double.MAX_VALUE;
		double old_tmp_min = tmp_min;
		Correspondence old_tmp_corr = null;

		// Walks d backward so removing pair i/2 never shifts pairs not yet visited. A component
		// more than three standard errors from its mean drops the whole pair, and after a y
		// removal the x component is skipped. Otherwise tmp_corr follows the component closest to
		// its mean, with the previous choice kept so it can be restored if that pair is dropped on
		// its x component.
		for (int i = d.length - 1; i >= 0; i--) {
			if (Math.abs(d[i] - mean[i % 2]) >3 * std_error) {
				Correspondence aux = corrs.remove(i / 2);
				if (i % 2 != 0) {
					i--;
				} else {
					if (tmp_corr.equals(aux)) {
						tmp_min = old_tmp_min;
						tmp_corr = old_tmp_corr;
					}
				}

			} else {
				if (Math.abs(d[i] - mean[i % 2]) < tmp_min) {
					old_tmp_min = tmp_min;
					old_tmp_corr = tmp_corr;
					tmp_min = Math.abs(d[i] - mean[i % 2]);
					tmp_corr = corrs.get(i / 2);
					
				}
			}

		}
		


		// Detection for both polygons runs only when pol1 has no feature points; the distance
		// limits scale with the average edge length, e.g. an average of 30 gives 10 and 39.
		if(pol1.getFeaturePoints().isEmpty()){
			double avg = pol1.getPerimeter()/pol1.nVertexs();
			FeaturePointDetector fpd = new FeaturePointDetector(160,20,avg/3,avg*1.3);
	        pol1.CalculateFeaturePoints(fpd);
	        
	        avg = pol2.getPerimeter()/pol2.nVertexs();
			fpd = new FeaturePointDetector(160,20,avg/3,avg*1.3);
	        pol2.CalculateFeaturePoints(fpd);
		}
		
		// Fallback order: the surviving pair closest to the mean displacement, else the best
		// mutual pair if it scored under 0.5, else the first vertex pair from
		// PolygonCorrespondences.
		if (tmp_corr ==null) {
			if (min < 0.5) {
				corrs.add(new Correspondence(pol1.getVertex(idx), pol2.getVertex(f_rule1[idx])));
				corr[0] = pol1.getVertex(idx);
				corr[1] = pol2.getVertex(f_rule1[idx]);

			} else {
				PolygonCorrespondences p_corr = new PolygonCorrespondences(pol1, pol2, 0.3, 0.3, 0.4, 1);
				VPCalculator vp = new VPCalculator(p_corr.getVertexCorrespondences(1));
				corr[0] = vp.getVertex(0);
				corr[1] = vp.getVertexEnd(0);
			}
		} else {
			corr[0] = tmp_corr.p_s;
			corr[1] = tmp_corr.p_t;
		}

		// The chosen points are marked on new polygons built from the same coordinates and shown
		// in two windows.
		MyPolygon2D tmp1 = new MyPolygon2D(pol1.xpoints, pol1.ypoints, pol1.npoints);
		MyPolygon2D tmp2 = new MyPolygon2D(pol2.xpoints, pol2.ypoints, pol2.npoints);
		

		tmp1.addFeaturePoint(new FeaturePoint2D(corr[0].getX(), corr[0].getY()));
		tmp2.addFeaturePoint(new FeaturePoint2D(corr[1].getX(), corr[1].getY()));
		GraphicsFrame gF = new GraphicsFrame();
		gF.addShape(tmp1);
		gF.setTitle("Turning correspondence p1");
		GraphicsFrame gF2 = new GraphicsFrame();
		gF2.addShape(tmp2);
		gF2.setTitle("Turning correspondence p2");

		return corr;
	}

	
	
	
	
	/**
	 * Returns every mutual best pair, not only those scoring under 0.5, after the same
	 * displacement filter as getBestCorr, whose deviation here divides by d.length - 1. The
	 * unfiltered set is shown first in windows titled all1 and all2. If the filter removes every
	 * pair, the best mutual pair is returned alone when its score is under 0.5; otherwise the list
	 * is empty.
	 */
	public ArrayList<Correspondence> calcCorrespondences() {

		ArrayList<Correspondence> corrs = new ArrayList<Correspondence>();
		int[] f_rule1 = new int[fs.length];
		int[] g_rule2 = new int[gs.length];
		double[] min_f = new double[fs.length];
		double[] min_g = new double[gs.length];

		for (int ref_f = 0; ref_f < fs.length; ref_f++) {
			double min = Double.MAX_VALUE;

			for (int ref_g = 0; ref_g < gs.length; ref_g++) {
				double min_tmp = rule(ref_f, ref_g);
				if (Double.isNaN(min_tmp))
					System.err.println("buaaaaaaaaa");

				if (min_tmp < min) {
					min = min_tmp;
					f_rule1[ref_f] = ref_g;
				}
			}
			min_f[ref_f] = min;
		}

		for (int ref_g = 0; ref_g < gs.length; ref_g++) {
			double min = Double.MAX_VALUE;

			for (int ref_f = 0; ref_f < fs.length; ref_f++) {
				double min_tmp = rule(ref_f, ref_g);
				if (Double.isNaN(min_tmp))
					System.err.println("buaaaaaaaaa");

				if (min_tmp < min) {
					min = min_tmp;
					g_rule2[ref_g] = ref_f;
				}
			}
			min_g[ref_g] = min;
		}

		double min = Double.MAX_VALUE;
		int idx = -1;
		for (int i = 0; i < f_rule1.length; i++) {
			if (g_rule2[f_rule1[i]] == i) {
				double min_tmp = Math.sqrt((min_f[i] + min_g[f_rule1[i]]) / 2);
				if (min_tmp < min) {
					idx = i;
					min = min_tmp;
				}

				corrs.add(new Correspondence(pol1.getVertex(i), pol2.getVertex(f_rule1[i])));
			}

		}

		MyPolygon2D tmp1 = new MyPolygon2D(pol1.xpoints, pol1.ypoints, pol1.npoints);
		MyPolygon2D tmp2 = new MyPolygon2D(pol2.xpoints, pol2.ypoints, pol2.npoints);
		
		for (int i = 0; i < corrs.size(); i++) {
			tmp1.addFeaturePoint(new FeaturePoint2D(corrs.get(i).p_s.getX(), corrs.get(i).p_s.getY()));
			tmp2.addFeaturePoint(new FeaturePoint2D(corrs.get(i).p_t.getX(), corrs.get(i).p_t.getY()));
		}
		GraphicsFrame gFF1 = new GraphicsFrame();
		gFF1.setTitle("all1");
		gFF1.addShape(tmp1);
		GraphicsFrame gFF2 = new GraphicsFrame();
		gFF2.setTitle("all2");
		gFF2.addShape(tmp2);
		double[] d = new double[2 * corrs.size()];
		double[] mean = new double[2];
		double std_error = 0;

		for (int i = 0; i < corrs.size(); i++) {

			Correspondence cor = corrs.get(i);

			d[2 * i] = cor.p_s.getX() - cor.p_t.getX();
			d[2 * i + 1] = cor.p_s.getY() - cor.p_t.getY();
			mean[0] += d[2 * i];
			mean[1] += d[2 * i + 1];
		}

		mean[0] = mean[0] / corrs.size();
		mean[1] = mean[1] / corrs.size();

		for (int i = 0; i < d.length; i++) {
			std_error += (d[i] - mean[i % 2]) * (d[i] - mean[i % 2]);

		}

		std_error = std_error / (d.length -1);
		std_error = Math.sqrt(std_error);
		std_error = std_error / Math.sqrt(d.length);
		

		// Same backward walk as in getBestCorr: an outlying component removes its pair, and an
		// outlying y component also skips the pair's x component.
		for (int i = d.length - 1; i >= 0; i--) {
			if (Math.abs(d[i] - mean[i % 2]) >3 * std_error) {
				corrs.remove(i / 2);
				if (i % 2 != 0)
					i--;

			}

		}
		

			if (corrs.isEmpty()){
				System.out.println("aki");
				if (min < 0.5) {
					corrs.add(new Correspondence(pol1.getVertex(idx), pol2.getVertex(f_rule1[idx])));
				}
			}
		return corrs;

	}
	
	/**
	 * Loads two polygons from files, computes the filtered correspondences, marks them as feature
	 * points on the loaded polygons and displays both.
	 */
	public static void main(String[] args) {
		MyPolygon2D pol1 = MyPolygon2D.readPolygon(new File("New\\\\Semiauto\\ICE\\\\Polygon_1_1.pol"));
		MyPolygon2D pol2 = MyPolygon2D.readPolygon(new File("New\\\\Semiauto\\ICE\\\\Polygon_2_1.pol"));
		
		TurningCorrespondence tc = new TurningCorrespondence(pol1,pol2);
		ArrayList<Correspondence> cor = tc.calcCorrespondences();
		for(int i=0;i<cor.size();i++){
			pol1.addFeaturePoint(new FeaturePoint2D(cor.get(i).p_s.getX(),cor.get(i).p_s.getY()));
			pol2.addFeaturePoint(new FeaturePoint2D(cor.get(i).p_t.getX(),cor.get(i).p_t.getY()));
		}
		
		GraphicsFrame gf = new GraphicsFrame();
		gf.addShape(pol1);
		GraphicsFrame g2 = new GraphicsFrame();
		g2.addShape(pol2);
		
	}

	/**
	 * Smallest rule value over every start vertex of pol1 against start vertex 0 of pol2 only, so
	 * pol1's start rotates through all its vertices while pol2's stays fixed.
	 */
	public double calcSimilarity() {
		TurningPolygon g = gs[0];
		double minR= Double.MAX_VALUE;
		for(int i=0;i<fs.length;i++){
			double rl = rule(i,0);
			if(rl< minR)
				minR = rl;
		}
		
		return minR;
	}

	public static boolean areSimilar(MyPolygon2D pol1, MyPolygon2D pol2) {
		TurningCorrespondence tc = new TurningCorrespondence(pol1,pol2);
		
		// The cut of 0.5 matches the pair-score cut, but here it applies to the raw area, with no
		// square root taken.
		return 0.5 > tc.calcSimilarity();
	}

	

}
