/*
 * Matches the feature points of a source polygon S to those of a target polygon T, then spreads
 * those matches onto all polygon vertices. The constructor fills a similarity cost for every S/T
 * feature-point pair and a discard cost for each feature point. delta combines these into the cost
 * of one step that skips some points on each contour and pairs the points it lands on. A greedy
 * walk (getPath) or an exhaustive depth-first search (recursiveSearch) builds a cyclic chain of
 * pairs from a start pair, and the public finders try every start pair and keep the cheapest
 * chain. getVertexCorrespondences then fills the contour sections between consecutive matched
 * feature points with vertex pairs, while a separate matcher pairs feature points by distance.
 */
package thesis.morphing.vcp;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;

public class PolygonCorrespondences
{
	/** 2D Source PolygonM */
	private MyPolygon2D S;
	/** 2D Target PolygonM */
	private MyPolygon2D T;
	/** Similarity cost from each Source vertex to Target vertex. */
	public double[][]  simCosts;
	/** Discard cost of each Source vertex . */
	public double[]    discardCostsS;
	/** Discard cost of each Target vertex. */
	public double[]    discardCostsT;
	/** Relative weight of the Similitude cost of the contour */
	private double  weightSim;
	
	/**
	 * Demo: matches a square against a pentagon, prints both feature point counts and the cheapest
	 * path found from pair (0,0) with up to two skips per step, then shows each polygon in its own
	 * window.
	 */
	public static void main( String[] args )
	{
		// S and T
		MyPolygon2D p1 = new MyPolygon2D();
		p1.addPoint( 2, 2 );
		p1.addPoint( 4, 2 );
		p1.addPoint( 4, 4 );
		p1.addPoint( 2, 4 );
		FeaturePointDetector fpd = new FeaturePointDetector(170,10,0,0);
		p1.CalculateFeaturePoints(fpd);
		MyPolygon2D p2 = new MyPolygon2D();
		p2.addPoint( 2, 2 );
		p2.addPoint( 4, 2 );
		p2.addPoint( 4, 4 );
		p2.addPoint( 3, 5 );
		p2.addPoint( 2, 4 );
		p2.CalculateFeaturePoints(fpd);
		System.out.println("P1: "+p1.getFeaturePoints().size()+"; P2: "+p2.getFeaturePoints().size());
		// The weights 0.4, 0.3, 0.3 feed every similarity and discard cost; a similarity weight of
		// 1 makes delta add simCosts unscaled.
		PolygonCorrespondences pc = new PolygonCorrespondences( p1, p2, 0.4, 0.3, 0.3, 1 );
		Path p = new Path( 5 );
		p.addNode( 0,0,pc.simCosts[0][0] );
		// recursiveSearch returns the path holding the best complete chain, so p is reassigned
		// rather than read back.
		p = pc.recursiveSearch( p, 2, 1, 1, 0, 0 );
		System.out.println( "\nMIN:\n"+p );
		GraphicsFrame gPol1 = new GraphicsFrame();
		gPol1.setTitle( "pol1" );
		gPol1.addShape( p1 );
		GraphicsFrame gPol2 = new GraphicsFrame();
		gPol2.setTitle( "pol2" );
		gPol2.addShape( p2 );
	}
	
	/**
	 * Both polygons must already have their feature points calculated; their counts fix the sizes
	 * of the three cost tables filled here and read by delta and the searches. simCosts is indexed
	 * [S feature point][T feature point].
	 */
	public PolygonCorrespondences( MyPolygon2D S, MyPolygon2D T, double wFvariation, double wFside, double wFsize, double weightSim )
	{
		/** Instance of polygon S */
		this.S         = S;
		/** Instance of polygon T */
		this.T         = T;
		/** Weight of the similitude term */
		this.weightSim = weightSim;
		/** S feature Points*/
		int S_fps = S.getFeaturePoints().size();
		/** T feature Points*/
		int T_fps = T.getFeaturePoints().size();
		// initializing and calculating simCosts
		simCosts = new double[ S_fps ][ T_fps ];
		for ( int l = 0; l < S_fps; l++ )
		{
			for ( int c = 0; c < T_fps; c++ )
			{
				simCosts[ l ][ c ] = S.getFeaturePoint( l ).calculateSimilarity( T.getFeaturePoint( c ), wFvariation, wFside, wFsize );
			}
		}
		// initializing and calculating discardCosts of S
		discardCostsS = new double[ S_fps ];
		discardCostsT = new double[ T_fps ];
		for ( int i = 0; i < S_fps; i++ )
		{
			discardCostsS[ i ] = S.getFeaturePoint( i ).calculateDiscardCost( wFvariation, wFside, wFsize );
		}
		// initializing and calculating discardCosts of T
		for ( int i = 0; i < T_fps; i++ )
		{
			discardCostsT[ i ] = T.getFeaturePoint( i ).calculateDiscardCost( wFvariation, wFside, wFsize );
		}
	}
	
