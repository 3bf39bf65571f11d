/*
 * Matches the feature points of a source polygon S to those of a target polygon T, then expands
 * those matches into vertex-to-vertex pairs. The constructor fills a similarity-cost matrix and
 * per-point discard costs once. Every search reads them through delta, which prices a move from
 * one feature-point pair to another as the discard costs of the skipped points plus the weighted
 * similarity of the landing pair. getPath walks greedily, recursiveSearch tries every skip
 * combination, and the public methods try each starting pair and keep the cheapest total.
 * getVertexCorrespondences then pairs the vertex sections lying between consecutive matched
 * feature points.
 */
package thesis.morphing.vcp.perceptuallyBased;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;

public class PolygonCorrespondences {
	
	private MyPolygon2D S;
	private MyPolygon2D T;
	
	// Matrice di costi di similarita
	public double[][] simCosts;
	
	// Costo di associare una feature point di Source in caso di scarto
	public double[] discardCostsS;
	// Costo di associare una feature point di Target in caso di scarto
	public double[] discardCostsT;
	
	/**
	 * Scales only the similarity term in delta; discard costs are added unweighted.
	 */
	private double weightSim;
	
	
	/**
	 * Demo: a square and the same square with an extra apex point go through feature detection,
	 * the recursive search is seeded at feature pair (0,0) with skips 2, and both shapes are shown
	 * in windows.
	 */
	public static void main(String[] args) {
		MyPolygon2D p1 = new MyPolygon2D();
		p1.addPoint(2, 2);
		p1.addPoint(4, 2);
		p1.addPoint(4, 4);
		p1.addPoint(2, 4);
		
		FeaturePointDetector fpd = new FeaturePointDetector(170.0, 10.0, 0.0, 0.0);
		p1.CalculateFeaturePoints(fpd);
		
		MyPolygon2D p2 = new MyPolygon2D();
		p2.addPoint(2, 2);
		p2.addPoint(4, 2);
		p2.addPoint(4, 4);
		p2.addPoint(3, 5);
		p2.addPoint(2, 4);
		
		p2.CalculateFeaturePoints(fpd);
		
		System.out.println("P1: " + p1.getFeaturePoints().size() + "; P2: " + p2.getFeaturePoints().size());
		
		PolygonCorrespondences pc = new PolygonCorrespondences(p1, p2, 0.4, 0.3, 0.3, 1);
		
		Path p = new Path(5);
		// The seed node counts as already consumed, so the search starts with deltaS = deltaT = 1
		// from indices 0, 0.
		p.addNode(0, 0, pc.simCosts[0][0]);
		p = pc.recursiveSearch(p, 2, 1, 1, 0, 0);
		System.out.println("\nMIN:\n" + p);
		
		GraphicsFrame gPol1 = new GraphicsFrame();
		gPol1.setTitle("pol1");
		gPol1.addShape(p1);
		
		GraphicsFrame gPol2 = new GraphicsFrame();
		gPol2.setTitle("pol2");
		gPol2.addShape(p2);
		
	}
	
	
	
	/**
	 * Feature points must already be computed on both polygons, because every table is sized from
	 * their counts at this moment.
	 */
	public PolygonCorrespondences(MyPolygon2D S, MyPolygon2D T, double wFvariation, double wFside, double wFsize, double weightSim) {
		this.S = S;
		this.T = T;
		this.weightSim = weightSim;
		
		int S_fps = S.getFeaturePoints().size();
		int T_fps = T.getFeaturePoints().size();
		
		simCosts = new double[S_fps][T_fps];
		for (int l = 0; l < S_fps; l++)
			for (int c = 0; c < T_fps; c++)
				simCosts[l][c] = S.getFeaturePoint(l).calculateSimilarity(T.getFeaturePoint(c), wFvariation, wFside, wFsize);
		
		
		discardCostsS = new double[S_fps];
		discardCostsT = new double[T_fps];
		for (int i = 0; i < S_fps; i++)
			discardCostsS[i] = S.getFeaturePoint(i).calculateDiscardCost(wFvariation, wFside, wFsize);
		for (int i = 0; i < T_fps; i++)
			discardCostsT[i] = T.getFeaturePoint(i).calculateDiscardCost(wFvariation, wFside, wFsize);
	}
	
	
	
	public MyPolygon2D getS() { return S; }
	
	public MyPolygon2D getT() { return T; }
	
