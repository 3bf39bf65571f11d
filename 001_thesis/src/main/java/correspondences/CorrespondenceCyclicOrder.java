/*
 * Loads up to two numbered polygon sequences from disk and runs the cyclic order algorithm on list
 * entries 1 and 3, 3 and 5 and so on within each sequence. For each pair, writeFile appends one
 * line to an origin file and one line to a target file. Read position by position, the two lines
 * list matched vertex IDs. The four writers are shared by all pairs and are closed only after both
 * sequences are done.
 */
package correspondences;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

import thesis.cyclicOrderAlgorithm.MorphNoVPI;
import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.perceptuallyBased.Correspondence;

/*
 * Writes the vertex correspondences computed by the cyclic order algorithm
 * between every odd polygon and the next odd one, for both polygon sets.
 */
public class CorrespondenceCyclicOrder {

	public static void main(String args[]) throws IOException {

		String path = "New\\corr_vertex_v2\\icebergs\\ice\\";
		ArrayList<MyPolygon2D> pol1s = new ArrayList<MyPolygon2D>();
		ArrayList<MyPolygon2D> pol2s = new ArrayList<MyPolygon2D>();
		// File numbers -1 to 999 are probed, and any file for which readPolygon returns null is
		// skipped. List positions are therefore compact and need not equal file numbers.
		for (int i = -1; i < 1000; ++i) {
			MyPolygon2D pol1 = MyPolygon2D.readPolygon(new File(path + "polygons\\Polygon_" + i + "_0.pol"));
			MyPolygon2D pol2 = MyPolygon2D.readPolygon(new File(path + "polygons\\Polygon_" + i + "_1.pol"));
			if (pol1 != null)
				pol1s.add(pol1);
			if (pol2 != null)
				pol2s.add(pol2);
		}

		File f0_or = new File(path + "\\pol0_origin_impar.txt");
		File f1_or = new File(path + "\\pol1_origin_impar.txt");
		FileWriter fw0_or = new FileWriter(f0_or);
		FileWriter fw1_or = new FileWriter(f1_or);

		File f0_tg = new File(path + "\\pol0_target_impar.txt");
		File f1_tg = new File(path + "\\pol1_target_impar.txt");
		FileWriter fw0_tg = new FileWriter(f0_tg);
		FileWriter fw1_tg = new FileWriter(f1_tg);

		// Stopping below size - 2 keeps i + 2 in range, so with 7 polygons the pairs are (1,3) and
		// (3,5).
		for (int i = 1; i < pol1s.size() - 2; i += 2) {
			writeFile(pol1s.get(i), pol1s.get(i + 2), fw0_or, fw0_tg);
		}

		for (int i = 1; i < pol2s.size() - 2; i += 2) {
			writeFile(pol2s.get(i), pol2s.get(i + 2), fw1_or, fw1_tg);
		}

		fw0_or.close();
		fw1_or.close();

		fw0_tg.close();
		fw1_tg.close();
	}

	private static void writeFile(MyPolygon2D polOrigin, MyPolygon2D polTarget, FileWriter fwOrigin, FileWriter fwTarget)
			throws IOException {
		ArrayList<Correspondence> corrs = MorphNoVPI.calcNewAlg(polOrigin, polTarget);

		// create a list for each vertex of the second polygon
		// and add the correspondent vertex of the first polygon
		TreeMap<Integer, ArrayList<Integer>> result = new TreeMap<Integer, ArrayList<Integer>>();
		// Grouping by target ID in a TreeMap orders the output by ascending target vertex. A
		// target matched by several origin vertices keeps them in correspondence order.
		for (int i = 0; i < corrs.size(); ++i) {
			Correspondence cor = corrs.get(i);

			int sId = polOrigin.getVertexID(cor.p_s);
			int tId = polTarget.getVertexID(cor.p_t);
			ArrayList<Integer> tmp = result.get(tId);
			if (tmp == null)
				tmp = new ArrayList<Integer>();

			tmp.add(sId);
			result.put(tId, tmp);
		}

		// write the file
		ArrayList<Integer> keys = new ArrayList<Integer>(result.keySet());
		// The target ID is repeated once for each grouped origin ID, so both lines have the same
		// length. For example, groups 0→[4,5] and 1→[6] give the target line "0, 0, 1" and the
		// origin line "4, 5, 6".
		for (int i = 0; i < keys.size(); ++i) {
			ArrayList<Integer> tmp = result.get(keys.get(i));
			if (tmp != null) {
				for (int j = 0; j < tmp.size(); ++j) {
					fwTarget.write("" + keys.get(i));
					fwOrigin.write("" + tmp.get(j));
					if (j < tmp.size() - 1) {
						fwTarget.write(", ");
						fwOrigin.write(", ");
					}
				}
			} else
				System.out.println("null" + i);
			if (i < result.size() - 1) {
				fwTarget.write(", ");
				fwOrigin.write(", ");
			} else {
				fwTarget.write("\n");
				fwOrigin.write("\n");
			}
		}
	}
}
