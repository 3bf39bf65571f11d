package thesis.polygonRegistration;

import correspondences.Entities.DoublePolygon;

import java.awt.geom.Point2D;
import java.io.File;

import org.jmat.data.AbstractMatrix;
import org.jmat.data.Matrix;
import org.jmat.data.matrixDecompositions.SingularValueDecomposition;

import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;

/**
 * This class provides methods for allignment/normalization of polygons using the iterative closest point algorithm.
 * We use an optimal rotation SVD matrix approach, in order to find the best rotation that minimizes the RMSD
 * during the process. The algorithm stops if the RMSD difference in 2 consecutive iterations is under a given
 * threshold or if it passes a certain number of iterations
 */
public class ICP {
	MyPolygon2D source;
	MyPolygon2D target;
	
	/**
	 * This method provides a more robust approach with an initial PCA allignment followed by an iterativeSVD
	 */
	public static MyPolygon2D icp (MyPolygon2D p1, MyPolygon2D p2, int nIterations, double minDifference) {
		// PCA pre-alignment puts p2 near p1's orientation before nearest-vertex matching starts.
		MyPolygon2D tmp_p2 = PCA.pcaAllignment(p1, p2);
		return iterativeSVD(p1, tmp_p2, nIterations, minDifference);
	}
	

	public static MyPolygon2D iterativeSVD (MyPolygon2D p1, MyPolygon2D p2, int nIterations, double minDifference) {
		DoublePolygon tmp_p1 = new DoublePolygon(p1.xpoints, p1.ypoints, p1.npoints);
		DoublePolygon tmp_p2 = new DoublePolygon(p2.xpoints, p2.ypoints, p2.npoints);
		// cT stays fixed: every iteration rotates about the source centroid and re-anchors on cT,
		// so the translation always matches centroids.
		Point2D cT = tmp_p1.getCentroid();
		
		// Starting at 0, the first iteration stops only if its RMSD is itself below minDifference.
		double oldRmsd = 0;
		
		for (int i=0; i<nIterations; i++) {
			DoublePolygon tmp = new DoublePolygon(tmp_p2);
			// R is estimated from tmp_p2, which stays as it was. Only the copy tmp is moved.
			AbstractMatrix svd = calcSVD(tmp_p1, tmp_p2);
			//centroid taken before any vertex is moved
			Point2D cS = tmp.getCentroid();
			for (int j=0; j<tmp.npoints; j++) {
				double [][] point = new double[2][1];
				point[0][0] = tmp.getVertex(j).getX() - cS.getX();
				point[1][0] = tmp.getVertex(j).getY() - cS.getY();
				AbstractMatrix pnt = new Matrix(point);
				AbstractMatrix newLocation = svd.times(pnt);
				tmp.xpoints[j] = cT.getX() + newLocation.get(0, 0);
				tmp.ypoints[j] = cT.getY() + newLocation.get(1, 0);
			}
			double rmsd = calculateRMSD(tmp_p1, tmp);
			if (Math.abs(oldRmsd - rmsd) < minDifference)
				break;
			tmp_p2 = tmp;
			oldRmsd = rmsd;
		}
		// Every call opens a frame showing the target and the result.
		GraphicsFrame ggf = new GraphicsFrame();
		ggf.addShape(tmp_p1.getMyPolygon2D());
		ggf.setTitle("icp_2");
		ggf.addShape(tmp_p2.getMyPolygon2D());
		MyPolygon2D ret = tmp_p2.getMyPolygon2D();
		ret.verifyOrder();
		return ret;
	}
	
	/**
	 * Calculates the SVD decomposition matrix that assures optimal rotation
	 */
	private static AbstractMatrix calcSVD (DoublePolygon q, DoublePolygon p) {
		double[][] p_pol = new double[2][p.npoints];
		// Both arrays are sized by p's vertex count because each p vertex is paired with its
		// nearest q vertex. q may have a different count and may repeat a vertex.
		double[][] q_pol = new double[2][p.npoints];
		//the center of mass of each polygon
		Point2D cS = p.getCentroid();
		Point2D cT = q.getCentroid();
		for (int i=0; i<p.npoints; i++) {
			//uses the vector starting in the center of mass for p polygon
			p_pol[0][i] = p.xpoints[i] - cS.getX();
			p_pol[1][i] = p.ypoints[i] - cS.getY();
			//uses the nearest point in q polygon from the point p to get a vector starting in the q's center of mass
			Point2D nearest = q.getNearestVertex(new Point2D.Double(p.xpoints[i], p.ypoints[i]));
			q_pol[0][i] = nearest.getX() - cT.getX();
			q_pol[1][i] = nearest.getY() - cT.getY();
		}
		//q matrix
		AbstractMatrix Q =  new Matrix(q_pol);
		//p matrix
		AbstractMatrix P =  new Matrix(p_pol);
		//equation best rotation...
		AbstractMatrix M = P.times(Q.transpose());
		//SVD of the matrix M, which contains the optimal rotation
		SingularValueDecomposition svd = new SingularValueDecomposition(M);
		//get the U and V transposed
		AbstractMatrix R = svd.getV().times(svd.getU().transpose());
		//adjust to the correct optimum
		if (R.determinant() < 0) {
			R.set(0, 1, -R.get(0, 1));
			R.set(1, 1, -R.get(1, 1));
			System.err.println("Problems with svd calculus... some deformation occured in the polygon");
		}
		return R;
	}
	
	/**
	 * Calculates the RMSD among the current polygon p1 and rotated polygon
	 */
	private static double calculateRMSD (DoublePolygon p1, DoublePolygon rotated) {
		double trans = 0;
		// Distances go to the nearest vertex of p1, not the same index, so vertex counts may
		// differ. An empty rotated polygon gives 0/0, NaN.
		for (int i=0; i<rotated.npoints; i++) {
			//get a point from the rotated polygon in order to find the nearest in the original one (p1)
			Point2D point_rotated = rotated.getVertex(i);
			Point2D point_p1 = p1.getNearestVertex(point_rotated);
			//calculates the sum of the distance to the closest vertex
			trans += Math.pow(point_p1.getX()-point_rotated.getX(),2) + Math.pow(point_p1.getY()-point_rotated.getY(), 2);
		}
		//nPoints = rotated.npoints
		trans /= rotated.npoints;
		return Math.sqrt(trans);
	}
	
	
	public static void main(String[] args) {	
		MyPolygon2D pol1 = MyPolygon2D.readPolygon(new File("New\\corr_vertex_v2\\icebergs\\atka\\polygon\\Polygon_4_0.pol"));
		MyPolygon2D pol2 = MyPolygon2D.readPolygon(new File("New\\corr_vertex_v2\\icebergs\\atka\\polygon\\Polygon_3_0.pol"));
		MyPolygon2D pol3 = PCA.pcaAllignment(pol1, pol2);
		GraphicsFrame gF = new GraphicsFrame();
		gF.addShape(pol1);
		gF.addShape(pol3);
		GraphicsFrame gF2 = new GraphicsFrame();
		gF2.addShape(pol1);
		gF2.addShape(pol2);
		MyPolygon2D pol4 = iterativeSVD(pol1, pol3	, 5, 0.25);
		GraphicsFrame gF3 = new GraphicsFrame();
		gF3.addShape(pol1);
		gF3.addShape(pol4);
	}

}
