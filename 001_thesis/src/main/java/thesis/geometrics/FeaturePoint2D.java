/*
 * A Point2D holding its own coordinates plus shape descriptors for one polygon feature point:
 * opening angle, convexity, and normal and tangent values from RegionOfSupport. The descriptors
 * are derived into feature variation, side variation and feature size. setAngle must run before
 * calculateFeaturePointCharacteristics because the latter signs its variations by convexity. The
 * stored values then feed calculateSimilarity and calculateDiscardCost, which weight them into
 * matching costs. equals accepts any Point2D with identical coordinates, so list lookups work
 * across point types.
 */
package thesis.geometrics;

import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.List;

import thesis.morphing.vcp.perceptuallyBased.RegionOfSupport;

public class FeaturePoint2D extends Point2D {
	private double angle;
	private boolean convex;
	private double[][] vect_n;
	private double[][] vect_t;
	private double val_n;
	private double val_t;
	private double feature_variation;
	private double feature_variation_r;
	private double feature_variation_l;
	private double feature_size_l;
	private double feature_size_r;
	private double side_feature_variation;
	private double feature_size;
	private double x,y;
	/**
	 * Neighbours passed to setAngle, returned as the triangle around this point.
	 */
	private Point2D pprev, pnext;
	
	public FeaturePoint2D(double x, double y){
		this.x=x;
		this.y=y;
		angle=0;
	}
	
	public void setPprev(Point2D prev){
		pprev = prev;
	}
	
	public void setPnext(Point2D next){
		pnext = next;
	}
	
	public FeaturePoint2D(double x, double y, double angle){
		this.x=x;
		this.y=y;
		this.angle=angle;
	}
	
	public double getX() {
		return x;
	}
	
	public double getY() {
		return y;
	}
	
	public double getAngle(){
		return angle;
	}
	
	public void setLocation(double x, double y) {
		this.x=x;
		this.y=y;
	}
	
	
	/**
	 * Convexity is the sign of the cross product of (this − prev) and (next − prev), and a
	 * collinear point counts as convex. For prev (0,0), this (1,1), next (2,0), the result is 1·0
	 * − 1·2 = −2, so the point is not convex.
	 */
	public void setAngle(double angle, Point2D prev, Point2D next){
		this.angle=angle;
		pprev=prev;
		pnext=next;
		 double bx=getX() - prev.getX();
		 double by=getY() - prev.getY();
     
		 double cx=next.getX() - prev.getX();
		 double cy=next.getY() - prev.getY();
     
		 double res=bx*cy - by*cx;
		 if(res >= 0.0d){
			 convex=true;
		 }else convex=false;
	}
	
	public boolean isConvex(){
		return convex;
	}
	
	public Point2D[] getLeastOpeningTrianglePoints(){
		return new Point2D[]{pprev, this, pnext};
	}
	
	public double getNormalValue(){
		return val_n;
	}
	
	public void setNormalValue(double val_n){
		this.val_n = val_n;
	}
	
	public double getTangentValue(){
		return val_t;
	}
	
	public void setTangentValue(double val_t){
		this.val_t = val_t;
	}
	
	public double[][] getNormalVector(){
		return vect_n;
	}
	
	public void setNormalVector(double[][] vect_n){
		this.vect_n = vect_n;
	}
	
	public double[][] getTangentVector(){
		return vect_t;
	}
	
	public void setTangentVector(double[][] vect_t){
		this.vect_t = vect_t;
	}
	
	/**
	 * 
	 * @return the size of the given FeaturePoint and its neighbouring feature points
	 */
	public double getFeatureSize(){
		return feature_size;
	}
	
	/**
	 * 
	 * @return feature variation of the polygon side of the given FeaturePoint
	 */
	public double getFeatureVariation(){
		return feature_variation;
	}
	
	/**
	 * 
	 * @return feature variation of the sides of the polygon
	 */
	public double getFeatureSideVariation(){
		return side_feature_variation;
	}
	
	/**	 * calculates the angle of the given point
	 * 
	 * @param p_minus previous point
	 * @param p_plus next point
	 * @return the angle using the Law of cosines
	 */
	public double calculateAngle(Point2D p_minus, Point2D p_plus) {
        double a = Point2D.distance(x, y, p_plus.getX(), p_plus.getY());
        double b = Point2D.distance(x, y, p_minus.getX(), p_minus.getY());
        double c = Point2D.distance(p_minus.getX(), p_minus.getY(),
                p_plus.getX(), p_plus.getY());
        double res = ((a*a) + (b*b) - (c*c));
        res=res/(2*a*b);
        res=Math.acos(res);
        res=Math.toDegrees(res);
        return res;
    }
	
