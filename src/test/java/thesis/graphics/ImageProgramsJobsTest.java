/*
 * Builds a small image sequence in a scratch folder: dark 640 by 520 images, each holding one
 * bright 40-vertex polygon, optionally with its .pol file. The programs that draw on such
 * sequences are then checked against it. The Animations window is opened in this JVM and its
 * folder chooser is answered through the Dialogs helpers. The Print* mains and
 * ManualCorrespondences run through Child in their own JVM with dir as working directory, and run
 * waits for them. The files they leave under fixed folder names inside dir are then compared pixel
 * by pixel with the images and polygons written here.
 */
package thesis.graphics;

import static org.junit.jupiter.api.Assertions.*;
import static thesis.segmentation.Dialogs.*;

import ij.gui.ImageWindow;
import ij.gui.PolygonRoi;
import ij.gui.Roi;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import correspondences.MainRun;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.animation.Animations;
import thesis.graphics.frames.PrintFrames;
import thesis.graphics.frames.PrintPoligonsImages;
import thesis.graphics.frames.PrintPolygonOnImages;
import thesis.tests.testCorrespondences.ManualCorrespondences;

/**
 * The programs that show polygons on the images of a segmented sequence: the Animations window, the Print* mains
 * writing PNG files, and the ManualCorrespondences main where the user clicks matching vertices. The mains write
 * fixed Windows-style relative names, so they run in their own JVM in a scratch working directory.
 */
class ImageProgramsJobsTest {

	/**
	 * Output folders the mains write to, looked up relative to dir.
	 */
	private static final String DIS = "C:\\Users\\exampleuser\\Pictures\\dis\\";
	private static final String DIS3 = "C:\\Users\\exampleuser\\Pictures\\dis3\\";
	private static final String FLAMES = "C:\\Users\\jdoe\\Documents\\tests\\fire\\flames\\slope 20 run 1";

	@TempDir
	Path dir;

	@AfterEach
	void close() {
		closeAll();
	}

	/** The outline of image id of the sequence: a 40-vertex blob drifting and turning. */
	private static MyPolygon2D outline(int id) {
		// Every argument is linear in id - 3, so neighbouring images differ by one fixed step. For
		// example, id 5 gives blob(40, 0.1, 20, 10, 0.3).
		return MainRun.blob(40, 0.05 * (id - 3), 10 * (id - 3), 5 * (id - 3), 0.3);
	}