	/**
	 * Restituisce le corrispondenze tra punti del vertice
	 * 
	 * @param skips Numero di salti che puo' effettuare il cammino
	 * @return Vertex correspondences
	 */
	public ArrayList<Correspondence> getVertexCorrespondences(int skips) {
		// Needs at least one feature correspondence; with none, get(0) below throws
		// IndexOutOfBoundsException.
		ArrayList<Correspondence> fps_corr = getFeaturePointCorrespondences(skips);
		ArrayList<Correspondence> vertex_corr = new ArrayList<Correspondence>();
		
		int id = 0;
		Correspondence next = null;
		Correspondence actual = fps_corr.get(id);
		boolean cont = true;
		// Walks consecutive pairs cyclically. With n correspondences the last pass runs with id
		// wrapped to 0, so the section from the last match back to the first is included and n
		// sections are processed. With n = 1 the single match is paired with itself.
		while (cont) {
			id++;
			if (id >= fps_corr.size())
				cont = false;
			id %= fps_corr.size();
			if (next != null)
				actual = next;
			next = fps_corr.get(id);
			
			int s_i = actual.s_i;
			int t_i = actual.t_i;
			int s_next = next.s_i;
			int t_next = next.t_i;
			
			// Prendo le sequenze di vertici tra 2 fp corrispondenti in S e T
			ArrayList<Point2D> S_sec = new ArrayList<Point2D>(S.getSection(S.getFeaturePoint(s_i), S.getFeaturePoint(s_next)));
			ArrayList<Point2D> T_sec = new ArrayList<Point2D>(T.getSection(T.getFeaturePoint(t_i), T.getFeaturePoint(t_next)));
			
			addCorrespondences(vertex_corr, S_sec, T_sec);
		}
		
		return vertex_corr;
	}
	
	
	/**
	 * Restituisce le corrispondenze tra punti del vertice
	 * 
	 * @param s_init L'indice iniziale per S
	 * @param t_init L'indice iniziale per T
	 * @param skips Numero di salti che puo' effettuare il cammino
	 * @return Vertex correspondences
	 */
	public ArrayList<Correspondence> getVertexCorrespondences(int s_init, int t_init, int skips) {
		// Same section walk as above, but the feature-point matching is the greedy one from the
		// given start pair instead of the cheapest over all start pairs.
		ArrayList<Correspondence> fps_corr = getFeaturePointCorrespondences(s_init, t_init, skips);
		ArrayList<Correspondence> vertex_corr = new ArrayList<Correspondence>();
		
		int id = 0;
		Correspondence next = null;
		Correspondence actual = fps_corr.get(id);
		boolean cont = true;
		while (cont) {
			id++;
			if (id >= fps_corr.size())
				cont = false;
			id %= fps_corr.size();
			if (next != null)
				actual = next;
			next = fps_corr.get(id);
			
			
			int s_i = actual.s_i;
			int t_i = actual.t_i;
			int s_next = next.s_i;
			int t_next = next.t_i;
			
			// Prendo le sequenze di vertici tra 2 fp corrispondenti in S e T
			ArrayList<Point2D> S_sec = new ArrayList<Point2D>(S.getSection(S.getFeaturePoint(s_i), S.getFeaturePoint(s_next)));
			ArrayList<Point2D> T_sec = new ArrayList<Point2D>(T.getSection(T.getFeaturePoint(t_i), T.getFeaturePoint(t_next)));
		
			addCorrespondences(vertex_corr, S_sec, T_sec);
		}
		
		return vertex_corr;
	}
	
	
	/**
	 * Restituisce le corrispondenze tra punti del vertice
	 * 
	 * @param fps_corr Le corrispondenze tra feature point
	 * @return Vertex correspondences
	 */
	public ArrayList<Correspondence> getVertexCorrespondences(List<Correspondence> fps_corr) {
		// Same walk over a caller-supplied matching; the list must be non-empty and its indices
		// valid for S and T.
		ArrayList<Correspondence> vertex_corr = new ArrayList<Correspondence>();
		
		int id = 0;
		Correspondence next = null;
		Correspondence actual = fps_corr.get(id);
		boolean cont = true;
		while (cont) {
			id++;
			if (id >= fps_corr.size())
				cont = false;
			id %= fps_corr.size();
			if (next != null)
				actual = next;
			next = fps_corr.get(id);
			
			
			int s_i = actual.s_i;
			int t_i = actual.t_i;
			int s_next = next.s_i;
			int t_next = next.t_i;
			
			// Prendo la sequenza di vertici tra 2 fp corrispondenti
			ArrayList<Point2D> S_sec = new ArrayList<Point2D>(S.getSection(S.getFeaturePoint(s_i), S.getFeaturePoint(s_next)));
			ArrayList<Point2D> T_sec = new ArrayList<Point2D>(T.getSection(T.getFeaturePoint(t_i), T.getFeaturePoint(t_next)));
		
			addCorrespondences(vertex_corr, S_sec, T_sec);
		}
		
		return vertex_corr;
	}
	
	
	/**
	 * Pairs every point of the longer section except its last with a proportionally chosen point
	 * of the shorter one. With equal sizes the second branch runs with r = 1, giving a one-to-one
	 * pairing.
	 */
	private void addCorrespondences(ArrayList<Correspondence> corr_lst, ArrayList<Point2D> S_sec, ArrayList<Point2D> T_sec) {
		int s_size = S_sec.size();
    	int t_size = T_sec.size();
    	if (s_size > t_size) {
    		// Example: s_size 5 and t_size 3 give r = 0.6, so S points 0..3 map to T indices
    		// (int)(0, 0.6, 1.2, 1.8) = 0, 0, 1, 1.
    		double r = (double)t_size / s_size;
    		for (int i = 0; i < s_size-1; i++) {
    			Correspondence c = new Correspondence();
    			c.p_s = S_sec.get(i);
    			c.s_i = S.getVertexID(c.p_s);
    			c.p_t = T_sec.get((int)(i * r));
    			c.t_i = T.getVertexID(c.p_t);
    			corr_lst.add(c);
    		}
    	}
    	else {
    		double r = (double)s_size / t_size;
    		for (int i = 0; i < t_size-1; i++) {
    			Correspondence c = new Correspondence();
    			c.p_s = S_sec.get((int)(i*r));
    			c.s_i = S.getVertexID(c.p_s);
    			c.p_t = T_sec.get(i);
    			c.t_i = T.getVertexID(c.p_t);
    			corr_lst.add(c);
    		}
    	}
	}
	
