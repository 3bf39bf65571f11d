package thesis.morphing.vcp.turning;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import thesis.geometrics.FeaturePoint2D;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;
import thesis.morphing.vcp.Correspondence;
import thesis.morphing.vcp.FeaturePointDetector;
import thesis.morphing.vcp.PolygonCorrespondences;
import thesis.similarity.TurningSimilarity;

/**
 * This class is the correspondence algorithm, for two polygons.
 * It implements the turning function and the process to calculate correspondences.
 * 
 * The architecture of this class methods is :
 *    - TurningFunction correspondences
 *    - FPs Polygons correspondences
 *    - Vertex Correspondences
 * 
 * To calculate the Tetha Function, it is necessary to have geometrics vertex
 *
 */
public class TurningCorrespondence {
	/**
	 * First Polygon
	 **/
	private MyPolygon2D pol1;
	/**
	 * Second polygon
	 */
	private MyPolygon2D pol2;
	/**
	 * Turning Function for pol1
	 */
	private TurningFunction[] fs;
	/**
	 * Turning Function for pol2
	 */
	private TurningFunction[] gs;
	
	/**
	 * Constructor
	 * @param Pol1 First Polygon
	 * @param Pol2 Second Polygon
	 */
	public TurningCorrespondence(MyPolygon2D Pol1, MyPolygon2D Pol2){
		this.pol1=Pol1;
		this.pol2=Pol2;
		// Overlapping vertices are removed before the turning functions are built, so fs and gs
		// index the vertex lists as they stand after this removal.
		pol1.removeOverlapVertices();
		pol2.removeOverlapVertices();
		fs = createPolygons(Pol1);
		gs = createPolygons(Pol2);
	}

	/**
	 * Calculates Turning Function references
	 * @param pol1 Polygon to calculate tetha function
	 * @return TurningFunctions array
	 */
	private TurningFunction[] createPolygons(MyPolygon2D pol1) {
		// One turning function per vertex, each starting its walk at that vertex, so n vertices
		// give n candidate starts.
		TurningFunction[] f = new TurningFunction[pol1.npoints];
		for(int i = 0;i<pol1.npoints;i++)
			f[i]=new TurningFunction(pol1, i);
		return f;
	}

	
	/**
	 * This function is used to detect the first correspondence on the Polygons.
	 * Here is calculated the correspondences algorithm.
	 * @return the first correspondence 
	 * @see calcCorrespondences function to calc correspondences
	 */
	private Correspondence getBestCorr() {
		ArrayList<Correspondence> corrs = calcCorrespondences();
		// Ties keep the earliest correspondence in the list.
		if(corrs.isEmpty()) return null;
		double min = corrs.get(0).matchingDis;
		int idx = 0;
		for(int i = 1;i<corrs.size();i++)
			if(corrs.get(i).matchingDis<min){
				idx = i;
				min = corrs.get(i).matchingDis;
			}
		
		return corrs.get(idx);
	}

