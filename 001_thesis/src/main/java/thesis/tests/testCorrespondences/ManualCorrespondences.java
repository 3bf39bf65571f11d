/*
 * Builds by hand the correspondence file in the layout that
 * CompareTurningCorrespondences.readManualCorr parses. For each consecutive pair of loaded
 * polygons, writeFile shows both in two windows centred near the origin. It then blocks on console
 * input until the two polygons have the same number of feature points. It writes one line per pair
 * with the matching target vertex id, or "e", for each source vertex.
 */
package thesis.tests.testCorrespondences;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import thesis.geometrics.FeaturePoint2D;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;

public class ManualCorrespondences {

    public static void main(String[] args) throws IOException {
        String path = "C:\\Users\\jdoe\\Documents\\tests\\fire\\flames\\slope 20 run 1";
        ArrayList<MyPolygon2D> pol1s = new ArrayList<>();
        System.out.println(pol1s.size());
        for (int i = -1; i < 37; i++) {
            MyPolygon2D p = MyPolygon2D.readPolygon(new File(path + "\\polygon\\Polygon_" + i + "_0.pol"));
            if (p != null) {
                pol1s.add(p);
            }
        }
        File f0 = new File(path + "\\corrs\\pol0_trans.txt");
        // FileWriter replaces any existing file; pairs are written in order, so line k belongs to
        // polygons k and k+1.
        FileWriter fw0 = new FileWriter(f0);
        for (int i = 0; i < pol1s.size() - 1; i++) {
            writeFile(pol1s.get(i), pol1s.get(i + 1), fw0, i, path);
        }
        fw0.close();
    }

    private static void writeFile(MyPolygon2D p0, MyPolygon2D p1, FileWriter fw, int id, String path) throws IOException {
        GraphicsFrame window = new GraphicsFrame();
        window.setTitle("origin");

        Point2D center = p0.getCenter();
        double centerX = center.getX();
        double centerY = center.getY();
        // The polygon is moved in place by its centre truncated to int, so the stored list entry
        // keeps the new coordinates.
        p0.translate((int) (-centerX), (int) (-centerY));
        window.addShape(p0);

        GraphicsFrame window2 = new GraphicsFrame();
        window2.setTitle("target");
        center = p1.getCenter();
        centerX = center.getX();
        centerY = center.getY();
        p1.translate((int) (-centerX), (int) (-centerY));
        window2.addShape(p1);

        BufferedReader lineOfText = new BufferedReader(new InputStreamReader(System.in));
        // The text typed is never used; each line read is only a trigger to check the feature
        // point counts again.
        String textLine = lineOfText.readLine();
        // keep waiting for console input until both polygons have the same number of feature points
        while (p0.getFeaturePoints().size() != p1.getFeaturePoints().size()) {
            textLine = lineOfText.readLine();
        }
        for (int i = 0; i < p0.npoints; i++) {
            Point2D point = p0.getPoint(i);

            List<FeaturePoint2D> fps_p0 = p0.getFeaturePoints();
            List<FeaturePoint2D> fps_p1 = p1.getFeaturePoints();
            // Feature points are paired by position: the k-th feature point of p0 maps to the k-th
            // of p1, whose vertex id is written.
            int fp_id = fps_p0.indexOf(point);
            if (fp_id != -1) {
                fw.write("" + p1.getVertexID(fps_p1.get(fp_id)));
            } else {
                fw.write("e");
            }
            // The separator is left out after the last vertex, matching the split on ",\t" in
            // readManualCorr.
            if (i != p0.nVertexs() - 1) {
                fw.write(",\t");
            }
        }

        // Ends this pair's line; both windows are disposed before the next pair opens new ones.
        fw.write("\n");
        window.dispose();
        window2.dispose();
    }
}
