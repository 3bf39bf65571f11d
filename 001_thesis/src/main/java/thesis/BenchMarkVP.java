/*
 * Samples a vertex-path morph into 100 polygons and measures them. The constructor moves each
 * vertex along its movement vector by one hundredth per frame and stores each frame.
 * calcInterceptions counts the frames whose edges cross, and calcAreaVariation lists the area of
 * each frame. main builds the morph from two polygon files, with the second shifted 10 units in x,
 * and prints both measures.
 */
package thesis;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.File;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.vp.VertexPathFrame;
import thesis.graphics.vp.VertexPathShape;
import thesis.morphing.vpp.VPCalculator;

public class BenchMarkVP {
	/**
	 * One polygon per frame; index f holds every vertex moved by f/100 of its movement, so frame 0
	 * is the start shape.
	 */
	private MyPolygon2D[] frames;

	public BenchMarkVP(VPCalculator vp) {
		frames = new MyPolygon2D[100];

		for (int frame = 0; frame < frames.length; frame++) {
			MyPolygon2D p = new MyPolygon2D();
			for (int i = 0; i < vp.getNvertex(); i++) {
				Point2D p_i = vp.getVertex(i);
				double px = p_i.getX();
				double py = p_i.getY();

				double[] vertexMov = vp.getVertexMovement(i);

				// Example: a vertex at (200, 50) with movement (40, -30) is at (220, 35) in frame
				// 50; the int casts below then truncate fractions toward zero.
				px = px + ((vertexMov[0] / 100) * frame);
				py = py + ((vertexMov[1] / 100) * frame);

				p.addPoint((int) px, (int) py);
			}
			frames[frame] = p;
		}
	}

	public static void main(String[] args) {

		MyPolygon2D p0 = MyPolygon2D
				.readPolygon(new File(
						"C:\\Users\\someuser\\Documents\\tests\\ice_1\\polygon\\Polygon_0_0.pol"));
		MyPolygon2D p1 = MyPolygon2D
				.readPolygon(new File(
						"C:\\Users\\someuser\\Documents\\tests\\ice_1\\polygon\\Polygon_1_0.pol"));
		p1.translate(10, 0);

		VPCalculator vp = PolygonMorph.morphPolygonMinimum(p0, p1);

		VertexPathFrame morphVPFrame = new VertexPathFrame(vp);

		BenchMarkVP bench = new BenchMarkVP(vp);
		System.out.println("Interceptions: " + bench.calcInterceptions());
		double[] areas = bench.calcAreaVariation();
		for (int i = 0; i < areas.length; i++) {

			// print with a decimal comma
			String val = "" + areas[i];
			// Only the first '.' is swapped, so 12.5 prints as "12,5;" and a value with no point
			// prints unchanged.
			int c = val.indexOf('.');
			if (c != -1) {
				char[] chars = val.toCharArray();
				chars[c] = ',';
				val = new String(chars);
			}
			System.out.println(val + ";");
		}

	}

	public int calcInterceptions() {
		int interceptions = 0;
		for (int i = 0; i < frames.length; i++) {
			// Counts frames, not crossings: a frame with several crossing pairs adds 1, so the
			// result is between 0 and 100.
			if (hasInterceptions(frames[i])) {
				interceptions++;
			}
		}

		return interceptions;
	}

	public double[] calcAreaVariation() {
		double[] areas = new double[frames.length];
		for (int i = 0; i < frames.length; i++) {
			areas[i] = frames[i].getArea();
		}
		return areas;
	}

	private boolean hasInterceptions(MyPolygon2D p) {
		VertexPathShape[] edges = new VertexPathShape[p.npoints];
		for (int i = 0; i < p.npoints; i++) {
			Point2D pi = p.getVertex(i);
			// The modulo wraps the last vertex back to vertex 0 and closes the ring, so n vertices
			// give n edges.
			Point2D pni = p.getVertex((i + 1) % p.npoints);
			edges[i] = new VertexPathShape((int) pi.getX(), (int) pi.getY(),
					(int) pni.getX(), (int) pni.getY(), Color.BLACK);
		}

		for (int i = 0; i < edges.length; i++) {
			// Each unordered pair is tested once, including neighbouring edges that share a
			// vertex, so whether touching ends count is decided by VertexPathShape.intersects.
			for (int j = i + 1; j < edges.length; j++) {
				if (edges[i].intersects(edges[j])) {
					return true;
				}
			}
		}

		return false;
	}

}