	/**
	 * Rotation angle between the polygons around their centroids, given by the best turning correspondence.
	 * @return angle of pol1's vertex of the best correspondence against its pol2 vertex
	 */
	public double calcAngle() {
		Correspondence corr = getBestCorr();
		// The polygons and indices are passed in target-then-source order (pol2, t_i before pol1,
		// s_i).
		return MyPolygon2D.calcAngleWithCorrespondence(pol2, pol1, corr.t_i, corr.s_i);
	}
	
	
	/**
	 * Calculates correspondences which satisfies rule 1 and rule 2
	 * @return Correspondences list of correspondencs which satisfies the correspondence function
	 */
	public ArrayList<Correspondence> calcCorrespondences() {
		ArrayList<Correspondence> corrs = new ArrayList<Correspondence>();
		int[] f_rule1 = new int[fs.length];
		int[] g_rule2 = new int[gs.length];
		double[] min_f = new double[fs.length];
		double min;
		// Rule 1: for each start on pol1, find the start on pol2 with the lowest rulePols value.
		// The strict less-than keeps the lowest index on ties.
		for(int ref_f = 0;ref_f<fs.length;ref_f++){
			min = Double.MAX_VALUE;
			for(int ref_g = 0;ref_g<gs.length;ref_g++){
				double min_tmp = TurningSimilarity.rulePols(fs[ref_f],gs[ref_g]);
				// A NaN never compares below min, so it is skipped. If every value for a start is
				// NaN, f_rule1 stays 0 and min_f stays Double.MAX_VALUE.
				if(Double.isNaN(min_tmp))System.err.println("problem detected on the turning correspondence");
				if(min_tmp<min){
					min = min_tmp; 
					f_rule1[ref_f]= ref_g;
				}
			}
			min_f[ref_f]= min;
		}
		
		// Rule 2 is the same search from the pol2 side. Only its argmin is kept, because min_f
		// already holds the distances.
		for(int ref_g = 0;ref_g<gs.length;ref_g++){
			min = Double.MAX_VALUE;
			for(int ref_f = 0;ref_f<fs.length;ref_f++){
				double min_tmp = TurningSimilarity.rulePols(fs[ref_f],gs[ref_g]);
				if(Double.isNaN(min_tmp))System.err.println("problem detected on the turning correspondence");
				if(min_tmp<min){
					min = min_tmp; 
					g_rule2[ref_g]= ref_f;
				}
			}
		}
		
		// A pair is kept only when both starts choose each other. For example, f0 picks g2 and g2
		// picks f0. idx tracks the mutual pair with the smallest distance, to be used as the
		// fallback.
		min = Double.MAX_VALUE;int idx = -1;
		for(int i = 0;i<f_rule1.length;i++){
			if(g_rule2[f_rule1[i]]==i){
				Correspondence corr = new Correspondence(pol1.getVertex(i),pol2.getVertex(f_rule1[i]));
				// The matching distance is the square root of the rulePols value.
				corr.setMatchingDist(Math.sqrt(min_f[i]));
				corr.s_i=i;	corr.t_i= f_rule1[i];
				if(min> Math.sqrt(min_f[i])){
					min=Math.sqrt(min_f[i]);idx = i;
				}
				corrs.add(corr);
			}
		}
		return verifyCorrespondences(corrs,idx,f_rule1[idx]);
	}
	
	public static void main(String[] args){
		MyPolygon2D pol1 = MyPolygon2D.readPolygon(new File("C://Users//sample//Documents//tests//atka//polygon//Polygon_6_0.pol"));
		MyPolygon2D pol2 = MyPolygon2D.readPolygon(new File("C://Users//sample//Documents//tests//atka//polygon//Polygon_7_0.pol"));
		MyPolygon2D p1 = MyPolygon2D.readPolygon(new File("C://Users//sample//Documents//tests//atka//polygon//Polygon_6_0.pol"));
		MyPolygon2D p2 = MyPolygon2D.readPolygon(new File("C://Users//sample//Documents//tests//atka//polygon//Polygon_7_0.pol"));
		TurningCorrespondence tc = new TurningCorrespondence(pol1,pol2);
		ArrayList<Correspondence> cor1 = tc.calcCorrespondences();
		ArrayList<Correspondence> cor = tc.getVertexCorrespondences();
		
		for(int i = 0;i<p1.npoints;i++)
			p1.addFeaturePoint(new FeaturePoint2D(p1.xpoints[i],p1.ypoints[i]));
		for(int i = 0;i<p2.npoints;i++)
			p2.addFeaturePoint(new FeaturePoint2D(p2.xpoints[i],p2.ypoints[i]));
		
		// pol1 and pol2 lose their feature points and get the correspondence points instead. p1
		// and p2 are fresh reads that show every vertex as a feature point.
		for(int i = pol1.getFeaturePoints().size()-1;i>=0;i--)
			pol1.removeFeaturePoint(i);
		for(int i = pol2.getFeaturePoints().size()-1;i>=0;i--)
			pol2.removeFeaturePoint(i);
		
		for(int i = 0;i<cor1.size();i++){
			pol1.addFeaturePoint(new FeaturePoint2D(cor1.get(i).p_s.getX(),cor1.get(i).p_s.getY()));
			pol2.addFeaturePoint(new FeaturePoint2D(cor1.get(i).p_t.getX(),cor1.get(i).p_t.getY()));
		}
		GraphicsFrame gf = new GraphicsFrame();
		gf.addShape(p1);gf.setTitle("source with vertices order by index");
		GraphicsFrame g2 = new GraphicsFrame();
		g2.addShape(p2);g2.setTitle("target with vertices order by index");
		GraphicsFrame gf3 = new GraphicsFrame();
		gf3.addShape(pol1);gf3.setTitle("source with resulting correspondences of the algorithm");
		GraphicsFrame g24 = new GraphicsFrame();
		g24.addShape(pol2);g24.setTitle("target with resulting correspondences of the algorithm");
		for(int i = 0;i<cor.size();i++)
			System.out.println(cor.get(i));
		
		

	}
	
