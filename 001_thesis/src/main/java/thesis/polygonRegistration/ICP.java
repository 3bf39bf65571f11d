package thesis.polygonRegistration;

import java.awt.geom.Point2D;
import java.io.File;

import org.jmat.data.AbstractMatrix;
import org.jmat.data.Matrix;
import org.jmat.data.matrixDecompositions.SingularValueDecomposition;

import thesis.geometrics.DoublePolygon;
import thesis.geometrics.MyPolygon2D;
import thesis.graphics.GraphicsFrame;

public class ICP {


	/**
	 * verify if the area of polygon has changed more than 10 percent
	 * @param tmp
	 * @param tmp_p2
	 * @return true if the area changed more than 10 percent
	 */
	private static boolean verifyArea(DoublePolygon tmp, DoublePolygon tmp_p2){
		double tmpArea = Math.abs(tmp.getSignedArea());
		double tmp2Area = Math.abs(tmp_p2.getSignedArea());
		if (tmpArea>=tmp2Area-tmp2Area/10 && tmpArea<=tmp2Area+tmp2Area/10)
			return false;
		return true;
	}

	/**
	 * apply Iterative closest point algorithm, using PCA and singular value decomposition
	 * aligning both polygons
	 * @param p1
	 * @param p2
	 * @param nIterations
	 * @param minDifference
	 * @return the aligned polygon
	 */
	public static MyPolygon2D icp (MyPolygon2D p1, MyPolygon2D p2, int nIterations, double minDifference){
		// Apply PCA;
		MyPolygon2D tmp_p2 = PCA.pcaAllignment(p1, p2);

		return iterativeSVD(p1, tmp_p2, nIterations, minDifference);
	}


	/**
	 * apply iterative closest point algorithm trying to find the best translation and 
	 * rotation matrix to align the two polygons
	 * @param p1
	 * @param p2
	 * @param nIterations
	 * @param minDifference
	 * @return the aligned polygon
	 */
	public static MyPolygon2D iterativeSVD(MyPolygon2D p1, MyPolygon2D p2, int nIterations, double minDifference){
		// Make a copy of the objects;
		DoublePolygon tmp_p1 = new DoublePolygon(p1.xpoints,p1.ypoints,p1.npoints );
		DoublePolygon tmp_p2 = new DoublePolygon(p2.xpoints,p2.ypoints,p2.npoints );

		Point2D cT = tmp_p1.getCentroid();
		double oldRmsd = 0;

		for (int i=0;i<nIterations;i++){
			DoublePolygon tmp = new DoublePolygon(tmp_p2);
			// Calculate matrix
			AbstractMatrix svd = calcSVD(tmp_p1,tmp_p2);
			// cS = Centroid of the rotated polygon, taken before any vertex is moved
			Point2D cS = tmp.getCentroid();
			for (int j=0;j<tmp.npoints;j++){
				double[][] point = new double[2][1];
				// rotate the point around the centroid and move it to the target centroid
				point[0][0] = tmp.getVertex(j).getX() - cS.getX();
				point[1][0] = tmp.getVertex(j).getY() - cS.getY();
				AbstractMatrix pnt = new Matrix(point);
				AbstractMatrix newLocation = svd.times(pnt);
				tmp.xpoints[j] = cT.getX()+newLocation.get(0, 0);
				tmp.ypoints[j] = cT.getY()+newLocation.get(1, 0);

			}
			double rmsd = calculateRMSD(tmp_p1,tmp);
			if (Math.abs(oldRmsd-rmsd)<minDifference){
				break;
			}
			if (verifyArea(tmp, tmp_p2)){
				break;
			}
			tmp_p2 = tmp;
			oldRmsd=rmsd;
		}
		MyPolygon2D ret = tmp_p2.getMyPolygon2D();
		ret.assureCounterClockwiseOrder();
		return ret;
	}

	/**
	 * calculate Singular Value Decomposition matrix
	 * @param q
	 * @param p
	 * @return the rotation matrix
	 */
	private static AbstractMatrix calcSVD(DoublePolygon q, DoublePolygon p){

		double[][] p_pol = new double[2][p.npoints];
		double[][] q_pol = new double[2][p.npoints];

		Point2D cS = p.getCentroid();
		Point2D cT = q.getCentroid();

		for (int i=0 ; i<p.npoints;i++){
			p_pol[0][i] = p.xpoints[i]-cS.getX();
			p_pol[1][i] = p.ypoints[i]-cS.getY();
			Point2D nearest = q.getNearestVertex(new Point2D.Double(p.xpoints[i], p.ypoints[i]));
			q_pol[0][i] = nearest.getX()-cT.getX();
			q_pol[1][i] = nearest.getY()-cT.getY();
		}

		AbstractMatrix Q = new Matrix(q_pol);
		AbstractMatrix P = new Matrix(p_pol);
		AbstractMatrix M = P.times(Q.transpose());
		SingularValueDecomposition svd = new SingularValueDecomposition(M);

		AbstractMatrix R = svd.getV().times(svd.getU().transpose());
		return R;
	}

	/**
	 * calculate Root mean squared deviation 
	 * @param p1
	 * @param rotated
	 * @return the root mean squared deviation
	 */
	private static double calculateRMSD(DoublePolygon p1, DoublePolygon rotated){

		double trans=0;
		for (int i=0;i<rotated.npoints;i++){
			Point2D point_rotated = rotated.getVertex(i);
			Point2D point_p1 = p1.getNearestVertex(point_rotated);
			trans+=Math.pow(point_p1.getX()-point_rotated.getX(),2)+
					Math.pow(point_p1.getY()-point_rotated.getY(),2);
		}
		trans=trans/rotated.npoints;
		return Math.sqrt(trans);
	}
	
	
	public static void main(String args[]){
		MyPolygon2D pol1 = MyPolygon2D.readPolygon(new File("C:\\Users\\user\\Documents\\tests\\atka\\polygon\\Polygon_3_0.pol"));
		MyPolygon2D pol2 = MyPolygon2D.readPolygon(new File("C:\\Users\\user\\Documents\\tests\\atka\\polygon\\Polygon_2_0.pol"));		
		MyPolygon2D pol3 = PCA.pcaAllignment(pol1, pol2);
		GraphicsFrame gF;
		gF = new GraphicsFrame();
		gF.addShape(pol1);
		gF.addShape(pol3);
		gF.setTitle("polygon S and the aligned PCA");

		GraphicsFrame gF2;
		gF2 = new GraphicsFrame();
		gF2.addShape(pol1);
		gF2.addShape(pol2);
		gF2.setTitle("Original");

		MyPolygon2D pol4 = iterativeSVD(pol1, pol3, 5, 0.25);

		GraphicsFrame gF3;
		gF3 = new GraphicsFrame();
		gF3.addShape(pol1);
		gF3.addShape(pol4);

	}
}
