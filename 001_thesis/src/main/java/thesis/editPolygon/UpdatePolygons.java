/*
 * Aligns a second polygon onto a first one, matches their feature points, and inserts or removes
 * vertices so that corresponding sections carry matching vertices; it then moves the second
 * polygon back to where it started. The constructor always runs align, which rotates a copy of p2
 * by an ICP angle about p2's centroid and shifts it onto p1's centroid. The results go into
 * alignedPolygon_p2, angle and center2. updateVertices, or the static updateFeaturePoints, then
 * edits p1 and the aligned copy in place. getPolygonOriginalPosition must come after align,
 * because it undoes the rotation and shift using angle and center2.
 */
package thesis.editPolygon;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import thesis.geometrics.FeaturePoint2D;
import thesis.geometrics.MyPolygon2D;
import thesis.geometrics.Vectorial;
import thesis.graphics.GraphicsFrame;
import thesis.morphing.vcp.perceptuallyBased.Correspondence;
import thesis.morphing.vcp.perceptuallyBased.FeaturePointDetector;

public class UpdatePolygons {

	private MyPolygon2D p1;
	private final MyPolygon2D p2;
	/**
	 * Centroid of p2 before rotation; getPolygonOriginalPosition translates the result back onto
	 * this point.
	 */
	Point2D center2;
	/**
	 * Rotated and translated copy of p2 that all feature point and vertex edits act on; p2 itself
	 * is only read.
	 */
	private MyPolygon2D alignedPolygon_p2;
	/**
	 * Index of the starting correspondence in each polygon's feature point list, overwritten by
	 * updateFPsNumber and again by updateVertices.
	 */
	int[] fp_inits;
	ArrayList<Correspondence> corrs;
	/**
	 * Rotation in radians from the ICP step; it is negated to undo the alignment.
	 */
	double angle;

	public UpdatePolygons(MyPolygon2D pol1, MyPolygon2D pol2) {
		this.p1 = pol1;
		this.p2 = pol2;
		align();
	}

	public static void main(String[] args){
				int[] fp_inits = new int[2];
				MyPolygon2D p1 = MyPolygon2D.readPolygon(new File("C:\\Users\\user\\Documents\\tests\\ross_1\\polygon\\Polygon_5_0.pol"));
				MyPolygon2D p2 = MyPolygon2D.readPolygon(new File("C:\\Users\\user\\Documents\\tests\\ross_1\\polygon\\Polygon_7_0.pol"));
		
				GraphicsFrame gf2 = new GraphicsFrame();
				GraphicsFrame gf3 = new GraphicsFrame();
				gf2.addShape(MyPolygon2D.readPolygon(new File("C:\\Users\\user\\Documents\\tests\\ross_1\\polygon\\Polygon_5_0.pol")));
				gf3.addShape(MyPolygon2D.readPolygon(new File("C:\\Users\\user\\Documents\\tests\\ross_1\\polygon\\Polygon_7_0.pol")));
		
		UpdatePolygons up = new UpdatePolygons(p1, p2);
		up.updateVertices();
		MyPolygon2D[] arr = up.getPolygonOriginalPosition();
		GraphicsFrame gf = new GraphicsFrame();
		GraphicsFrame gff = new GraphicsFrame();
		gf.addShape(arr[0]);
		gff.addShape(arr[1]);
		gf.setTitle("back to original position");
		gff.setTitle("back to original position");
	}

