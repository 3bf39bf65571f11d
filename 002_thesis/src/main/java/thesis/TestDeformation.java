/*
 * Loads two polygons from files, detects feature points on each with bounds scaled to that
 * polygon's mean edge length, and morphs the first into the second. The resulting vertex paths are
 * shown in a frame and benchmarked, printing an interception count and one area-variation value
 * per index.
 */
package thesis;

import java.io.File;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.vp.VertexPathFrame;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vpp.VPCalculator;

/**
 * Interpolates two deformed polygons and benchmarks the resulting vertex paths
 */
public class TestDeformation {

	public static void main(String[] args) {
		MyPolygon2D p0 = MyPolygon2D
				.readPolygon(new File(
						"New\\\\Semiauto\\ICE\\\\Polygon_1_0.pol"));
		MyPolygon2D p1 = MyPolygon2D
				.readPolygon(new File(
						"New\\\\Semiauto\\ICE\\\\Polygon_2_0.pol"));

		// Mean edge length sets the detector bounds: a perimeter of 400 over 20 vertices gives 20,
		// so the last two arguments become about 6.67 and 26.
		double avg = p0.getPerimeter() / p0.nVertexs();
		FeaturePointDetector fpd = new FeaturePointDetector(160, 20, avg / 3,
				avg * 1.3);
		p0.CalculateFeaturePoints(fpd);
		avg = p1.getPerimeter() / p1.nVertexs();
		fpd = new FeaturePointDetector(160, 20, avg / 3, avg * 1.3);
		p1.CalculateFeaturePoints(fpd);

		VPCalculator vp = PolygonMorph.morphPolygon(p0, p1);
		VertexPathFrame window = new VertexPathFrame(vp);
		window.setTitle("P0 -> P1");
		
		BenchMarkVP bench = new BenchMarkVP(vp);
		System.out.println("P0 -> P1");
		System.out.println("interceptions: " + bench.calcInterceptions());
		System.out.println("area variation: ");
		// Each entry prints as its index, a tab and the value; an empty array prints only the
		// header line.
		double[] var = bench.calcAreaVariation();
		for (int i = 0; i < var.length; i++) {
			System.out.println(i + "\t" + var[i]);
		}
		System.out.println("");		
	}

}
