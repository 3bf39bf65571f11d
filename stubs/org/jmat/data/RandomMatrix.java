/*
 * Stand-in for JMat's org.jmat.data.RandomMatrix (JMat is not served by a registry): a matrix whose rows are
 * observations and whose columns are variables; only covariance(), which PCA calls.
 */
package org.jmat.data;

public class RandomMatrix extends AbstractMatrix {

	public RandomMatrix(AbstractMatrix x) {
		super(x.m.copy());
	}

	/** Sample covariance of the columns (divided by n - 1). */
	public AbstractMatrix covariance() {
		int n = m.getRowDimension();
		int p = m.getColumnDimension();
		Jama.Matrix centred = m.copy();
		for (int j = 0; j < p; j++) {
			double mean = 0;
			for (int i = 0; i < n; i++) {
				mean += m.get(i, j) / n;
			}
			for (int i = 0; i < n; i++) {
				centred.set(i, j, m.get(i, j) - mean);
			}
		}
		return new Matrix(centred.transpose().times(centred).times(1.0 / (n - 1)));
	}
}
