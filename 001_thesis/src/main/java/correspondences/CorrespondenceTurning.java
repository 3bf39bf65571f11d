/*
 * Loads the _0 polygon sequence, pairs list entries 0 and 2, 2 and 4 and so on, and writes one
 * line of origin vertex indices per pair, one index per target vertex. The indices come from
 * turning function correspondences. Correspondence points are mapped back to vertex indices by
 * comparing their truncated coordinates with the polygons' integer vertex arrays.
 */
package correspondences;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vcp.turning.TurningCorrespondence;

/*
 * Writes the turning function vertex correspondences between each pair
 * of even polygons.
 */
public class CorrespondenceTurning {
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
			// Ends the JVM with status 1 after both writers are closed.
			System.exit(1);
		} catch (IOException e) {
		}
	}

	private static void writeFile(MyPolygon2D polOrigin, MyPolygon2D polTarget, FileWriter fw, int id, String path)
			throws IOException {
		boolean done = false;
		ArrayList<Correspondence> corrs = TurningCorrespondence.getVertexCorrespondence(polOrigin, polTarget);

		int[] x = polOrigin.xpoints;
		int[] y = polOrigin.ypoints;

		int[] x2 = polTarget.xpoints;
		int[] y2 = polTarget.ypoints;

		// Only the first correspondence whose target point equals vertex t is used. Once its
		// origin index is written, done breaks out of both inner loops.
		for (int t = 0; t < polTarget.nVertexs(); t++) {
			done = false;
			for (int i = 0; i < corrs.size(); i++) {
				int x3 = (int) corrs.get(i).p_t.getX();
				int y3 = (int) corrs.get(i).p_t.getY();

				if (x2[t] == x3 && y2[t] == y3) {
					int x1 = (int) corrs.get(i).p_s.getX();
					int y1 = (int) corrs.get(i).p_s.getY();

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
	}
}