	/** Writes images first..last (dark sea, the bright blob) into dir/images, with their polygons when asked. */
	private File sequence(int first, int last, boolean polygons) throws Exception {
		File images = dir.resolve("images").toFile();
		images.mkdirs();
		for (int id = first; id <= last; id++) {
			MyPolygon2D p = outline(id);
			BufferedImage im = new BufferedImage(640, 520, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = im.createGraphics();
			g.setColor(new Color(20, 30, 60));
			g.fillRect(0, 0, 640, 520);
			g.setColor(new Color(235, 235, 240));
			g.fillPolygon(p);
			g.dispose();
			// Images are named "<id>_.png" and polygons "Polygon_<id>_0.pol". The mains under test
			// read these names.
			ImageIO.write(im, "png", new File(images, id + "_.png"));
			if (polygons) {
				MainRun.write(images.toPath().resolve("Polygon_" + id + "_0.pol"), p);
			}
		}
		return images;
	}

	/** Runs {@link Child#main} in its own JVM in dir; returns what it printed, failing when it does not end with 0. */
	private String run(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), Child.class.getName()));
		cmd.addAll(Arrays.asList(args));
		File log = dir.resolve("child.log").toFile();
		// Output and errors go to child.log rather than a pipe, so a chatty child cannot block on
		// a full buffer.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log).start();
		try {
			assertTrue(p.waitFor(60, TimeUnit.SECONDS), args[0] + " did not end");
		} finally {
			// Forced destroy in finally also ends a child that overran the 60 seconds; on a child
			// that has already ended, it does nothing.
			p.destroyForcibly();
		}
		String out = Files.readString(log.toPath());
		assertEquals(0, p.exitValue(), out);
		return out;
	}

	private static int rgb(File png, int x, int y) throws Exception {
		return ImageIO.read(png).getRGB(x, y) & 0xffffff;
	}

	/** True when a pixel within d of (x, y) has that colour. */
	private static boolean near(BufferedImage im, double x, double y, int d, Color c) {
		// Checks the square of side 2d + 1 around the rounded point, so d = 1 checks nine pixels.
		for (int i = -d; i <= d; i++) {
			for (int j = -d; j <= d; j++) {
				if ((im.getRGB((int) Math.round(x) + i, (int) Math.round(y) + j) & 0xffffff) == (c.getRGB() & 0xffffff)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	void animationsOpenAFolderAndAnimateTheSequenceOnTheImage() throws Exception {
		File images = sequence(3, 4, true);
		Animations a = new Animations();
		SwingUtilities.invokeAndWait(() -> a.setVisible(true));
		List<JButton> buttons = new ArrayList<JButton>();
		collect(a.getContentPane(), buttons);
		// The Animations window has ten buttons, all disabled until a folder is open.
		assertEquals(10, buttons.size());
		assertTrue(buttons.stream().noneMatch(JButton::isEnabled), "nothing to animate before a folder is open");

		answering(() -> {
			// The first item of the first menu is Open Folder. answering supplies the images
			// folder to the chooser that this click opens.
			SwingUtilities.invokeAndWait(() -> find(a, JMenuBar.class).getMenu(0).getItem(0).doClick());
			return null;
		}, images);
		assertTrue(buttons.stream().allMatch(JButton::isEnabled), "Open Folder loaded the sequence");

		click(a, "PerceptuallyBased");
		Polygon target = MyPolygon2D.readPolygon(new File(images, "Polygon_4_0.pol"));
		boolean between = false;
		Polygon shown = null;
		// Polls the ImageJ window's ROI for up to 20 seconds until it equals polygon 4. between
		// records a full-size ROI seen before that, which shows the polygon passing through
		// in-between positions.
		for (int k = 0; k < 200 && (shown == null || !same(shown, target)); k++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof ImageWindow && w.isShowing()) {
					Roi roi = ((ImageWindow) w).getImagePlus().getRoi();
					assertTrue(roi == null || roi instanceof PolygonRoi);
					shown = roi == null ? null : roi.getPolygon();
					between |= shown != null && !same(shown, target) && shown.npoints >= 40;
				}
			}
		}
		assertTrue(between, "the polygon moved over the image");
		assertTrue(same(shown, target), "the animation ends on the polygon of the next image");
	}

	private static boolean same(Polygon a, Polygon b) {
		// Only the first npoints entries count, because the coordinate arrays of a Polygon may be
		// longer.
		return a.npoints == b.npoints && Arrays.equals(Arrays.copyOf(a.xpoints, a.npoints), Arrays.copyOf(b.xpoints, b.npoints))
				&& Arrays.equals(Arrays.copyOf(a.ypoints, a.npoints), Arrays.copyOf(b.ypoints, b.npoints));
	}

	private static void collect(Container c, List<JButton> buttons) {
		for (Component child : c.getComponents()) {
			// A JButton's own children are not searched.
			if (child instanceof JButton) {
				buttons.add((JButton) child);
			} else if (child instanceof Container) {
				collect((Container) child, buttons);
			}
		}
	}

	@Test
	void printFramesDrawsTheInterpolatedPolygonsInRed() throws Exception {
		File images = sequence(3, 7, true);
		run(PrintFrames.class.getName(), "images");
		// two runs of three images (3-5, 5-7): the start polygon, then 11 interpolated frames each
		for (int id = 0; id < 24; id++) {
			// Files 0 to 23 must exist and 24 must not, which pins the frame count to exactly 24.
			assertTrue(dir.resolve(DIS3 + id + ".png").toFile().isFile(), id + ".png");
		}
		assertFalse(dir.resolve(DIS3 + "24.png").toFile().exists());
		BufferedImage first = ImageIO.read(dir.resolve(DIS3 + "1.png").toFile());
		BufferedImage last = ImageIO.read(dir.resolve(DIS3 + "11.png").toFile());
		// Frame 1 is drawn on image 3 and frame 11 on image 5, as the run layout above implies.
		drawnOn(first, new File(images, "3_.png"));
		drawnOn(last, new File(images, "5_.png"));
		MyPolygon2D from = outline(3);
		// Every fifth vertex of polygon 3 must have a red pixel within one pixel in frame 1.
		for (int v = 0; v < 40; v += 5) {
			assertTrue(near(first, from.xpoints[v], from.ypoints[v], 1, Color.RED), "frame 1 on polygon 3, vertex " + v);
		}
		// the last frame lies where polygon 5 lies (turned about its centre)
		assertEquals(0, redMean(last).distance(redMean(outlineIn(5))), 5);
		// The red centroid of the last frame lies within 5 pixels of polygon 5's and more than 15
		// from polygon 3's, so the frame moved toward its end shape.
		assertTrue(redMean(last).distance(redMean(outlineIn(3))) > 15);
	}

	/** The pixels of the frame that are not red are those of the image. */
	private static void drawnOn(BufferedImage frame, File image) throws Exception {
		BufferedImage im = ImageIO.read(image);
		for (int x = 0; x < im.getWidth(); x++) {
			for (int y = 0; y < im.getHeight(); y++) {
				int c = frame.getRGB(x, y) & 0xffffff;
				// Any pixel that is not pure red must equal the source image, so only red was
				// drawn. The frame must be at least as large as the image.
				assertTrue(c == 0xff0000 || c == (im.getRGB(x, y) & 0xffffff), image.getName() + " at " + x + "," + y);
			}
		}
	}

	/** Polygon id drawn as PrintFrames draws it, on a black image. */
	private static BufferedImage outlineIn(int id) {
		BufferedImage im = new BufferedImage(640, 520, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(Color.RED);
		// A 5-pixel red stroke is the width the test expects PrintFrames to use, so the two red
		// centroids are comparable.
		g.setStroke(new BasicStroke(5f));
		g.drawPolygon(outline(id));
		g.dispose();
		return im;
	}

	private static Point2D redMean(BufferedImage im) {
		double x = 0, y = 0;
		int n = 0;
		for (int i = 0; i < im.getWidth(); i++) {
			for (int j = 0; j < im.getHeight(); j++) {
				if ((im.getRGB(i, j) & 0xffffff) == 0xff0000) {
					x += i;
					y += j;
					n++;
				}
			}
		}
		// With no red pixel, n is 0 and both coordinates come out NaN, so any distance check on
		// them fails.
		return new Point2D.Double(x / n, y / n);
	}

	@Test
	void printFramesWithoutPolygonsWritesNothing() throws Exception {
		sequence(3, 7, false);
		String out = run(PrintFrames.class.getName(), "images");
		// Without polygon files, the run still mentions the last image 7_.png in its output.
		assertTrue(out.contains("7_.png"), out);
		// Files.list sees only dir's own entries, so the source images in images are not counted.
		try (var files = Files.list(dir)) {
			assertTrue(files.noneMatch(f -> f.toString().endsWith(".png")), "no frame written");
		}
	}

	@Test
	void printPoligonsImagesAndPrintPolygonOnImagesDrawEachImageWithItsPolygon() throws Exception {
		File images = sequence(3, 5, true);
		for (String main : new String[] {PrintPoligonsImages.class.getName(), PrintPolygonOnImages.class.getName()}) {
			run(main, "images");
			for (int id = 3; id <= 5; id++) {
				File png = dir.resolve(DIS + id + ".png").toFile();
				assertTrue(png.isFile(), main + " " + png.getName());
				MyPolygon2D p = outline(id);
				BufferedImage im = ImageIO.read(png);
				// The blue vertex dot is checked one pixel right of and below vertex 7.
				assertEquals(Color.BLUE.getRGB() & 0xffffff, rgb(png, p.xpoints[7] + 1, p.ypoints[7] + 1), "vertex dot");
				double mx = (p.xpoints[20] + p.xpoints[21]) / 2.0, my = (p.ypoints[20] + p.ypoints[21]) / 2.0;
				// A green pixel near the middle of edge 20 to 21 shows the edges are drawn.
				assertTrue(near(im, mx, my, 1, Color.GREEN), "edge of image " + id);
				// The corner pixel (5, 5) must keep the colour of the source image.
				assertEquals(rgb(new File(images, id + "_.png"), 5, 5), im.getRGB(5, 5) & 0xffffff);
				// Deleting each output lets the second main's run prove it wrote its own files.
				Files.delete(png.toPath());
			}
		}
	}

	@Test
	void manualCorrespondencesWritesTheClickedVertexPairs() throws Exception {
		for (int i = 0; i < 2; i++) {
			// Image 3's polygon becomes Polygon_0 and image 5's becomes Polygon_1, the two
			// polygons the main opens.
			MainRun.write(dir.resolve(FLAMES + "\\polygon\\Polygon_" + i + "_0.pol"), outline(3 + 2 * i));
		}
		// The clicks are vertices 2 and 10 in the origin window, then vertex 5 in the target
		// window and Enter, then vertex 12 and Enter.
		String out = run(ManualCorrespondences.class.getName(), "2", "10", "-", "5", "\n", "12", "\n");
		List<String> lines = Files.readAllLines(dir.resolve(FLAMES + "\\corrs\\pol0_trans.txt"));
		assertEquals(1, lines.size(), out);
		String[] cells = lines.get(0).split(",\t");
		assertEquals(40, cells.length);
		for (int i = 0; i < 40; i++) {
			// One line with one cell per origin vertex, separated by ",\t". Origin vertex 2 must
			// hold target 5 and origin vertex 10 must hold target 12, and every other cell must
			// hold "e".
			assertEquals(i == 2 ? "5" : i == 10 ? "12" : "e", cells[i], "vertex " + i);
		}
	}

	/**
	 * The child JVM: args[0] is the main. The Print* and Animations mains get the folder args[1] from their chooser;
	 * ManualCorrespondences gets clicks: vertex numbers of "origin", "-", vertex numbers of "target", with "\n" typing
	 * Enter on its console in between.
	 */
	public static class Child {
		public static void main(String[] args) throws Exception {
			try {
				if (args[0].equals(ManualCorrespondences.class.getName())) {
					PipedOutputStream console = new PipedOutputStream();
					// The console is replaced before main starts, so every read from System.in
					// receives the Enter keys written by the user thread.
					System.setIn(new PipedInputStream(console));
					Thread user = new Thread(() -> {
						try {
							clicks(Arrays.copyOfRange(args, 1, args.length), console);
						} catch (Exception e) {
							e.printStackTrace();
						}
					});
					// Daemon, so this thread never keeps the JVM alive by itself.
					user.setDaemon(true);
					user.start();
					ManualCorrespondences.main(new String[0]);
				} else {
					answering(() -> {
						// Each of these mains is started by reflection with no arguments.
						// answering gives the folder args[1], made absolute, to the chooser the
						// main opens.
						Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
						return null;
					}, new File(args[1]).getAbsoluteFile());
				}
			} catch (Throwable t) {
				t.printStackTrace();
				// Exit code 2 marks a failure for run. System.exit is also needed after a success,
				// because the mains' windows would otherwise keep the JVM running.
				System.exit(2);
			}
			System.exit(0);
		}

		private static void clicks(String[] steps, PipedOutputStream console) throws Exception {
			Frame origin = null, target = null;
			// Waits up to ten seconds for both windows to appear.
			for (int k = 0; k < 200 && (origin == null || target == null); k++) {
				Thread.sleep(50);
				origin = frame("origin");
				target = frame("target");
			}
			Frame t = target;
			// the user moves the target window beside the origin window
			SwingUtilities.invokeAndWait(() -> t.setLocation(640, 0));
			Thread.sleep(500);
			Robot robot = new Robot();
			Frame on = origin;
			for (String step : steps) {
				if (step.equals("-")) {
					on = target;
				} else if (step.equals("\n")) {
					console.write('\n');
					console.flush();
					// The pause gives the main time to read the line before the next click.
					Thread.sleep(300);
				} else {
					GraphicsPanel panel = find(on, GraphicsPanel.class);
					MyPolygon2D p = (MyPolygon2D) panel.getShape(0);
					int v = Integer.parseInt(step);
					// The vertex is mapped through the panel's transform into panel pixels and
					// then to screen pixels, so the Robot presses on the drawn vertex.
					Point2D at = panel.getTransform().transform(new Point2D.Double(p.xpoints[v], p.ypoints[v]), null);
					Point screen = panel.getLocationOnScreen();
					robot.mouseMove(screen.x + (int) Math.round(at.getX()), screen.y + (int) Math.round(at.getY()));
					robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
					robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
					robot.waitForIdle();
				}
			}
			// The thread keeps living so the console pipe stays usable: PipedInputStream reports
			// an error once its writing thread has ended. The System.exit in main ends this wait.
			Thread.sleep(60000);
		}
	}
}
