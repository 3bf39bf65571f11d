/*
 * A Point2D that keeps its own coordinates plus shape descriptors used to compare points on
 * polygon outlines. setAngle records the neighbouring points and whether the turn is convex.
 * calculateFeaturePointCharacteristics then fits RegionOfSupport objects to a neighbour list to
 * derive the feature variations and a perimeter-relative feature size. calculateSimilarity and
 * calculateDiscardCost weight these stored values, so they depend on the characteristics having
 * been calculated first. The sign of each variation comes from convex, which stays false until
 * setAngle runs.
 */
package thesis.geometrics;

import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.List;

import thesis.morphing.vcp.RegionOfSupport;

public class FeaturePoint2D extends Point2D
{
    /**
     * Point2D is abstract and stores nothing, so the coordinates live here and back getX, getY and
     * setLocation.
     */
    private double x, y;
    private double angle;
    private boolean convex;
    private double val_n, val_t;
    private double vect_n[][];
    private double vect_t[][];
    private Point2D pprev, pnext;
    private double feature_variation;
    private double feature_variation_l, feature_variation_r;
    /**
     * Path lengths on each side of the point, divided by the polygon perimeter.
     */
    private double feature_size_l, feature_size_r;
    private double feature_size;
    private double side_feature_variation;
    
    public FeaturePoint2D(double x, double y)
    {
        this.x = x;
        this.y = y;
        this.angle = 0;
    }
    
    public void setPprev(Point2D prev)
    {
        pprev = prev;
    }

    public void setPnext(Point2D next)
    {
        pnext = next;
    }

    public FeaturePoint2D(double x, double y, double angle)
    {
        this.x = x;
        this.y = y;
        this.angle = angle;
    }
    
    @Override
    public double getX()
    {
        return this.x;
    }
    
    @Override
    public double getY()
    {
        return this.y;
    }
    
    public double getAngle()
    {
        return this.angle;
    }
    
    @Override
    public void setLocation(double x, double y)
    {
        this.x = x;
        this.y = y;
    }
    
    /**
     * The angle is stored as given; only convexity is computed, from the sign of the cross product
     * of this - prev and next - prev. For prev (0,0), next (2,0) and this (1,-1) it is 2, so
     * convex; with this (1,1) it is -2, so concave. Collinear points give 0 and count as convex.
     */
    public void setAngle(double angle, Point2D prev, Point2D next)
    {
        this.angle = angle;
        pprev = prev;
        pnext = next;
        
        double bx = this.getX() - prev.getX();
        double by = this.getY() - prev.getY();
        double cx = next.getX() - prev.getX();
        double cy = next.getY() - prev.getY();
        
        double res = bx*cy - by*cx;
        
        if(res>=0)
            convex = true;
        else
            convex = false;
    }
    
    public boolean isConvex()
    {
        return convex;
    }

    public Point2D[] getLeastOpeningTrianglePoints()
    {
        return new Point2D[]{pprev, this, pnext};
    }
    
    public double getNormalValue()
    {
        return val_n;
    }   
    
    public void setNormalValue(double val_n)
    {
        this.val_n = val_n;
    }
    
    public double getTangentValue()
    {
        return val_t;
    }

    public void setTangentValue(double val_t)
    {
        this.val_t = val_t;
    }

    public double[][] getNormalVector()
    {
        return vect_n;
    }
    
    public void setNormalVector(double vect_n[][])
    {
        this.vect_n = vect_n;
    }
    
    public double[][] getTangentVector()
    {
        return vect_t;
    }
    
    public void setTangentVector(double vect_t[][])
    {
        this.vect_t = vect_t;
    }

    public double getFeatureSize()
    {
        return feature_size;
    }
    
    public double getFeatureVariation()
    {
        return feature_variation;
    }
    
    public double getFeatureSideVariation()
    {
        return side_feature_variation;
    }
    
    /**
     * Law of cosines at this point, in degrees: for this (0,0), p_minus (1,0) and p_plus (0,1), a
     * = b = 1 and c = √2, so the cosine is 0 and the result is 90. A neighbour on the same spot
     * gives 0/0 and NaN.
     */
    public double calculateAngle(Point2D p_minus, Point2D p_plus)
    {
        double a = Point2D.distance(x, y, p_plus.getX(), p_plus.getY());
        double b = Point2D.distance(x, y, p_minus.getX(), p_minus.getY());
        double c = Point2D.distance(p_minus.getX(), p_minus.getY(), p_plus.getX(), p_plus.getY());
        double res = a*a + b*b - c*c;
        res = res / (2 * a * b);
        res = Math.acos(res);  
            
        res = Math.toDegrees(res);
        
        return res;
    }
    
    public static double calculateAngle(Point2D p_angle, Point2D p_minus, Point2D p_plus)
    {
        double a = Point2D.distance(p_angle.getX(), p_angle.getY(), p_minus.getX(), p_minus.getY());
        double b = Point2D.distance(p_angle.getX(), p_angle.getY(), p_plus.getX(), p_plus.getY());
        double c = Point2D.distance(p_plus.getX(), p_plus.getY(), p_minus.getX(), p_minus.getY());
        double res = a*a + b*b - c*c;
        res = res / (2 * a * b);
        res = Math.acos(res);  
            
        res = Math.toDegrees(res);
        
        return res;
    }
    