	public MyPolygon2D getS()
	{
		return S;
	}
	
	public MyPolygon2D getT()
	{
		return T;
	}
	
	/**
	 * Takes the cheapest greedy feature-point chain over all start pairs, prints it and opens a
	 * window for each polygon, then expands it to vertex pairs with the same loop as the list
	 * overload.
	 */
	public ArrayList<Correspondence> getVertexCorrespondences( int skips )
	{
		ArrayList<Correspondence> fps_corr = getFeaturePointCorrespondences( skips );
		for ( int i = 0; i < fps_corr.size(); i++ )
		{
			System.out.println( fps_corr.get( i ).s_i + "->" + fps_corr.get( i ).t_i );
		}
		GraphicsFrame gF = new GraphicsFrame();
		gF.addShape( S );
		GraphicsFrame gF2 = new GraphicsFrame();
		gF2.addShape( T );
		ArrayList<Correspondence> vertex_corr = new ArrayList<Correspondence>();
		int id = 0;
		Correspondence next = null;
		Correspondence actual = fps_corr.get( id );
		boolean cont = true;
		while ( cont )
		{
			id++;
			if ( id >= fps_corr.size() )
				cont = false;
			id %= fps_corr.size();
			if ( next != null )
				actual = next;
			next = fps_corr.get( id );
			int s_i = actual.s_i;
			int t_i = actual.t_i;
			int s_next = next.s_i;
			int t_next = next.t_i;
			ArrayList<Point2D> S_sec = new ArrayList<Point2D>( S.getSection( S.getFeaturePoint( s_i ), S.getFeaturePoint( s_next ) ) );
			ArrayList<Point2D> T_sec = new ArrayList<Point2D>( T.getSection( T.getFeaturePoint( t_i ), T.getFeaturePoint( t_next ) ) );
			addCorrespondences( vertex_corr, S_sec, T_sec );
		}
		return vertex_corr;
	}
	
	/**
	 * Expands the greedy chain from one fixed start pair, using the same loop as the list
	 * overload.
	 */
	public ArrayList<Correspondence> getVertexCorrespondences( int s_init, int t_init, int skips )
	{
		ArrayList<Correspondence> fps_corr = getFeaturePointCorrespondences( s_init, t_init, skips );
		ArrayList<Correspondence> vertex_corr = new ArrayList<Correspondence>();
		int id = 0;
		Correspondence next = null;
		Correspondence actual = fps_corr.get( id );
		boolean cont = true;
		while ( cont )
		{
			id++;
			if ( id >= fps_corr.size() )
				cont = false;
			id %= fps_corr.size();
			if ( next != null )
				actual = next;
			next = fps_corr.get( id );
			int s_i = actual.s_i;
			int t_i = actual.t_i;
			int s_next = next.s_i;
			int t_next = next.t_i;
			ArrayList<Point2D> S_sec = new ArrayList<Point2D>( S.getSection( S.getFeaturePoint( s_i ), S.getFeaturePoint( s_next ) ) );
			ArrayList<Point2D> T_sec = new ArrayList<Point2D>( T.getSection( T.getFeaturePoint( t_i ), T.getFeaturePoint( t_next ) ) );
			addCorrespondences( vertex_corr, S_sec, T_sec );
		}
		return vertex_corr;
	}
	