	/**
	 * This function calculates the vertex correspondences for a polygon
	 * @return list of the vertex correspondences
	 * It is applied a method for calc correspondences between points.
	 */
	public ArrayList<Correspondence> getVertexCorrespondences() {
		ArrayList<Correspondence> fps_corr = calcCorrespondences();
		// With zero or one turning correspondence, this falls back to feature-point based
		// correspondence. Detector bounds come from the mean edge length: perimeter 120 over 12
		// vertices gives avg 10, so the bounds are 3.33 and 13.
		if(fps_corr.size()<=1){
			//Calcula os FPs do poligono para a correspondencia baseada em FP
			double avg = this.pol1.getPerimeter()/this.pol1.nVertexs();
			FeaturePointDetector fpd = new FeaturePointDetector(160,20,avg/3.0,avg*1.3);
			pol1.CalculateFeaturePoints(fpd);
			avg = this.pol2.getPerimeter()/this.pol2.nVertexs();
			fpd = new FeaturePointDetector(160,20,avg/3.0,avg*1.3);
			pol2.CalculateFeaturePoints(fpd);
			//setando os vertices s e t correspondendes.
			if(fps_corr.size()==1){
				// The single correspondence must exist as a feature point on both polygons. It is
				// inserted right after its previous feature point so the order along the boundary
				// holds.
				Point2D ps = fps_corr.get(0).p_s;Point2D pt = fps_corr.get(0).p_t;
				int ps_idx = this.pol1.getFeaturePoints().indexOf(new FeaturePoint2D(ps.getX(),ps.getY()));
				if(ps_idx==-1){
					ps_idx = pol1.getPreviousFeaturePoint(ps) + 1;
					pol1.addFeaturePointAtIndex(new FeaturePoint2D(ps.getX(),ps.getY()),ps_idx);
				}
				int pt_idx = this.pol2.getFeaturePoints().indexOf(new FeaturePoint2D(pt.getX(),pt.getY()));
				if(pt_idx==-1){
					pt_idx = pol2.getPreviousFeaturePoint(pt) + 1;
					pol2.addFeaturePointAtIndex(new FeaturePoint2D(pt.getX(),pt.getY()),pt_idx);
				}
				PolygonCorrespondences p_corr = new PolygonCorrespondences(pol1,pol2,0.3,0.3,0.4,1);
				return p_corr.getVertexCorrespondences(ps_idx,pt_idx,1);
			}
			PolygonCorrespondences p_corr = new PolygonCorrespondences(pol1,pol2,0.3,0.3,0.4,1);
			return p_corr.getVertexCorrespondences(1);	
			}
		ArrayList<Correspondence> vertex_corr = new ArrayList<Correspondence>();
		for(int i = 0; i<fps_corr.size();i++){
			// The index wraps, so the last pair closes the boundary back to the first pair and
			// every section is covered once.
			int nextId = (i+1)%fps_corr.size();
			Point2D s_i = fps_corr.get(i).p_s;
			Point2D s_next = fps_corr.get(nextId).p_s;
			Point2D t_i = fps_corr.get(i).p_t;
			Point2D t_next = fps_corr.get(nextId).p_t;
			ArrayList<Point2D> S_sec = new ArrayList<Point2D>(pol1.getSection(s_i,s_next));
			ArrayList<Point2D> T_sec = new ArrayList<Point2D>(pol2.getSection(t_i,t_next));
			addCorrespondences(vertex_corr,S_sec,T_sec);
		}
		vertex_corr=order(vertex_corr);
		return vertex_corr;
	}
	
