package correspondences.Entities;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import thesis.geometrics.MyPolygon2D;

/**
 * using [ Melkman, A.A. On-line construction of the convex hull of a simple polyline.
 * Information Processing Letters 25 (1987) 11--12. ] algorithm to calc polygon's ch in time O(n)
 */
public class MelkmanCH{

  /**
   * Needs at least three points forming a simple polyline. The hull is returned counter-clockwise
   * by IsLeft, without repeating the first vertex.
   */
  public static ArrayList<Point2D> getMelkmanCH(ArrayList<Point2D> inputPoints){
    // initialize a deque D[] from bot to top
    int n=inputPoints.size();
    // bot starts at n-2 and drops at most n-3 times, and top starts at n+1 and rises at most n-3
    // times, so 2n+1 slots never overflow.
    Point2D[] D= new Point2D[2*n+1]; 
    ArrayList<Point2D> outputPoints =new ArrayList<Point2D>();
    int bot=n-2, top=bot+3;   // initial bot and top
    D[bot]=D[top]=inputPoints.get(2);   // 3rd vertex is at both bot and top
    // The first triangle is stored so that IsLeft is positive along it, which the tangent loops
    // rely on.
    if (IsLeft(inputPoints.get(0),inputPoints.get(1),inputPoints.get(2)) > 0) {
      D[bot+1] = inputPoints.get(0);
      D[bot+2] = inputPoints.get(1);
    }
    else {
      D[bot+1] = inputPoints.get(1);
      D[bot+2] = inputPoints.get(0);
    }

    // compute the hull on the deque D[]
    for (int i=3; i < n; i++){   // process the rest of vertices
      // test if next vertex is inside the deque hull
      if ((IsLeft(D[bot],D[bot+1], inputPoints.get(i)) > 0) && 
	   (IsLeft(D[top-1],D[top], inputPoints.get(i)) > 0) ){
        continue; // skip an interior vertex
	  }
      // incrementally add an exterior vertex to the deque hull
      // get the rightmost tangent at the deque bot
      while (IsLeft(D[bot],D[bot+1],inputPoints.get(i)) <= 0){
        ++bot;   // remove bot of deque
	  }
      D[--bot]=inputPoints.get(i);   // insert inputPoints[i] at bot of deque
      // get the leftmost tangent at the deque top
      while (IsLeft(D[top-1],D[top],inputPoints.get(i)) <= 0){
        --top;   // pop top of deque
      }
      D[++top]=inputPoints.get(i);   // push inputPoints[i] onto top of deque
    }

    // transcribe deque D[] to the output hull list
    for (int h=0; h <= (top-bot); h++){
  	  outputPoints.add(D[bot+h]);
  	
    }
    
    System.out.println("MelkMan Finished");
    
    // D[bot] and D[top] always hold the same vertex, so the last copy is dropped.
    outputPoints.remove(outputPoints.size()-1);
    return (outputPoints);
    
  }
  /**
   * Twice the signed area of origin, pointA, pointB: positive when pointB lies left of
   * origin->pointA, and 0 when the three are collinear.
   */
  public static double IsLeft( Point2D origin, Point2D pointA, Point2D pointB )
  {
      return ( ( pointA.getX() - origin.getX() ) * ( pointB.getY() - origin.getY() )
              - ( pointB.getX() - origin.getX() ) * ( pointA.getY() - origin.getY() ) );
  }
	
	/**
	 * Hull vertices are truncated to int coordinates.
	 */
	public static MyPolygon2D getConvexPolygon(MyPolygon2D pol){//returns a CH
		
		MyPolygon2D res=new MyPolygon2D();
		ArrayList<Point2D> points=getMelkmanCH(pol.getPoints());
		for(int i=0;i<points.size();i++){
			Point2D point=points.get(i);
			res.addPoint((int)point.getX(),(int) point.getY());
		}
	return res;
	}
}
