package thesis.morphing.vcp.turning;

import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import thesis.geometrics.MyPolygon2D;
import correspondences.Entities.DoublePolygon;

/**
 * Implements the change in the angle of a polygon respect to the perimeter. This function assumes that the first parameter is 0
 * and the last is 1. A discrete form is used.
 * 
 * To calculate the tetha function, the polygon vertices must be calculated.
 *
 */
public class TurningFunction{
	/**
	 * Index of the vertex where the turning function starts.
	 */
	public int ref;
	/**
	 * Strips of the turning function (cumulative angle and cumulative normalized length)
	 */
	private ArrayList<Strip> strips;

	/**
	 * Number of points
	 */
	public int nPoints;
	/**
	 * Reference to the original perimeter of the polygon.
	 */
	private double originalPerimeter;

	/**
	 * Constructor
	 * @param pol Initial Polygon
	 * @param ref index of the vertex which forms the base of the turning function
	 */
	public TurningFunction(MyPolygon2D pol,int ref){
		this.ref = ref;
		this.originalPerimeter = pol.getPerimeter();
		nPoints = pol.npoints;
		this.strips = new ArrayList<Strip>();
		createStrips(pol);
	}
	

	/**
	 * calculates the turning function angles
	 * @param pol
	 */
	private void createStrips(MyPolygon2D pol) {
		double[] angles = calcAngles(pol);
		int idx = ref;
		for(int i = 0;i<nPoints;i++){
			// Wraps from the last vertex to vertex 0, so nPoints strips cover every edge once,
			// starting at ref.
			int nextId = idx==nPoints-1? 0: idx+1;
			double dist = pol.getPoint(idx).distance(pol.getPoint(nextId));
			// Lengths are fractions of the perimeter. A unit square gives cumulative lengths 0.25,
			// 0.5, 0.75 and 1.0.
			dist = dist/originalPerimeter;
			Strip s;
			// Only i=0 has idx==ref, so strips.get(i-1) is always valid in the else branch.
			if(idx==ref) s = new Strip(angles[ref],dist);
			else {
				s = new Strip(strips.get(i-1).getTetha()+angles[idx],strips.get(i-1).getLength()+dist);
			}idx = idx==nPoints-1? 0: idx+1;
			strips.add(s);
		}

	}
	/**
	 * Calculates the turning angle at each vertex.
	 * The reference vertex gets the angle of its outgoing edge against the horizontal direction;
	 * every other vertex gets PI minus its angle between the neighbouring vertices.
	 * @param pol Polygon vertices
	 * @return Angles array with each vertex angle.
	 */
	private double[] calcAngles(MyPolygon2D pol) {
		double[] angles = new double[pol.npoints];
		for(int i=0;i<pol.npoints;i++){
			int prev_idx=i-1;
			if(prev_idx<0) prev_idx = pol.npoints-1;
			int next_idx=i+1;
			if(next_idx==pol.npoints)next_idx = 0;
			double angle;
			if(i==ref){
				Point2D p1 = pol.getVertex(i);
				Point2D p2 = pol.getVertex(next_idx);
				// The point 10 units along +x fixes the horizontal reference direction for the
				// first edge's angle.
				angle = DoublePolygon.getAngle(new Point2D.Float((float)p1.getX()+10,(float)p1.getY()), p1,p2);
				MyPolygon2D p = new MyPolygon2D();
				p.addPoint((int)p1.getX()+10, (int)p1.getY());
				p.addPoint((int)p1.getX(), (int)p1.getY());
			}
			else{
				Point2D p1 = pol.getVertex(i);
				Point2D p2 = pol.getVertex(next_idx);
				Point2D p3 = pol.getVertex(prev_idx);
				//angulo em cada vertice
				angle = (Math.PI-DoublePolygon.getAngle(p2, p1, p3)) %(2*Math.PI);
			}
			angles[i] = angle;
		}
		return angles;
	}


	/**
	 * Returns the cumulative angle of the given strip.
	 * @param i strip index
	 * @return cumulative angle
	 */
	public double getTheta(int i) {
		return strips.get(i).getTetha();
	}


	/**
	 * Returns the cumulative normalized length at the end of the given strip; 1 for the last strip.
	 * @param i strip index
	 * @return cumulative length
	 */
	public double getLength(int i) {
		// The last strip is forced to exactly 1, whatever the summed lengths add up to.
		if(i>=nPoints-1) return 1;
		return strips.get(i).getLength();
	}

	/**
	 * retorna a representação da funçao de tetha em um poligono.
	 * @return Representação
	 */
	public Polygon drawGraph() {
		//a altura de cada strip serve para definir o angulo no y.
		Polygon pol = new Polygon();
		// A step outline that starts and ends on y=0. Length is scaled to 200 units and angle by
		// 10; the int casts truncate.
		pol.addPoint(0, 0);
		Strip s = strips.get(0);
		pol.addPoint(0, (int)(s.getTetha()*10));
		pol.addPoint((int)(200*s.getLength()), (int)(s.getTetha()*10));
		for(int i=1;i<strips.size();i++){
			s = strips.get(i);
			Strip prevS = strips.get(i-1);
			pol.addPoint((int)(200*prevS.getLength()), (int)(s.getTetha()*10));
			pol.addPoint((int)(200*s.getLength()), (int)(s.getTetha()*10));
		}pol.addPoint((int)(200*s.getLength()), 0);
		
		return pol;
	}



	public int getnPoints() {
		return nPoints;
	}

}
