/*
 * Opens one titled window for each morph between a fixed source polygon and each of the nine other
 * polygons. Ten polygons are read from .pol files into static fields when the class is
 * initialized. Each morphsPxx method passes its source polygon and each other polygon, in
 * ascending order, to PolygonMorph.morphPolygonMinimum. It wraps each returned VPCalculator in a
 * VertexPathFrame and titles it with the source and target digits. main decides which source batch
 * runs.
 */
package thesis.tests;

import java.io.File;

import thesis.PolygonMorph;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.vp.VertexPathFrame;
import thesis.morphing.vpp.VPCalculator;

public class SimplePolygonsTest {
    /**
     * Static initializers run in declaration order, so all ten files are read when the class is
     * first initialized, before main starts, even polygons the chosen batch never uses. The paths
     * are relative, so they resolve against the working directory of the process.
     */
    private static MyPolygon2D p00 = MyPolygon2D.readPolygon(new File("Polygons\\p00.pol"));
    private static MyPolygon2D p10 = MyPolygon2D.readPolygon(new File("Polygons\\p10.pol"));
    private static MyPolygon2D p20 = MyPolygon2D.readPolygon(new File("Polygons\\p20.pol"));
    private static MyPolygon2D p30 = MyPolygon2D.readPolygon(new File("Polygons\\p30.pol"));
    private static MyPolygon2D p40 = MyPolygon2D.readPolygon(new File("Polygons\\p40.pol"));
    private static MyPolygon2D p50 = MyPolygon2D.readPolygon(new File("Polygons\\p50.pol"));
    private static MyPolygon2D p60 = MyPolygon2D.readPolygon(new File("Polygons\\p60.pol"));
    private static MyPolygon2D p70 = MyPolygon2D.readPolygon(new File("Polygons\\p70.pol"));
    private static MyPolygon2D p80 = MyPolygon2D.readPolygon(new File("Polygons\\p80.pol"));
    /**
     * The first digit of each field name is the number used in the window titles, so p30 appears
     * as 3 and p90 as 9.
     */
    private static MyPolygon2D p90 = MyPolygon2D.readPolygon(new File("Polygons\\p90.pol"));
    
    public static void main(String[] args) {
        // Runs the batch with p30 as source; calling morphsP00, morphsP10 or morphsP20 here shows
        // the other batches instead.
        morphsP30();
    }
    
    /**
     * Pairs p00 with p10 through p90 and never with itself, giving nine frames. vp is reassigned
     * before each frame is constructed, so each frame is built from the calculator computed for
     * its own pair.
     */
    private static void morphsP00() {
        // Argument order is source first, then target, which matches the title order "0 -> 1" set
        // below.
        VPCalculator vp = PolygonMorph.morphPolygonMinimum(p00, p10);
	VertexPathFrame morph1 = new VertexPathFrame(vp);
	// The title is set after the frame is constructed from vp; the digits must be kept in step
	// with the two polygons passed above.
	morph1.setTitle("morph 0 -> 1");
        vp = PolygonMorph.morphPolygonMinimum(p00, p20);
        VertexPathFrame morph2 = new VertexPathFrame(vp);
	morph2.setTitle("morph 0 -> 2");
        vp = PolygonMorph.morphPolygonMinimum(p00, p30);
        VertexPathFrame morph3 = new VertexPathFrame(vp);
	morph3.setTitle("morph 0 -> 3");
        vp = PolygonMorph.morphPolygonMinimum(p00, p40);
        VertexPathFrame morph4 = new VertexPathFrame(vp);
	morph4.setTitle("morph 0 -> 4");
        vp = PolygonMorph.morphPolygonMinimum(p00, p50);
        VertexPathFrame morph5 = new VertexPathFrame(vp);
	morph5.setTitle("morph 0 -> 5");
        vp = PolygonMorph.morphPolygonMinimum(p00, p60);
        VertexPathFrame morph6 = new VertexPathFrame(vp);
	morph6.setTitle("morph 0 -> 6");
        vp = PolygonMorph.morphPolygonMinimum(p00, p70);
        VertexPathFrame morph7 = new VertexPathFrame(vp);
	morph7.setTitle("morph 0 -> 7");
        vp = PolygonMorph.morphPolygonMinimum(p00, p80);
        VertexPathFrame morph8 = new VertexPathFrame(vp);
	morph8.setTitle("morph 0 -> 8");
        vp = PolygonMorph.morphPolygonMinimum(p00, p90);
        VertexPathFrame morph9 = new VertexPathFrame(vp);
	morph9.setTitle("morph 0 -> 9");
    }
    
