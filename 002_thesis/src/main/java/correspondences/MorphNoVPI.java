/*
 * Builds a vertex correspondence between two polygons by walking their edge rings in step. A run
 * of edges between two hull vertices of one polygon is mapped to a single point of the other.
 * calcNewAlg takes each polygon's convex hull, rotates both edge lists to a chosen first edge, and
 * keeps the hull vertices in edge order on two stacks that mark the next hull vertex to reach.
 * Each pass emits MovingSegment objects and then advances the side whose next hull edge has the
 * smaller progress angle. The segments are finally expanded into Correspondence objects.
 */
package correspondences;

import correspondences.Entities.Edge;
import correspondences.Entities.MelkmanCH;
import correspondences.Entities.MovingSegment;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;

import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vpp.VPCalculator;

public class MorphNoVPI {

    public static void main(String[] args) {
        MyPolygon2D pol1 = MyPolygon2D.readPolygon(new File("Polygons\\c1.pol"));
        MyPolygon2D pol2 = MyPolygon2D.readPolygon(new File("Polygons\\c2.pol"));

        calcNewAlg(pol1, pol2);

    }


    /**
     * Steps cyclically through R by equality. The last edge is followed by the first, and an edge
     * not in R (indexOf -1) also yields the first.
     */
    private static Edge getNextEdge(ArrayList<Edge> R, Edge r) {
        int index = R.indexOf(r) + 1;
        if (index == R.size())
            index = 0;
        return R.get(index);
    }

    private static ArrayList<Edge> orderByEdge(ArrayList<Edge> s) {
        int index = 0;
        Edge first = s.get(0);

        // Picks the edge that wins under compareEdges: any edge for which the current pick returns
        // 1 becomes the new pick. An empty list throws at get(0).
        for (int i = 0; i < s.size(); i++) {
            Edge e = s.get(i);
            if (i > 0) {
                if (first.compareEdges(e) == 1) {
                    index = i;
                    first = e;
                }
            }
        }

        System.out.println("");
        first = s.get(index);
        first.getBegin();
        first.getEnd();

        // Rotates the ring to start at the pick; for example, index 2 of five edges gives the
        // order 2, 3, 4, 0, 1. Index 0 returns the list as given.
        if (index != 0) {
            ArrayList<Edge> tmp = new ArrayList<Edge>();
            tmp.addAll(s.subList(index, s.size()));
            tmp.addAll(s.subList(0, index));
            s = tmp;
        }
        return s;
    }

    private static CiclicStack getVertex(ArrayList<Edge> r, ArrayList<Point2D> convexPoints) {
        CiclicStack tmp = new CiclicStack();
        // Collects the end point of each edge that is a hull point, in edge order, so the stack
        // top is the first hull vertex reached along the rotated ring.
        for (int i = 0; i < r.size(); i++) {
            Edge e = r.get(i);
            if (convexPoints.contains(e.getEnd()))
                tmp.add(e.getEnd());
        }
        return tmp;
    }

