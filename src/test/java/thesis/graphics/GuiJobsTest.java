/*
 * Drives the GUI mains through the buttons, fields and lists they show. Mains that are started in
 * this JVM are reached on the Swing event thread through onEdt and idle. Components are found by
 * type and text with all, button and field, and modal dialogs are answered through window and
 * answer. Some mains run in their own JVM in the scratch folder, through startMain or
 * MainRun.start, and are judged by their output or by the image files they leave. Calls that open
 * modal dialogs are only queued, so the test thread stays free to answer them. Each test also
 * relies on the component order in which its window was built.
 */
package thesis.graphics;

import static org.junit.jupiter.api.Assertions.*;

import correspondences.MainRun;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import thesis.BenchMarkVP;
import thesis.PolygonMorph;
import thesis.db.DBConnection;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.vp.DrawVPFrame;
import thesis.graphics.vp.VertexPathFrame;
import thesis.graphics.vp.VertexPathShape;
import thesis.morphing.vpp.VPCalculator;

/**
 * The GUI jobs (MorphFrame, testMain, ManualCorrespondences, FPsTestWindow with
 * PanelPolygonCreator, ROStestWindow, MyWindow, BenchMarkVP with VertexPathFrame)
 * driven through their own buttons, and the rules they rest on.
 */
class GuiJobsTest {

    @TempDir
    Path dir;

    /**
     * window() searches every open window, so frames left over from one test would otherwise be
     * found by the next.
     */
    @AfterEach
    void closeWindows() {
        for (Frame f : Frame.getFrames()) {
            f.dispose();
        }
    }

    // ------------------------------------------------------------ helpers

    String save(MyPolygon2D p, String name) {
        // The returned path is typed into the path fields of the windows, so the mains read
        // exactly this file.
        File f = dir.resolve(name).toFile();
        assertTrue(p.savePolygon(f));
        return f.getPath();
    }

    /**
     * The first empty task waits until the events queued so far have run. The pause lets their
     * handlers post more events, and the second task waits for those too. This still returns while
     * a modal dialog is open, because the dialog keeps pumping the event queue.
     */
    static void idle() {
        try {
            SwingUtilities.invokeAndWait(() -> { });
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> { });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void onEdt(Runnable r) {
        // invokeLater rather than invokeAndWait: a handler that opens a modal dialog would
        // otherwise block the test thread until someone closed it.
        SwingUtilities.invokeLater(r);
        idle();
    }

    /** Clicks without waiting for the handler, which may open modal dialogs. */
    static void click(AbstractButton b) {
        onEdt(b::doClick);
    }

    /**
     * Walks the tree depth first in child order, so indexes such as get(1) depend on the order in
     * which the window adds its components. Nested matches are included, because every Swing
     * component is itself a Container.
     */
    static <T> List<T> all(Container c, Class<T> cls) {
        List<T> out = new ArrayList<T>();
        for (Component k : c.getComponents()) {
            if (cls.isInstance(k)) {
                out.add(cls.cast(k));
            }
            if (k instanceof Container) {
                out.addAll(all((Container) k, cls));
            }
        }
        return out;
    }

    static AbstractButton button(Container c, String text, int n) {
        for (AbstractButton b : all(c, AbstractButton.class)) {
            // n is counted down only on buttons whose text matches, so n picks the zero-based
            // match. With n = 1, the first "Load" makes 1 == 0 false and leaves n at 0, and the
            // second "Load" is returned.
            if (text.equals(b.getText()) && n-- == 0) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Fields are found by their current text, which is the default path the window starts with.
     * Once setText has changed it, the same lookup no longer finds the field.
     */
    static JTextField field(Container c, String text) {
        for (JTextField t : all(c, JTextField.class)) {
            if (text.equals(t.getText())) {
                return t;
            }
        }
        throw new AssertionError("no field " + text);
    }

    static void setText(JTextField t, String s) {
        onEdt(() -> t.setText(s));
    }

    static <T extends Window> T window(Class<T> cls) throws InterruptedException {
        // Polls for about ten seconds, 100 tries 100 ms apart, and returns the first showing
        // window of the class. For JDialog that means whichever dialog is open.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (cls.isInstance(w) && w.isShowing()) {
                    return cls.cast(w);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + cls.getName());
    }

    /** Answers the open dialog: fills its text fields, presses the button; returns its message. */
    static String answer(String buttonText, String... fields) throws InterruptedException {
        JDialog d = window(JDialog.class);
        String msg = "";
        // The message is read before the button is pressed, because the dialog's content is gone
        // once it closes. If several option panes are found, the last one wins.
        for (JOptionPane op : all(d.getContentPane(), JOptionPane.class)) {
            msg = String.valueOf(op.getMessage());
        }
        List<JTextField> tfs = all(d.getContentPane(), JTextField.class);
        // Values go into the dialog's text fields in component order, so the first value fills the
        // first field.
        for (int i = 0; i < fields.length; i++) {
            setText(tfs.get(i), fields[i]);
        }
        click(button(d.getContentPane(), buttonText, 0));
        // Waits up to 2.5 seconds for the dialog to hide, then lets the handler's follow-up events
        // run. A next dialog opened by the handler is then there for the following answer call.
        for (int i = 0; i < 50 && d.isShowing(); i++) {
            Thread.sleep(50);
        }
        idle();
        return msg;
    }

    static List<String> items(JList<?> l) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < l.getModel().getSize(); i++) {
            out.add(String.valueOf(l.getModel().getElementAt(i)));
        }
        return out;
    }

