/*
 * Drives the lorneNor segmentation through its windows, while Dialogs answers each file chooser
 * with a folder. One test loads numbered images and Polygon_<id>_<n>.pol files through
 * FileHandler, saves them to another folder and reloads them. Another presses the LorneNorFrame
 * buttons to propagate a wand-traced threshold region, and a third checks simplify, reset and
 * delete on a one-image ImageWindow.
 */
package thesis.segmentation.lorneNor;

import static org.junit.jupiter.api.Assertions.*;
import static thesis.segmentation.Dialogs.*;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.process.ImageProcessor;

import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import thesis.geometrics.MyPolygon2D;
import thesis.segmentation.lorneNor.entities.MotionImagesNew;
import thesis.segmentation.lorneNor.entities.RegionNew;
import thesis.segmentation.lorneNor.entities.SingleImageNew;

/**
 * The lorneNor segmentation: a sequence opened from a folder and saved to another,
 * threshold segmentation propagated over the images through the frame, and the
 * polygon bookkeeping of ImageWindow.
 */
class LorneNorJobsTest {

	@TempDir
	Path dir;

	@AfterEach
	void close() {
		// Windows are disposed after each test, so the dialog answerer and the label lookups of
		// the next test do not find them.
		closeAll();
	}

	private File folder(String name) {
		File f = dir.resolve(name).toFile();
		f.mkdirs();
		return f;
	}

	private static int[] xs(Polygon p) {
		// A Polygon's xpoints array can be longer than npoints, so only the first npoints entries
		// are compared.
		return Arrays.copyOf(p.xpoints, p.npoints);
	}

	@Test
	void sequenceOpensFromAFolderWithItsPolygonsAndSavesToAnother() throws Exception {
		File in = folder("in");
		for (int i = 0; i < 3; i++) {
			// Image ids 3, 4 and 5 have the blob shifted 8 px right and 4 px down each time; file
			// _0 is its hexagon, and file _1 is a triangle whose last y differs per image.
			int[][] h = hexagon(150 + 8 * i, 140 + 4 * i, 1.0);
			image(in, 3 + i, 150 + 8 * i, 140 + 4 * i, 1.0);
			pol(in, "Polygon_" + (3 + i) + "_0.pol", h[0], h[1]);
			pol(in, "Polygon_" + (3 + i) + "_1.pol", new int[] {10, 40, 10}, new int[] {10, 10, 40 + i});
		}
		// The File answer selects the input folder in the chooser that FileHandler opens.
		ImageWindow iw = answering(() -> new FileHandler(2).getImageWindow(), in);
		MotionImagesNew m = iw.getMotions();
		assertArrayEquals(new int[] {3, 4, 5}, m.getKeys());
		for (int id = 3; id <= 5; id++) {
			// The region index follows the _<n> suffix of the .pol file name.
			assertEquals(6, m.getRegionFromImage(id, 0).getShape().npoints, "Polygon_" + id + "_0 is region 0");
			assertEquals(3, m.getRegionFromImage(id, 1).getShape().npoints);
		}
		assertEquals(new File(in, "4_.png").getPath(), m.getImage(4).getPath());

		File out = folder("out");
		answering(() -> {
			iw.saveSeqToFile();
			return null;
		}, out);
		for (String name : new String[] {"3_.png", "5_.png", "Polygon_3_0.pol", "Polygon_5_1.pol"}) {
			assertTrue(new File(out, name).isFile(), name);
		}
		MotionImagesNew again = answering(() -> new FileHandler(2).getImageWindow(), out).getMotions();
		assertArrayEquals(m.getKeys(), again.getKeys());
		for (int id = 3; id <= 5; id++) {
			for (int r = 0; r < 2; r++) {
				// Equal x arrays region by region show that saving keeps each polygon's vertex
				// order.
				assertArrayEquals(xs(m.getRegionFromImage(id, r).getShape()), xs(again.getRegionFromImage(id, r).getShape()));
			}
		}
	}