    private static ArrayList<Edge> verifyOrderPol2(ArrayList<Edge> pol2, ArrayList<Edge> pol1, VPCalculator vp) {
        ArrayList<Edge> tmpEdges = new ArrayList<Edge>();
        Edge firstEdge1 = pol1.get(0);
        Point2D firstPoint1 = firstEdge1.getBegin();
        int firstIdx = -1;

        for (int i = 0; i < vp.getNvertex(); i++) {
            Point2D vpPointOrigin = new Point2D.Float((float) vp.getVertex(i).getX(), (float) vp.getVertex(i).getY());
            if (vpPointOrigin.equals(firstPoint1)) {
                Point2D vpPointTarget = new Point2D.Float((float) vp.getVertexEnd(i).getX(), (float) vp.getVertexEnd(i).getY());
                for (int j = 0; j < pol2.size(); j++) {
                    if (pol2.get(j).getBegin().equals(vpPointTarget)) {
                        if (firstIdx == -1) {
                            firstIdx = j;
                            break;
                        } else {
                            if (firstIdx > j) {
                                firstIdx = j;
                                break;
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (firstIdx == -1) {
            tmpEdges.add(pol2.get(pol2.size() - 1));
            tmpEdges.addAll(pol2.subList(0, pol2.size() - 1));
        } else {
            tmpEdges.addAll(pol2.subList(firstIdx, pol2.size()));
            tmpEdges.addAll(pol2.subList(0, firstIdx));
        }

        return tmpEdges;
    }

    public static ArrayList<Correspondence> calcNewAlg(MyPolygon2D a, MyPolygon2D b) {
        MyPolygon2D pol1 = a;
        MyPolygon2D pol2 = b;

        ArrayList<Point2D> convexR = MelkmanCH.getMelkmanCH(pol1.getPoints());
        ArrayList<Point2D> convexD = MelkmanCH.getMelkmanCH(pol2.getPoints());

        ArrayList<Edge> R = pol1.getEdges();
        ArrayList<Edge> D = pol2.getEdges();

        R = orderByEdge(R);
        D = orderByEdge(D);

        //saves only the convex vertices
        CiclicStack hullR = new CiclicStack(getVertex(R, convexR));
        CiclicStack hullD = new CiclicStack(getVertex(D, convexD));

        ArrayList<MovingSegment> I = new ArrayList<MovingSegment>();

        Edge r = R.get(0);
        Edge d = D.get(0);

        Edge r_l = R.get(R.size() - 1);
        Edge d_l = D.get(D.size() - 1);

        Edge rn, dn;
        Edge r_prev = null;
        Edge d_prev = null;

        // p_r and p_d are the hull vertices each walk must reach. They become null once a stack is
        // empty, which stops the inner loops below.
        Point2D p_r = hullR.top();
        Point2D p_d = hullD.top();

        // The loop ends only after a pass in which neither r nor d moved while both sat on their
        // last edges. r_prev and d_prev hold the edges from the pass before.
        while (!r.equals(r_l) || !r.equals(r_prev) || !d.equals(d_l) || !d.equals(d_prev)) {

            // When d moved in the last pass, one point of R is mapped onto d and onto each
            // following D edge up to the one ending at p_d. That point is r's start if r also
            // moved, otherwise r's end.
            if (!d.equals(d_prev)) {
                Point2D mapPoint;
                if (!r.equals(r_prev))
                    mapPoint = r.getBegin();
                else
                    mapPoint = r.getEnd();
                I.add(new MovingSegment(mapPoint, d));
                while (p_d != null && !d.getEnd().equals(p_d)) {
                    d = getNextEdge(D, d);
                    I.add(new MovingSegment(mapPoint, d));
                }
            }

            // The symmetric step maps r (if it is new) and each R edge up to the one ending at p_r
            // onto d's end point.
            if (!r.equals(r_prev))
                I.add(new MovingSegment(r, d.getEnd()));
            while (p_r != null && !r.getEnd().equals(p_r)) {
                r = getNextEdge(R, r);
                I.add(new MovingSegment(r, d.getEnd()));
            }

            rn = getNextEdge(R, r);
            // Pop, top and push peek at the second hull vertex without changing the stack. push
            // ignores null, so an empty stack stays empty.
            Point2D tmp = hullR.pop();
            Point2D tmpPoint = hullR.top();
            hullR.push(tmp);
            if (rn.getEnd().equals(tmpPoint))
                System.out.println("concavidade");

            // rn becomes the hull edge from rn's start to the next vertex in convexR order. The
            // last hull vertex wraps to the first, and a start not on the hull (indexOf -1) also
            // gets convexR.get(0).
            int tmpIdx = convexR.indexOf(rn.getBegin());
            if (tmpIdx == convexR.size() - 1)
                rn = new Edge(rn.getBegin(), convexR.get(0));
            else
                rn = new Edge(rn.getBegin(), convexR.get(tmpIdx + 1));

            dn = getNextEdge(D, d);
            tmp = hullD.pop();
            tmpPoint = hullD.top();
            hullD.push(tmp);
            if (dn.getEnd().equals(tmpPoint))
                System.out.println("concavidade2");

            tmpIdx = convexD.indexOf(dn.getBegin());
            if (tmpIdx == convexD.size() - 1)
                dn = new Edge(dn.getBegin(), convexD.get(0));
            else
                dn = new Edge(dn.getBegin(), convexD.get(tmpIdx + 1));

            double rotaRn = rn.getProgressAngle();
            double rotaDn = dn.getProgressAngle();
            r_prev = r;
            d_prev = d;
            // R advances when it is not on its last edge and either its next hull edge has the
            // smaller angle or D is already on its last edge. Otherwise D advances, unless it too
            // is on its last edge. Popping moves the target to the next hull vertex.
            if (!r.equals(r_l) && (rotaRn < rotaDn || d.equals(d_l))) {
                r = getNextEdge(R, r);
                hullR.pop();
                p_r = hullR.top();
            } else {
                if (!d.equals(d_l)) {
                    d = getNextEdge(D, d);
                    hullD.pop();
                    p_d = hullD.top();
                }
            }
        }

        ArrayList<Correspondence> corrs = new ArrayList<Correspondence>();
        for (int i = 0; i < I.size(); i++) {
            System.err.println(I.get(i));
            corrs.addAll(I.get(i).getCorrespondence());
        }

        return corrs;
    }

    /**
     * ArrayList used as a stack whose top is index 0; pop and top return null when it is empty.
     */
    private static class CiclicStack extends ArrayList<Point2D> {

        public CiclicStack() {
        }

        public CiclicStack(ArrayList<Point2D> points) {
            super.addAll(points);
        }

        public Point2D pop() {
            if (!super.isEmpty())
                return super.remove(0);
            return null;
        }

        public Point2D top() {
            if (super.isEmpty())
                return null;
            return super.get(0);
        }

        public void push(Point2D tmp) {
            if (tmp != null)
                super.add(0, tmp);
        }

        public ArrayList<Edge> getEdges() {
            ArrayList<Edge> edges = new ArrayList<Edge>();
            for (int i = 0; i < super.size(); i++) {
                Edge edg;
                if (i == super.size() - 1)
                    edg = new Edge(super.get(i), super.get(0));
                else
                    edg = new Edge(super.get(i), super.get(i + 1));
                edges.add(edg);
            }
            return edges;
        }
    }
}
