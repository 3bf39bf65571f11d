/*
 * Loads base polygons and rotated versions of them, detects feature points on each, and morphs
 * each base into one rotated version, as labelled by its frame title: p20 against one version, p40
 * against two. Every morph gets its own frame and a printed block with its interception count and
 * per-index area variation, ended by a blank line.
 */
package thesis;

import java.io.File;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.vp.VertexPathFrame;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vpp.VPCalculator;

/**
 * Tests morphing of standard rotation transformations
 * 
 * 
 */
public class TestRotation {

	public static void main(String[] args) {
		MyPolygon2D p2 = MyPolygon2D.readPolygon(new File("Polygons\\p20.pol"));
		MyPolygon2D p201 = MyPolygon2D.readPolygon(new File(
				"Polygons\\p20_r45.pol"));

		MyPolygon2D p4 = MyPolygon2D.readPolygon(new File("Polygons\\p40.pol"));
		MyPolygon2D p401 = MyPolygon2D.readPolygon(new File(
				"Polygons\\p40_r90.pol"));
		MyPolygon2D p402 = MyPolygon2D.readPolygon(new File(
				"Polygons\\p40_r180.pol"));

		// Detector bounds are recomputed for each polygon from its own perimeter divided by vertex
		// count, a third and 1.3 times that mean edge length, so polygons with different vertex
		// spacing are judged on their own scale.
		double avg = p2.getPerimeter() / p2.nVertexs();
		FeaturePointDetector fpd = new FeaturePointDetector(160, 20, avg / 3,
				avg * 1.3);
		p2.CalculateFeaturePoints(fpd);
		avg = p4.getPerimeter() / p4.nVertexs();
		fpd = new FeaturePointDetector(160, 20, avg / 3, avg * 1.3);
		p4.CalculateFeaturePoints(fpd);
		avg = p201.getPerimeter() / p201.nVertexs();
		fpd = new FeaturePointDetector(160, 20, avg / 3, avg * 1.3);
		p201.CalculateFeaturePoints(fpd);
		avg = p401.getPerimeter() / p401.nVertexs();
		fpd = new FeaturePointDetector(160, 20, avg / 3, avg * 1.3);
		p401.CalculateFeaturePoints(fpd);
		avg = p402.getPerimeter() / p402.nVertexs();
		fpd = new FeaturePointDetector(160, 20, avg / 3, avg * 1.3);
		p402.CalculateFeaturePoints(fpd);

		VPCalculator vp = PolygonMorph.morphPolygon(p2, p201);
		VertexPathFrame window = new VertexPathFrame(vp);
		window.setTitle("P20 Rotation");
		
		BenchMarkVP bench = new BenchMarkVP(vp);
		System.out.println("P20 Rotation");
		System.out.println("interceptions: " + bench.calcInterceptions());
		System.out.println("area variation: ");
		double[] var = bench.calcAreaVariation();
		for (int i = 0; i < var.length; i++) {
			System.out.println(i + "\t" + var[i]);
		}
		System.out.println("");

		// vp, bench and var are reassigned for this pair; only the frame variables are new for
		// each pair.
		vp = PolygonMorph.morphPolygon(p4, p401);
		VertexPathFrame window2 = new VertexPathFrame(vp);
		window2.setTitle("P40 90º Rotation");

		bench = new BenchMarkVP(vp);
		System.out.println("P40 90º Rotation");
		System.out.println("interceptions: " + bench.calcInterceptions());
		System.out.println("area variation: ");
		var = bench.calcAreaVariation();
		for (int i = 0; i < var.length; i++) {
			System.out.println(i + "\t" + var[i]);
		}
		System.out.println("");
		
		
		
		// p4 is morphed again, now to its third version, reusing the feature points computed for
		// it above.
		vp = PolygonMorph.morphPolygon(p4, p402);
		VertexPathFrame window3 = new VertexPathFrame(vp);
		window3.setTitle("P40 180º Rotation");
		
		bench = new BenchMarkVP(vp);
		System.out.println("P40 180º Rotation");
		System.out.println("interceptions: " + bench.calcInterceptions());
		System.out.println("area variation: ");
		var = bench.calcAreaVariation();
		for (int i = 0; i < var.length; i++) {
			System.out.println(i + "\t" + var[i]);
		}
		System.out.println("");
	}

}