	/**
	 * Walks both feature point lists in step from the starting pair, one section between
	 * consecutive feature points at a time, and runs one loop per direction over each pair of
	 * sections. For each interior vertex of one section, it scales that vertex's
	 * calcScaledDistance value by the other section's total length and asks the other polygon for
	 * the point at that distance from its section start. If no point is returned, the vertex is
	 * removed; otherwise the point is inserted into the other polygon.
	 */
	private MyPolygon2D[] updateNumberOfVertices(Point2D[] firstCorr, MyPolygon2D pol1, MyPolygon2D pol2) {
		List<FeaturePoint2D> fp_pol1 = pol1.getFeaturePoints();
		List<FeaturePoint2D> fp_pol2 = pol2.getFeaturePoints();
		int idx_pol1 = fp_pol1.indexOf(firstCorr[0]);
		int idx_pol2 = fp_pol2.indexOf(firstCorr[1]);
		
		for(int i =0; i< fp_pol1.size(); i++){
			// Indices wrap to 0 so the last section runs from the final feature point back to the
			// first one; pol2 uses >= because it may hold a different number of feature points.
			if(idx_pol1 == fp_pol1.size()) idx_pol1 = 0;
			int nextIdx_pol1 = idx_pol1+1;
			if(nextIdx_pol1 == fp_pol1.size()) nextIdx_pol1 = 0;
			if(idx_pol2 >= fp_pol2.size()) idx_pol2 = 0;
			int nextIdx_pol2 = idx_pol2+1;
			if(nextIdx_pol2 == fp_pol2.size()) nextIdx_pol2 = 0;
			Point2D p1_pol1 = pol1.getFeaturePoint(idx_pol1);
			Point2D p2_pol1 = pol1.getFeaturePoint(nextIdx_pol1);
			Point2D p1_pol2 = pol2.getFeaturePoint(idx_pol2);
			Point2D p2_pol2 = pol2.getFeaturePoint(nextIdx_pol2);
			List<Point2D> sec_pol1 = pol1.getSection(p1_pol1, p2_pol1);
			double sec_pol1_length = MyPolygon2D.calcScaledDistance(sec_pol1, null);
			List<Point2D> sec_pol2 = pol2.getSection(p1_pol2, p2_pol2);
			double sec_pol2_length = MyPolygon2D.calcScaledDistance(sec_pol2, null);
			// Starting at 1 and stopping before the last element skips the two feature points that
			// bound the section, so only the vertices between them are matched.
			for(int j =1; j< sec_pol1.size()-1; j++){
				Point2D pol1_p = sec_pol1.get(j);
				double scaleddist = MyPolygon2D.calcScaledDistance(sec_pol1, pol1_p)*sec_pol2_length;
				HashMap<Integer, Point2D> hash = pol2.getPointAtDistance(scaleddist, p1_pol2);
				// The map is read as a single entry: its key is the index to insert after, and its
				// value is the matching point or null.
				int prevIdx = hash.keySet().toArray(new Integer[1])[0];
				Point2D corr_p2 = hash.remove(prevIdx);
				if(corr_p2 == null){
					pol1.removePoint(pol1.getVertexID(pol1_p));
				}else{
					// Coordinates are cast to int, so inserted vertices are truncated to whole
					// pixels.
					pol2.addPointAtIndex((int)corr_p2.getX(), (int)corr_p2.getY(), prevIdx);
				}
			}
			for(int j =1; j< sec_pol2.size()-1; j++){
				Point2D pol2_p = sec_pol2.get(j);
				double scaleddist = MyPolygon2D.calcScaledDistance(sec_pol2, pol2_p)*sec_pol1_length;
				HashMap<Integer, Point2D> hash = pol1.getPointAtDistance(scaleddist, p1_pol1);
				int prevIdx = hash.keySet().toArray(new Integer[1])[0];
				Point2D corr_p1 = hash.remove(prevIdx);
				if(corr_p1 == null){
					pol2.removePoint(pol2.getVertexID(pol2_p));
				}else{
					pol1.addPointAtIndex((int)corr_p1.getX(), (int)corr_p1.getY(), prevIdx);
				}
			}
			// Both indices advance together, keeping the i-th section of pol1 paired with the i-th
			// section of pol2.
			idx_pol1++;
			idx_pol2++;
		}
		
		MyPolygon2D[] pols = new MyPolygon2D[2];
		pols[0] = pol1;
		pols[1] = pol2;
		return pols;
	}

	/**
	 * The copy is rotated about its own centroid first, so the later translation by the centroid
	 * difference lands it on p1's centroid; the shift is truncated to int.
	 */
	private void align() {
		center2 = p2.getCentroid();
		Point2D centroid_p1 = p1.getCentroid();
		angle = Vectorial.getRotatingAngleUsingICP(p1, p2);

		alignedPolygon_p2 = MyPolygon2D.rotate(angle, center2, p2);
		alignedPolygon_p2.translate((int) (centroid_p1.getX() - center2.getX()), (int) (centroid_p1.getY() - center2.getY()));
	}