	/**
	 * Runs the greedy getPath from every (s_init, t_init) and keeps the list with the lowest
	 * summed cost; the strict comparison keeps the first of equal totals. If either polygon has no
	 * feature points, the empty list is returned.
	 */
	public ArrayList<Correspondence> getFeaturePointCorrespondences(int skips) {
		int S_fps = S.getFeaturePoints().size(); 
		int T_fps = T.getFeaturePoints().size();
		double min = Double.MAX_VALUE;
		ArrayList<Correspondence> corr = new ArrayList<Correspondence>();
		
		for (int s_init = 0; s_init < S_fps; s_init++) {
			for (int t_init = 0; t_init < T_fps; t_init++) {
				ArrayList<Correspondence> tmp = getFeaturePointCorrespondences(s_init, t_init, skips);
				double total = 0;
				for (Correspondence c : tmp) {
					total += c.cost;
				}
				if (min > total) {
					min = total;
					corr = tmp;
				}
			}
		}
		
		return corr;
	}
	
	
	
	/**
	 * Same outer search, but each start pair uses the recursive search, whose work grows by a
	 * factor of (skips+1)^2 per level.
	 */
	public ArrayList<Correspondence> getMinimumFeaturePointCorrespondences(int skips) {
		int S_fps = S.getFeaturePoints().size(); 
		int T_fps = T.getFeaturePoints().size();
		double min = Double.MAX_VALUE;
		ArrayList<Correspondence> corr = new ArrayList<Correspondence>();
		
		for (int s_init = 0; s_init < S_fps; s_init++) {
			for (int t_init = 0; t_init < T_fps; t_init++) {
				ArrayList<Correspondence> tmp = getMinimumPath(s_init, t_init, skips);
				double total = 0;
				for (Correspondence c : tmp) {
					total += c.cost;
				}
				if (min > total) {
					min = total;
					corr = tmp;
				}
			}
		}
		
		return corr;
	}
	
	
	/**
	 * Restituisce le corrispondenze tra punti polari
	 * 
	 * @param s_init L'indice iniziale per S
	 * @param t_init L'indice iniziale per T
	 * @param skips Numero di salti che puo' effettuare il cammino
	 * @return Feature Point correspondences
	 */
	public ArrayList<Correspondence> getFeaturePointCorrespondences(int s_init, int t_init, int skips) {
		// The first correspondence may land past (s_init, t_init) when skipping is cheaper.
		return getPath(s_init, t_init, skips);
	}
	
	
	
