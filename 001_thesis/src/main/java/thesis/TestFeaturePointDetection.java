/*
 * Loads one polygon, mirrors it across the x axis by negating every y coordinate, detects its
 * feature points with bounds scaled to its mean edge length, and adds it to a GraphicsFrame.
 */
package thesis;

import java.io.File;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;
import thesis.morphing.vcp.perceptuallyBased.FeaturePointDetector;

public class TestFeaturePointDetection {

    public static void main(String[] args) {

        GraphicsFrame window = new GraphicsFrame();

        MyPolygon2D p1 = MyPolygon2D.readPolygon(new File("C:\\Users\\user\\Documents\\New Folder\\New Folder\\Polygon_0_2.pol"));

        // Only y changes here, and the flip comes before detection, so feature points are found on
        // the mirrored shape.
        for (int i = 0; i < p1.npoints; i++) {
            p1.xpoints[i] = p1.xpoints[i];
            p1.ypoints[i] = p1.ypoints[i] * -1;
        }

        double avg = p1.getPerimeter() / p1.nVertexs();
        FeaturePointDetector fpd = new FeaturePointDetector(160, 20d, avg / 3, avg * 1.3);
        p1.CalculateFeaturePoints(fpd);

        // add polygons to the frame
        window.addShape(p1);

    }

}