	/**
	 * This function add correspondences on a correspondences list
	 * S_sec has the same first point and last point of T_sec. The other points between those have not been visited yet. So is necessary
	 * to add them on the list calculated into this function, by putting each of the new points on a equivalent position (corresponding to the other point).
	 * @param corr_lst correspondences list to hold the correspondences
	 * @param S_sec section of the first polygon on the range s_i to s_i+1
	 * @param T_sec section of the second polygon on t_s to t_i+1
	 */
	private void addCorrespondences(ArrayList<Correspondence> corr_lst,ArrayList<Point2D> S_sec, ArrayList<Point2D> T_sec) {
		double scaled_dist;
		double per_S = sectionPerimeter(S_sec);
		double per_T = sectionPerimeter(T_sec);
		Correspondence c;
		ArrayList<Point2D> done = new ArrayList<Point2D>();
		// The last point of a section is skipped because it is the first point of the next
		// section, which would otherwise give duplicate entries. Each S point is matched by
		// relative arc length. For example, 4 of 10 gives 0.4, which maps to the T point nearest 8
		// on a T section of 20.
		for(int i = 0; i<S_sec.size()-1;i++){
			c = new Correspondence();
			scaled_dist = getDistance(S_sec,i)/per_S;
			c.p_s=S_sec.get(i);c.s_i=pol1.getVertexID(c.p_s);
			c.p_t=findPointNearestDistance(T_sec,scaled_dist,per_T);c.t_i=pol2.getVertexID(c.p_t);
			if(!done.contains(c.p_t))done.add(c.p_t);
			corr_lst.add(c);
		}
		boolean after = false;
		// T points that no S point reached get their own partner on S, so every point of both
		// sections appears at least once.
		for(int i=0;i<T_sec.size()-1;i++){
			if(done.contains(T_sec.get(i)))after = true;
			else{
				c = new Correspondence();
				scaled_dist = getDistance(T_sec,i)/per_T;
				c.p_t=T_sec.get(i);c.t_i=pol2.getVertexID(c.p_t);
				c.p_s=findPointNearestDistance(S_sec,scaled_dist,per_S);c.s_i=pol1.getVertexID(c.p_s);
				corr_lst.add(c);
			}
		}
	}

	/**
	 * This correspondence first filters correspondences which distance is out of 3 standard errors. 
	 * After that is done a removal of non ordered correspondences.
	 * At the end, the first correspondence is added, if the list was empty.
	 * @param corrs Correspondences List
	 * @param idx_pol1 Vertex 1
	 * @param idx_pol2 Vertex (from 2nd polygon) which corresponds to idx_pol1
	 * @return list of correspondences
	 */
	private ArrayList<Correspondence> verifyCorrespondences(ArrayList<Correspondence> corrs, int idx_pol1, int idx_pol2) {
		corrs=verifyHipothesysTest(corrs);
		corrs=removeCorrOutOfOrder(corrs);
		// The list is never returned empty: the best mutual pair from calcCorrespondences is
		// restored when every correspondence was filtered out.
		if(corrs.isEmpty()){
			Correspondence c = new Correspondence(pol1.getVertex(idx_pol1),pol2.getVertex(idx_pol2));
			c.s_i=idx_pol1;c.t_i=idx_pol2;
			corrs.add(c);
		}
		return corrs;
		
	}

	/**
	 * Returns the perimeter of the sectino given (between two points of a polygon) 
	 * @param sect
	 * @return perimeter 
	 */
	private double sectionPerimeter(List<Point2D> sect) {
		double per = 0;
		// This is an open chain with no closing edge. Zero or one point gives 0.
		for(int i = 0; i<sect.size()-1;i++) per+= sect.get(i).distance(sect.get(i+1));
		return per;
	}

	/**
	 * Find point which distance in relation to the origin is the nearest to the given distance.
	 * @param T_sec Section
	 * @param scaled_dist distance of the point to find related to the perimeter of the polygon
	 * @return The nearest point found
	 */
	private Point2D findPointNearestDistance(ArrayList<Point2D> T_sec,double scaled_dist,double per_T) {
		double dist = 0;
		// Walks the cumulative normalized length. For segments of 0.3 and 0.7 and a target of 0.4,
		// 1.0 lies beyond the target; |0.4-1.0|=0.6 is more than |0.4-0.3|=0.1, so the second
		// point is returned.
		for(int i = 1;i<T_sec.size();i++){
			double prev_dist = dist;
			dist += T_sec.get(i).distance(T_sec.get(i-1))/per_T;
			if(dist==scaled_dist)return T_sec.get(i);
			else if(dist>scaled_dist){
				//return whichever end of the segment is nearer
				if(Math.abs(scaled_dist-dist)>Math.abs(scaled_dist-prev_dist))
					return T_sec.get(i-1);
				return T_sec.get(i);
			}
		}
		// A target beyond the section's total length returns the last point.
		return T_sec.get(T_sec.size()-1);
	}
	
	/**
	 * returns the distance between the first point and the correspondent "idx" point of the section.
	 * @param S_sec Section of the polygon, i.e., one subset of its points
	 * @param idx index of the correspondent point
	 * @return distance
	 */
	private double getDistance(ArrayList<Point2D> S_sec, int idx) {
		double dist=0;
		// idx 0 gives 0; idx must be less than S_sec.size().
		for(int i = 0; i<idx;i++)
			dist+= S_sec.get(i).distance(S_sec.get(i+1));
		return dist;
	}