	/**	 * calculates the angle of the given point p_angle
	 * 
	 * @param p_angle 
	 * @param p_minus previous point
	 * @param p_plus next point
	 * @return the angle using the Law of cosines
	 */
	public static double calculateAngle(Point2D p_angle, Point2D p_minus, Point2D p_plus) {
        double a = Point2D.distance(p_angle.getX(), p_angle.getY(), p_minus.getX(), p_minus.getY());
        double b = Point2D.distance(p_angle.getX(), p_angle.getY(), p_plus.getX(), p_plus.getY());
        double c = Point2D.distance(p_plus.getX(), p_plus.getY(),
                p_minus.getX(), p_minus.getY());
        double res = ((a*a) + (b*b) - (c*c));
        res=res/(2*a*b);
        res=Math.acos(res);
        res=Math.toDegrees(res);
        return res;
    }
	
	/**
	 * fp_neighbours must contain this point at neither end, since the left region takes elements
	 * up to one past it and the right region starts one before it. Variations are
	 * normal/(normal+tangent), negated when concave. Sizes add segment lengths before and after
	 * this point, divided by the perimeter. For A(0,0), this(3,4), B(6,0) and perimeter 100, each
	 * side gives 0.05.
	 */
	public void calculateFeaturePointCharacteristics(List<Point2D> fp_neighbours, double polygon_perimeter){
		RegionOfSupport ros = new RegionOfSupport(fp_neighbours, this);
		val_n = ros.getNormalValue();
		val_t = ros.getTangentValue();
		vect_n = ros.getNormal();
		vect_t = ros.getTangent();
		feature_variation = val_n / (val_n+val_t);
		if(!isConvex()) feature_variation*=-1;
		
		int fp_id = fp_neighbours.indexOf(this);
		RegionOfSupport rol = new RegionOfSupport(fp_neighbours.subList(0, fp_id+2), this);
		RegionOfSupport ror = new RegionOfSupport(fp_neighbours.subList(fp_id-1, fp_neighbours.size()), this);
		feature_variation_l = rol.getNormalValue() / (rol.getNormalValue()+rol.getTangentValue());
		feature_variation_r = ror.getNormalValue() / (ror.getNormalValue()+ror.getTangentValue());
		if(!isConvex()){
			feature_variation_l*=-1;
			feature_variation_r*=-1;
		}
		
		side_feature_variation = (feature_variation_l+feature_variation_r)/2;
		
		feature_size_l = 0;
		feature_size_r = 0;
		Point2D prev = fp_neighbours.get(0);
		for(int i=1; i<fp_neighbours.size(); i++){
			// At this point's index the point itself is used as the segment end, closing the left
			// side; every later segment counts toward the right.
			if(i==fp_id){ feature_size_l+=distance(prev); prev=this; }
			else{
				Point2D p = fp_neighbours.get(i);
				if(i<fp_id) feature_size_l+=p.distance(prev);
				else feature_size_r+=p.distance(prev);
				prev=p;
			}
		}
		feature_size_l/=polygon_perimeter;
		feature_size_r/=polygon_perimeter;
		
		feature_size = (feature_size_l+feature_size_r)/2;
	}
	
	/**
	 * Cost is the weighted sum of absolute differences in variation, side variations and side
	 * sizes. It is scaled by the larger of the two feature sizes, so mismatches between small
	 * features cost less.
	 */
	public double calculateSimilarity(FeaturePoint2D fp, double wFvariation, double wFside, double wFsize){
		double cost = 0;
				double max;
				if(getFeatureSize()>fp.getFeatureSize()) max = getFeatureSize();
				else max = fp.getFeatureSize();
		cost+=wFvariation*Math.abs(getFeatureVariation()-fp.getFeatureVariation()); 
		cost+=wFside*(Math.abs(feature_variation_r-fp.feature_variation_r) + Math.abs(feature_variation_l-fp.feature_variation_l))/2;
		cost+=wFsize*(Math.abs(feature_size_l-fp.feature_size_l)+Math.abs(feature_size_r-fp.feature_size_r))/2;
		
		return max*cost;
	}
	
	/**
	 * Cost of leaving this feature point unmatched, scaled by its own feature size, so small
	 * features are cheaper to discard.
	 */
	public double calculateDiscardCost(double wFvariation, double wFside, double wFsize){
		double discardCost = 0;
		discardCost += wFvariation*Math.abs(feature_variation);
		discardCost += wFside*Math.abs(side_feature_variation);
		discardCost += wFsize*Math.abs(feature_size);
		discardCost*=feature_size;
		return discardCost;
	}
	
	public String toString(){
		DecimalFormat twoDForm = new DecimalFormat("#.##");
		// Rounds to two decimals; the comma replacement lets parsing work in locales that format
		// with a decimal comma.
		double x1 = java.lang.Double.valueOf(twoDForm.format(x).replace(',', '.'));
		double y1 = java.lang.Double.valueOf(twoDForm.format(y).replace(',', '.'));
		return "FeaturePoint2D: ("+x1+", "+y1+") ";
	}
	
	/**
	 * Exact comparison with any Point2D by coordinates, which lets indexOf and contains find a
	 * feature point from a plain Point2D at the same place.
	 */
	public boolean equals(Object obj){
		if(obj instanceof Point2D){
			Point2D tmp = (Point2D) obj;
			if(tmp.getX()==this.x && tmp.getY()==this.y) return true;
		}
		return false;
	}

	
}
