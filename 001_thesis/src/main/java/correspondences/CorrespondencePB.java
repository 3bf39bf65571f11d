/*
 * Loads the _0 polygon sequence, pairs list entries 0 and 2, 2 and 4 and so on, and writes one
 * line of origin vertex indices per pair, ordered by target vertex. For each pair, writeFile shows
 * both polygons, lets the user optionally pick a starting feature-point match on standard input,
 * and builds perceptually based correspondences. It then maps those correspondences back to vertex
 * indices by coordinate. A picked start is saved as feature point files keyed by list index, so a
 * later run reads those files instead of detecting again.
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
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vcp.PolygonCorrespondences;
import thesis.morphing.vpp.VPCalculator;

/*
 * Shows the feature points of each pair of even polygons and writes the
 * perceptually based vertex correspondences between them.
 */
public class CorrespondencePB {
	public static void main(String args[]) {
		String path = "New\\corr_vertex_v2\\icebergs\\ice\\";
		ArrayList<MyPolygon2D> pol1s = new ArrayList<MyPolygon2D>();
		for (int i = -1; i < 1000; ++i) {
			MyPolygon2D pol1 = MyPolygon2D.readPolygon(new File(path + "polygons\\Polygon_" + i + "_0.pol"));
			if (pol1 != null)
				pol1s.add(pol1);
		}

		File f0 = new File(path + "\\pol1_trans_par.txt");
		File f1 = new File(path + "\\pol0_trans_par.txt");
		try {
			FileWriter fw0 = new FileWriter(f0);
			FileWriter fw1 = new FileWriter(f1);
			for (int i = 0; i < pol1s.size() - 2; i += 2) {
				writeFile(pol1s.get(i), pol1s.get(i + 2), fw1, i, path);
			}
			fw0.close();
			fw1.close();
			// Ends the JVM with status 1 once both writers are closed.
			System.exit(1);
		} catch (IOException e) {
		}
	}

	private static void writeFile(MyPolygon2D polOrigin, MyPolygon2D polTarget, FileWriter fw, int id, String path)
			throws IOException {
		boolean done = false;

		GraphicsFrame window = new GraphicsFrame();
		window.setTitle("origin");
		// Stored feature points are tried first. Otherwise the detection thresholds scale with the
		// average edge length: a perimeter of 300 over 30 vertices gives 10, so the last two
		// detector arguments become about 3.33 and 13.
		if (!polOrigin.readFeaturePoints(new File(path + "\\fpoints\\p1_" + id + ".txt"))) {
			double avg = polOrigin.getPerimeter() / polOrigin.nVertexs();
			FeaturePointDetector fpd = new FeaturePointDetector(160.0, 20.0, avg / 3.0, avg * 1.3);
			polOrigin.CalculateFeaturePoints(fpd);
		}
		window.addShape(polOrigin);
		GraphicsFrame window2 = new GraphicsFrame();
		window2.setTitle("target");
		if (!polTarget.readFeaturePoints(new File(path + "\\fpoints\\p1_" + (id + 2) + ".txt"))) {
			double avg = polTarget.getPerimeter() / polTarget.nVertexs();
			FeaturePointDetector fpd = new FeaturePointDetector(160.0, 20.0, avg / 3.0, avg * 1.3);
			polTarget.CalculateFeaturePoints(fpd);
		}
		window2.addShape(polTarget);

		System.out.println(
				"Insert the indexes of the feature points of the first correspondence separated by a space or press enter to ignore:");
		BufferedReader lineOfText = new BufferedReader(new InputStreamReader(System.in));
		String textLine = lineOfText.readLine();
		int init_s = 0;
		int init_t = 0;
		VPCalculator vp;
		// An empty line lets PolygonCorrespondences choose the start. Otherwise the line must hold
		// two integers separated by one space: the origin feature index, then the target feature
		// index.
		if (textLine.isEmpty()) {
			PolygonCorrespondences p_corr = new PolygonCorrespondences(polOrigin, polTarget, 0.3, 0.3, 0.4, 1);
			vp = new VPCalculator(p_corr.getVertexCorrespondences(2));
		} else {
			String[] aux = textLine.split(" ");
			init_s = Integer.parseInt(aux[0]);
			init_t = Integer.parseInt(aux[1]);
			new File(path + "\\fpoints\\");
			polOrigin.saveFeaturePoints(new File(path + "\\fpoints\\p1_" + id + ".txt"), init_s);
			polTarget.saveFeaturePoints(new File(path + "\\fpoints\\p1_" + (id + 2) + ".txt"), init_t);

			PolygonCorrespondences p_corr = new PolygonCorrespondences(polOrigin, polTarget, 0.3, 0.3, 0.4, 1);
			vp = new VPCalculator(p_corr.getVertexCorrespondences(init_s, init_t, 2));
		}

		int[] x = polOrigin.xpoints;
		int[] y = polOrigin.ypoints;

		int[] x2 = polTarget.xpoints;
		int[] y2 = polTarget.ypoints;

		// For each target vertex, the first morph entry ending on its coordinates is used. The
		// origin index is then found by exact match after truncating to int. A target vertex with
		// no match writes nothing, so a line can hold fewer indices than the target has vertices.
		for (int t = 0; t < polTarget.nVertexs(); t++) {
			done = false;
			for (int i = 0; i < vp.getNvertex(); i++) {
				int x3 = (int) vp.getVertexEnd(i).getX();
				int y3 = (int) vp.getVertexEnd(i).getY();

				if (x2[t] == x3 && y2[t] == y3) {
					int x1 = (int) vp.getVertex(i).getX();
					int y1 = (int) vp.getVertex(i).getY();

					for (int j = 0; j < polOrigin.nVertexs(); j++) {
						if (x1 == x[j] && y1 == y[j]) {
							fw.write("" + j);

							if (t != polTarget.nVertexs() - 1)
								fw.write(", ");
							done = true;
							break;
						}
					}
					if (done)
						break;
				}
			}
		}
		fw.write("\n");
		window.dispose();
		window2.dispose();
	}
}
