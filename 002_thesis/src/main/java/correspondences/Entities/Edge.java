package correspondences.Entities;

import java.awt.geom.Point2D;

/**
 * This class represents a triangle's edge
 */
public class Edge {
	private Point2D begin;
	private Point2D end;
	private double length;
	// any value above 2*PI marks the progress angle as not yet calculated
	private double progressAngle=2*Math.PI+1;
	private double angle;
	
	
	public Edge(Point2D begin, Point2D end){
		this.begin=begin;
		this.end=end;
		// length must be set before calcAngle and calculateProgressAngle, because both use it as
		// the hypotenuse.
		length=begin.distance(end);
		angle=calcAngle();
		if(angle==2*Math.PI)
			angle=0;
		
		progressAngle=calculateProgressAngle();
		// A vertical upward edge such as (0,0)->(0,-5) computes 2π - acos(1) = 2π, which is stored
		// as 0.
		if(progressAngle==2*Math.PI)
			progressAngle=0;
	}
	
	public Edge(int x1, int y1, int x2, int y2){
		this(new Point2D.Float(x1, y1), new Point2D.Float(x2, y2));
	}
	
	public double getAngle(){
		return angle;
	}
	
	public Point2D getBegin(){
		return begin;
	}
	
	public Point2D getEnd(){
		return end;
	}
	public double getLength(){
		// A zero-length edge gives 0 again here, so a degenerate edge is measured on every call.
		if(length==0)
			length=begin.distance(end);
		return length;
	}
	
	public double getProgressAngle(){
		if(progressAngle>2*Math.PI){
			progressAngle=calculateProgressAngle();
		}
		return progressAngle;
	}
	/**
	 * This function calculates an edge's slant according to its vertices
	 * angles and its points location
	 * @return  edge's slant value
	 * 
	 */
	public  double calculateProgressAngle() {

		Point2D extraPoint = new Point2D.Double(begin.getX(), end.getY());
		double catAdj=extraPoint.distance(begin);

		double hipotnuse=length;

		if (hipotnuse != 0){
			if(comparePoints(begin,end)==-1){
				if (end.getY()<begin.getY())//means the angle belong to Q1
					return Math.acos(catAdj / hipotnuse);
				else////means the angle belong to Q2
					return Math.PI-Math.acos(catAdj / hipotnuse);
			}
			else{	
				if (end.getY()<begin.getY())//means the angle belong to Q4
					return Math.PI*2-Math.acos(catAdj / hipotnuse);
				else	//means the angle belong to Q3
					return Math.PI*2-(Math.PI-Math.acos(catAdj / hipotnuse));
			}
			
		}

		return 0;

	}
	
	//Notice: begin and end equality check
	public boolean equals(Edge e){
		if(e==null)
			return false;
		return (begin.getX()==e.getBegin().getX()&begin.getY()==(e).begin.getY()&end.getX()==e.getEnd().getX()&end.getY()==e.getEnd().getY());
	}
	
	/**	This function compare 2 points in the real canvse according to their 
	 * 'x' and 'y' coordinates
	 * @return 	-1  - if p1 is smaller then p2 \n
	 * 			0	- if equal \n
	 * 			1	- if bigger then p2
	 */
	public static int comparePoints(Point2D p1,Point2D p2){	
		if(p1.getX()<p2.getX())
			return -1;
		else if(p1.getX()==p2.getX()){
			if(p1.getY()<p2.getY())
				return -1;
			else if(p1.getY()==p2.getY())
				return 0;
		}
		return 1;
	}
	
	/**
	 * Undirected slant in [0, π) measured from the vertical. A horizontal edge gives π/2;
	 * (0,0)-(1,1) gives acos(1/√2) = π/4.
	 */
	private double calcAngle() {
		Point2D least = begin;
		Point2D notLeast = end;

		if(comparePoints(end,begin)==-1){
			least = end;
			notLeast = begin;
		}

		if (least.getY()==notLeast.getY())
			return Math.PI/2;
		Point2D extraPoint = new Point2D.Double(least.getX(), notLeast.getY());
		double catAdj=extraPoint.distance(least);
		double hipotnuse=length;

		if (hipotnuse != 0) {
			if (notLeast.getY()>least.getY()){//means the angle belong to Q1
				return Math.acos(catAdj / hipotnuse);
			}
			else{//means the angle belong to Q2
				return Math.PI-Math.acos(catAdj / hipotnuse);
			}
		}

		return 0;
	}
	
