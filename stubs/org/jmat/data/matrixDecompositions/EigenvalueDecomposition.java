/*
 * Stand-in for JMat's org.jmat.data.matrixDecompositions.EigenvalueDecomposition (JMat is not served by a
 * registry): getV() and getD(), computed by JAMA.
 */
package org.jmat.data.matrixDecompositions;

import org.jmat.data.AbstractMatrix;
import org.jmat.data.Matrix;

public class EigenvalueDecomposition {

	private final Jama.EigenvalueDecomposition e;

	public EigenvalueDecomposition(AbstractMatrix a) {
		e = a.toJama().eig();
	}

	public AbstractMatrix getV() {
		return new Matrix(e.getV());
	}

	public AbstractMatrix getD() {
		return new Matrix(e.getD());
	}
}
