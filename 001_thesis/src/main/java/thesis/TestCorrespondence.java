/*
 * Loads eleven polygon files and runs feature-point detection on each, with detector bounds scaled
 * to that polygon's own vertex spacing. It then builds PolygonCorrespondences for seven
 * source/target pairs and prints the matched feature-point index pairs. Detection runs on every
 * polygon before any pair is built, and the printed counts read its results. For the first pair it
 * also prints the source and target coordinates of each match. For the other six it prints both
 * the full and the minimum correspondence lists from the same PolygonCorrespondences object.
 */
package thesis;

import java.io.File;
import java.util.ArrayList;

import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vcp.PolygonCorrespondences;

public class TestCorrespondence {

    public static void main(String[] args) {

        // Paths are relative and use backslash separators as written, so they resolve against the
        // working directory, which must contain the Polygons folder.
        MyPolygon2D p10 = MyPolygon2D.readPolygon(new File("Polygons\\p10.pol"));
        MyPolygon2D p00 = MyPolygon2D.readPolygon(new File("Polygons\\p00.pol"));
        MyPolygon2D p20 = MyPolygon2D.readPolygon(new File("Polygons\\p20.pol"));
        MyPolygon2D p30 = MyPolygon2D.readPolygon(new File("Polygons\\p30.pol"));

        MyPolygon2D p40 = MyPolygon2D.readPolygon(new File("Polygons\\p40.pol"));
        MyPolygon2D p50 = MyPolygon2D.readPolygon(new File("Polygons\\p50.pol"));
        MyPolygon2D p60 = MyPolygon2D.readPolygon(new File("Polygons\\p60.pol"));
        MyPolygon2D p80 = MyPolygon2D.readPolygon(new File("Polygons\\p80.pol"));
        MyPolygon2D p90 = MyPolygon2D.readPolygon(new File("Polygons\\p90.pol"));
        MyPolygon2D egg = MyPolygon2D.readPolygon(new File("Polygons\\Egg.pol"));
        MyPolygon2D car = MyPolygon2D.readPolygon(new File("Polygons\\car.pol"));

        // avg is the perimeter divided by the vertex count, which for a closed polygon is the mean
        // edge length. The detector's last two arguments scale with it: perimeter 400 over 20
        // vertices gives avg 20, so they become 20/3 ≈ 6.67 and 26. The first two arguments are
        // the same for every polygon.
        double avg = p10.getPerimeter() / p10.nVertexs();
        FeaturePointDetector fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p10.CalculateFeaturePoints(fpd);

        // The same recipe repeats for each polygon; avg is reassigned and fpd replaced, so every
        // polygon gets bounds from its own spacing rather than from p10's.
        avg = p00.getPerimeter() / p00.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p00.CalculateFeaturePoints(fpd);

        avg = p20.getPerimeter() / p20.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p20.CalculateFeaturePoints(fpd);

        avg = p30.getPerimeter() / p30.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p30.CalculateFeaturePoints(fpd);

        avg = p40.getPerimeter() / p40.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p40.CalculateFeaturePoints(fpd);

        avg = p50.getPerimeter() / p50.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p50.CalculateFeaturePoints(fpd);

        avg = p60.getPerimeter() / p60.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p60.CalculateFeaturePoints(fpd);

        avg = p80.getPerimeter() / p80.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p80.CalculateFeaturePoints(fpd);

        avg = p90.getPerimeter() / p90.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p90.CalculateFeaturePoints(fpd);

        avg = egg.getPerimeter() / egg.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        egg.CalculateFeaturePoints(fpd);

        avg = car.getPerimeter() / car.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        car.CalculateFeaturePoints(fpd);


        // The three middle weights 0.3, 0.3 and 0.4 sum to 1; the later pairs use an even split of
        // 1/3 each instead. The query argument 2 is the same for every call in this file.
        PolygonCorrespondences pc = new PolygonCorrespondences(p10, p00, 0.3, 0.3, 0.4, 1);
        ArrayList<Correspondence> ar = pc.getFeaturePointCorrespondences(2);
        // The header gives the feature-point count of each side, source p10 first and target p00
        // second, so the index pairs below can be checked against those counts.
        System.out.println("p0(" + p10.getFeaturePoints().size() + ") -> p1(" + p00.getFeaturePoints().size() + ")");
        // Each correspondence prints on one shared line as sourceIndex -> targetIndex.
        for (Correspondence c : ar)
            System.out.print(c.s_i + " -> " + c.t_i + "; ");
        System.out.println("");
        // The second pass repeats each pair and adds the matched points' coordinates: X values on
        // one line and Y values on the next, each written as source:target.
        for (Correspondence c : ar) {
            System.out.print(c.s_i + " -> " + c.t_i + "; ");
            System.out.println(c.p_s.getX() + ":" + c.p_t.getX());
            System.out.println(c.p_s.getY() + ":" + c.p_t.getY());
        }

        // 2d / 6d forces floating-point division; integer 2 / 6 would give 0 and zero out every
        // weight.
        pc = new PolygonCorrespondences(egg, car, 2d / 6d, 2d / 6d, 2d / 6d, 1);
        ar = pc.getFeaturePointCorrespondences(2);
        System.out.println("\naaaa(" + egg.getFeaturePoints().size() + ") -> p3(" + car.getFeaturePoints().size() + ")");
        for (Correspondence c : ar)
            System.out.print(c.s_i + " -> " + c.t_i + "; ");
        System.out.println("");
        // The same pc object answers the minimum query, so both lists describe the same pair with
        // the same weights and query argument.
        ar = pc.getMinimumFeaturePointCorrespondences(2);
        for (Correspondence c : ar)
            System.out.print(c.s_i + " -> " + c.t_i + "; ");

        // Each remaining pair follows one pattern: full list, newline, then minimum list. The
        // minimum list ends without a newline, and the leading \n of the next header starts the
        // new line.
        pc = new PolygonCorrespondences(p20, p40, 2d / 6d, 2d / 6d, 2d / 6d, 1);
        ar = pc.getFeaturePointCorrespondences(2);
        System.out.println("\np2 -> p4");
        for (Correspondence c : ar)
            System.out.print(c.s_i + " -> " + c.t_i + "; ");
        System.out.println("");
        ar = pc.getMinimumFeaturePointCorrespondences(2);
        for (Correspondence c : ar)
            System.out.print(c.s_i + " -> " + c.t_i + "; ");


        // p20 is the source again, so this pair and the previous one differ only in their target.
        pc = new PolygonCorrespondences(p20, p60, 2d / 6d, 2d / 6d, 2d / 6d, 1);
        ar = pc.getFeaturePointCorrespondences(2);
        System.out.println("\np2 -> p6");
        for (Correspondence c : ar)
            System.out.print(c.s_i + " -> " + c.t_i + "; ");
        System.out.println("");
        ar = pc.getMinimumFeaturePointCorrespondences(2);
        for (Correspondence c : ar)
            System.out.print(c.s_i + " -> " + c.t_i + "; ");

        pc = new PolygonCorrespondences(p40, p50, 2d / 6d, 2d / 6d, 2d / 6d, 1);
        ar = pc.getFeaturePointCorrespondences(2);
        System.out.println("\np4 -> p5");
        for (Correspondence c : ar)
            System.out.print(c.s_i + " -> " + c.t_i + "; ");
        System.out.println("");
        ar = pc.getMinimumFeaturePointCorrespondences(2);
        for (Correspondence c : ar)
            System.out.print(c.s_i + " -> " + c.t_i + "; ");

        pc = new PolygonCorrespondences(p80, p90, 2d / 6d, 2d / 6d, 2d / 6d, 1);
        ar = pc.getFeaturePointCorrespondences(2);
        System.out.println("\np8 -> p9");
        for (Correspondence c : ar)
            System.out.print(c.s_i + " -> " + c.t_i + "; ");
        System.out.println("");
        ar = pc.getMinimumFeaturePointCorrespondences(2);
        for (Correspondence c : ar)
            System.out.print(c.s_i + " -> " + c.t_i + "; ");

        // egg was the source for car above; here it is the target, with p50 as the source.
        pc = new PolygonCorrespondences(p50, egg, 2d / 6d, 2d / 6d, 2d / 6d, 1);
        ar = pc.getFeaturePointCorrespondences(2);
        System.out.println("\np5 -> p10");
        for (Correspondence c : ar)
            System.out.print(c.s_i + " -> " + c.t_i + "; ");
        System.out.println("");
        // This last minimum list is printed without a trailing newline before main returns.
        ar = pc.getMinimumFeaturePointCorrespondences(2);
        for (Correspondence c : ar)
            System.out.print(c.s_i + " -> " + c.t_i + "; ");
    }
}