	/**
	 * Removes the correspondences that are out of order.
	 * Each rotation of the list is tried, and only the correspondences of the rotation that keeps the most
	 * ordered correspondences on both polygons are kept.
	 * @param corrs FP correspondences
	 * @return the remaining correspondences
	 */
	public ArrayList<Correspondence> removeCorrOutOfOrder(ArrayList<Correspondence> corrs) {
		if(!corrs.isEmpty()){
			ArrayList<MyPolygon2D> polss = new ArrayList<MyPolygon2D>();
			// Each rotation j starts the chain at corrs[j]. Feature points go on fresh polygons,
			// not on pol1 and pol2.
			for(int j = 0;j<corrs.size();j++){
				MyPolygon2D pp1 = new MyPolygon2D(pol1.xpoints,pol1.ypoints,pol1.npoints);
				MyPolygon2D pp2 = new MyPolygon2D(pol2.xpoints,pol2.ypoints,pol2.npoints);
				for(int i = 0;i<corrs.size();i++){
					int idx = i+j;
					if(idx>=corrs.size()) idx -= corrs.size();
					Correspondence corr = corrs.get(idx);
					if(i==0){
						pp1.addFeaturePoint(new FeaturePoint2D(corr.p_s.getX(),corr.p_s.getY()));
						pp2.addFeaturePoint(new FeaturePoint2D(corr.p_t.getX(),corr.p_t.getY()));
					}
					else{
						// A correspondence is added only when, on both polygons, its previous
						// feature point is at index i-1.
						if(pp1.getPreviousFeaturePoint(corr.p_s)==i-1 && pp2.getPreviousFeaturePoint(corr.p_t)==i-1){
							pp1.addFeaturePoint(new FeaturePoint2D(corr.p_s.getX(),corr.p_s.getY()));
							pp2.addFeaturePoint(new FeaturePoint2D(corr.p_t.getX(),corr.p_t.getY()));
						}
					}
				}
				polss.add(pp1);
			}
			// Rotations are ranked by pp1's feature point count only. Ties keep the earliest
			// rotation.
			int cnt = polss.get(0).getFeaturePoints().size();	int res = 0;
			for(int i = 1;i<polss.size();i++){
				int cnt1 = polss.get(i).getFeaturePoints().size();
				if(cnt<cnt1) {
					res = i;
					cnt = cnt1;
				}
			}
			List<FeaturePoint2D> points = polss.get(res).getFeaturePoints();
			// Runs backwards so removals do not shift the entries still to be checked. Entries are
			// matched by the source point only.
			for(int i = corrs.size()-1;i>=0;i--){
				Correspondence corr= corrs.get(i);
				boolean b = false;
				for(int j = 0;j<points.size();j++){
					Point2D point = points.get(j);
					if(point.equals(corr.p_s)){
						b=true;
						break;
					}
				}
				if(!b)corrs.remove(corr);
			}
			
		}return corrs;
	}

	/**
	 * Removes correspondences whose centroid-relative distance differs from the mean
	 * by more than three standard errors.
	 * @param corrs Correspondences
	 * @return the remaining correspondences
	 */
	private ArrayList<Correspondence> verifyHipothesysTest(
			ArrayList<Correspondence> corrs) {
		Point2D pol1_centroid = pol1.getCentroid();
		Point2D pol2_centroid = pol2.getCentroid();
		double d[] = new double[corrs.size()];
		//media
		double mean = 0;
		double std_error = 0;
		Correspondence cor;
		for(int i = 0; i<corrs.size();i++){
			cor=corrs.get(i);
			Point2D src = new Point2D.Double(cor.p_s.getX()-pol1_centroid.getX(),cor.p_s.getY()-pol1_centroid.getY());
			Point2D tg = new Point2D.Double(cor.p_t.getX()-pol2_centroid.getX(),cor.p_t.getY()-pol2_centroid.getY());
			// Distance between the two centroid-relative positions, so a translation between the
			// polygons does not count.
			d[i]=src.distance(tg);
			mean+=d[i];
		}	
		mean/=(double)corrs.size();
		for(int i=0;i<d.length;i++)
			std_error+=(d[i]-mean)*(d[i]-mean);
		// Sample variance, then the standard error as std/sqrt(n). With d = 1,2,3: mean 2, std 1,
		// error 0.577, threshold 1.73, so nothing is removed.
		std_error/=(double)(d.length-1);
		std_error=Math.sqrt(std_error);
		// With one correspondence the error is 0/0 = NaN, and with none the mean is NaN. Every
		// comparison is then false, and nothing is removed.
		std_error=std_error/Math.sqrt(d.length);
		// Runs backwards so the indices in d keep matching corrs while entries are removed.
		for(int i=d.length-1;i>=0;i--)
			if(Math.abs(d[i]-mean)>3.0*std_error)
				corrs.remove(i);
		return corrs;
	}
	
