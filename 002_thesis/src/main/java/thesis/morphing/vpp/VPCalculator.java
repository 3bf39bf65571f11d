package thesis.morphing.vpp;

import java.awt.geom.Point2D;
import java.sql.Timestamp;
import java.util.ArrayList;

import thesis.db.entities.MPOINTUNIT;
import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.Correspondence;

/**
 * ESTE ALGORITMO É SIMPLES E CALCULA SIMPLESMENTE A VARIAÇÃO DE CADA VERTEX ATRAVES DA DISTANCIA ENTRE CADA CORRESPONDENCIA...
 * TAMBEM SE ADICIONOU O CALCULO DA VARIAÇÃO DO CENTRE OF MASS
 */

public class VPCalculator {
	
	private ArrayList<Correspondence> lst;
	private MyPolygon2D p;
	private double[][] vertexVariability;
	private double[] centerVariability;
	private double angle = 0;

	public VPCalculator(ArrayList<Correspondence> corr_lst) {
		// calculateVPs pairs vertex i with lst.get(i), so lst order fixes the polygon order.
		lst = corr_lst; //it have to be in the correct order....
		
		p = new MyPolygon2D ();
		for (Correspondence c : lst){ //we used p_s, and not vtx_s, just because we want to save the points that will be used in MPointUnit
			int x = (int) c.p_s.getX();
			int y = (int) c.p_s.getY();
			p.addPoint(x, y);
		}
		
		// p must be fully built before calculateVPs, which sizes its arrays from p.npoints.
		reducePointMovement();
		
		calculateVPs();

	}
	
	public VPCalculator(ArrayList<Correspondence> corr_lst, double angle) {
		this(corr_lst);
		// The angle is set after this(corr_lst) has already computed the movements, so it is only
		// stored and never enters the calculation.
		this.angle = angle;
	}
	
	public int getNvertex(){
		return p.nVertexs();
	}
	
	public double getAngle(){
		return angle;
	}
	
	public double[] getVertexMovement(int id){
		return vertexVariability[id];
	}
	
	public Point2D getVertex(int id){
		return p.getVertex(id);
	}
	
	public Point2D getVertexEnd(int id){
		Point2D pt = p.getVertex(id);
		pt.setLocation(pt.getX()+vertexVariability[id][0], pt.getY()+vertexVariability[id][1]);
		return pt;
	}
	
	/**
	 * The unit starts at the vertex and ends at vertex plus movement, with z 0 at both ends.
	 */
	public MPOINTUNIT getMPointUnit(int id, Timestamp start, Timestamp end){
		Point2D point = p.getVertex(id);
		double[] mov = vertexVariability[id];
		double x1 = point.getX();
		double y1 = point.getY();
		double x2 = x1+mov[0];
		double y2 = y1+mov[1];
		MPOINTUNIT mpu = new MPOINTUNIT(x1, y1, 0, 
				x2, y2, 0, start, end);
		return mpu;
	}
	
	private void reducePointMovement(){
		//TODO: A large movement can happen if there is a vertex chosen in reverse order in relation to the other ones.
		//Try to detect using orientation (compared to previous ones) of the new vector
		
		//OR
		
		//if we determine the angle that the whole polygon had before, we can assume that each point will be init in the other minus angle
		
	}
	
	private void calculateVPs(){
		
		centerVariability = new double [2];
		vertexVariability = new double[p.npoints][3]; //x, y, z (z = 0, just because...)
		
		//create auxiliary polygon to compare
		MyPolygon2D tg = new MyPolygon2D();
		
		//for each old point in main polygon, we calculate the correspondent new poisition (in the lst as second polygon)
		for (int i=0; i<p.npoints; i++){
			Point2D pt = p.getVertex(i);
			//the correspondences are in the same order as the polygon vertices
			Correspondence c = lst.get(i);
			
			//now we build a Vector movement between both points
			double x = (c.p_t.getX()-pt.getX());
			// The vector starts from the int-truncated p_s, so it absorbs that truncation. For
			// example, p_s.x 3.7 stored as 3 with p_t.x 10 gives 7.
			double y = (c.p_t.getY()-pt.getY());
			
			vertexVariability[i][0] = x;
			vertexVariability[i][1] = y;
			vertexVariability[i][2] = 0; //z variation
			
			//tg adjustment
			tg.addPoint((int)x + p.xpoints[i],  (int)y + p.ypoints[i]);
		}
		
		//now, lets gets Variability of center of the point
		Point2D newC = tg.getCenter();
		Point2D oldC = p.getCenter();

		centerVariability[0] = (newC.getX() - oldC.getX());
		centerVariability[1] = (newC.getY() - oldC.getY());
		
	}
	
	public double[] getCenterMovement(){
		return centerVariability;
	}

}
