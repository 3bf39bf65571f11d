/*
 * Stand-in for JMat's org.jmat.data.matrixDecompositions.SingularValueDecomposition (JMat is not served by a
 * registry): getU() and getV(), computed by JAMA.
 */
package org.jmat.data.matrixDecompositions;

import org.jmat.data.AbstractMatrix;
import org.jmat.data.Matrix;

public class SingularValueDecomposition {

	private final Jama.SingularValueDecomposition svd;

	public SingularValueDecomposition(AbstractMatrix a) {
		svd = a.toJama().svd();
	}

	public AbstractMatrix getU() {
		return new Matrix(svd.getU());
	}

	public AbstractMatrix getV() {
		return new Matrix(svd.getV());
	}
}