	/**
	 * Realiza o calculo da 1 correspondencia atraves da functiao angular.
	 * PREMISSA : os pols ja tem que ter os vertices geometricos calculados(via FPs)
	 * @param Pol1 1 poligono
	 * @param Pol2 2 poligono
	 */
	public static Correspondence firstCorrespondence(MyPolygon2D Pol1, MyPolygon2D Pol2) {
		TurningCorrespondence tc = new TurningCorrespondence(Pol1,Pol2);
		// Returns null when no correspondence is found.
		return tc.getBestCorr();
	}

	/**
	 * Returns the vertex Correspondences between the two polygons.
	 * @param S first polygon
	 * @param T second polygon
	 * 	It does not require P1 and P2 FPs calculated.
	 * @return list of the vertex correspondences
	 */
	public static ArrayList<Correspondence> getVertexCorrespondence(
			MyPolygon2D S, MyPolygon2D T) {
		//Calcula a funcao angular de cada poligono
		TurningCorrespondence tc = new TurningCorrespondence(S,T);
		//calcula a correspondencia.
		return tc.getVertexCorrespondences();
		
	}
	

	/**
	 * Ordenaçao otimizada para correspondencias entre vertices.
	 * NO fim da ordenaçao, tera a lista correspondences ordenada por vertices de s e repeticao dos vertices no poligono t.
	 * @param corr_lst 
	 * @return corr_lst sorted list
	 */
	private ArrayList<Correspondence> order(ArrayList<Correspondence> corr_lst){
		//primeiro ordenar de acordo com os n vertices de s.
		Correspondence[] corrs = corr_lst.toArray(new Correspondence[corr_lst.size()]);
		// Uses Correspondence's natural ordering; the rest of the method relies on entries with
		// equal s_i being adjacent.
		Arrays.sort(corrs);
		corr_lst = new ArrayList<Correspondence>();
		for(int i = 0;i<corrs.length;i++)
			corr_lst.add(corrs[i]);
		System.out.println("ordered" + corr_lst);
				
		for(int i = 0;i<corrs.length-1;i++){
			int j = i+1;
			// The previous t_i is read from the sorted array, not from the reordered list. At i=0
			// it wraps to the last entry.
			int prev_Ti_Idx = (i-1);
			if(prev_Ti_Idx==-1){
				prev_Ti_Idx = corrs.length-1;
			}
			int prev_Ti = corrs[prev_Ti_Idx].t_i;
			ArrayList<Correspondence> tmp = new ArrayList<Correspondence>();
			
			// Collects the run corrs[i..j-1] that shares one s_i.
			while(j<corrs.length && corrs[i].s_i==corrs[j].s_i)
				tmp.add(corrs[j++ -1]);
			tmp.add(corrs[j-1]);
			int idx_equals = -1;
			int idx_oneMore = -1;
			// A run is rotated so it starts at the target equal to the previous t_i, or else at
			// prev_Ti+1. For example, prev 5 and run 7,5,6 becomes 5,6,7. Runs with no such target
			// are left as sorted.
			if(tmp.size()>=2){
				for(int jj = 0;jj<tmp.size();jj++){
					if(tmp.get(jj).t_i==prev_Ti){
						idx_equals = jj;
						break;
					}
					if(tmp.get(jj).t_i==prev_Ti+1)
						idx_oneMore=jj;
				}
				if(idx_equals!=-1){
					for(int jj = 0;jj<tmp.size();jj++){
						corr_lst.set(i+jj, tmp.get(idx_equals));
						idx_equals++;
						if(idx_equals==tmp.size()) idx_equals=0;
					}
				}
				else if(idx_oneMore!=-1){
					for(int jj = 0;jj<tmp.size();jj++){
						corr_lst.set(i+jj, tmp.get(idx_oneMore));
						idx_oneMore++;
						if(idx_oneMore==tmp.size()) idx_oneMore=0;
					}
				}
				// Jumps past the run; the loop's increment then lands on j.
				i = j - 1;
			}
			
		}
		return corr_lst;
	}
	
}
