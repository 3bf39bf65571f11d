/*
 * Aligns a source polygon to a target by principal component analysis. Each PCA instance builds a
 * covariance matrix from a point matrix and keeps its eigenvectors and eigenvalues from one
 * eigen-decomposition. pcaAllignment builds one instance per polygon, turns their eigenvectors
 * into a rotation and applies it about the source centroid, placing the result at the target
 * centroid. It then checks a second candidate angle and returns whichever candidate overlaps the
 * target more.
 */
package thesis.polygonRegistration;

import java.awt.geom.Point2D;
import java.io.File;

import org.jmat.data.AbstractMatrix;
import org.jmat.data.Matrix;
import org.jmat.data.RandomMatrix;
import org.jmat.data.matrixDecompositions.EigenvalueDecomposition;

import thesis.geometrics.MyPolygon2D;

/**
 * This class will receive a polygon and try to calculate the best way to rotate the polygon
 * using Principal Component analysis as done bellow
 */
public class PCA {


	private AbstractMatrix covariance;
	private AbstractMatrix EigenVectors;
	private AbstractMatrix EigenValues;

	/**
	 * Constructor
	 */
	public PCA(AbstractMatrix X){

		covariance =  new RandomMatrix(X).covariance();

		EigenvalueDecomposition e = covariance.eig();
		EigenVectors = e.getV();
		EigenValues= e.getD();

	}



	public PCA(MyPolygon2D p){
		AbstractMatrix X =  new Matrix(getArray(p));
		covariance =  new RandomMatrix(X).covariance();
		EigenvalueDecomposition e = covariance.eig();
		EigenVectors = e.getV();
		EigenValues= e.getD();

	}
	public AbstractMatrix getVectors(){
		return EigenVectors;
	}

	public AbstractMatrix getValues(){
		return EigenValues;
	}

	public static void main(String[] arg)
	{
		MyPolygon2D p1;
		p1 = MyPolygon2D.readPolygon(new File("New\\corr_vertex_v2\\fire\\flames\\slop0_run1\\polygon\\Polygon_9_0.pol"));
		MyPolygon2D.readPolygon(new File("New\\corr_vertex_v2\\fire\\flames\\slop0_run1\\polygon\\Polygon_14_0.pol"));

		new PCA(p1);
	}


	private double[][] getArray(MyPolygon2D p1){
		// One row per vertex, with x in column 0 and y in column 1, so each vertex is one sample
		// of a two-variable point set.
		double[][] pol=new double[p1.npoints][2];
		for (int i=0;i<p1.npoints;i++){
			pol[i][0]=p1.xpoints[i];
			pol[i][1]=p1.ypoints[i];
		}
		return pol;
	}

	public static MyPolygon2D pcaAllignment(MyPolygon2D target , MyPolygon2D sourcee){
		PCA pca = new PCA(sourcee);
		PCA pca2= new PCA(target);
		// Calculate the rotation matrix;
		AbstractMatrix A = pca.getVectors();
		AbstractMatrix B = pca2.getVectors();
		Point2D cT = target.getCentroid();
		Point2D cS = sourcee.getCentroid();
		// B times A transposed maps the source's eigenvector basis onto the target's.
		AbstractMatrix R = B.times(A.transpose());
		// A negative determinant means R includes a reflection, so the rotation angle comes from
		// MaximizeOverlapArea instead.
		if (R.determinant()<0){ 
			System.err.println("not a rotation matrix"+R.determinant());
			double angle=MaximizeOverlapArea.calculateBestAngleFromAngles(target, sourcee);
			MyPolygon2D tmp = MyPolygon2D.rotate(angle, cS, sourcee);
			tmp.translate((int)(cT.getX()-cS.getX()) ,(int)( cT.getY()-cS.getY()));
			return tmp;
		}
		MyPolygon2D tmp = new MyPolygon2D() ;
		for (int i=0;i<sourcee.npoints;i++){
			double[][] point = new double[2][1];
			point[0][0]=sourcee.getVertex(i).getX()-cS.getX();
			point[1][0]=sourcee.getVertex(i).getY()-cS.getY();
			AbstractMatrix pnt = new Matrix(point);
			AbstractMatrix newLocation = R.times(pnt);
			// New coordinates are truncated to int, so each vertex can shift by up to one unit.
			tmp.addPoint((int) (cT.getX()+newLocation.get(0, 0)), (int)(cT.getY()+newLocation.get(1, 0)));
		}

		tmp.assureCounterClockwiseOrder();


		// The angle of R is read from its first column, and pi minus that angle becomes the second
		// candidate.
		double angle1 = Math.atan2(R.get(1, 0), R.get(0, 0));
		double overlapedArea1 = tmp.getOverlapArea(target);

		double angle2 = Math.PI-angle1;
		MyPolygon2D tmp2 = MyPolygon2D.rotate(angle2, cS, sourcee);
		tmp2.translate((int)(cT.getX()-cS.getX()) ,(int) (cT.getY()-cS.getY()));
		double overlapedArea2 = tmp2.getOverlapArea(target);

		// The comparison is strict, so on equal overlap the second candidate is returned.
		return (overlapedArea1>overlapedArea2)?tmp:tmp2;
	}

}
