/*
 * Runs LorneNor_2 in its own JVM and checks which image it starts on, using synthetic images named
 * by date. It also loads an image with the file chooser cancelled, where the Dialogs helper
 * answers the dialogs in order. The third test checks, through MotionImages directly, that regions
 * and images are kept per time step.
 */
package thesis.segmentation.apiimagej;

import static org.junit.jupiter.api.Assertions.*;
import static thesis.segmentation.Dialogs.*;

import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import correspondences.MainRun;

/**
 * LorneNor_2: it starts on the first ICE\b15a_... image of its working folder, and the
 * regions drawn at a time stay with the image of that time.
 */
class LorneNor2JobsTest {

	@TempDir
	Path dir;

	@Test
	void startsOnTheImageOfItsFirstDate() throws Exception {
		// The blob of the first date is centred at x = 120 and the second at 280. At scale 1 the
		// hexagon spans x - 60 to x + 70, so each blob stays on its own side of 200.
		int[] centres = {120, 280};
		String[] dates = {"20041119", "20041121"};
		for (int i = 0; i < 2; i++) {
			File f = image(dir.toFile(), i, centres[i], 150, 1.0);
			Files.move(f.toPath(), dir.resolve("ICE\\b15a_" + dates[i] + ".jpg"));
		}
		MainRun run = MainRun.start(dir, 1500, LorneNor_2.class.getName());
		assertTrue(run.out.contains("WINDOW Androl\n") && run.out.contains("b15a_20041119.jpg\n"), run.out);
		// the image window shows the ice of 19 November, left of the middle
		BufferedImage shot = ImageIO.read(dir.resolve("window1.png").toFile());
		int left = 0, right = 0;
		for (int x = 0; x < shot.getWidth(); x++) {
			for (int y = 0; y < shot.getHeight(); y++) {
				// Counts pixels of exactly the blob colour, 235, 235, 240. The check allows stray
				// matches on the right side up to a tenth of the left side.
				if ((shot.getRGB(x, y) & 0xffffff) == 0xebebf0) {
					if (x < 200) left++; else right++;
				}
			}
		}
		assertTrue(left > 1000 && right < left / 10, left + " " + right);
	}

	@Test
	void loadImageWithTheFileChooserCancelledKeepsTheImageOfItsTime() throws Exception {
		File f = image(dir.toFile(), 0, 120, 150, 1.0);
		Files.move(f.toPath(), dir.resolve("ICE\\b15a_20041119.jpg"));
		MainRun run = MainRun.start(dir, LoadCancelled.class.getName());
		assertTrue(run.out.contains("IMAGE ICE\\b15a_20041119.jpg\n"), run.out);
	}

	/** In its own JVM: Load image... with the file chooser cancelled and the details confirmed. */
	public static class LoadCancelled {
		public static void main(String[] args) throws Exception {
			LorneNor_2 lorneNor = new LorneNor_2();
			for (Frame w : Frame.getFrames()) {
				// For each frame with a menu bar, item 1 of menu 1 is fired through its first
				// listener. The helper thread cancels the file chooser, then presses OK in the
				// details dialog.
				MenuItem load = w.getMenuBar() == null ? null : w.getMenuBar().getMenu(1).getItem(1);
				if (load != null) {
					answering(() -> {
						load.getActionListeners()[0].actionPerformed(new ActionEvent(load, ActionEvent.ACTION_PERFORMED, "editLoadImage"));
						return null;
					}, JFileChooser.CANCEL_OPTION, Boolean.TRUE);
				}
			}
			// The private field is read by reflection. The image of time step 0 must still be the
			// one it started with.
			Field m = LorneNor_2.class.getDeclaredField("m");
			m.setAccessible(true);
			System.out.println("IMAGE " + ((MotionImages) m.get(lorneNor)).getMotion().get(0).getImage());
		}
	}

	@Test
	void regionsStayWithTheImageOfTheirTime() {
		MotionImages m = LorneNor_2.testClasses();
		assertEquals(8, m.getMotion().size());
		Polygon drawn = new Polygon(new int[] {10, 50, 50}, new int[] {10, 10, 40}, 3);
		m.addRegion(2, new Region(2, drawn));
		m.addRegionWithImage(2, "ICE\\other.jpg", "b15", "1.0", "2.0", "01-01-2005");
		SingleImage s = m.getMotion().get(2);
		assertEquals("ICE\\other.jpg", s.getImage());
		assertEquals("01-01-2005", s.getData());
		// The shape drawn before the image was replaced must stay on that step.
		assertSame(drawn, s.getRegions().get(0).getShape());
		// Step 9 lies past the eight initial steps. Adding there creates a step with no image that
		// holds the one region.
		m.addRegion(9, new Region(9, drawn));
		assertNull(m.getMotion().get(9).getImage());
		assertEquals(1, m.getMotion().get(9).getRegions().size());
	}
}
