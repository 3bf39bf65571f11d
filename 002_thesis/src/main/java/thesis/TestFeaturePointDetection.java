/*
 * Loads one polygon, flips it vertically, detects its feature points with bounds scaled to its
 * mean edge length and adds it to a drawing frame.
 */
package thesis;

import java.io.File;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;
import thesis.morphing.vcp.FeaturePointDetector;

public class TestFeaturePointDetection {

	public static void main(String[] args) {
		GraphicsFrame window = new GraphicsFrame();
		MyPolygon2D p = MyPolygon2D
				.readPolygon(new File(
						"C:\\Users\\user\\Documents\\New Folder\\New Folder\\Polygon_0_2.pol"));

		// mirror the polygon vertically
		for (int i = 0; i < p.npoints; i++) {
			p.xpoints[i] = p.xpoints[i];
			// Only y is negated, mirroring across the x-axis: (5, 10) becomes (5, -10).
			p.ypoints[i] = p.ypoints[i] * -1;
		}

		double avg = p.getPerimeter() / p.nVertexs();
		FeaturePointDetector fpd = new FeaturePointDetector(160, 20, avg / 3,
				avg * 1.3);
		p.CalculateFeaturePoints(fpd);
		window.addShape(p);
	}

}
