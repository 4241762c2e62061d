package ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.util;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWClassID;
import com.mathworks.toolbox.javabuilder.MWComplexity;
import com.mathworks.toolbox.javabuilder.MWNumericArray;

/**
 * This class defines a set of conversion functions between java and matlab
 * objects.
 */
public class Convert {

	/**
	 * Convert the output of the MATLAB wrapper to an array containing doubles.
	 * 
	 * @param result
	 *            Array containing the results of the wrapper.
	 * @return Array double.
	 */
	public static double[] transformToDoubleArray(Object[] result) {
		// The cast assumes the first output is a real double array; getData flattens it, so any
		// matrix shape is lost.
		return (double[]) ((MWArray) result[0]).getData();
	}

	/**
	 * Convert the output of the MATLAB wrapper to a matrix containing doubles.
	 * 
	 * @param result
	 *            Array containing the results of the wrapper.
	 * @return Matrix double.
	 */
	public static double[][] transformToDoubleMatrix(Object[] result) {
		// Keeps the row and column shape, unlike getData; a non-double or non-2-D result fails the
		// cast.
		return (double[][]) ((MWArray) result[0]).toArray();
	}

	/**
	 * Placeholder conversion that performs no conversion.
	 * 
	 * @param result
	 *            MATLAB array.
	 * @return Always null.
	 */
	public static double[][] transformToDoubleArray(MWArray result) {
		// The argument is only touched, so a null argument throws NullPointerException.
		result.toString();
		return null;
	}

	/**
	 * Convert the output of the MATLAB wrapper to an array containing longs.
	 * 
	 * @param result
	 *            Array containing the results of the wrapper.
	 * @return Array long.
	 */
	public static long[] transformToLongArray(Object[] result) {

		double[] ret;
		ret = (double[]) ((MWArray) result[0]).getData();
		long[] longs = new long[ret.length];

		for (int i = 0; i < ret.length; i++) {
			// The cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2; NaN becomes
			// 0.
			longs[i] = (long) ret[i];
		}

		return longs;
	}

	/**
	 * Convert an array of doubles into an MATLAB number array.
	 * 
	 * @param matrix
	 *            Two-dimensional array.
	 * @return MATLAB representation.
	 * @throws Exception
	 *             Thrown when the array can not be stored in a numeric matrix.
	 */
	public static MWNumericArray transformToMatrix(double[][] matrix)
			throws Exception {
		// Size is taken from row 0, so an empty outer array throws; shorter later rows leave their
		// trailing cells at zero.
		int[] dims = { matrix.length, matrix[0].length };
		MWNumericArray mP = MWNumericArray.newInstance(dims,
				MWClassID.DOUBLE, MWComplexity.REAL);

		// MATLAB indices are 1-based
		int[] index = { 1, 1 };
		for (index[0] = 1; index[0] <= matrix.length; index[0]++) {
			// Loop bounds use each row's own length, so a row longer than row 0 writes past the
			// allocated column count.
			for (index[1] = 1; index[1] <= matrix[index[0] - 1].length; index[1]++) {
				// Index {2,3} reads matrix[1][2], shifting MATLAB's 1-based position back to
				// Java's 0-based one.
				mP.set(index, matrix[index[0] - 1][index[1] - 1]);
			}
		}

		return mP;
	}

	/**
	 * Convert a double to an MATLAB number array.
	 * 
	 * @param value
	 *            Number to be converted.
	 * @return MATLAB representation.
	 * @throws Exception
	 *             Thrown when the array can not be stored in a numeric matrix.
	 */
	public static MWNumericArray transformToScalar(double value)
			throws Exception {
		// The long sample count widens to double here; counts above 2^53 lose precision.
		return new MWNumericArray(value, MWClassID.DOUBLE);
	}

	/**
	 * Convert an array of doubles into an MATLAB numeric array.
	 * 
	 * @param vec
	 *            One-dimensional vector.
	 * @return MATLAB representation as a 1 x n row vector.
	 */
	public static MWNumericArray transformToVector(double[] vec) {
		// An empty input gives a 1 x 0 vector; a null input throws NullPointerException.
		int[] dims = { 1, vec.length };
		// use newInstance() to create a 1 x n MWNumericArray
		MWNumericArray mV = MWNumericArray.newInstance(dims,
				MWClassID.DOUBLE, MWComplexity.REAL);

		// fill the row vector element by element using 1-based indices
		int[] index = { 1, 1 };
		for (index[1] = 1; index[1] <= vec.length; index[1]++) {
			// MATLAB column k holds vec[k-1], so a 3-element vec fills {1,1}, {1,2}, {1,3}.
			mV.set(index, vec[index[1] - 1]);
		}

		return mV;
	}

}
