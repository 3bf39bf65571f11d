/*
 * Runs the program's database jobs against a database file in a fresh temporary folder and checks
 * what they store, print and draw. Before each test, useStandIn points DBConnection's URL property
 * at that file. Tests may then write iceberg outline files with writeIcebergs and start a main,
 * either in a child JVM through run, which passes the same property on, or in this JVM with
 * printedBy capturing its output. Windows are checked by finding showing frames and walking their
 * component trees. act drives a frame's commands on the event thread while the test thread answers
 * the dialogs they open. closeAll then closes the connection, clears the property and disposes the
 * frames so the next test starts without them.
 */
package thesis;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import thesis.db.DBConnection;
import thesis.db.entities.MOVEMENT;
import thesis.db.entities.MPOINT;
import thesis.db.entities.MPOINTUNIT;
import thesis.db.entities.MREGIONUNIT;
import thesis.db.entities.MREGIONUNITTABLE;
import thesis.db.entities.SDO_GEOMETRY;
import thesis.db.entities.TIMEINTERVAL;
import thesis.db.queries.QueryGetSDO_GEOM;
import thesis.db.queries.QuerySDOPolygonAt;
import thesis.db.queries.QueryTimeDuration;
import thesis.db.queries.TestQuery;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;
import thesis.graphics.GraphicsPanel;
import thesis.graphics.RegionFrame;
import thesis.graphics.morphApp.MorphFrame;
import thesis.graphics.tests.MyWindow;
import thesis.segmentation.ReducePolygon;
import thesis.tests.TestDB;

/**
 * The database jobs, each started from its main with the setting that points it at the stand-in. The mains that
 * read {@code Polygons\ICE*.pol} run as the README starts them, in a folder holding those files.
 */
class DatabaseJobsTest {

    /**
     * JUnit makes a new folder for each test. It holds the database file, the .pol inputs and the
     * logs of child JVMs.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void useStandIn() {
        // The database file sits in the per-test folder, so no earlier test has written to it.
        System.setProperty(DBConnection.URL_PROPERTY, "jdbc:standin:" + dir.resolve("icebergs.db"));
    }

    @AfterEach
    void closeAll() {
        DBConnection.closeConnection();
        System.clearProperty(DBConnection.URL_PROPERTY);
        // Disposed frames no longer report isShowing, so window() and act() in later tests cannot
        // pick up a frame left by this one.
        for (Frame f : Frame.getFrames()) {
            f.dispose();
        }
    }

    /** Hand-made iceberg outlines: a jagged star drifting, turning and growing from snapshot to snapshot. */
    static void writeIcebergs(Path dir) throws IOException {
        // The ICE1 snapshots use the numbers 1, 3, 5, 6 and 8, with gaps. For n = 3 the centre is
        // (436, 368), the turn 0.09 rad and the scale 1.03.
        for (int n : new int[] {1, 3, 5, 6, 8}) {
            writeIceberg(dir, "ICE1_" + n, 1, 48, 150, 400 + 12 * n, 350 + 6 * n, 0.03 * n, 1 + 0.01 * n);
        }
        for (int n = 1; n <= 5; n++) {
            writeIceberg(dir, "ICE2_" + n, 3, 64, 130, 800 - 10 * n, 400 + 8 * n, -0.04 * n, 1 - 0.01 * n);
        }
    }

