/*
 * Stand-in for JMat's org.jmat.data.Matrix (JMat is not served by a registry): a dense matrix held by JAMA.
 */
package org.jmat.data;

public class Matrix extends AbstractMatrix {

	public Matrix(double[][] values) {
		super(new Jama.Matrix(values));
	}

	public Matrix(Jama.Matrix m) {
		super(m);
	}
}