	/**
	 * Both edges are ordered begin<end first, so 0 means the same two points in either direction.
	 */
	public int compareEdges(Edge e) {

		//normalize the edges, so that begin <= end;
		Edge tmp;

		if(comparePoints(e.begin,e.end)==-1)
			tmp = e;
		else
			tmp = new Edge(e.getEnd(),e.getBegin());
		
		Edge tmp1;
		if(comparePoints(begin,end)==-1)
			tmp1=this;
		else
			tmp1=new Edge(end, begin);
		
		// now, both edges are normalized.

		if(comparePoints(tmp.getBegin(),tmp1.getBegin())==-1)
			return 1; // return current component.

		if(comparePoints(tmp.getBegin(),tmp1.getBegin())==0){//
			if(comparePoints(tmp.getEnd(),tmp1.getEnd())==0){	
				return 0; // nothing to be done.
			}else{
				if (e.getAngle()<angle)
					return 1;
			}
		}

		return -1;
	}
	
	@Override
	public String toString(){
		return begin+"->"+end; 
	}
	
	/**
	 * Parametric segment test. ua and ub in [0,1] include touching endpoints. Parallel or
	 * collinear edges (den 0) yield null even when they overlap, and the point is truncated to
	 * ints.
	 */
	public Point2D intersects(Edge e1){//verifies if the current edge intersects with the given edge, and if so gets the intersection point
		double x1 = begin.getX();
	    double y1 = begin.getY();
	    double x2 = end.getX();
	    double y2 = end.getY();
	    double x3 = e1.begin.getX();
	    double y3 = e1.begin.getY();
	    double x4 = e1.end.getX();
	    double y4 = e1.end.getY();
	    
	    
		double den=(y4-y3)*(x2-x1)-(x4-x3)*(y2-y1);

		if(den == 0){
			return null;
		}
		double ua=((x4-x3)*(y1-y3)-(y4-y3)*(x1-x3))/den;
		double ub=((x2-x1)*(y1-y3)-(y2-y1)*(x1-x3))/den;
		if(!(ua>=0&&ua<=1&&ub>=0&&ub<=1))
			return null;
	    	Point2D p = new Point2D.Float((int)(x1+ua*(x2-x1)),(int)(y1+ua*(y2-y1)));
	    	return p;
	}
	
	/**
	 * returns a point in the given distance from the starting point.
	 * returns null if the distance is longer than the edge's length
	 */
	public Point2D getPointAtDistance(double distance){
		if(distance>=getLength())
			return null;
		double hip=distance;
		double angl=calculateProgressAngle();
		if(angl==0||angl==2*Math.PI)
			return new Point2D.Double(begin.getX(),begin.getY()-distance);
		if(angl==Math.PI*0.5)
			return new Point2D.Double(begin.getX()+distance,begin.getY());
		if(angl==Math.PI)
			return new Point2D.Double(begin.getX(),begin.getY()+distance);
		if(angl==Math.PI*3/2.0)
			return new Point2D.Double(begin.getX()-distance,begin.getY());
		double delX; 
		double delY; 
		if(angl>0&&angl<Math.PI*0.5){
			delY=Math.cos(angl)*hip;
			delX=Math.sin(angl)*hip;
			return new Point2D.Double(begin.getX()+delX,begin.getY()-delY);
		}
		if(angl>Math.PI*0.5&&angl<Math.PI){
			delY=Math.sin(angl-Math.PI*0.5)*hip;	
			delX=Math.cos(angl-Math.PI*0.5)*hip;
			return new Point2D.Double(begin.getX()+delX,begin.getY()+delY);
		}
		if(angl>Math.PI&&angl<Math.PI*3/2.0){
			delY=Math.cos(angl-Math.PI)*hip;
			delX=Math.sin(angl-Math.PI)*hip;
			return new Point2D.Double(begin.getX()-delX,begin.getY()+delY);
		}
		if(angl>Math.PI*3/2.0&&angl<2*Math.PI){
			delY=Math.cos(2*Math.PI-angl)*hip;
			delX=Math.sin(2*Math.PI-angl)*hip;
			return new Point2D.Double(begin.getX()-delX,begin.getY()-delY);
		}
		return null;
	}

}