    static boolean hasVertexNear(Polygon p, int x, int y) {
        for (int i = 0; i < p.npoints; i++) {
            // A vertex within one pixel on each axis counts, which leaves room for coordinates
            // rounded to ints in the preview.
            if (Math.abs(p.xpoints[i] - x) <= 1 && Math.abs(p.ypoints[i] - y) <= 1) {
                return true;
            }
        }
        return false;
    }

    /** The first column of the component on the screen that is not white. */
    static int leftEdge(Component c) throws Exception {
        // The pause and idle give the component time to repaint before the Robot reads the real
        // screen. The component must therefore be visible and uncovered. Columns are scanned from
        // the left; -1 means every pixel was white.
        Thread.sleep(300);
        idle();
        BufferedImage shot = new Robot().createScreenCapture(new Rectangle(c.getLocationOnScreen(), c.getSize()));
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                if ((shot.getRGB(x, y) & 0xffffff) != 0xffffff) {
                    return x;
                }
            }
        }
        return -1;
    }

    // ------------------------------------------------------------ jobs

    @Test
    void morphFrameLoadsPolygonsFindsCorrespondencesAndPreviewsTheMorph() throws Exception {
        // The second polygon has 70 vertices and is turned and moved, so the two inputs differ in
        // both shape and vertex count.
        String f1 = save(MainRun.blob(80, 0, 0, 0, 0), "ICE1_1.pol");
        String f2 = save(MainRun.blob(70, 0.3, 25, 10, 0), "ICE1_3.pol");
        thesis.graphics.morphApp.MorphFrame.main(new String[0]);
        JFrame mf = window(thesis.graphics.morphApp.MorphFrame.class);
        Container c = mf.getContentPane();
        List<GraphicsPanel> panels = all(c, GraphicsPanel.class);

        click(button(c, "Calc", 0));
        // Calc with no polygon loaded must only show a message.
        assertEquals("Polygon missing", answer("OK"));

        setText(field(c, "Polygons\\ICE1_1.pol"), f1);
        click(button(c, "Load", 0));
        setText(field(c, "Polygons\\ICE1_3.pol"), f2);
        // The second check box belongs to the second polygon. Clearing it keeps all 70 vertices of
        // that polygon, while the first polygon, with its box left as is, must come back with
        // fewer than 80.
        JCheckBox reduce2 = all(c, JCheckBox.class).get(1);
        onEdt(() -> reduce2.setSelected(false));
        click(button(c, "Load", 1));
        MyPolygon2D p1 = (MyPolygon2D) panels.get(0).getShape(0);
        MyPolygon2D p2 = (MyPolygon2D) panels.get(1).getShape(0);
        assertTrue(p1.npoints < 80, "reduced: " + p1.npoints);
        assertEquals(70, p2.npoints);

        click(button(c, "Calculate Feature Points", 0));
        click(button(c, "Calculate Feature Points", 1));
        assertTrue(p1.getFeaturePoints().size() > 2 && p2.getFeaturePoints().size() > 2);

        // Each Calc asks for a number and a Yes/No choice. The second run, answered "1" and "Yes",
        // opens one more dialog with two fields. After that dialog is answered 0 and 0, the list
        // must hold the pair "0 -> 0".
        click(button(c, "Calc", 0));
        answer("OK", "2");
        answer("No");
        JList<?> list = all(c, JList.class).get(0);
        assertTrue(list.getModel().getSize() > 2);
        click(button(c, "Calc", 0));
        answer("OK", "1");
        answer("Yes");
        answer("OK", "0", "0");
        List<String> corrs = items(list);
        assertTrue(corrs.contains("0 -> 0"), corrs.toString());

        JSlider slider = all(c, JSlider.class).get(0);
        click(button(c, "View", 0));
        onEdt(() -> slider.setValue(50));
        // The vertex count of the halfway frame is the reference for the re-added correspondence
        // below.
        int middleVertices = ((Polygon) panels.get(2).getShape(0)).npoints;

        // Remove the second correspondence and add it back: the morph is the same
        onEdt(() -> list.setSelectedIndex(1));
        // Removing and re-adding pair 1 must give the list back in its old order and the halfway
        // frame its old vertex count. So Add puts the pair back at its place, and the morph
        // depends only on the set of pairs.
        click(button(c, "Remove", 0));
        assertEquals(corrs.size() - 1, list.getModel().getSize());
        String[] pair = corrs.get(1).split(" -> ");
        List<JComboBox> combos = all(c, JComboBox.class);
        onEdt(() -> {
            combos.get(0).setSelectedItem(pair[0]);
            combos.get(1).setSelectedItem(pair[1]);
        });
        click(button(c, "Add", 0));
        assertEquals(corrs, items(list));
        click(button(c, "View", 0));
        onEdt(() -> slider.setValue(50));
        assertEquals(middleVertices, ((Polygon) panels.get(2).getShape(0)).npoints);

        // the preview starts on polygon 1 and ends on polygon 2
        onEdt(() -> slider.setValue(0));
        Polygon start = (Polygon) panels.get(2).getShape(0);
        onEdt(() -> slider.setValue(100));
        Polygon end = (Polygon) panels.get(2).getShape(0);
        // The same index runs over both frames, so frame 100 must have at least as many vertices
        // as frame 0.
        for (int i = 0; i < start.npoints; i++) {
            assertTrue(hasVertexNear(p1, start.xpoints[i], start.ypoints[i]));
            assertTrue(hasVertexNear(p2, end.xpoints[i], end.ypoints[i]));
        }
    }

    @Test
    void testMainSaveWithoutAConnectionAsksForOne() throws Exception {
        // With the connection closed, Save must reach its branch that asks for a database
        // connection.
        DBConnection.closeConnection();
        // The window's path fields start with these default names under this prefix, which is how
        // field() finds them.
        String prefix = "New\\corr_vertex_v2\\icebergs\\ice\\polygons\\";
        correspondences.testMain.main(new String[0]);
        JFrame tm = window(correspondences.testMain.class);
        Container c = tm.getContentPane();
        setText(field(c, prefix + "Polygon_1_0.pol"), save(MainRun.blob(50, 0, 0, 0, 0), "Polygon_1_0.pol"));
        setText(field(c, prefix + "Polygon_3_0.pol"), save(MainRun.blob(50, 0.2, 10, 0, 0), "Polygon_3_0.pol"));
        click(button(c, "Load", 0));
        click(button(c, "Load", 1));
        click(button(c, "Calculate Feature Points", 0));
        click(button(c, "Calculate Feature Points", 1));
        click(button(c, "Calc", 0));
        answer("OK", "1");
        answer("No");
        assertTrue(all(c, JList.class).get(0).getModel().getSize() > 2);
        click(button(c, "Save", 0));
        answer("Yes");
        assertEquals("Establish Data Base connection first", answer("OK"));
    }

    @Test
    void manualCorrespondencesSavesSourceAndTargetIds() throws Exception {
        String f1 = save(MainRun.blob(40, 0, 0, 0, 0), "s.pol");
        String f2 = save(MainRun.blob(30, 0, 10, 0, 0), "t.pol");
        File out = dir.resolve("corrs.txt").toFile();
        thesis.graphics.correspondences.ManualCorrespondences.main(new String[0]);
        JFrame mc = window(thesis.graphics.correspondences.ManualCorrespondences.class);
        Container c = mc.getContentPane();
        List<JTextField> paths = all(c, JTextField.class);
        setText(paths.get(0), f1);
        setText(paths.get(1), f2);
        click(button(c, "Load from file", 0));
        click(button(c, "Load from file", 1));
        List<JComboBox> combos = all(c, JComboBox.class);
        // Each pair is a pair of combo indexes: a source vertex and a target vertex.
        int[][] pairs = {{0, 0}, {5, 4}, {10, 9}, {20, 18}};
        for (int[] p : pairs) {
            onEdt(() -> {
                combos.get(0).setSelectedIndex(p[0]);
                combos.get(1).setSelectedIndex(p[1]);
            });
            click(button(c, "Add", 0));
        }
        // Pressing Add again with the last pair, 20 and 18, repeats a correspondence already in
        // the list, so it is refused with a message.
        click(button(c, "Add", 0));
        assertEquals("Correspondence not Added", answer("OK"));
        JList<?> list = all(c, JList.class).get(0);
        // Index 2 is "10 -> 9", so three pairs remain in their order.
        onEdt(() -> list.setSelectedIndex(2));
        click(button(c, "Remove", 0));
        assertEquals(List.of("0 -> 0", "5 -> 4", "20 -> 18"), items(list));

        click(button(c, "Save Correspondences", 0));
        // The save chooser sits inside the open dialog. Choosing the file and approving it stands
        // in for the user's clicks.
        JFileChooser fc = all(window(JDialog.class).getContentPane(), JFileChooser.class).get(0);
        onEdt(() -> {
            fc.setSelectedFile(out);
            fc.approveSelection();
        });
        assertEquals("Success", answer("OK"));
        // The file holds two lines, the source ids and then the target ids, each list joined by ",
        // " in list order.
        assertEquals(List.of("0, 5, 20", "0, 4, 18"), Files.readAllLines(out.toPath()));

        // loading a polygon again starts a new, empty list
        click(button(c, "Load from file", 1));
        assertEquals(List.of(), items(list));
    }

    @Test
    void fpsTestWindowLoadsTheClickedPolygonAndShowsTheRegionsOfSupport() throws Exception {
        String pol = dir.resolve("p00.pol").toString();
        thesis.graphics.tests.FPsTestWindow.main(new String[0]);
        JFrame fps = window(thesis.graphics.tests.FPsTestWindow.class);
        PanelPolygonCreator creator = null;
        for (Frame f : Frame.getFrames()) {
            // The polygon creator is in another frame, opened by the main. The last showing frame
            // that contains one wins.
            if (f.isShowing() && f instanceof JFrame && !all(((JFrame) f).getContentPane(), PanelPolygonCreator.class).isEmpty()) {
                creator = all(((JFrame) f).getContentPane(), PanelPolygonCreator.class).get(0);
            }
        }
        JPanel area = all(creator, JPanel.class).get(0);
        int[][] clicks = {{40, 20}, {130, 15}, {200, 40}, {215, 90}, {170, 130}, {120, 100}, {70, 135}, {25, 95}};
        for (int[] p : clicks) {
            // Each press goes straight to the drawing panel at these panel coordinates, so each of
            // the eight presses adds one vertex.
            onEdt(() -> area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, 0, 0, p[0], p[1], 1, false, MouseEvent.BUTTON1)));
        }
        setText(all(creator, JTextField.class).get(0), pol);
        click(button(creator, "Save", 0));
        MyPolygon2D saved = MyPolygon2D.readPolygon(new File(pol));
        assertEquals(8, saved.npoints);

        Container c = fps.getContentPane();
        // The FPs window's default path uses the platform's separator, so the lookup text is built
        // the same way.
        setText(field(c, "Polygons" + File.separatorChar + "p00.pol"), pol);
        click(button(c, "Load", 0));
        JCheckBox ros = (JCheckBox) button(c, "View ROS", 0);
        onEdt(() -> ros.setSelected(true));
        click(button(c, "Calculate FPs", 0));
        int rosWindows = 0;
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && f.getTitle().startsWith("ROS(")) {
                rosWindows++;
            }
        }
        // With "View ROS" ticked, Calculate FPs opens a window whose title starts with "ROS(" for
        // at least three feature points.
        assertTrue(rosWindows >= 3, "ROS windows: " + rosWindows);
    }

    /** Starts a main in its own JVM in the folder dir, as the user does; returns its first line. */
    String startMain(String mainClass) throws Exception {
        // Same Java and class path as the tests, with the scratch folder as working directory, so
        // the main's relative paths land in dir.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), mainClass).directory(dir.toFile()).redirectErrorStream(true).start();
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // waitFor returning false within three seconds means the process is still running,
            // that is, its window stayed open.
            assertFalse(p.waitFor(3, TimeUnit.SECONDS), "the window stays open");
            // ready() keeps the read from blocking when the main printed nothing, in which case
            // the result is "". The finally block ends the process either way.
            return r.ready() ? r.readLine() : "";
        } finally {
            p.destroy();
        }
    }

    @Test
    void rosTestWindowDrawsItsFirstFeaturePointOnACornerOfTestPol() throws Exception {
        MyPolygon2D square = new MyPolygon2D();
        for (int i = 0; i < 32; i++) {
            // Eight vertices per side, ten apart, walking around a square with corners at (±40,
            // ±40). For example, i = 8 gives side 1 and t = -40, so the vertex is (40, -40).
            int side = i / 8, t = -40 + 10 * (i % 8);
            square.addPoint(side == 0 ? t : side == 1 ? 40 : side == 2 ? -t : -40, side == 0 ? -40 : side == 1 ? t : side == 2 ? 40 : -t);
        }
        // The backslash in the name is kept as it is, matching the name the window reads.
        save(square, "Polygons\\test.pol");
        MainRun.start(dir, "thesis.graphics.tests.ROStestWindow");
        // the 200-pixel drawer has (0, 0) at its centre, y up; the feature point is a red dot below the texts
        BufferedImage shot = ImageIO.read(dir.resolve("window0.png").toFile());
        List<Point> red = new ArrayList<Point>();
        for (int x = 0; x < 200; x++) {
            // Rows from 30 on skip the texts at the top of the capture.
            for (int y = 30; y < 200; y++) {
                if ((shot.getRGB(x, y) & 0xffffff) == 0xff0000) {
                    red.add(new Point(x, y));
                }
            }
        }
        assertFalse(red.isEmpty());
        // The corners (±40, ±40) map to pixels 60 or 140 on the 200-pixel drawer. The quadrant of
        // the first red pixel picks the corner, and every red pixel must lie within 4 pixels of
        // it. For example, a first red pixel at (58, 141) gives the corner (60, 140).
        Point corner = new Point(red.get(0).x < 100 ? 60 : 140, red.get(0).y < 100 ? 60 : 140);
        for (Point p : red) {
            assertTrue(p.distance(corner) < 4, p + " near " + corner);
        }
    }

    @Test
    void myWindowShowsTheEgg() throws Exception {
        Files.createDirectories(dir.resolve("Polygons"));
        save(MainRun.blob(48, 0, 0, 0, 0), "Polygons/Egg.pol");
        // Only the first line the main prints is compared; the window must still be open after
        // three seconds.
        assertEquals("nVertex: 48", startMain("thesis.graphics.tests.MyWindow"));
    }

    @Test
    void benchMarkCountsNoCrossingsForATranslationAndVertexPathFrameAnimates() throws Exception {
        // the main morphs Polygons\p00.pol onto its copy moved 10 to the right; a bow tie crosses itself in every frame
        MyPolygon2D p0 = null;
        // The first corner list is a bow tie and the second a convex pentagon. Each edge is
        // sampled at six points by integer steps, which gives 24 and 30 vertices. After the loop,
        // p0 is the pentagon.
        for (int[][] corners : new int[][][]{{{0, 0}, {120, 120}, {120, 0}, {0, 120}}, {{0, 0}, {120, 0}, {160, 60}, {100, 120}, {20, 100}}}) {
            p0 = new MyPolygon2D();
            for (int i = 0; i < corners.length; i++) {
                int[] a = corners[i], b = corners[(i + 1) % corners.length];
                for (int k = 0; k < 6; k++) {
                    p0.addPoint(a[0] + (b[0] - a[0]) * k / 6, a[1] + (b[1] - a[1]) * k / 6);
                }
            }
            MainRun.write(dir.resolve("Polygons\\p00.pol"), p0);
            String out = MainRun.start(dir, "thesis.BenchMarkVP").out;
            // The bow tie crosses itself in all 100 frames the benchmark counts, and the pentagon
            // moved sideways in none.
            assertTrue(out.contains(corners.length == 4 ? "Interceptions: 100\n" : "Interceptions: 0\n"), out);
            // Lines ending in ";" report an area. All of them must be equal, because a pure
            // translation keeps the area.
            assertEquals(1, out.lines().filter(l -> l.endsWith(";")).distinct().count(), "one area in all frames");
        }
        MyPolygon2D p1 = new MyPolygon2D(p0);
        p1.translate(10, 0);
        VPCalculator vp = PolygonMorph.morphPolygonMinimum(p0, p1);

        VertexPathFrame frame = new VertexPathFrame(vp);
        GraphicsPanel drawer = all(frame.getContentPane(), GraphicsPanel.class).get(0);
        // The polygon moves 10 to the right, so after the animation the drawing's left edge must
        // be more than 10 pixels further right.
        int first = leftEdge(drawer);
        AbstractButton start = button(frame.getContentPane(), "Start", 0);
        click(start);
        // Start stays disabled while the animation runs; the loop waits up to ten seconds for it
        // to come back.
        assertFalse(start.isEnabled());
        for (int i = 0; i < 100 && !start.isEnabled(); i++) {
            Thread.sleep(100);
        }
        int last = leftEdge(drawer);
        assertTrue(last > first + 10, "the last frame is drawn further right than the first: " + first + " -> " + last);

        click(button(frame.getContentPane(), "Show VPs", 0));
        DrawVPFrame vps = window(DrawVPFrame.class);
        GraphicsPanel paths = all(vps.getContentPane(), GraphicsPanel.class).get(0);
        // Shape 2 of the path drawer is a vertex path. Its x extent must equal the translation of
        // 10, within rounding.
        VertexPathShape path = (VertexPathShape) paths.getShape(2);
        assertEquals(10, path.getX2() - path.getX1(), 1e-9);
    }

    // ------------------------------------------------------------ rules

    @Test
    void benchMarkCountsTheFramesOfATwistedSquareThatCross() {
        // a square whose two top corners swap: the middle frames twist into a bow tie
        MyPolygon2D square = new MyPolygon2D(new int[]{0, 100, 100, 0}, new int[]{0, 0, 100, 100}, 4);
        // Vertex i corresponds to vertex target[i], so vertices 2 and 3 trade places while 0 and 1
        // stay. The first frame is the square itself, so the count must be below 100, and the
        // frames midway cross, so it must be above 0.
        ArrayList<thesis.morphing.vcp.Correspondence> twist = new ArrayList<thesis.morphing.vcp.Correspondence>();
        int[] target = {0, 1, 3, 2};
        for (int i = 0; i < 4; i++) {
            thesis.morphing.vcp.Correspondence corr = new thesis.morphing.vcp.Correspondence(square.getVertex(i), square.getVertex(target[i]));
            twist.add(corr);
        }
        int crossing = new BenchMarkVP(new VPCalculator(twist)).calcInterceptions();
        assertTrue(crossing > 0 && crossing < 100, "frames that cross: " + crossing);
    }
}
