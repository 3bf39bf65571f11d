package correspondences;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import thesis.geometrics.FeaturePoint2D;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsPanel;

/**
 * Starts a main class of the program in its own JVM, in a working directory holding the input files under the
 * literal names the main reads, and types an answer after each question it prints on the console.
 * In the child JVM, {@link #main} calls the main, then prints the titles of the windows it left open
 * ("WINDOW title") with the polygons their GraphicsPanels show ("POLYGON x,y ... FPS x,y ..."), paints the k-th
 * window into window&lt;k&gt;.png and ends the JVM.
 */
public final class MainRun {
    public final String out;
    public final int exit;

    private MainRun(String out, int exit) {
        this.out = out;
        this.exit = exit;
    }

    public static MainRun start(Path dir, String mainClass, String... answers) throws IOException, InterruptedException {
        return start(dir, 0, mainClass, answers);
    }

    /** As {@link #start(Path, String, String...)}, the child JVM waiting lingerMillis after the main returns. */
    public static MainRun start(Path dir, long lingerMillis, String mainClass, String... answers) throws IOException, InterruptedException {
        // Same java and classpath as this JVM. dir is the working directory, so relative names
        // resolve there. stderr is merged so stack traces land in out.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), MainRun.class.getName(), mainClass, "" + lingerMillis)
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // Kills the child after 90 seconds, so a main that blocks on input or a window cannot hang
        // the test. readLine then sees the end of the stream.
        Thread watchdog = new Thread(() -> {
            try {
                if (!p.waitFor(90, TimeUnit.SECONDS)) p.destroyForcibly();
            } catch (InterruptedException e) {
                p.destroyForcibly();
            }
        });
        watchdog.setDaemon(true);
        watchdog.start();
        StringBuilder out = new StringBuilder();
        Writer in = new OutputStreamWriter(p.getOutputStream());
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        int typed = 0;
        // Answers are typed in order, one per prompt line; prompts beyond the answers get none.
        for (String line; (line = r.readLine()) != null;) {
            out.append(line).append('\n');
            if (line.startsWith("Insert the indexes") && typed < answers.length) {
                in.write(answers[typed++] + "\n");
                in.flush();
            }
        }
        // The child exits with 0 after saving its windows, or with 2 on any throwable.
        return new MainRun(out.toString(), p.waitFor());
    }

    public static void main(String[] args) {
        try {
            // The cast passes the empty array as the single main argument instead of spreading it
            // as varargs.
            Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            Thread.sleep(args.length > 1 ? Long.parseLong(args[1]) : 0);
            int k = 0;
            for (Frame f : Frame.getFrames()) {
                // Frames that were disposed are skipped, so only windows still open are reported.
                if (!f.isDisplayable()) continue;
                System.out.println("WINDOW " + f.getTitle());
                printPolygons(f);
                // At least 1x1, since BufferedImage rejects a zero size.
                BufferedImage shot = new BufferedImage(Math.max(1, f.getWidth()), Math.max(1, f.getHeight()), BufferedImage.TYPE_INT_RGB);
                // Painting happens on the event dispatch thread, and the call waits until it is
                // done.
                SwingUtilities.invokeAndWait(() -> f.printAll(shot.getGraphics()));
                ImageIO.write(shot, "png", new File("window" + k++ + ".png"));
            }
            // Exits explicitly because open windows would keep the JVM alive.
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(2);
        }
    }

    private static void printPolygons(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof GraphicsPanel) {
                // Only slots 0 to 99 are looked at, and only MyPolygon2D shapes are printed.
                for (int slot = 0; slot < 100; slot++) {
                    if (((GraphicsPanel) k).getShape(slot) instanceof MyPolygon2D p) {
                        StringBuilder s = new StringBuilder("POLYGON");
                        for (int i = 0; i < p.npoints; i++) s.append(' ').append(p.xpoints[i]).append(',').append(p.ypoints[i]);
                        s.append(" FPS");
                        // Feature points are rounded to ints so that polygons() can parse them
                        // back.
                        for (FeaturePoint2D fp : p.getFeaturePoints()) s.append(' ').append(Math.round(fp.getX())).append(',').append(Math.round(fp.getY()));
                        System.out.println(s);
                    }
                }
            } else if (k instanceof Container) {
                printPolygons((Container) k);
            }
        }
    }

    /** The polygons printed by the child JVM (vertices, then feature points), in the order of their windows. */
    public List<MyPolygon2D> polygons() {
        List<MyPolygon2D> res = new ArrayList<>();
        for (String l : out.split("\n")) {
            if (!l.startsWith("POLYGON ")) continue;
            MyPolygon2D p = new MyPolygon2D();
            boolean fps = false;
            // substring(8) drops "POLYGON ". Tokens after "FPS" are feature points; tokens before
            // it are vertices.
            for (String t : l.substring(8).split(" ")) {
                String[] xy = t.split(",");
                if (t.equals("FPS")) fps = true;
                else if (fps) p.addFeaturePoint(new FeaturePoint2D(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
                else p.addPoint(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            }
            res.add(p);
        }
        return res;
    }

    /** An iceberg-like blob of n vertices, rotated about its centre and shifted. */
    public static MyPolygon2D blob(int n, double rot, int dx, int dy, double bulge) {
        MyPolygon2D p = new MyPolygon2D();
        for (int i = 0; i < n; i++) {
            double t = 2 * Math.PI * i / n;
            // With bulge 0, r stays between 120 * 0.63 = 75.6 and 120 * 1.37 = 164.4.
            double r = 120 * (1 + 0.25 * Math.sin(3 * t + 0.5) + 0.12 * Math.cos(5 * t + 1) + bulge * Math.sin(2 * t));
            // The blob is centred at (300 + dx, 260 + dy).
            p.addPoint((int) Math.round(300 + dx + r * Math.cos(t + rot)), (int) Math.round(260 + dy + r * Math.sin(t + rot)));
        }
        return p;
    }

    /** Writes a .pol file (one "x TAB y" vertex a line). */
    public static void write(Path file, MyPolygon2D p) throws IOException {
        // Each vertex is written as "x TAB y", one per line.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < p.npoints; i++) s.append(p.xpoints[i]).append('\t').append(p.ypoints[i]).append('\n');
        Files.writeString(file, s);
    }

    /** The i-th polygon of a slowly drifting, turning and changing iceberg (series 0) or of a second one (series 1). */
    public static MyPolygon2D ice(int i, int series) {
        // Series 0 cycles through 30, 32, 34 and 36 vertices every four polygons, so ice(3, 0) has
        // 36. Series 1 cycles through 26, 28 and 30.
        return series == 0 ? blob(30 + (i % 4) * 2, 0.05 * i, 8 * i, 3 * i, 0.05 * Math.sin(i))
                : blob(26 + (i % 3) * 2, -0.04 * i, 400 - 5 * i, 140 + 4 * i, 0.04 * Math.cos(i));
    }
}
