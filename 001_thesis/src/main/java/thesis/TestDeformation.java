/*
 * Loads seven polygon files and runs feature-point detection on each, with bounds tied to its
 * vertex spacing, then morphs three source/target pairs with PolygonMorph.morphPolygon. Each
 * resulting VPCalculator is passed both to a titled VertexPathFrame and to a BenchMarkVP. The
 * benchmark's interception count and per-index area variation are printed under the pair's title.
 * p4 and p5 are fresh reads of the same files as p0 and p1, so the third morph repeats the first
 * on separately loaded polygons.
 */
package thesis;

import java.io.File;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.vp.VertexPathFrame;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vpp.VPCalculator;

public class TestDeformation {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        MyPolygon2D p0 = MyPolygon2D.readPolygon(new File("Polygons\\p00.pol"));
        MyPolygon2D p1 = MyPolygon2D.readPolygon(new File("Polygons\\p10.pol"));
        MyPolygon2D p2 = MyPolygon2D.readPolygon(new File("Polygons\\p20.pol"));
        MyPolygon2D p3 = MyPolygon2D.readPolygon(new File("Polygons\\p40.pol"));
        MyPolygon2D p4 = MyPolygon2D.readPolygon(new File("Polygons\\p00.pol"));
        MyPolygon2D p5 = MyPolygon2D.readPolygon(new File("Polygons\\p10.pol"));
        MyPolygon2D p6 = MyPolygon2D.readPolygon(new File("Polygons\\p60.pol"));

        // The mean edge length sets the detector's last two bounds, avg/3 and 1.3·avg; for
        // example, avg 15 gives 5 and 19.5. Detection runs on every polygon before the first morph
        // is requested.
        double avg = p0.getPerimeter() / p0.nVertexs();
        FeaturePointDetector fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p0.CalculateFeaturePoints(fpd);
        avg = p1.getPerimeter() / p1.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p1.CalculateFeaturePoints(fpd);
        avg = p2.getPerimeter() / p2.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p2.CalculateFeaturePoints(fpd);
        avg = p3.getPerimeter() / p3.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p3.CalculateFeaturePoints(fpd);
        avg = p4.getPerimeter() / p4.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p4.CalculateFeaturePoints(fpd);
        avg = p5.getPerimeter() / p5.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p5.CalculateFeaturePoints(fpd);
        avg = p6.getPerimeter() / p6.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p6.CalculateFeaturePoints(fpd);

        // morph between P0 and P1 and collect Polygons for samples in t

        VPCalculator vp = PolygonMorph.morphPolygon(p0, p1);
        // window is reassigned for each pair, and earlier frames are not referenced again in this
        // method after the reassignment.
        VertexPathFrame window = new VertexPathFrame(vp);
        window.setTitle("P0 -> P1");

        BenchMarkVP bench = new BenchMarkVP(vp);
        System.out.println("P0 -> P1");
        System.out.println("interceptions: " + bench.calcInterceptions());
        System.out.println("area variation: ");
        // calcAreaVariation returns an array, and each entry prints on its own line as index, tab,
        // value, followed by a blank line before the next pair.
        double[] aV = bench.calcAreaVariation();
        for (int i = 0; i < aV.length; i++)
            System.out.println(i + "\t" + aV[i]);
        System.out.println("");

        // The second pair repeats the same sequence: morph, frame with title, benchmark, print.
        vp = PolygonMorph.morphPolygon(p2, p3);
        window = new VertexPathFrame(vp);
        window.setTitle("P2 -> P3");

        bench = new BenchMarkVP(vp);
        System.out.println("P2 -> P3");
        System.out.println("interceptions: " + bench.calcInterceptions());
        System.out.println("area variation: ");
        aV = bench.calcAreaVariation();
        for (int i = 0; i < aV.length; i++)
            System.out.println(i + "\t" + aV[i]);
        System.out.println("");

        // p4 and p5 hold the p00 and p10 data again, so this output can be compared line for line
        // with the P0 -> P1 block.
        vp = PolygonMorph.morphPolygon(p4, p5);
        window = new VertexPathFrame(vp);
        window.setTitle("P4 -> P5");

        bench = new BenchMarkVP(vp);
        System.out.println("P4 -> P5");
        System.out.println("interceptions: " + bench.calcInterceptions());
        System.out.println("area variation: ");
        aV = bench.calcAreaVariation();
        for (int i = 0; i < aV.length; i++)
            System.out.println(i + "\t" + aV[i]);
        System.out.println("");

    }

}