    /**
     * Places the corners evenly around (cx, cy), every odd corner pushed out further, which gives
     * a star. It then writes the outline as points about 3 units apart along each edge. The fixed
     * seed makes the same outline on every run.
     */
    static void writeIceberg(Path dir, String name, long seed, int corners, double r, int cx, int cy, double rot, double scale)
            throws IOException {
        Random rnd = new Random(seed);
        double[][] pts = new double[corners][];
        for (int k = 0; k < corners; k++) {
            // Each corner's angle is jittered by up to ±0.08 rad and then turned by rot.
            double a = 2 * Math.PI * k / corners + (rnd.nextDouble() - 0.5) * 0.16 + rot;
            // Odd corners get the extra factor 1.35 and each radius gets up to ±10% jitter. With r
            // = 150, scale 1.01, k odd and zero jitter, len = 150 × 1.01 × 1.35 ≈ 204.5.
            double len = scale * r * (1 + (k % 2) * 0.35 + (rnd.nextDouble() - 0.5) * 0.2);
            pts[k] = new double[] {cx + len * Math.cos(a), cy + len * Math.sin(a)};
        }
        // The name keeps a literal backslash, the same string the mains and reduced() open
        // relative to the folder.
        try (PrintWriter w = new PrintWriter(dir.resolve("Polygons\\" + name + ".pol").toFile())) {
            for (int k = 0; k < corners; k++) {
                // The modulo closes the ring: the last corner joins the first.
                double[] p = pts[k], q = pts[(k + 1) % corners];
                // The step count is the edge length divided by 3, at least 1. A 10-unit edge gives
                // 3 steps, written at fractions 0, 1/3 and 2/3. The end corner is written as the
                // first point of the next edge, so no point repeats.
                int steps = Math.max(1, (int) (Math.hypot(q[0] - p[0], q[1] - p[1]) / 3));
                for (int s = 0; s < steps; s++) {
                    w.println(Math.round(p[0] + (q[0] - p[0]) * s / steps) + "\t"
                            + Math.round(p[1] + (q[1] - p[1]) * s / steps));
                }
            }
        }
    }

    /** Starts a main class in the folder with the input files, as the README does; returns what it printed. */
    String run(String... mainAndArgs) throws Exception {
        // The classpath holds the main classes, the entries listed in target/classpath.txt and the
        // test classes, so DatabaseJobsTest.main itself can be launched as a wrapper.
        String cp = new File("target/classes").getAbsolutePath() + File.pathSeparator
                + Files.readString(Path.of("target/classpath.txt")).trim() + File.pathSeparator
                + new File("target/test-classes").getAbsolutePath();
        String[] cmd = new String[mainAndArgs.length + 4];
        cmd[0] = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // Passing the property gives the child the same database file that this JVM later opens to
        // check the results.
        cmd[1] = "-D" + DBConnection.URL_PROPERTY + "=" + System.getProperty(DBConnection.URL_PROPERTY);
        cmd[2] = "-cp";
        cmd[3] = cp;
        System.arraycopy(mainAndArgs, 0, cmd, 4, mainAndArgs.length);
        File log = dir.resolve(mainAndArgs[0] + ".log").toFile();
        // The working folder is the temp folder, so relative input names resolve there. Output and
        // errors go together into a log named after the main class.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log).start();
        try {
            assertTrue(p.waitFor(120, TimeUnit.SECONDS), mainAndArgs[0] + " did not end");
        } finally {
            // If the timeout assertion fails, this kills the still-running child. After a normal
            // end it has nothing to do.
            p.destroyForcibly();
        }
        String out = Files.readString(log.toPath());
        // A non-zero exit fails the test and shows the whole log as the message.
        assertEquals(0, p.exitValue(), out);
        return out;
    }

    /** Runs the GUI main named in args[0] (for {@link #run}), then reports its windows and ends the JVM. */
    public static void main(String[] args) throws Exception {
        // Invokes the named main with no arguments by reflection. An exception inside it is
        // printed and the JVM exits with 1. Afterwards each frame is printed with its class's
        // simple name and whether it is showing, which tests look for in the log. The explicit
        // exit ends the JVM even though AWT's event thread would keep it alive.
        try {
            Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } catch (InvocationTargetException ex) {
            ex.getCause().printStackTrace();
            System.exit(1);
        }
        for (Frame f : Frame.getFrames()) {
            System.out.println("window " + f.getClass().getSimpleName() + " showing " + f.isShowing());
        }
        System.exit(0);
    }

