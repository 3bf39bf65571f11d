/*
 * Prints to standard output, for consecutive even frames of two polygon series, which vertex of
 * the earlier polygon each vertex of the later polygon comes from under
 * PolygonMorph.morphPolygonMinimum. Each pair produces one line of comma-separated indices into
 * the earlier polygon, ordered by target vertex.
 */
package correspondences;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import thesis.PolygonMorph;
import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vpp.VPCalculator;

public class TestCorrespondence {

    public static void main(String[] args) throws IOException {
        ArrayList<MyPolygon2D> pol1s = new ArrayList<MyPolygon2D>();
        ArrayList<MyPolygon2D> pol2s = new ArrayList<MyPolygon2D>();

        // Only frames 0, 2, 4, 6 and 8 are read, giving the pairs (0,2), (2,4), (4,6) and (6,8)
        // for each series.
        for (int i = 0; i < 10; i+=2) {
            pol1s.add(MyPolygon2D.readPolygon(new File("New\\Semiauto\\ICE\\Polygon_" + i + "_0.pol")));
            pol2s.add(MyPolygon2D.readPolygon(new File("New\\Semiauto\\ICE\\Polygon_" + i + "_1.pol")));
        }

        FileWriter fw = new FileWriter(FileDescriptor.out);
        for (int i = 0; i < pol1s.size() - 1; i++) {
            writeFile(pol1s.get(i), pol1s.get(i + 1), fw, i,false);
            writeFile(pol2s.get(i), pol2s.get(i + 1), fw, i,false);
        }
        fw.flush();
    }

    private static void writeFile(MyPolygon2D p0, MyPolygon2D p1, FileWriter fw, int id,boolean first) throws IOException {
        boolean done = false;
        VPCalculator vp = PolygonMorph.morphPolygonMinimum(p0, p1);

        int x[] = p0.xpoints;
        int y[] = p0.ypoints;

        int x2[] = p1.xpoints;
        int y2[] = p1.ypoints;

        for (int t = 0; t < p1.nVertexs(); t++) {
            done = false;
            // Coordinates are truncated to int and compared exactly. A morph vertex whose start
            // matches no p0 vertex leaves done false, so the search goes on to later morph
            // vertices.
            for (int i=0;i<vp.getNvertex();i++) {
                    int x3 = (int) vp.getVertexEnd(i).getX();
                    int y3 = (int) vp.getVertexEnd(i).getY();
                if (x2[t] == x3 && y2[t] == y3) {
                    int x1 = (int)vp.getVertex(i).getX();
                    int y1 = (int)vp.getVertex(i).getY();

                    for (int j = 0; j < p0.nVertexs(); j++) {
                        if (x1 == x[j] && y1 == y[j]) {
                            fw.write(j+"");
                            // Only the last target vertex omits the comma, and a target vertex
                            // with no match writes nothing.
                            if (t != p1.nVertexs() - 1) {
                                fw.write(", ");
                            }
                            done = true;
                            break;
                        }
                    }
                    if (done)
                        break;
                }
            }

        }
        fw.write("\n");
    }


}
