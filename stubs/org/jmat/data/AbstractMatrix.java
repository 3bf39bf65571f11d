/*
 * Stand-in for JMat's org.jmat.data.AbstractMatrix (JMat is not served by a registry).
 * Only the members that thesis.polygonRegistration.ICP and PCA call; the work is done by JAMA.
 */
package org.jmat.data;

import org.jmat.data.matrixDecompositions.EigenvalueDecomposition;

public abstract class AbstractMatrix {

	protected final Jama.Matrix m;

	protected AbstractMatrix(Jama.Matrix m) {
		this.m = m;
	}

	public AbstractMatrix times(AbstractMatrix b) {
		return new Matrix(m.times(b.m));
	}

	public AbstractMatrix transpose() {
		return new Matrix(m.transpose());
	}

	public double get(int i, int j) {
		return m.get(i, j);
	}

	public void set(int i, int j, double value) {
		m.set(i, j, value);
	}

	public double determinant() {
		return m.det();
	}

	public EigenvalueDecomposition eig() {
		return new EigenvalueDecomposition(this);
	}

	/** The JAMA matrix that holds the values. */
	public Jama.Matrix toJama() {
		return m;
	}
}
