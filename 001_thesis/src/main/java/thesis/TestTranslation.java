/*
 * Loads eleven polygon files and runs feature-point detection on each. It then builds a copy of p2
 * shifted by 30 along x and 50 along y, and morphs p2 into that copy. The resulting VPCalculator
 * is passed to a VertexPathFrame. Unlike the other test programs, this one sets no title and
 * prints no benchmark.
 */
package thesis;

import java.io.File;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.vp.VertexPathFrame;
import thesis.morphing.vcp.perceptuallyBased.FeaturePointDetector;
import thesis.morphing.vpp.VPCalculator;

public class TestTranslation {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        MyPolygon2D p0 = MyPolygon2D.readPolygon(new File("Polygons\\p00.pol"));
        MyPolygon2D p1 = MyPolygon2D.readPolygon(new File("Polygons\\p10.pol"));
        MyPolygon2D p2 = MyPolygon2D.readPolygon(new File("Polygons\\p20.pol"));

        MyPolygon2D p3 = MyPolygon2D.readPolygon(new File("Polygons\\p30.pol"));
        MyPolygon2D p4 = MyPolygon2D.readPolygon(new File("Polygons\\p40.pol"));
        MyPolygon2D p5 = MyPolygon2D.readPolygon(new File("Polygons\\p50.pol"));
        MyPolygon2D p6 = MyPolygon2D.readPolygon(new File("Polygons\\p60.pol"));
        MyPolygon2D p8 = MyPolygon2D.readPolygon(new File("Polygons\\p80.pol"));
        MyPolygon2D p9 = MyPolygon2D.readPolygon(new File("Polygons\\p90.pol"));
        MyPolygon2D p10 = MyPolygon2D.readPolygon(new File("Polygons\\Egg.pol"));
        MyPolygon2D p11 = MyPolygon2D.readPolygon(new File("Polygons\\car.pol"));

        // The detector bounds come from each polygon's mean edge length (perimeter / vertex
        // count): avg/3 below and 1.3·avg above, so avg 30 gives 10 and 39.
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
        avg = p8.getPerimeter() / p8.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p8.CalculateFeaturePoints(fpd);
        avg = p9.getPerimeter() / p9.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p9.CalculateFeaturePoints(fpd);
        avg = p10.getPerimeter() / p10.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p10.CalculateFeaturePoints(fpd);
        avg = p11.getPerimeter() / p11.nVertexs();
        fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p11.CalculateFeaturePoints(fpd);

        // pTrans is built from p2 after p2's detection has run, and is then shifted by (30, 50);
        // the morph goes from p2 to this shifted polygon.
        MyPolygon2D pTrans = new MyPolygon2D(p2);
        pTrans.translate(30, 50);
        // The target is the source moved by a fixed offset: a vertex at (10, 20) in p2 sits at
        // (40, 70) in pTrans. The vertex paths then show how the morph handles a pure translation.
        VPCalculator vp = PolygonMorph.morphPolygon(p2, pTrans);
        VertexPathFrame window = new VertexPathFrame(vp);

    }

}