	/**
	 * At each step it picks the skip pair (skS, skT), each in 0..skips, with the lowest delta
	 * cost, records the landing pair and moves just past it. deltaS and deltaT count feature
	 * points consumed, skipped plus matched, so the loop ends once either polygon has been gone
	 * around.
	 */
	private ArrayList<Correspondence> getPath(int s_init, int t_init, int skips) {
		int S_fps = S.getFeaturePoints().size(); int T_fps = T.getFeaturePoints().size();
		ArrayList<Correspondence> corr = new ArrayList<Correspondence>();
		int s_i = s_init,  t_i = t_init;
		int deltaS = 0, deltaT = 0;
		
		// fino a che non ho finito le correspondences...
		do {						
			// per ogni sk_s e sk_t -> calcola cammino
			int s_next = s_i, t_next = t_i;
			// Because min starts at the no-skip cost, a skip is taken only if it is strictly
			// cheaper; ties keep the pair found first.
			double min = delta(s_i, s_next, t_i, t_next); // nessun salto
			int nSkS = 0, nSkT = 0;
			for (int skS = 0; skS <= skips; skS++) {
				for (int skT = 0; skT <= skips; skT++) {
					// Skip targets wrap around, since the feature points form a closed loop.
					double tmp = delta(s_i, (s_i+skS)%S_fps, t_i, (t_i+skT)%T_fps);
					if (tmp < min) {
						// scelgo il cammino che ha le simcosts minori
						min = tmp;
						nSkS = skS;
						nSkT = skT;
						s_next = (s_i+skS)%S_fps;
						t_next = (t_i+skT)%T_fps;
					}
				}
			}
			
			deltaS += nSkS; deltaT += nSkT;
			// A step that would consume more points than a polygon has is dropped, and the walk
			// ends without it.
			if (deltaS > S_fps || deltaT > T_fps) {
				// correspondences presenta piu punti di S o T
				break;
			}
			
			// ora devo salvare la corrispondenza trovata in corr
			Correspondence c = new Correspondence();
			c.p_s = S.getFeaturePoint(s_next);
			c.s_i = s_next;
			c.p_t = T.getFeaturePoint(t_next);
			c.t_i = t_next;
			c.cost = min;
			corr.add(c);
			
			// The next search starts one past the matched pair; the increments count the matched
			// points themselves.
			s_i = (s_next+1)%S_fps;
			t_i = (t_next+1)%T_fps;
			deltaS++; deltaT++;
			
		} while (deltaS < S_fps && deltaT < T_fps);	
		
		return corr;
	}
	
	
	
	/**
	 * Seeds a Path with the start pair at its raw similarity cost, lets recursiveSearch find the
	 * cheapest continuation, then turns the path nodes into Correspondence objects.
	 */
	private ArrayList<Correspondence> getMinimumPath(int s_init, int t_init, int skips) {
		int S_fps = S.getFeaturePoints().size(); int T_fps = T.getFeaturePoints().size();
		int max_corr = (S_fps > T_fps) ? S_fps : T_fps;
		
		Path p = new Path(max_corr);
		p.addNode(s_init, t_init, simCosts[s_init][t_init]);
		p = recursiveSearch(p, skips, 1, 1, s_init, t_init);
		ArrayList<Correspondence> corr = new ArrayList<Correspondence>(p.currentNode);
		for (int i = 0; i < p.currentNode; i++) {
			Correspondence new_c = new Correspondence();
			int[] c = p.path[i];
			new_c.p_s = S.getFeaturePoint(c[0]);
			new_c.s_i = c[0];
			new_c.p_t = T.getFeaturePoint(c[1]);
			new_c.t_i = c[1];
			// The first node keeps the unweighted simCosts entry; each later node is priced with
			// delta from one past the previous node, the same step cost recursiveSearch added.
			new_c.cost = (i == 0) ? simCosts[c[0]][c[1]] : delta(p.path[i-1][0]+1, c[0], p.path[i-1][1]+1, c[1]);
			corr.add(new_c);
		}
		
		return corr;
	}
	
	
	
	private ArrayList<Correspondence> getOptimalPath(int s_init, int t_init, int skips) {
		int S_fps = S.getFeaturePoints().size(); int T_fps = T.getFeaturePoints().size();
		int max_corr = (S_fps > T_fps) ? S_fps : T_fps;
		
		double[][][][] map = initCorrespondencesGraph(skips);
		
		Path p = dinamicSearch(map, s_init, t_init, skips);
		
		ArrayList<Correspondence> corr = new ArrayList<Correspondence>(p.currentNode);
		for (int i = 0; i < p.currentNode; i++) {
			Correspondence new_c = new Correspondence();
			int[] c = p.path[i];
			new_c.p_s = S.getFeaturePoint(c[0]);
			new_c.s_i = c[0];
			new_c.p_t = T.getFeaturePoint(c[1]);
			new_c.t_i = c[1];
			corr.add(new_c);
		}
		
		return corr;
	}
	
	
	