    /**
     * Same pattern with p10 as source; the targets run p00, then p20 to p90, so here morph2 shows
     * 1 -> 2 while morph1 shows 1 -> 0.
     */
    private static void morphsP10() {
        // p00 comes first because targets stay in ascending order and only the source itself is
        // skipped.
        VPCalculator vp = PolygonMorph.morphPolygonMinimum(p10, p00);
	VertexPathFrame morph1 = new VertexPathFrame(vp);
	morph1.setTitle("morph 1 -> 0");
        vp = PolygonMorph.morphPolygonMinimum(p10, p20);
        VertexPathFrame morph2 = new VertexPathFrame(vp);
	morph2.setTitle("morph 1 -> 2");
        vp = PolygonMorph.morphPolygonMinimum(p10, p30);
        VertexPathFrame morph3 = new VertexPathFrame(vp);
	morph3.setTitle("morph 1 -> 3");
        vp = PolygonMorph.morphPolygonMinimum(p10, p40);
        VertexPathFrame morph4 = new VertexPathFrame(vp);
	morph4.setTitle("morph 1 -> 4");
        vp = PolygonMorph.morphPolygonMinimum(p10, p50);
        VertexPathFrame morph5 = new VertexPathFrame(vp);
	morph5.setTitle("morph 1 -> 5");
        vp = PolygonMorph.morphPolygonMinimum(p10, p60);
        VertexPathFrame morph6 = new VertexPathFrame(vp);
	morph6.setTitle("morph 1 -> 6");
        vp = PolygonMorph.morphPolygonMinimum(p10, p70);
        VertexPathFrame morph7 = new VertexPathFrame(vp);
	morph7.setTitle("morph 1 -> 7");
        vp = PolygonMorph.morphPolygonMinimum(p10, p80);
        VertexPathFrame morph8 = new VertexPathFrame(vp);
	morph8.setTitle("morph 1 -> 8");
        vp = PolygonMorph.morphPolygonMinimum(p10, p90);
        VertexPathFrame morph9 = new VertexPathFrame(vp);
	morph9.setTitle("morph 1 -> 9");
    }
    
    /**
     * Same pattern with p20 as source; the targets are p00 and p10, then p30 to p90, skipping p20.
     */
    private static void morphsP20() {
        VPCalculator vp = PolygonMorph.morphPolygonMinimum(p20, p00);
	VertexPathFrame morph1 = new VertexPathFrame(vp);
	morph1.setTitle("morph 2 -> 0");
        // morph2 here targets p10, so the frame variable numbers no longer match the target digits
        // from this point until p20 is skipped.
        vp = PolygonMorph.morphPolygonMinimum(p20, p10);
        VertexPathFrame morph2 = new VertexPathFrame(vp);
	morph2.setTitle("morph 2 -> 1");
        vp = PolygonMorph.morphPolygonMinimum(p20, p30);
        VertexPathFrame morph3 = new VertexPathFrame(vp);
	morph3.setTitle("morph 2 -> 3");
        vp = PolygonMorph.morphPolygonMinimum(p20, p40);
        VertexPathFrame morph4 = new VertexPathFrame(vp);
	morph4.setTitle("morph 2 -> 4");
        vp = PolygonMorph.morphPolygonMinimum(p20, p50);
        VertexPathFrame morph5 = new VertexPathFrame(vp);
	morph5.setTitle("morph 2 -> 5");
        vp = PolygonMorph.morphPolygonMinimum(p20, p60);
        VertexPathFrame morph6 = new VertexPathFrame(vp);
	morph6.setTitle("morph 2 -> 6");
        vp = PolygonMorph.morphPolygonMinimum(p20, p70);
        VertexPathFrame morph7 = new VertexPathFrame(vp);
	morph7.setTitle("morph 2 -> 7");
        vp = PolygonMorph.morphPolygonMinimum(p20, p80);
        VertexPathFrame morph8 = new VertexPathFrame(vp);
	morph8.setTitle("morph 2 -> 8");
        vp = PolygonMorph.morphPolygonMinimum(p20, p90);
        VertexPathFrame morph9 = new VertexPathFrame(vp);
	morph9.setTitle("morph 2 -> 9");
    }
    
    /**
     * Same pattern with p30 as source; this is the batch main runs. The targets are p00, p10 and
     * p20, then p40 to p90.
     */
    private static void morphsP30() {
        VPCalculator vp = PolygonMorph.morphPolygonMinimum(p30, p00);
	VertexPathFrame morph1 = new VertexPathFrame(vp);
	morph1.setTitle("morph 3 -> 0");
        vp = PolygonMorph.morphPolygonMinimum(p30, p10);
        VertexPathFrame morph2 = new VertexPathFrame(vp);
	morph2.setTitle("morph 3 -> 1");
        vp = PolygonMorph.morphPolygonMinimum(p30, p20);
        VertexPathFrame morph3 = new VertexPathFrame(vp);
	morph3.setTitle("morph 3 -> 2");
        // p30 itself is skipped here, so the sequence jumps from target p20 to p40, and morph4 is
        // titled "3 -> 4".
        vp = PolygonMorph.morphPolygonMinimum(p30, p40);
        VertexPathFrame morph4 = new VertexPathFrame(vp);
	morph4.setTitle("morph 3 -> 4");
        vp = PolygonMorph.morphPolygonMinimum(p30, p50);
        VertexPathFrame morph5 = new VertexPathFrame(vp);
	morph5.setTitle("morph 3 -> 5");
        vp = PolygonMorph.morphPolygonMinimum(p30, p60);
        VertexPathFrame morph6 = new VertexPathFrame(vp);
	morph6.setTitle("morph 3 -> 6");
        vp = PolygonMorph.morphPolygonMinimum(p30, p70);
        VertexPathFrame morph7 = new VertexPathFrame(vp);
	morph7.setTitle("morph 3 -> 7");
        vp = PolygonMorph.morphPolygonMinimum(p30, p80);
        VertexPathFrame morph8 = new VertexPathFrame(vp);
	morph8.setTitle("morph 3 -> 8");
        // Last pair of the batch; after this call nine frames exist, one for each target polygon.
        vp = PolygonMorph.morphPolygonMinimum(p30, p90);
        VertexPathFrame morph9 = new VertexPathFrame(vp);
	morph9.setTitle("morph 3 -> 9");
    }
}
