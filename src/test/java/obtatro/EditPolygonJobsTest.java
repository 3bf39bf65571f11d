/*
 * Drives the EditPolygon window through its File menu and buttons on the Swing thread, using the
 * Dialogs helpers statically imported here. answering supplies the dialog replies in order. The
 * tests then check ImageJ's current images, popups and messages, and the .pol and .png files
 * written by Save to File.
 */
package obtatro;

import static org.junit.jupiter.api.Assertions.*;
import static thesis.segmentation.Dialogs.*;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.ImageCanvas;
import ij.process.ImageProcessor;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import thesis.geometrics.MyPolygon2D;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * obtatro.EditPolygon: a folder opened from the File menu, threshold segmentation of
 * its first image and the semi-automatic segmentation of the others; New Image cancelled.
 */
class EditPolygonJobsTest {

	@TempDir
	Path dir;

	@AfterEach
	void close() {
		// Closes every window after each test, so frames and open images cannot carry over into
		// the next one.
		closeAll();
	}

	/**
	 * Fires every listener of each item in the first menu whose action command matches, waiting on
	 * the event thread. An unknown command does nothing.
	 */
	private static void menu(EditPolygon ep, String command) throws Exception {
		Menu file = ep.getMenuBar().getMenu(0);
		for (int i = 0; i < file.getItemCount(); i++) {
			MenuItem item = file.getItem(i);
			if (command.equals(item.getActionCommand())) {
				SwingUtilities.invokeAndWait(() -> {
					for (ActionListener l : item.getActionListeners()) {
						l.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, command));
					}
				});
			}
		}
	}

	private static void mouse(ImageCanvas c, int id, int button, int x, int y) {
		// A synthetic event with click count 1 and no modifiers, dispatched synchronously to the
		// canvas.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, button));
	}

	private File saveToFile(EditPolygon ep) throws Exception {
		// Output goes to a fresh "out" subfolder, given as the answer to the save dialog.
		File out = dir.resolve("out").toFile();
		out.mkdir();
		answering(() -> {
			click(ep, "Save to File");
			return null;
		}, out);
		return out;
	}

	@Test
	void folderThresholdSegmentationAndSemiAutomaticSegmentationSucceed() throws Exception {
		File in = dir.toFile();
		for (int i = 0; i < 3; i++) {
			// Three images, 3_, 4_ and 5_, with hexagons centred at (150, 140), (156, 143) and
			// (162, 146).
			image(in, 3 + i, 150 + 6 * i, 140 + 3 * i, 1.0);
		}
		EditPolygon ep = new EditPolygon();
		answering(() -> {
			menu(ep, "folderNew");
			return null;
		}, in, Boolean.TRUE);
		assertEquals(new File(in, "3_.png").getPath(), WindowManager.getCurrentImage().getTitle());

		click(ep, "Segmentacao Automatica");
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(() -> {
			ImagePlus imp = WindowManager.getCurrentImage();
			// The threshold range 128–255 and the wand at (150, 140) select the hexagon of the
			// first image before the move, left click and right click at that point.
			imp.getProcessor().setThreshold(128, 255, ImageProcessor.RED_LUT);
			IJ.doWand(imp, 150, 140, 0, null);
			ImageCanvas c = imp.getCanvas();
			mouse(c, MouseEvent.MOUSE_MOVED, MouseEvent.NOBUTTON, 150, 140);
			mouse(c, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 150, 140);
			mouse(c, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON3, 150, 140);
		});
		click(ep, "Segmentacao Semi-Automatica");
		assertNotNull(frame("Success"), "Success popup");
		assertNull(frame("Error occur"));

		File out = saveToFile(ep);
		for (int i = 0; i < 3; i++) {
			MyPolygon2D p = MyPolygon2D.readPolygon(new File(out, "Polygon_" + (3 + i) + "_0.pol"));
			int[][] h = hexagon(150 + 6 * i, 140 + 3 * i, 1.0);
			// The saved polygon's centroid must lie within 3 pixels of the drawn hexagon's
			// centroid.
			assertEquals(0, p.getCentroid().distance(new MyPolygon2D(h[0], h[1], 6).getCentroid()), 3, "image " + (3 + i));
			assertTrue(new File(out, (3 + i) + "_.png").isFile());
		}
	}

	@Test
	void newImageCancelledInItsDialogLoadsNothingThenLoadsWithItsPolygonThatANewFolderCancelledKeeps() throws Exception {
		File img = image(dir.toFile(), 3, 150, 140, 1.0);
		int[][] h = hexagon(150, 140, 1.0);
		pol(dir.toFile(), "Polygon_3_0.pol", h[0], h[1]);
		EditPolygon ep = new EditPolygon();
		closedMessages.clear();
		answering(() -> {
			menu(ep, "imageNew");
			return null;
		}, img, Boolean.FALSE, null);
		assertEquals("[Cancelado]", closedMessages.toString());
		assertNull(WindowManager.getImage(img.getPath()));

		answering(() -> {
			menu(ep, "imageNew");
			return null;
		}, img, Boolean.TRUE);
		ImagePlus imp = WindowManager.getImage(img.getPath());
		// The hexagon read from Polygon_3_0.pol has 6 vertices and becomes the ROI.
		assertEquals(6, imp.getRoi().getPolygon().npoints, "the polygon of 3_.png is shown");

		// a New Folder cancelled in its dialog keeps what was loaded
		answering(() -> {
			menu(ep, "folderNew");
			return null;
		}, dir.toFile(), Boolean.FALSE, null);
		File out = saveToFile(ep);
		assertTrue(new File(out, "Polygon_3_0.pol").isFile());
	}
}