	@SuppressWarnings("unchecked")
	private Point2D[] updateFPsNumber() {

		// Aligns on demand so the method also works if alignedPolygon_p2 was reset.
		if (alignedPolygon_p2 == null) {
			align();
		}

		ArrayList<Point2D> p1Done = new ArrayList<Point2D>();
		ArrayList<Point2D> p2Done = new ArrayList<Point2D>();
		
		// Detector limits derive from the mean edge length: perimeter 200 over 20 vertices gives
		// avg 10, so the limits passed are 3.33 and 13.
		double avg = p1.getPerimeter()/p1.nVertexs();
		FeaturePointDetector fpd = new FeaturePointDetector(160.0, 20.0, avg/3.0, avg*1.3);
		p1.CalculateFeaturePoints(fpd);
		avg = alignedPolygon_p2.getPerimeter()/alignedPolygon_p2.nVertexs();
		fpd = new FeaturePointDetector(160.0, 20.0, avg/3.0, avg*1.3);
		alignedPolygon_p2.CalculateFeaturePoints(fpd);
		
		ArrayList[] pnt = p1.addFeaturePoints(p1Done, alignedPolygon_p2, p2Done);
		p1Done = pnt[0];
		p2Done = pnt[1];
		ArrayList<Integer> toRemove = pnt[2];
		// Removal runs from the highest collected index down, so deleting one entry does not shift
		// the indices still waiting to be removed; feature points already matched are kept.
		for(int i = toRemove.size()-1; i>=0 ; i--){
			if(!p2Done.contains(alignedPolygon_p2.getFeaturePoint(toRemove.get(i)))){
				alignedPolygon_p2.removeFeaturePoint(toRemove.get(i));
			}
		}

		// Second pass with the roles swapped, so the returned arrays come back in reverse order:
		// index 1 holds p1's list and index 0 holds the aligned polygon's list.
		pnt = alignedPolygon_p2.addFeaturePoints(p2Done, p1, p1Done);
		p1Done = pnt[1];
		p2Done = pnt[0];
		toRemove = pnt[2];
		for(int i = toRemove.size()-1; i>=0 ; i--){
			if(!p1Done.contains(p1.getFeaturePoint(toRemove.get(i)))){
				p1.removeFeaturePoint(toRemove.get(i));
			}
		}
		
		//correspondences -> starting pair
		Point2D[] corr = new Point2D[2];
		corr[0] = p1Done.get(0);
		corr[1] = p2Done.get(0);
		
		fp_inits = new int[2];
		fp_inits[0] = p1.getFeaturePoints().indexOf(corr[0]);
		fp_inits[1] = p2.getFeaturePoints().indexOf(corr[1]);
		
		return corr;
	}

	public void updateVertices(){
		// Removes repeated vertices by coordinate equality before matching, so duplicate points do
		// not produce zero-length sections.
		for(int i=0; i< p1.npoints; i++){
			for(int j= i+1; j< p1.npoints-1; j++){
				if(p1.getVertex(i).equals(p1.getVertex(j))){
					p1.removePoint(j);
				}
			}
		}
		for(int i=0; i< alignedPolygon_p2.npoints; i++){
			for(int j= i+1; j< alignedPolygon_p2.npoints-1; j++){
				if(alignedPolygon_p2.getVertex(i).equals(alignedPolygon_p2.getVertex(j))){
					alignedPolygon_p2.removePoint(j);
				}
			}
		}
		
		Point2D[] firstCorr = updateFPsNumber();

		//correspondences -> starting pair
		fp_inits = new int[2];
		// Recomputed against the aligned polygon, whose feature point list is the one
		// updateNumberOfVertices walks.
		fp_inits[0] = p1.getFeaturePoints().indexOf(firstCorr[0]);
		fp_inits[1] = alignedPolygon_p2.getFeaturePoints().indexOf(firstCorr[1]);
		
		MyPolygon2D[] pols = updateNumberOfVertices(firstCorr, p1, alignedPolygon_p2);
		
		p1 = pols[0];
		alignedPolygon_p2 = pols[1];

	}

	/**
	 * Rotates back about the aligned polygon's current centroid rather than center2, because
	 * adding and removing vertices can move the centroid. It then translates that centroid onto
	 * center2; p1 is returned as edited.
	 */
	public MyPolygon2D[] getPolygonOriginalPosition(){
		double angle = this.angle;
		Point2D pol2_newCentroid = alignedPolygon_p2.getCentroid();
			MyPolygon2D tmp = MyPolygon2D.rotate(-angle, pol2_newCentroid, alignedPolygon_p2);
		tmp.translate((int) (center2.getX() - pol2_newCentroid.getX()), (int) (center2.getY() - pol2_newCentroid.getY()));

		MyPolygon2D[] res = new MyPolygon2D[2];
		res[0] = p1;
		res[1] = tmp;
		return res;
	}
	
	/**
	 * Runs only the feature point matching, leaving vertex counts untouched, and returns both
	 * polygons in original position.
	 */
	public static MyPolygon2D[] updateFeaturePoints(MyPolygon2D pol1, MyPolygon2D pol2){
		UpdatePolygons uP = new UpdatePolygons(pol1, pol2);
		uP.updateFPsNumber();
		return uP.getPolygonOriginalPosition();
	}
	
	/**
	 * Runs duplicate removal, feature point matching and vertex equalisation, then restores the
	 * second polygon's pose.
	 */
	public static MyPolygon2D[] getPolygonNumberVertexUpdated(MyPolygon2D pol1, MyPolygon2D pol2){
		UpdatePolygons uP = new UpdatePolygons(pol1, pol2);
		uP.updateVertices();
		return uP.getPolygonOriginalPosition();
	}
	
	/**
	 * 
	 * @return the starting points of the given correspondence for pol1 and pol2
	 */
	public int[] getFpInits() {
		return fp_inits;
	}
	
	public double getAngle(){
		return angle;
	}
}
