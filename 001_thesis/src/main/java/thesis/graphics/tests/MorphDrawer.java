/*
 * Plays a morph between two polygons on its own thread once start() is called. run opens a
 * MyWindow that shows only the axes, asks a PolygonMorpher for each step's polygon and redraws it,
 * then pauses before the next frame.
 */
package thesis.graphics.tests;

import java.util.ArrayList;

import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.perceptuallyBased.Correspondence;
import thesis.morphing.vpp.PolygonMorpher;

public class MorphDrawer extends Thread {

    private ArrayList<Correspondence> corr;
    private MyPolygon2D s;
    private MyPolygon2D t;
    int steps;
    int duration;

    /**
     * 
     * @param s source polygon
     * @param t target polygon
     * @param corr correspondences between s and t
     * @param steps morph steps
     * @param duration duration in seconds
     */
    public MorphDrawer(MyPolygon2D s, MyPolygon2D t, ArrayList<Correspondence> corr, int steps, int duration) {
        this.corr = corr;
        this.s = s;
        this.t = t;
        this.steps = steps;
        // Stored in milliseconds for sleep, so 5 seconds becomes 5000.
        this.duration = duration * 1000;
    }

    @Override
    public void run() {
        MyWindow win = new MyWindow();
        win.setViewPort(350, 350);
        win.setSize(800, 800);
        win.setDrawings(false, false, false, true);

        PolygonMorpher pmorph = new PolygonMorpher(s, t, corr, steps);
        // Shows steps + 1 frames, 0 through steps inclusive, and clears the drawer before each new
        // polygon is added.
        for (int i = 0; i <= steps; i++) {
            System.out.println("Step " + i + " of " + steps);
            win.clearDrawer();
            win.addPolygon(pmorph.getMorph(i));
            win.updateDrawer();
            try {
                // The pause per frame is in whole milliseconds, e.g. 5000 / 50 = 100; an interrupt
                // only prints a message and the loop goes on.
                this.sleep(duration / steps);
            } catch (InterruptedException ex) {
                System.out.println("ooops!!!");
            }
        }
    }
}
