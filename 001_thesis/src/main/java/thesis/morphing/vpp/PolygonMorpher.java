package thesis.morphing.vpp;

import java.util.ArrayList;

import thesis.geometrics.MyPolygon2D;
import thesis.morphing.vcp.perceptuallyBased.Correspondence;

/**
 * Class that calculates the morph of the Points using the VCP (vertex correspondence)
 */
public class PolygonMorpher {

	private ArrayList<Correspondence> corr_lst;
	private MyPolygon2D S;
	private MyPolygon2D morph;
	private MyPolygon2D T;
	private int steps;

	/**
	 * Constructor initializing a morpher between two polygons with a list of correspondences
	 * 
	 * @param S
	 * @param T
	 * @param corr_lst
	 * @param steps
	 */
	public PolygonMorpher(MyPolygon2D S, MyPolygon2D T, ArrayList<Correspondence> corr_lst, int steps){
		this.corr_lst = corr_lst;
		this.S = S;
		this.T = T;
		this.steps = steps;
		morph = new MyPolygon2D();
		// Vertex i of morph is the S vertex of corr_lst.get(i), truncated to int; getMorph relies
		// on this same index order.
		for (Correspondence c : corr_lst){
			int x = (int) S.getVertex(c.s_i).getX();
			int y = (int) S.getVertex(c.s_i).getY();
			morph.addPoint(x, y);
		}
		
	}

	/**
	 * Interpolates every corresponding vertex from S towards T.
	 * @param step between 0 and the number of steps
	 * @return the intermediate polygon, or null for an invalid step
	 */
	public MyPolygon2D getMorph(int step){
		if (step < 0 || step > steps){
			System.err.println("Error in getMorph: invalid step");
			return null;
		} else {
			MyPolygon2D new_morph = new MyPolygon2D(morph);
			for (int i=0;i<new_morph.nVertexs();i++){
				int max_x = (int) (T.getVertex(corr_lst.get(i).t_i).getX()-S.getVertex(corr_lst.get(i).s_i).getX());
				int max_y = (int) (T.getVertex(corr_lst.get(i).t_i).getY()-S.getVertex(corr_lst.get(i).s_i).getY());
				// Displacement is scaled from S, not from the previous step, and truncated toward
				// zero: max_x 25 at step 3 of 10 gives 7.5, so 7. With steps 0, step 0 gives
				// 0.0/0, NaN, which casts to 0.
				int deltaX= (int) (max_x*((double)step/steps));
				int deltaY= (int) (max_y*((double)step/steps));
				new_morph.movePoint (i, deltaX, deltaY);
			}
			return new_morph;
		}
	}



}