	/**
	 * fps_corr must hold at least one pair of feature point indices of S and T in contour order;
	 * an empty list fails at get(0) with IndexOutOfBoundsException.
	 */
	public ArrayList<Correspondence> getVertexCorrespondences( List<Correspondence> fps_corr )
	{
		ArrayList<Correspondence> vertex_corr = new ArrayList<Correspondence>();
		int id = 0;
		Correspondence next = null;
		Correspondence actual = fps_corr.get( id );
		boolean cont = true;
		while ( cont )
		{
			// id runs from 1 up to size, and on its last pass it wraps to 0, so the final section
			// joins the last pair back to the first and closes the contour. With three pairs the
			// passes are (0,1), (1,2), (2,0).
			id++;
			if ( id >= fps_corr.size() )
				cont = false;
			id %= fps_corr.size();
			// next is null only on the first pass; afterwards the previous end pair becomes the
			// new start.
			if ( next != null )
				actual = next;
			next = fps_corr.get( id );
			int s_i = actual.s_i;
			int t_i = actual.t_i;
			int s_next = next.s_i;
			int t_next = next.t_i;
			ArrayList<Point2D> S_sec = new ArrayList<Point2D>( S.getSection( S.getFeaturePoint( s_i ), S.getFeaturePoint( s_next ) ) );
			ArrayList<Point2D> T_sec = new ArrayList<Point2D>( T.getSection( T.getFeaturePoint( t_i ), T.getFeaturePoint( t_next ) ) );
			addCorrespondences( vertex_corr, S_sec, T_sec );
		}
		return vertex_corr;
	}
	
	/**
	 * Pairs two sections index by index along the longer one, mapping index i to floor(i *
	 * shorter/longer) in the shorter one; the longer section's last point gets no pair. For 5 S
	 * points and 3 T points, r = 0.6 and S points 0..3 take T points 0, 0, 1, 1. Equal sizes take
	 * the else branch with r = 1, a one-to-one pairing.
	 */
	private void addCorrespondences( ArrayList<Correspondence> corr_lst, ArrayList<Point2D> S_sec, ArrayList<Point2D> T_sec )
	{
		int s_size = S_sec.size();
		int t_size = T_sec.size();
		if ( s_size > t_size )
		{
			double r = (double) t_size / (double) s_size;
			for ( int i = 0; i < s_size - 1; i++ )
			{
				Correspondence c = new Correspondence();
				c.p_s = S_sec.get( i );
				c.s_i = S.getVertexID( c.p_s );
				c.p_t = T_sec.get( (int) ( i * r ) );
				c.t_i = T.getVertexID( c.p_t );
				corr_lst.add( c );
			}
		}
		else
		{
			double r = (double) s_size / (double) t_size;
			for ( int i = 0; i < t_size - 1; i++ )
			{
				Correspondence c = new Correspondence();
				c.p_s = S_sec.get( (int) ( i * r ) );
				c.s_i = S.getVertexID( c.p_s );
				c.p_t = T_sec.get( i );
				c.t_i = T.getVertexID( c.p_t );
				corr_lst.add( c );
			}
		}
	}
	
	/**
	 * Runs the greedy walk from every start pair and keeps the chain with the smallest summed step
	 * cost. The strict comparison keeps the first such chain on ties, and an empty list comes back
	 * when either polygon has no feature points.
	 */
	public ArrayList<Correspondence> getFeaturePointCorrespondences( int skips )
	{
		int S_fps = S.getFeaturePoints().size();
		int T_fps = T.getFeaturePoints().size();
		double min = Double.MAX_VALUE;
		ArrayList<Correspondence> corr = new ArrayList<Correspondence>();
		for ( int s_init = 0; s_init < S_fps; s_init++ )
			for ( int t_init = 0; t_init < T_fps; t_init++ )
			{
				ArrayList<Correspondence> tmp = getFeaturePointCorrespondences( s_init, t_init, skips );
				double total = 0;
				for ( Correspondence c : tmp )
				{
					total += c.cost;
				}
				if ( min > total )
				{
					min = total;
					corr = tmp;
				}
			}
		return corr;
	}
	