    /**
     * Only System.out is captured, and it is restored in finally even when the main throws.
     * Anything other threads print meanwhile also lands in the buffer.
     */
    static String printedBy(ThrowingRunnable main) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    /**
     * Unlike Runnable, this lets the lambdas passed to printedBy throw checked exceptions.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * Returns the first showing frame of the type, or fails the test. fail is generic, so its
     * result fits the return type.
     */
    static <T> T window(Class<T> type) {
        for (Frame f : Frame.getFrames()) {
            if (type.isInstance(f) && f.isShowing()) {
                return type.cast(f);
            }
        }
        return fail("no " + type.getSimpleName() + " showing");
    }

    /**
     * Searches depth-first in component order, including inside matching containers. Tests rely on
     * that order when they take get(0) or get(1).
     */
    static <T> List<T> componentsOf(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                componentsOf((Container) child, type, found);
            }
        }
        return found;
    }

    /**
     * Starts a command of the frame and answers the dialogs it opens, each answer a button text, optionally
     * followed by ':' and the values to type into the dialog's text fields; waits until the command is done.
     * Returns the messages of the dialogs answered.
     */
    static List<Object> act(ActionListener frame, String command, String... answers) throws Exception {
        List<Object> messages = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // The command runs later on the event thread, because its modal dialogs block that thread
        // until answered. The test thread finds and answers them meanwhile.
        SwingUtilities.invokeLater(() -> {
            try {
                frame.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, command));
            } finally {
                // The latch is released even if the command throws, so the final await does not
                // hang on a failed command.
                done.countDown();
            }
        });
        for (String answer : answers) {
            JDialog dialog = null;
            // Polls every 50 ms for up to 200 rounds, about 10 s, for a showing JDialog. If
            // several are showing, the last one in getWindows order is taken.
            for (int i = 0; dialog == null && i < 200; i++) {
                Thread.sleep(50);
                for (Window w : Window.getWindows()) {
                    dialog = w instanceof JDialog && w.isShowing() ? (JDialog) w : dialog;
                }
            }
            assertNotNull(dialog, command + ": no dialog for " + answer);
            // Records the message of the first JOptionPane in the dialog. This throws if the
            // dialog holds no option pane.
            messages.add(componentsOf(dialog.getContentPane(), JOptionPane.class, new ArrayList<>()).get(0).getMessage());
            // For "OK:10,11", parts[0] is the button "OK" and "10" and "11" go into the first two
            // text fields in component order. "Yes" types nothing.
            String[] parts = answer.split(":");
            List<JTextField> fields = componentsOf(dialog.getContentPane(), JTextField.class, new ArrayList<>());
            String[] values = parts.length > 1 ? parts[1].split(",") : new String[0];
            JButton button = null;
            for (JButton b : componentsOf(dialog.getContentPane(), JButton.class, new ArrayList<>())) {
                // If several buttons carry the text, the last one found is pressed.
                button = parts[0].equals(b.getText()) ? b : button;
            }
            assertNotNull(button, dialog.getTitle() + " has no button " + parts[0]);
            JButton press = button;
            // Typing and clicking run on the event thread. That thread keeps pumping events while
            // a modal dialog is showing, so invokeAndWait returns.
            SwingUtilities.invokeAndWait(() -> {
                for (int i = 0; i < values.length; i++) {
                    fields.get(i).setText(values[i]);
                }
                press.doClick();
            });
            // Waiting until the dialog closes keeps the next answer from finding this same dialog
            // again.
            while (dialog.isShowing()) {
                Thread.sleep(20);
            }
        }
        // Only after every answer is given does the test wait up to 60 s for the command itself to
        // return.
        assertTrue(done.await(60, TimeUnit.SECONDS), command + " did not end");
        return messages;
    }

    /**
     * Builds the expected outline: the written file read back and passed to ReducePolygon.reduce
     * with 3.0, for comparing with what the jobs stored or drew.
     */
    Polygon reduced(String name) {
        return ReducePolygon.reduce(MyPolygon2D.readPolygon(dir.resolve("Polygons\\" + name + ".pol").toFile()), 3.0);
    }

    /**
     * Compares only the centres of the bounding boxes, within the tolerance, so outlines with
     * different vertices can still match. Bounds spanning x 100 to 200 have centre x 150.
     */
    static void assertSameCentre(Polygon expected, Polygon actual, double tolerance) {
        Rectangle e = expected.getBounds(), a = actual.getBounds();
        assertEquals(e.getCenterX(), a.getCenterX(), tolerance, "centre x");
        assertEquals(e.getCenterY(), a.getCenterY(), tolerance, "centre y");
    }

    /**
     * Reads region id's polygon at time t from the icebergs and icemovement tables. This needs
     * DBConnection to hold an open connection.
     */
    Polygon polygonAt(int id, Timestamp t) throws SQLException {
        QuerySDOPolygonAt q = new QuerySDOPolygonAt("icebergs", "icebergid", "icemovement", BigDecimal.valueOf(id), t);
        q.execute(DBConnection.getConnection());
        return q.getResults().getPolygon();
    }

    @Test
    void testDBStoresTheMovingTriangleReadsItBackAndDrawsIt() throws Exception {
        // TestDB runs in this JVM, so its printing is captured and its window can be looked up
        // afterwards.
        String out = printedBy(() -> TestDB.main(new String[0]));
        assertTrue(out.startsWith("Success = true"), out);
        assertTrue(out.contains("NumberArray(1, 2, 3)"), out);
        assertTrue(out.contains("MPoint(2, Movement(MPointUnit(Point(100, 50, 0), TimeInterval(MOV_SPT.CHAR2DATE('1-1-2000 0:0:0'), "
                + "MOV_SPT.CHAR2DATE('1-1-2000 0:0:10')), VariabilityFunction(0,5,0))))"), out);
        window(MyWindow.class);
    }

    @Test
    void createIcebergsThenRegionFrameSliderMovesIcebergOne() throws Exception {
        writeIcebergs(dir);
        String out = run("thesis.CreateIcebergs");
        // Splitting around the marker gives one piece more than its count, so two occurrences give
        // three pieces.
        assertEquals(2, out.split("MRegionUnitTable\\(").length - 1, out);

        // Runs in this JVM and reads what the child JVM stored in the shared database file.
        RegionFrame.main(new String[0]);
        RegionFrame frame = window(RegionFrame.class);
        GraphicsPanel drawer = componentsOf(frame.getContentPane(), GraphicsPanel.class, new ArrayList<>()).get(0);
        assertSameCentre(reduced("ICE1_1"), (Polygon) drawer.getShape(0), 3);
        assertSameCentre(reduced("ICE2_1"), (Polygon) drawer.getShape(1), 3);
        // The assertion below expects this slider value to show the last snapshot, ICE1_8.
        frame.change(100);
        Polygon last = (Polygon) drawer.getShape(0);
        assertSameCentre(reduced("ICE1_8"), last, 3);

        // from 20 Dec 2004 on, the open-ended unit keeps each point where the last movement ended
        assertSameCentre(last, polygonAt(1, TIMEINTERVAL.getTimeStamp(2005, 6, 1, 0, 0, 0)), 1);
    }

    @Test
    void createMorphRegionsThenTestIterceptionsEstimatesRegionFourOverTheSegmentedOne() throws Exception {
        writeIcebergs(dir);
        run("thesis.CreateMorphRegions");
        String out = run("thesis.DatabaseJobsTest", "thesis.TestIterceptions");
        assertTrue(out.contains("window GraphicsFrame showing true"), out);

        // Opens this JVM's own connection. The child's connection ended with its process.
        DBConnection.establishConnection("192.168.137.102", "test", 1521, "dbuser", "PASSWORD");
        // region 4 morphs ICE1_1 (19 Nov) into ICE1_6 (7 Dec); on 4 Dec it lies close to the segmented ICE1_5
        assertSameCentre(reduced("ICE1_5"), polygonAt(4, TIMEINTERVAL.getTimeStamp(2004, 12, 4, 0, 0, 0)), 3);
        QueryTimeDuration q = new QueryTimeDuration("icebergs", "icebergid", "icemovement", BigDecimal.TEN);
        q.execute(DBConnection.getConnection());
        // The assertions expect region 10's interval to start and end on these dates.
        assertEquals(TIMEINTERVAL.getTimeStamp(2004, 11, 21, 0, 0, 0), q.getResults().StartDate);
        assertEquals(TIMEINTERVAL.getTimeStamp(2004, 12, 4, 0, 0, 0), q.getResults().EndDate);
    }

    @Test
    void createIceGeomStoresTheTenOutlines() throws Exception {
        writeIcebergs(dir);
        run("thesis.CreateIceGeom");
        DBConnection.establishConnection("192.168.137.102", "test", 1521, "dbuser", "PASSWORD");
        QueryGetSDO_GEOM q = new QueryGetSDO_GEOM("sdo_geometries", "geom");
        // The output is captured only to keep it out of the test log.
        printedBy(() -> q.execute(DBConnection.getConnection()));
        SDO_GEOMETRY[] geoms = q.getResults();
        assertEquals(10, geoms.length);
        // Index 8 is expected to be ICE2_4: the five ICE1 outlines take 0 to 4 and ICE2_1 to
        // ICE2_4 take 5 to 8.
        Polygon ice2_4 = reduced("ICE2_4"), stored = geoms[8].getPolygon();
        assertArrayEquals(ice2_4.xpoints, stored.xpoints);
        assertArrayEquals(ice2_4.ypoints, stored.ypoints);
    }

    @Test
    void testVPStoresBothIcebergsWithAnOpenLastUnit() throws Exception {
        writeIcebergs(dir);
        run("thesis.tests.testVP");
        DBConnection.establishConnection("192.168.137.102", "test", 1521, "dbuser", "PASSWORD");
        Connection conn = DBConnection.getConnection();
        for (BigDecimal id : new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ONE}) {
            MREGIONUNITTABLE region = MREGIONUNITTABLE.getMRegion(conn, "icebergs", "icebergid", id, "icemovement");
            // The last unit's null EndDate, checked below, means it stays open.
            TIMEINTERVAL last = region.getMRegionUnit(region.MRUT.size() - 1).TI;
            assertEquals(TIMEINTERVAL.getTimeStamp(2004, 12, 4, 0, 0, 0), last.StartDate);
            assertNull(last.EndDate);
        }
        Timestamp end = TIMEINTERVAL.getTimeStamp(2004, 12, 4, 0, 0, 0);
        // If the open unit holds still, the polygon at the start of that unit and a month later
        // share a centre.
        assertSameCentre(polygonAt(0, end), polygonAt(0, TIMEINTERVAL.getTimeStamp(2005, 1, 1, 0, 0, 0)), 1);
        assertSameCentre(reduced("ICE1_5"), polygonAt(0, end), 3);
    }

    @Test
    void morphFrameSavesARegionExtendsItLoadsItBackAndDeletesIt() throws Exception {
        writeIcebergs(dir);
        MorphFrame[] frame = new MorphFrame[1];
        // The frame is built on the event thread, and the one-element array carries it out of the
        // lambda.
        SwingUtilities.invokeAndWait(() -> frame[0] = new MorphFrame());
        MorphFrame f = frame[0];
        // The fields hold names relative to the folder, but this JVM does not run in that folder,
        // so they become absolute paths.
        for (JTextField field : componentsOf(f.getContentPane(), JTextField.class, new ArrayList<>())) {
            if (field.getText().startsWith("Polygons\\")) {
                field.setText(dir.resolve(field.getText()).toString());
            }
        }
        act(f, "MorphSave", "Yes", "OK"); // "Establish Data Base connection first"
        assertFalse(DBConnection.hasConnection());
        assertEquals(List.of("Establish Data Base connection first"), act(f, "Delete Region", "OK"));
        act(f, "Connect", "Connect");
        assertTrue(DBConnection.hasConnection());
        // These commands are expected to open no dialogs, so act gets no answers.
        for (String command : new String[] {"P1LoadFromFile", "P2LoadFromFile", "P1CalculateFPs", "P2CalculateFPs"}) {
            act(f, command);
        }
        // Each answer meets one dialog in turn; the values after ':' go into its text fields.
        act(f, "MorphCalc", "OK:0", "Yes", "OK:10,11");
        // The two dates are typed into the dialogs that follow Save; the test below expects three
        // units afterwards.
        act(f, "MorphSave", "Yes", "Save", "OK:2004,11,19,0,0,0", "OK:2004,11,26,0,0,0");
        act(f, "MorphSave", "Yes", "Save", "OK:2004,12,4,0,0,0");
        act(f, "P2LoadFromDB");
        // Index 1 is the second GraphicsPanel in component order.
        GraphicsPanel p2Drawer = componentsOf(f.getContentPane(), GraphicsPanel.class, new ArrayList<>()).get(1);
        assertSameCentre(reduced("ICE1_3"), (Polygon) p2Drawer.getShape(0), 3);
        act(f, "Close Connection");
        assertFalse(DBConnection.hasConnection());

        // Reconnects after Close Connection, so the assertions below read what the saves left
        // stored.
        DBConnection.establishConnection();
        MREGIONUNITTABLE region = MREGIONUNITTABLE.getMRegion(DBConnection.getConnection(), "icebergs", "icebergid",
                BigDecimal.ZERO, "icemovement");
        assertEquals(3, region.MRUT.size());
        assertEquals(TIMEINTERVAL.getTimeStamp(2004, 11, 26, 0, 0, 0), region.getMRegionUnit(1).TI.StartDate);
        assertEquals(new TIMEINTERVAL(TIMEINTERVAL.getTimeStamp(2004, 12, 4, 0, 0, 0), null), region.getMRegionUnit(2).TI);

        act(f, "Delete Region", "Delete"); // ICEBERGS, ICEBERGID, 0
        // A separate connection from DriverManager sees only committed data, so getting null here
        // shows the delete is not pending.
        assertNull(MREGIONUNITTABLE.getMRegion(DriverManager.getConnection(System.getProperty(DBConnection.URL_PROPERTY)),
                "icebergs", "icebergid", BigDecimal.ZERO, "icemovement")); // committed
        // Index 1 because the first message is from the confirmation dialog.
        assertEquals("No MRegion with regionId 0", act(f, "Delete Region", "Delete", "OK").get(1));
        assertEquals(List.of("No SDO_GEOMETRY returned"), act(f, "P2LoadFromDB", "OK"));
    }

    @Test
    void morphFrameViewRegionOpensRegionFrameWithItsQueryViewPortAndConnectionControls() throws Exception {
        writeIcebergs(dir);
        run("thesis.CreateIcebergs");
        MorphFrame[] frame = new MorphFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new MorphFrame());
        assertEquals(List.of("Establish Data Base connection first"), act(frame[0], "View Region", "OK"));
        act(frame[0], "Connect", "Connect");
        act(frame[0], "View Region");
        RegionFrame r = window(RegionFrame.class);
        GraphicsPanel drawer = componentsOf(r.getContentPane(), GraphicsPanel.class, new ArrayList<>()).get(0);
        JTextArea queries = componentsOf(r.getContentPane(), JTextArea.class, new ArrayList<>()).get(0);
        JButton execute = componentsOf(r.getContentPane(), JButton.class, new ArrayList<>()).get(0);
        JLabel status = componentsOf(r.getContentPane(), JLabel.class, new ArrayList<>()).get(0);
        // "x" is not a number, so the viewport dialog is followed by an error dialog.
        assertEquals("Invalid parameter", act(r, "viewPort", "OK:10,x,300", "OK").get(1));
        act(r, "viewPort", "OK:10,20,300");
        // After setting the view port to 10, 20, 300, the point (10, 20) must map to the panel's
        // centre.
        Point2D centre = drawer.getTransform().transform(new Point2D.Double(10, 20), null);
        assertEquals(new Point2D.Double(drawer.getWidth() / 2.0, drawer.getHeight() / 2.0), centre);

        // Each row pairs the SQL typed into the text area with the status text expected after
        // Execute.
        for (String[] run : new String[][] {{"SELECT icebergid FROM icebergs", "2 rows returned"},
                {"DELETE FROM icebergs WHERE icebergid = 1", "1 rows updated"}, {"SELECT * FROM nosuchtable", "ORA-00942: table or view does not exist"}}) {
            // doClick runs the listener before returning, and invokeAndWait waits for that, so the
            // label is already set when it is read.
            SwingUtilities.invokeAndWait(() -> {
                queries.setText(run[0]);
                execute.doClick();
            });
            assertEquals(run[1], status.getText());
        }
        assertNull(drawer.getShape(0)); // iceberg 1 is gone at once
        act(r, "dbConn", "Connect"); // a new connection, which does not see the uncommitted delete
        assertNotNull(drawer.getShape(0));
    }

    @Test
    void queryMainsPrintWhatTheirTablesHold() throws Exception {
        // With the tables empty, the two query mains print "No results" and QueryGetSDO_GEOM
        // prints nothing.
        assertEquals("No results", printedBy(() -> QuerySDOPolygonAt.main(new String[0])).trim());
        assertEquals("No results", printedBy(() -> TestQuery.main(new String[0])).trim());
        assertEquals("", printedBy(() -> QueryGetSDO_GEOM.main(new String[0])).trim());

        // fill the tables that nothing in the program fills: a standing triangle from 1 Jan 2000 on
        DBConnection.establishConnection("192.168.56.102", "test", 1521, "dbuser", "PASSWORD");
        Connection conn = DBConnection.getConnection();
        Timestamp start = TIMEINTERVAL.getTimeStamp(2000, 1, 1, 0, 0, 0);
        ArrayList<BigDecimal> ids = new ArrayList<BigDecimal>();
        // Each corner becomes an MPOINT with a single unit from start on. insertInto returns its
        // id, which the region unit refers to.
        for (int[] v : new int[][] {{0, 0}, {40, 0}, {0, 30}}) {
            MOVEMENT mov = new MOVEMENT();
            mov.MOV.add(new MPOINTUNIT(v[0], v[1], 0, start));
            ids.add(new MPOINT(mov).insertInto(conn, "mpointtable"));
        }
        MREGIONUNITTABLE region = new MREGIONUNITTABLE();
        // One open-ended unit that refers to the three point ids.
        region.MRUT.add(new MREGIONUNIT(new TIMEINTERVAL(start, null), ids));
        region.insertInto(conn, "testgeom", BigDecimal.ZERO);
        Statement st = conn.createStatement();
        st.execute("INSERT INTO tmp_session_intersections VALUES("
                + new SDO_GEOMETRY(new Polygon(new int[] {0, 40, 0}, new int[] {0, 0, 30}, 3)).toSQL() + ")");
        st.close();
        // Closing lets each main open its own connection and see the rows just written.
        DBConnection.closeConnection();

        // This printout repeats the first vertex to close the ring, while the expected string in
        // the check further on lists the three corners only once.
        assertEquals("SDO_GEOMETRY: SDO_GEOMETRY(3003, null, null, SDO_ELEM_INFO_ARRAY(1, 1003, 1), "
                + "SDO_ORDINATE_ARRAY(0, 0, 0, 40, 0, 0, 0, 30, 0, 0, 0, 0))",
                printedBy(() -> QuerySDOPolygonAt.main(new String[0])).trim());
        window(MyWindow.class);
        String out = printedBy(() -> TestQuery.main(new String[0]));
        // TestQuery's output must end with "No results".
        assertTrue(out.endsWith("No results\n"), out);
        out = printedBy(() -> QueryGetSDO_GEOM.main(new String[0]));
        assertTrue(out.contains("SDO_GEOMETRY: SDO_GEOMETRY(3003, null, null, SDO_ELEM_INFO_ARRAY(1, 1003, 1), "
                + "SDO_ORDINATE_ARRAY(0, 0, 0, 40, 0, 0, 0, 30, 0))"), out);
        // QueryGetSDO_GEOM is expected to leave a GraphicsFrame showing.
        window(GraphicsFrame.class);
    }
}
