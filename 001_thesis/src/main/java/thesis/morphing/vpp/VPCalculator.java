package thesis.morphing.vpp;

import java.awt.geom.Point2D;
import java.sql.Timestamp;
import java.util.ArrayList;

import thesis.db.entities.MPOINTUNIT;
import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.perceptuallyBased.Correspondence;

/**
 * Calculates Polygon point variability from correspondence between Polygons 
 */
public class VPCalculator {

	private ArrayList<Correspondence> lst;
	private MyPolygon2D p;
	private double[][] vertexVariability;
	private double[] centerVariability;

	/**
	 * @param corr_lst
	 */
	public VPCalculator(ArrayList<Correspondence> corr_lst) {
		super();
		lst = corr_lst;
		p = new MyPolygon2D();
		// Vertex i of p comes from lst.get(i), truncated to int; calculateVPs pairs them by the
		// same index.
		for (Correspondence c : lst){
			int x = (int) c.p_s.getX();
			int y = (int) c.p_s.getY();
			p.addPoint(x, y);
		}
		reducePointMovement();
		calculateVPs();
	}

	/**
	 * @return number of vertices of the polygon
	 */
	public int getNvertex(){
		return p.nVertexs();
	}

	/**
	 * @param id of the Polygon point
	 * @return moving Vector for the polygon point [x,y,?]
	 */
	public double[] getVertexMovement(int id){
		// Returns the internal array, so changes by the caller show in later calls and in
		// getMPointUnit.
		return vertexVariability[id];
	}

	/**
	 * @param id of the Polygon point
	 * @return Starting point of the vertex with id = id
	 */
	public Point2D getVertex(int id){
		return p.getVertex(id);
	}

	/**
	 * @param id of the Polygon point
	 * @return ending point of the vertex with id = id
	 */
	public Point2D getVertexEnd(int id){
		Point2D pt = p.getVertex(id);
		pt.setLocation(pt.getX()+vertexVariability[id][0], pt.getY()+vertexVariability[id][1]);
		return pt;
	}


	/**
	 * @param id of the Polygon point
	 * @return MPOINTUNIT that represents the moving vector of the point with id = id
	 */
	public MPOINTUNIT getMPointUnit(int id, Timestamp start, Timestamp end){
		Point2D point = p.getVertex(id);
		double[] mov = vertexVariability[id];
		double x1 = point.getX();
		double y1 = point.getY();
		double x2 = x1+mov[0];
		double y2 = y1+mov[1];
		MPOINTUNIT mpu= new MPOINTUNIT(x1,y1,0,x2,y2,0,start,end);
		return mpu;
	}



	
	private void reducePointMovement(){
		
	}
	/**
	 * determine movement vector of each point
	 */
	private void calculateVPs(){
		centerVariability= new double[2];
		vertexVariability = new double[p.npoints][3];

		MyPolygon2D tg = new MyPolygon2D();
		for (int i=0;i<p.npoints;i++){
			Point2D pt = p.getVertex(i);
			Correspondence c = lst.get(i);
			// Movement is measured from the truncated start, so start plus movement lands on p_t:
			// p_s.x 10.7 is stored as 10, and p_t.x 15.2 gives 5.2.
			double x=c.p_t.getX()-pt.getX();
			double y=c.p_t.getY()-pt.getY();
			vertexVariability[i][0]=x;
			vertexVariability[i][1]=y;
			vertexVariability[i][2]=0;
			// Only the movement is cast before adding, so 5.2 becomes 5 and -5.2 becomes -5; tg is
			// an approximate end polygon.
			tg.addPoint((int)x+p.xpoints[i],(int) y+p.ypoints[i]);
		}

		Point2D newC = tg.getCenter();
		Point2D oldC = p.getCenter();

		// This is the difference of the centers of two int polygons, so it can differ from the
		// average vertex movement.
		centerVariability[0]=newC.getX()-oldC.getX();
		centerVariability[1]=newC.getY()-oldC.getY();

	}

	/**
	 * @return Center movement
	 */
	public double[] getCenterMovement(){
		return centerVariability;

	}



}