	/**
	 * Same start-pair scan, but each chain comes from the exhaustive search, which branches
	 * (skips+1)^2 ways at every level.
	 */
	public ArrayList<Correspondence> getMinimumFeaturePointCorrespondences( int skips )
	{
		int S_fps = S.getFeaturePoints().size();
		int T_fps = T.getFeaturePoints().size();
		double min = Double.MAX_VALUE;
		ArrayList<Correspondence> corr = new ArrayList<Correspondence>();
		for ( int s_init = 0; s_init < S_fps; s_init++ )
			for ( int t_init = 0; t_init < T_fps; t_init++ )
			{
				ArrayList<Correspondence> tmp = getMinimumPath( s_init, t_init, skips );
				double total = 0;
				for ( Correspondence c : tmp )
				{
					total += c.cost;
				}
				if ( min > total )
				{
					min = total;
					corr = tmp;
				}
			}
		return corr;
	}
	
	public ArrayList<Correspondence> getFeaturePointCorrespondences( int s_init, int t_init, int skips )
	{
		return getPath( s_init, t_init, skips );
	}
	
	/**
	 * Greedy walk: at each step it compares pairing the current points directly with every skip of
	 * 0..skips points on each side, takes the cheapest by delta, and moves both cursors one past
	 * the chosen pair. deltaS and deltaT count the feature points consumed per polygon, and the
	 * walk ends once either reaches its count.
	 */
	private ArrayList<Correspondence> getPath( int s_init, int t_init, int skips )
	{
		int S_fps = S.getFeaturePoints().size();
		int T_fps = T.getFeaturePoints().size();
		ArrayList<Correspondence> corr = new ArrayList<Correspondence>();
		int s_i = s_init;
		int t_i = t_init;
		int s_next, t_next;
		int nSkS, nSkT;
		double min, tmp;
		int deltaS = 0;
		int deltaT = 0;
		do
		{
			s_next = s_i;
			t_next = t_i;
			// The baseline is the no-skip pair, costing weightSim * simCosts[s_i][t_i]; only a
			// strictly cheaper skip replaces it, so ties keep the smaller skips.
			min = delta( s_i, s_next, t_i, t_next );
			nSkS = 0;
			nSkT = 0;
			for ( int skS = 0; skS <= skips; skS++ )
				for ( int skT = 0; skT <= skips; skT++ )
				{
					tmp = delta( s_i, ( s_i + skS ) % S_fps, t_i, ( t_i + skT ) % T_fps );
					if ( tmp < min )
					{
						min = tmp;
						nSkS = skS;
						nSkT = skT;
						s_next = ( s_i + skS ) % S_fps;
						t_next = ( t_i + skT ) % T_fps;
					}
				}
			deltaS += nSkS;
			deltaT += nSkT;
			// A skip that carries past a full turn ends the walk without adding its pair.
			if ( deltaS > S_fps || deltaT > T_fps )
				return corr;
			Correspondence c = new Correspondence();
			c.p_s = S.getFeaturePoint( s_next );
			c.s_i = s_next;
			c.p_t = T.getFeaturePoint( t_next );
			c.t_i = t_next;
			c.cost = min;
			corr.add( c );
			// With 4 and 5 feature points and skips 0, the walk pairs (0,0), (1,1), (2,2), (3,3)
			// and stops when deltaS reaches 4.
			s_i = ( s_next + 1 ) % S_fps;
			t_i = ( t_next + 1 ) % T_fps;
			deltaS += 1;
			deltaT += 1;
		}
		while ( deltaS < S_fps && deltaT < T_fps );
		return corr;
	}
	
	private ArrayList<Correspondence> getMinimumPath( int s_init, int t_init, int skips )
	{
		int S_fps = S.getFeaturePoints().size();
		int T_fps = T.getFeaturePoints().size();
		int max_corr;
		if ( S_fps > T_fps )
			max_corr = S_fps;
		else
			max_corr = T_fps;
		// Every step after the start uses at least one point of each polygon, so a chain holds at
		// most min(S_fps, T_fps) pairs, within this capacity.
		Path p = new Path( max_corr );
		p.addNode( s_init, t_init, simCosts[ s_init ][ t_init ] );
		p = recursiveSearch( p, skips, 1, 1, s_init, t_init );
		ArrayList<Correspondence> corr = new ArrayList<Correspondence>( p.currentNode );
		for ( int i = 0; i < p.currentNode; i++ )
		{
			Correspondence new_c = new Correspondence();
			// path[i] holds the S feature point index at [0] and the T index at [1].
			int[] c = p.path[ i ];
			new_c.p_s = S.getFeaturePoint( c[ 0 ] );
			new_c.s_i = c[ 0 ];
			new_c.p_t = T.getFeaturePoint( c[ 1 ] );
			new_c.t_i = c[ 1 ];
			// Each pair carries the average p.cost / n, so summing the n entries in
			// getMinimumFeaturePointCorrespondences gives back the path cost.
			new_c.cost = p.cost / p.currentNode;
			corr.add( new_c );
		}
		return corr;
	}
	