    public void calculateFeaturePointCharacteristics(List<Point2D> fp_neighbours, double polygon_perimeter)
    {
        RegionOfSupport ros = new RegionOfSupport(fp_neighbours, this);
        
        val_n = ros.getNormalValue();
        val_t = ros.getTangentValue();
        vect_n = ros.getNormal();
        vect_t = ros.getTangent();
        
        // 1. Calculate Feature Variation
        feature_variation = val_n / (val_n+val_t);
        // A concave point gets a negative variation, so the sign carries the convexity.
        if(!isConvex())
            feature_variation *= -1;
        
        // 2. Feature Variation left and right (using now half ROS)
        int fp_id = fp_neighbours.indexOf(this);
        
        // This point must be in the list, found by equals on its coordinates, at neither end, or
        // subList throws. With 7 points and this at index 3, the left half covers indices 0..4 and
        // the right half 2..6.
        RegionOfSupport rol = new RegionOfSupport(fp_neighbours.subList(0, fp_id+2), this);
        RegionOfSupport ror = new RegionOfSupport(fp_neighbours.subList(fp_id-1, fp_neighbours.size()), this);
        feature_variation_l = rol.getNormalValue() / (rol.getNormalValue()+rol.getTangentValue());
        feature_variation_r = ror.getNormalValue() / (ror.getNormalValue()+ror.getTangentValue());
        if(!isConvex())
        {
            feature_variation_l *= -1;
            feature_variation_r *= -1;
        }
        side_feature_variation = (feature_variation_l + feature_variation_r)/2;
        
        // 3. Calculate Feature Size
        feature_size_l = 0;
        feature_size_r = 0;
        Point2D prev, p;
        
        prev = fp_neighbours.get(0);
        for(int i=1; i< fp_neighbours.size();i++)
        {
            // The slot of this point uses this itself and closes the last left segment; later
            // segments count to the right. With this at index 2 of 5 points, left is |p0p1| + |p1
            // this| and right is |this p3| + |p3 p4|.
            if(i == fp_id)
            {
                feature_size_l += distance(prev);
                prev = this;
            }
            else
            {
                p = fp_neighbours.get(i);
                if(i < fp_id)
                    feature_size_l += p.distance(prev);
                else
                    feature_size_r += p.distance(prev);
                prev = p;
            }
        }
        // A zero perimeter would make these infinite or NaN.
        feature_size_l = feature_size_l/polygon_perimeter;
        feature_size_r = feature_size_r/polygon_perimeter;
        feature_size = (feature_size_l + feature_size_r)/2;
    }
    
    public double calculateSimilarity(FeaturePoint2D fp, double wFvariation, double wFside, double wFsize)
    {
        double max;
        double cost = 0;

        // The larger feature size of the two scales the whole weighted cost, so differences
        // between small features cost little.
        if(getFeatureSize() > fp.getFeatureSize())
            max = getFeatureSize();
        else
            max = fp.getFeatureSize();

        //Feature Variation
        cost += wFvariation * Math.abs(getFeatureVariation() -fp.getFeatureVariation());

        //Side Feature Variation
        cost += wFside * (Math.abs(feature_variation_r - fp.feature_variation_r) + 
                            Math.abs(feature_variation_l - fp.feature_variation_l))/2;

        //Feature Size
        cost += wFsize * (Math.abs(feature_size_l - fp.feature_size_l) + 
                            Math.abs(feature_size_r - fp.feature_size_r))/2;

        return max*cost;

    }
    
    /**
     * Weighted magnitudes of this point's own descriptors, then scaled by its feature size, so the
     * cost grows with that size.
     */
    public double calculateDiscardCost(double wFvariation, double wFside, double wFsize)
    {
        double discardCost=0;

        //Feature Variation
        discardCost += wFvariation * Math.abs(feature_variation);

        //Side Feature Variation
        discardCost += wFside * Math.abs(side_feature_variation);

        //Feature Size
        discardCost += wFsize * Math.abs(feature_size);

        discardCost *= feature_size;

        return discardCost;
    }
    
    @Override
    public String toString()
    {
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        
        // Rounds to at most two decimals, e.g. 3.14159 becomes 3.14; replacing the comma lets
        // Double.valueOf parse output from locales whose DecimalFormat writes a decimal comma.
        double x1 = java.lang.Double.valueOf(twoDForm.format(x).replace(',', '.'));
        double y1 = java.lang.Double.valueOf(twoDForm.format(y).replace(',', '.'));
        return "FeaturePoint2D: ("+x1+", "+y1+") ";
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // Only coordinates are compared, against any Point2D, which is how indexOf in
        // calculateFeaturePointCharacteristics finds the first list point at the same spot.
        if(obj instanceof Point2D)
        {
            Point2D tmp = (Point2D)obj;
            if(tmp.getX()==x && tmp.getY()==y)
                return true;
        }
        
        return false;
    }

}
