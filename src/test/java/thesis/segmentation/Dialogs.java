package thesis.segmentation;

import ij.gui.GenericDialog;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test support: answers the dialogs the segmentation programs open (file choosers,
 * ImageJ GenericDialogs, option panes) in the order given, so a job runs without a
 * person; and writes the synthetic images (dark sea, bright hexagonal blob) and .pol files.
 */
public class Dialogs {

	/** Titles of the option panes that were closed, in order. */
	public static final List<String> closedMessages = new ArrayList<String>();

	/** An answer: a File chooses that file, Boolean.TRUE/FALSE press OK/Cancel in a GenericDialog, JFileChooser.CANCEL_OPTION cancels a file chooser, null closes an option pane. */
	public static <T> T answering(Callable<T> job, Object... answers) throws Exception {
		Thread t = new Thread(() -> {
			for (Object answer : answers) {
				for (int k = 0; k < 300 && !answer(answer); k++) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		t.setDaemon(true);
		t.start();
		T res = job.call();
		t.join(15000);
		return res;
	}

	private static boolean answer(Object answer) {
		for (Window w : Window.getWindows()) {
			if (!w.isShowing()) {
				continue;
			}
			JFileChooser fc = find(w, JFileChooser.class);
			if (Integer.valueOf(JFileChooser.CANCEL_OPTION).equals(answer) && fc != null) {
				SwingUtilities.invokeLater(fc::cancelSelection);
				return true;
			}
			if (answer instanceof File && fc != null) {
				SwingUtilities.invokeLater(() -> {
					fc.setSelectedFile((File) answer);
					fc.approveSelection();
				});
				return true;
			}
			if (answer instanceof Boolean && w instanceof GenericDialog) {
				GenericDialog gd = (GenericDialog) w;
				Button b = gd.getButtons()[(Boolean) answer ? 0 : 1];
				SwingUtilities.invokeLater(() -> gd.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
				return true;
			}
			if (answer == null && w instanceof JDialog && find(w, JOptionPane.class) != null) {
				closedMessages.add(((Dialog) w).getTitle());
				SwingUtilities.invokeLater(w::dispose);
				return true;
			}
		}
		return false;
	}

	/** The first component of that type under c (c included). */
	public static <C> C find(Component c, Class<C> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				C found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Presses the button labelled text in the window, on the event thread, as a click does. */
	public static void click(Container w, String text) throws Exception {
		AbstractButton b = button(w, text);
		if (b == null) {
			throw new AssertionError("no button " + text);
		}
		SwingUtilities.invokeAndWait(b::doClick);
	}

	private static AbstractButton button(Component c, String text) {
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
			return (AbstractButton) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				AbstractButton b = button(child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** The text of the first label of the window starting with prefix, or null. */
	public static String label(Container c, String prefix) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel && ((JLabel) child).getText().startsWith(prefix)) {
				return ((JLabel) child).getText();
			}
			if (child instanceof Container) {
				String s = label((Container) child, prefix);
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}

	/** The visible frame with that title, or null. */
	public static Frame frame(String title) {
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && title.equals(f.getTitle())) {
				return f;
			}
		}
		return null;
	}

	public static void closeAll() {
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	/** Hexagon of the blob centred on (cx, cy) at that scale. */
	public static int[][] hexagon(int cx, int cy, double scale) {
		int[] dx = {-60, -20, 50, 70, 30, -40}, dy = {-10, -50, -40, 10, 45, 35};
		int[][] p = new int[2][6];
		for (int i = 0; i < 6; i++) {
			p[0][i] = cx + (int) (dx[i] * scale);
			p[1][i] = cy + (int) (dy[i] * scale);
		}
		return p;
	}

	/** Writes dir/<id>_.png: a dark 400x300 sea with the bright blob. */
	public static File image(File dir, int id, int cx, int cy, double scale) throws Exception {
		BufferedImage im = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(20, 30, 60));
		g.fillRect(0, 0, 400, 300);
		int[][] p = hexagon(cx, cy, scale);
		g.setColor(new Color(235, 235, 240));
		g.fillPolygon(p[0], p[1], 6);
		g.dispose();
		File f = new File(dir, id + "_.png");
		ImageIO.write(im, "png", f);
		return f;
	}

	/** Writes dir/name in the .pol format (x TAB y, one vertex a line). */
	public static void pol(File dir, String name, int[] xs, int[] ys) throws Exception {
		try (PrintWriter w = new PrintWriter(new File(dir, name))) {
			for (int i = 0; i < xs.length; i++) {
				w.print(xs[i] + "\t" + ys[i] + (i + 1 < xs.length ? "\n" : ""));
			}
		}
	}
}