	private ArrayList<Correspondence> getOptimalPath( int s_init, int t_init, int skips )
	{
		int S_fps = S.getFeaturePoints().size();
		int T_fps = T.getFeaturePoints().size();
		int max_corr;
		if ( S_fps > T_fps )
			max_corr = S_fps;
		else
			max_corr = T_fps;
		double[][][][] map = initCorrespondencesGraph( skips );
		Path p = dinamicSearch( map, s_init, t_init, skips );
		ArrayList<Correspondence> corr = new ArrayList<Correspondence>( p.currentNode );
		for ( int i = 0; i < p.currentNode; i++ )
		{
			Correspondence new_c = new Correspondence();
			int[] c = p.path[ i ];
			new_c.p_s = S.getFeaturePoint( c[ 0 ] );
			new_c.s_i = c[ 0 ];
			new_c.p_t = T.getFeaturePoint( c[ 1 ] );
			new_c.t_i = c[ 1 ];
			corr.add( new_c );
		}
		return corr;
	}
	
	private Path dinamicSearch( double[][][][] graph, int s_i, int t_i, int skips )
	{
		return new Path( 0 );
	}
	
	/**
	 * Entry [s][t][sks][skt] is the delta cost of reaching pair (s, t) from sks points back on S
	 * and skt points back on T.
	 */
	private double[][][][] initCorrespondencesGraph( int skips )
	{
		int S_fps = S.getFeaturePoints().size();
		int T_fps = T.getFeaturePoints().size();
		double[][][][] initCorr = new double[ S_fps ][ T_fps ][ skips + 1 ][ skips + 1 ];
		for ( int s_i = 0; s_i < S_fps; s_i++ )
			for ( int t_i = 0; t_i < T_fps; t_i++ )
				for ( int sks = 0; sks < skips + 1; sks++ )
					for ( int skt = 0; skt < skips + 1; skt++ )
						initCorr[ s_i ][ t_i ][ sks ][ skt ] = delta( s_i - sks, s_i, t_i - skt, t_i );
		return initCorr;
	}
	
	private void fillGraph( double[][][][] graph )
	{
		int s = graph.length;
		int t = graph[ 0 ].length;
		int st = graph[ 0 ][ 0 ].length;
		for ( int s_i = 0; s_i < s; s_i++ )
			for ( int t_i = 0; t_i < t; t_i++ )
			{
			}
	}
	
	/**
	 * Depth-first search over all skip choices: from the last pair it tries every (skS, skT) in
	 * 0..skips, appends the pair that many points past the next ones with its delta cost,
	 * recurses, and keeps a copy of the cheapest completed chain. deltaS and deltaT count points
	 * consumed, including the start pair. Once either reaches its count, the branch is complete
	 * and p is returned as it is.
	 */
	private Path recursiveSearch( Path p, int skips, int deltaS, int deltaT, int s_i, int t_i )
	{
		int S_fps = S.getFeaturePoints().size();
		int T_fps = T.getFeaturePoints().size();
		if ( deltaS < S_fps && deltaT < T_fps )
		{
			// The cursors move to the points after the last pair and may exceed the counts here,
			// since next_s, next_t and delta reduce them modulo.
			s_i += 1;
			t_i += 1;
			Path minPath = new Path( 1 );
			minPath.cost = Double.MAX_VALUE;
			for ( int skS = 0; skS <= skips; skS++ )
			{
				for ( int skT = 0; skT <= skips; skT++ )
				{
					// These are saved so prune can cut p back to this prefix after the branch,
					// letting each sibling branch start from the same nodes and cost.
					double oldCost = p.cost;
					int currentNode = p.currentNode;
					int next_s = ( s_i + skS ) % S_fps;
					int next_t = ( t_i + skT ) % T_fps;
					p.addNode( next_s, next_t, delta( s_i, next_s, t_i, next_t ) );
					// p is replaced by the returned path, which is either p itself at a leaf or
					// the child's best chain; prune then cuts whichever one it is back to
					// currentNode and oldCost before the next sibling.
					p = recursiveSearch( p, skips, deltaS + skS + 1, deltaT + skT + 1, next_s, next_t );
					if ( p.cost < minPath.cost )
						minPath = new Path( p );
					p.prune( currentNode, oldCost );
				}
			}
			return minPath;
		}
		else
			return p;
	}
	
