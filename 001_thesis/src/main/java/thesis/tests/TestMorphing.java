/*
 * Loads polygon files, prepares them, detects feature points, computes vertex correspondences
 * between two polygons and shows the resulting morph in windows. main runs test2 only. Both tests
 * compute feature points on each polygon before building correspondences.
 */
package thesis.tests;

import java.io.File;
import java.util.ArrayList;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.tests.MorphDrawer;
import thesis.graphics.tests.MorphStepsWindow;
import thesis.morphing.vcp.perceptuallyBased.Correspondence;
import thesis.morphing.vcp.perceptuallyBased.FeaturePointDetector;
import thesis.morphing.vcp.perceptuallyBased.PolygonCorrespondences;
import thesis.morphing.vpp.PolygonMorpher;
import thesis.morphing.vpp.VPCalculator;
import thesis.segmentation.ReducePolygon;

public class TestMorphing {

	public static void main(String[] args) {
		test2();
	}

	private static void test1() {
		// Initialize polygons
		MyPolygon2D star5 = MyPolygon2D.readPolygon(new File("Polygons//star5.pol"));
		// The mean edge length, which is passed to the detector as its last parameter.
		double max = star5.getPerimeter() / star5.nVertexs();
		FeaturePointDetector det = new FeaturePointDetector(160, 20, 0, max); // TODO: ajustar param.'s
		star5.CalculateFeaturePoints(det);

		MyPolygon2D star4 = MyPolygon2D.readPolygon(new File("Polygons//star4.pol"));
		max = star4.getPerimeter() / star4.nVertexs();
		det = new FeaturePointDetector(160, 20, 0, max); // TODO: ajustar param.'s
		star4.CalculateFeaturePoints(det);

		// Correspondences calculation
		PolygonCorrespondences corr = new PolygonCorrespondences(star5, star4, 0.4, 0.1, 0.5, 0.5);
		ArrayList<Correspondence> lst = corr.getVertexCorrespondences(2);
		for (Correspondence c : lst)
			System.out.println(c.s_i + " -> " + c.t_i);

		// Morphing steps
		int steps = 24;
		PolygonMorpher pmorph = new PolygonMorpher(star5, star4, lst, steps);
		new MorphStepsWindow(steps + 1, pmorph, 5, 5, 200, 200);

		MorphDrawer win2 = new MorphDrawer(star5, star4, lst, 24, 10);
		win2.start();
	}

	private static void test2() {
		// Initialize polygons
		MyPolygon2D p1 = MyPolygon2D.readPolygon(new File("New\\Semiauto\\atka\\Polygon_1_0.pol"));
		// Each polygon is reduced with the same argument 3 first, so the perimeter and vertex
		// count below refer to the reduced shape.
		p1 = ReducePolygon.reduce(p1, 3);
		// The offset comes only from p1's center and is applied to p2 and p3 as well, so the three
		// polygons keep their relative positions after the shift.
		int dx = -(int)p1.getCenter().getX(), dy = -(int)p1.getCenter().getY();
		p1.translate(dx, dy);
		// A perimeter of 300 over 30 vertices gives a d_max of 10.
		double d_max = p1.getPerimeter() / p1.nVertexs();
		FeaturePointDetector fpd = new FeaturePointDetector(150, 30, 0, d_max); // TODO: ajustar param.'s
		p1.CalculateFeaturePoints(fpd);

		MyPolygon2D p2 = MyPolygon2D.readPolygon(new File("New\\Semiauto\\atka\\Polygon_3_0.pol"));
		p2 = ReducePolygon.reduce(p2, 3);
		p2.translate(dx, dy);
		d_max = p2.getPerimeter() / p2.nVertexs();
		fpd = new FeaturePointDetector(150, 30, 0, d_max); // TODO: ajustar param.'s
		p2.CalculateFeaturePoints(fpd);

		MyPolygon2D p3 = MyPolygon2D.readPolygon(new File("New\\Semiauto\\atka\\Polygon_5_0.pol"));
		p3 = ReducePolygon.reduce(p3, 3);
		p3.translate(dx, dy);
		d_max = p3.getPerimeter() / p3.nVertexs();
		fpd = new FeaturePointDetector(150, 30, 0, d_max); // TODO: ajustar param.'s
		p3.CalculateFeaturePoints(fpd);

		// Correspondences calculation
		PolygonCorrespondences pc2 = new PolygonCorrespondences(p2, p3, 0.3, 0.3, 0.4, 1.);

		new VPCalculator(pc2.getVertexCorrespondences(0, 0, 0));

		MorphDrawer md = new MorphDrawer(p2, p3, pc2.getVertexCorrespondences(0, 0, 0), 20, 10);
		md.start();
	}
}