	private Path dinamicSearch(double[][][][] graph, int s_i, int t_i, int skips) {
		return new Path(0);
	}
	
	
	
	
	/**
	 * Entry [s][t][sks][skt] holds the delta cost of arriving at (s, t) from sks points earlier in
	 * S and skt points earlier in T. For example, [2][1][1][0] charges the discard of S point 1
	 * plus the weighted similarity of (2, 1).
	 */
	private double[][][][] initCorrespondencesGraph(int skips) {
		int S_fps = S.getFeaturePoints().size(); 
		int T_fps = T.getFeaturePoints().size();
		
		double[][][][] initCorr = new double[S_fps][T_fps][skips+1][skips+1];
		
		for (int s_i = 0; s_i < S_fps; s_i++) {
			for (int t_i = 0; t_i < T_fps; t_i++) {
				for (int sks = 0; sks < skips+1; sks++) {
					for (int skt = 0; skt < skips+1; skt++) {
						initCorr[s_i][t_i][sks][skt] = delta(s_i-sks, s_i, t_i-skt, t_i);
					}
				}
			}
		}
		
		return initCorr;
	}
	
	
	
	
	private void fillGraph(double[][][][] graph) {
		int s = graph.length, t = graph[0].length;
		int st = graph[0][0].length;
		
		for (int s_i = 0; s_i < s; s_i++) {
			for (int t_i = 0; t_i < t; t_i++) {
				
			}
		}
		
		
	}
	
	


	/**
	 * Depth-first search from the points just after (s_i, t_i). It tries each (skS, skT) in
	 * 0..skips, adds the landing node with its delta cost and recurses. It copies the path if its
	 * cost beats the best found so far, then prunes back to the saved node count and cost. The
	 * branch stops once deltaS or deltaT reaches its polygon's feature-point count.
	 */
	private Path recursiveSearch(Path p, int skips, int deltaS, int deltaT, int s_i, int t_i) {
		int S_fps = S.getFeaturePoints().size(); int T_fps = T.getFeaturePoints().size();
		
		if (deltaS >= S_fps || deltaT >= T_fps) {
			// finita ricerca
			return p;
		}
		
		s_i++; t_i++;
		Path minPath = new Path(1);
		minPath.cost = Double.MAX_VALUE;
		for (int skS = 0; skS <= skips; skS++) {
			for (int skT = 0; skT <= skips; skT++) {
				double oldCost = p.cost;
				int currentNode = p.currentNode;
				int next_s = (s_i + skS)%S_fps;
				int next_t = (t_i + skT)%T_fps;
				p.addNode(next_s, next_t, delta(s_i, next_s, t_i, next_t));
				p = recursiveSearch(p, skips, deltaS+skS+1, deltaT+skT+1, next_s, next_t);
				if (p.cost < minPath.cost) {
					minPath = new Path(p);
				}
				// Restoring the node count and cost lets the next sibling branch reuse the same
				// Path object.
				p.prune(currentNode, oldCost);
			}
		}
		 
		return minPath;
	}
	
	
	
	
	/**
	 * Calcola le penalita' tra un punto in S e uno in T, piu' gli scarti
	 * 
	 * @param s_begin
	 * @param s_end
	 * @param t_begin
	 * @param t_end
	 * @return I costi totali di corrispondenza tra i 2 vertici
	 */
	private double delta(int s_begin, int s_end, int t_begin, int t_end) {
		double costs = 0;
		
		int S_fps = S.getFeaturePoints().size(); int T_fps = T.getFeaturePoints().size();
		
        // Indices are reduced modulo the counts, so callers can pass positions past the end, such
        // as an index plus one.
        s_begin %= S_fps; s_end %= S_fps; t_begin %= T_fps; t_end %= T_fps;
        
        // penalita' di scarto
        int s_dist = (s_end - s_begin + S_fps) % S_fps;
        int t_dist = (t_end - t_begin + T_fps) % T_fps;
        // Discards cover the points from begin up to, but not including, end, walking forward
        // cyclically; begin equal to end costs only the similarity term. Example: with S_fps 4,
        // begin 3 and end 1, s_dist is 2 and S points 3 and 0 are charged.
        for (int i = 0; i < s_dist; i++)
        	costs += discardCostsS[(s_begin+i)%S_fps];
        
        for (int i = 0; i < t_dist; i++)
        	costs += discardCostsT[(t_begin+i)%T_fps];
		
        // penalita' di corrispondenza
        costs += weightSim * simCosts[s_end][t_end];
        
		return costs;
	}
	
	
}