	/**
	 * Cost of one step from pair (s_begin, t_begin) to pair (s_end, t_end): the discard costs of
	 * the points passed over on each contour, from begin inclusive to end exclusive going forward
	 * and wrapping, plus weightSim times the similarity of the end pair. With S_fps = 4, s_begin =
	 * 3 and s_end = 1 give s_dist 2 and discard S points 3 and 0; begin equal to end discards
	 * nothing.
	 */
	private double delta( int s_begin, int s_end, int t_begin, int t_end )
	{
		double costs = 0;
		int S_fps = S.getFeaturePoints().size();
		int T_fps = T.getFeaturePoints().size();
		s_begin %= S_fps;
		s_end %= S_fps;
		t_begin %= T_fps;
		t_end %= T_fps;
		// Adding the count before the modulo keeps the distance non-negative when end lies before
		// begin on the contour.
		int s_dist = ( s_end - s_begin + S_fps ) % S_fps;
		int t_dist = ( t_end - t_begin + T_fps ) % T_fps;
		for ( int i = 0; i < s_dist; i++ )
		{
			costs += discardCostsS[ ( s_begin + i ) % S_fps ];
		}
		for ( int i = 0; i < t_dist; i++ )
		{
			costs += discardCostsT[ ( t_begin + i ) % T_fps ];
		}
		costs += weightSim * simCosts[ s_end ][ t_end ];
		return costs;
	}
	
	/**
	 * Pairs feature points by position: each S feature point is matched to its nearest T feature
	 * point if that distance is below the RMSD of T against S. Each T point keeps at most one
	 * partner, the closest S point seen.
	 */
	public ArrayList<Correspondence> getFeaturePointCorrespondencesAlignedPolygons()
	{
		int S_fps = S.getFeaturePoints().size();
		int T_fps = T.getFeaturePoints().size();
		double maxDist;
		ArrayList<Correspondence> corr = new ArrayList<Correspondence>();
		for ( int s_init = 0; s_init < S_fps; s_init++ )
		{
			double dist = S.getFeaturePoint( s_init ).distance( T.getFeaturePoint( 0 ) );
			int t_idx = 0;
			for ( int t_init = 0; t_init < T_fps; t_init++ )
			{
				double distance = S.getFeaturePoint( s_init ).distance( T.getFeaturePoint( t_init ) );
				if ( distance < dist )
				{
					t_idx = t_init;
					dist = distance;
					// An exact hit cannot be beaten, so the scan stops.
					if ( dist == 0 )
						break;
				}
			}
			// The RMSD between T and S serves as the acceptance radius and is printed on every
			// pass.
			maxDist = T.calculateRMSD( S );
			System.out.println( maxDist );
			if ( dist < maxDist )
			{
				Point2D point_s = S.getFeaturePoint( s_init );
				Point2D point_t = T.getFeaturePoint( t_idx );
				boolean added = false;
				for ( int i = 0; i < corr.size(); i++ )
				{
					Correspondence cor = corr.get( i );
					if ( cor.p_t.equals( point_t ) )
					{
						added = true;
						// A T point already matched is reassigned only if its current partner lies
						// farther away than this S point; ties keep the earlier one.
						if ( cor.p_t.distance( cor.p_s ) > dist )
							corr.set( i, new Correspondence( point_s, point_t ) );
						break;
					}
				}
				if ( !added )
					corr.add( new Correspondence( point_s, point_t ) );
			}
		}
		return corr;
	}
	
}