	@Test
	void thresholdRegionPropagatesAndContinuesPastARemovedImage() throws Exception {
		File in = folder("in");
		int[][] centres = {{150, 140}, {156, 143}, {162, 146}, {168, 149}};
		for (int i = 0; i < 4; i++) {
			// image 5_ has a blob a third the size: the propagation stops there
			image(in, 3 + i, centres[i][0], centres[i][1], i == 2 ? 0.6 : 1.0);
		}
		LorneNorFrame f = new LorneNorFrame();
		answering(() -> {
			click(f, "Open folder");
			return null;
		}, in);
		click(f, "Threshold segmentation");
		// Gives the image window time to open, since the next step reads
		// WindowManager.getCurrentImage.
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(() -> {
			ImagePlus imp = WindowManager.getCurrentImage();
			// A threshold of 128 to 255 takes in the blob (235) and leaves out the sea (at most
			// 60); the wand starts at (150, 140), the blob centre of image 3.
			imp.getProcessor().setThreshold(128, 255, ImageProcessor.RED_LUT);
			IJ.doWand(imp, 150, 140, 0, null);
		});
		click(f, "Save polygon");
		click(f, "Semi-automatic");
		// The first label's text serves as the failure message; propagation stops at index 2,
		// which is file 5_.
		assertNotNull(label(f, "Failed on image 2"), label(f, ""));
		click(f, "Remove image");
		click(f, "Continue");
		assertNotNull(label(f, "Propagated up to image 2"), label(f, ""));

		File out = folder("out");
		answering(() -> {
			click(f, "Save sequence");
			return null;
		}, out);
		// File 5_ was removed, so no polygon is saved for it; the other images must match their
		// hexagon within 3 px of centroid and 10% of area.
		assertFalse(new File(out, "Polygon_5_0.pol").exists());
		for (int i : new int[] {0, 1, 3}) {
			MyPolygon2D found = MyPolygon2D.readPolygon(new File(out, "Polygon_" + (3 + i) + "_0.pol"));
			int[][] h = hexagon(centres[i][0], centres[i][1], 1.0);
			Point2D expected = new MyPolygon2D(h[0], h[1], 6).getCentroid();
			assertEquals(0, found.getCentroid().distance(expected), 3, "image " + (3 + i));
			assertEquals(new MyPolygon2D(h[0], h[1], 6).getArea(), found.getArea(), 0.1 * found.getArea());
		}
	}

	@Test
	void simplifyResetDeleteAndSemiAutomaticKeepTheRegionsOfASingleImage() throws Exception {
		File in = folder("in");
		MotionImagesNew m = new MotionImagesNew();
		m.addImage(new SingleImageNew(image(in, 7, 200, 150, 1.0).getPath()), 7);
		MyPolygon2D circle = new MyPolygon2D();
		// A 60-vertex circle of radius 80 around the blob centre (200, 150).
		for (int i = 0; i < 60; i++) {
			circle.addPoint((int) Math.round(200 + 80 * Math.cos(i * Math.PI / 30)), (int) Math.round(150 + 80 * Math.sin(i * Math.PI / 30)));
		}
		m.addRegionToImage(7, new RegionNew(circle));
		ImageWindow iw = new ImageWindow(m);
		SwingUtilities.invokeAndWait(() -> {
			iw.setImage(0);
			iw.setPolygon(0, 0);
			iw.simplifyPol(0.95);
		});
		RegionNew r = m.getRegionFromImage(7, 0);
		// Simplifying with 0.95 must drop vertices and mark the region as simplified.
		assertTrue(r.getShape().npoints < 60 && r.getSimplified());
		// a sequence of one image: the semi-automatic segmentation ends on it, with its one polygon
		assertArrayEquals(new int[] {0, 1}, iw.semiAutomaticSeg());
		SwingUtilities.invokeAndWait(() -> iw.resetPolygon(0, 0));
		// Reset brings back all 60 vertices of the drawn circle.
		assertEquals(60, m.getRegionFromImage(7, 0).getShape().npoints);
		SwingUtilities.invokeAndWait(iw::deletePolygon);
		assertEquals(0, iw.getNumberPolygonForImage(0));
	}
}
