/*
 * Reads p20 and p40, plus three files that the output titles label as rotations of them, and runs
 * feature-point detection on all five. It then morphs each base polygon into its rotated
 * counterpart. For every morph it opens a titled VertexPathFrame and prints BenchMarkVP's
 * interception count, followed by one area-variation value per index. p4 is the source of two
 * morphs, so its feature points are computed once and used by both.
 */
package thesis;

import java.io.File;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.vp.VertexPathFrame;
import thesis.morphing.vcp.perceptuallyBased.FeaturePointDetector;
import thesis.morphing.vpp.VPCalculator;

public class TestRotation {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        MyPolygon2D p2 = MyPolygon2D.readPolygon(new File("Polygons\\p20.pol"));
        MyPolygon2D p2_r45 = MyPolygon2D.readPolygon(new File("Polygons\\p20_r45.pol"));
        MyPolygon2D p4 = MyPolygon2D.readPolygon(new File("Polygons\\p40.pol"));
        MyPolygon2D p4_r90 = MyPolygon2D.readPolygon(new File("Polygons\\p40_r90.pol"));
        MyPolygon2D p4_r180 = MyPolygon2D.readPolygon(new File("Polygons\\p40_r180.pol"));

        // Each polygon, the rotated ones included, gets bounds from its own perimeter and vertex
        // count: for example, avg 12 gives a lower bound of 4 and an upper bound of 15.6.
        double avg = p2.getPerimeter() / p2.nVertexs();
        FeaturePointDetector fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p2.CalculateFeaturePoints(fpd);
        avg = p4.getPerimeter() / p4.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p4.CalculateFeaturePoints(fpd);
        avg = p2_r45.getPerimeter() / p2_r45.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p2_r45.CalculateFeaturePoints(fpd);
        avg = p4_r90.getPerimeter() / p4_r90.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p4_r90.CalculateFeaturePoints(fpd);
        avg = p4_r180.getPerimeter() / p4_r180.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p4_r180.CalculateFeaturePoints(fpd);

        // morph each polygon into its rotated copy

        VPCalculator vp = PolygonMorph.morphPolygon(p2, p2_r45);
        VertexPathFrame window = new VertexPathFrame(vp);
        window.setTitle("P20 Rotation");

        // The benchmark reads the same VPCalculator that the frame was given, so the printed
        // numbers describe the morph shown in that window.
        BenchMarkVP bench = new BenchMarkVP(vp);
        System.out.println("P20 Rotation");
        System.out.println("interceptions: " + bench.calcInterceptions());
        System.out.println("area variation: ");
        // Area variation prints one line per index as index, tab, value, and a blank line then
        // separates it from the next morph.
        double[] aV = bench.calcAreaVariation();
        for (int i = 0; i < aV.length; i++)
            System.out.println(i + "\t" + aV[i]);
        System.out.println("");

        // p4 is the source again; this morph and the next differ only in their target file.
        vp = PolygonMorph.morphPolygon(p4, p4_r90);
        window = new VertexPathFrame(vp);
        window.setTitle("P40 90º Rotation");

        bench = new BenchMarkVP(vp);
        // The º in titles and output is a literal non-ASCII character, so the source file's
        // encoding must preserve it for the text to print as written.
        System.out.println("P40 90º Rotation");
        System.out.println("interceptions: " + bench.calcInterceptions());
        System.out.println("area variation: ");
        aV = bench.calcAreaVariation();
        for (int i = 0; i < aV.length; i++)
            System.out.println(i + "\t" + aV[i]);
        System.out.println("");

        vp = PolygonMorph.morphPolygon(p4, p4_r180);
        window = new VertexPathFrame(vp);
        window.setTitle("P40 180º Rotation");

        bench = new BenchMarkVP(vp);
        System.out.println("P40 180º Rotation");
        System.out.println("interceptions: " + bench.calcInterceptions());
        System.out.println("area variation: ");
        aV = bench.calcAreaVariation();
        for (int i = 0; i < aV.length; i++)
            System.out.println(i + "\t" + aV[i]);
        System.out.println("");
    }

}
