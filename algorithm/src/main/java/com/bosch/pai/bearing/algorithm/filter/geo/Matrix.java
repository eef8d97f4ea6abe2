package com.bosch.pai.bearing.algorithm.filter.geo;

/**
 * A dense matrix of doubles with the operations KalmanFilter needs. The static operations write
 * their result into the last argument, which must already have the result's shape.
 */
public class Matrix {

	private final int rows;
	private final int cols;
	private final double[][] data;

	/**
	 * A rows x cols matrix filled with zeros.
	 */
	public Matrix(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		this.data = new double[rows][cols];
	}

	public double get(int row, int col) {
		return data[row][col];
	}

	public void set(int row, int col, double value) {
		data[row][col] = value;
	}

	/**
	 * Sets this square matrix to the identity times the given value.
	 */
	public void set_identity(double value) {
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				data[i][j] = i == j ? value : 0.0;
			}
		}
	}

	/** c = a * b; c must not be a or b. */
	public static void multiply_matrix(Matrix a, Matrix b, Matrix c) {
		for (int i = 0; i < c.rows; i++) {
			for (int j = 0; j < c.cols; j++) {
				double sum = 0.0;
				for (int k = 0; k < a.cols; k++) {
					sum += a.data[i][k] * b.data[k][j];
				}
				c.data[i][j] = sum;
			}
		}
	}

	/** c = a * b^T; c must not be a or b. */
	public static void multiply_by_transpose_matrix(Matrix a, Matrix b, Matrix c) {
		for (int i = 0; i < c.rows; i++) {
			for (int j = 0; j < c.cols; j++) {
				double sum = 0.0;
				for (int k = 0; k < a.cols; k++) {
					sum += a.data[i][k] * b.data[j][k];
				}
				c.data[i][j] = sum;
			}
		}
	}

	/** c = a + b; c may be a or b. */
	public static void add_matrix(Matrix a, Matrix b, Matrix c) {
		for (int i = 0; i < c.rows; i++) {
			for (int j = 0; j < c.cols; j++) {
				c.data[i][j] = a.data[i][j] + b.data[i][j];
			}
		}
	}

	/** c = a - b; c may be a or b. */
	public static void subtract_matrix(Matrix a, Matrix b, Matrix c) {
		for (int i = 0; i < c.rows; i++) {
			for (int j = 0; j < c.cols; j++) {
				c.data[i][j] = a.data[i][j] - b.data[i][j];
			}
		}
	}

	/** a = I - a, for a square matrix. */
	public static void subtract_from_identity_matrix(Matrix a) {
		for (int i = 0; i < a.rows; i++) {
			for (int j = 0; j < a.cols; j++) {
				a.data[i][j] = (i == j ? 1.0 : 0.0) - a.data[i][j];
			}
		}
	}

	/**
	 * output = input^-1 by Gauss-Jordan elimination with partial pivoting; input is overwritten
	 * (it ends as the identity). A singular input leaves output undefined.
	 */
	public static void destructive_invert_matrix(Matrix input, Matrix output) {
		int n = input.rows;
		output.set_identity(1.0);
		for (int col = 0; col < n; col++) {
			int pivot = col;
			for (int row = col + 1; row < n; row++) {
				if (Math.abs(input.data[row][col]) > Math.abs(input.data[pivot][col])) {
					pivot = row;
				}
			}
			if (input.data[pivot][col] == 0.0) {
				return;
			}
			double[] swap = input.data[col];
			input.data[col] = input.data[pivot];
			input.data[pivot] = swap;
			swap = output.data[col];
			output.data[col] = output.data[pivot];
			output.data[pivot] = swap;

			double scale = input.data[col][col];
			for (int j = 0; j < n; j++) {
				input.data[col][j] /= scale;
				output.data[col][j] /= scale;
			}
			for (int row = 0; row < n; row++) {
				double factor = input.data[row][col];
				if (row != col && factor != 0.0) {
					for (int j = 0; j < n; j++) {
						input.data[row][j] -= factor * input.data[col][j];
						output.data[row][j] -= factor * output.data[col][j];
					}
				}
			}
		}
	}
}
