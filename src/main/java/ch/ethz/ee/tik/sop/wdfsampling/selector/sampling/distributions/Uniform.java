package ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.distributions;

import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.util.Convert;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWNumericArray;

import java.util.Arrays;

/**
 * This class perform uniform sampling
 */
public class Uniform extends Distribution {

	/**
	 * Bounds are held by reference, so later changes to the caller's arrays change what getSamples
	 * draws from.
	 */
	private double[] lower;
	private double[] upper;
	
	public Uniform(double alpha) {
		this.setAlpha(alpha);
		this.setType("Uniform");
	}
	
	@Override
	public void printParams() {
		System.out.println("Lower: " + Arrays.toString(lower));
		System.out.println("Upper: " + Arrays.toString(upper));
	}

	/**
	 * Both bounds are stored as given; no length match or lower-below-upper check is done here.
	 */
	public void setBounds(double[] lower, double[] upper) {
		this.lower = lower;
		this.upper = upper;
	}

	/**
	 * Invoke Matlab uniform sampling wrapper.
	 * 
	 * @param nrOfSamples
	 *            Number of samples.
	 * @param lower
	 *            Lower bound for samples.
	 * @param upper
	 *            Higher bound for samples.
	 * @return A set of samples in a uniform distribution between "lower" and
	 *         "upper", or null if the wrapper call failed.
	 */
	public double[][] uniformSampling(long nrOfSamples, double[] lower, double[] upper) {

		Object[] result = null;
		MWNumericArray mNrOfSamples = null;
		MWNumericArray mLower = null;
		MWNumericArray mUpper = null;

		try {
			mNrOfSamples = Convert.transformToScalar(nrOfSamples);
			mLower = Convert.transformToVector(lower);
			mUpper = Convert.transformToVector(upper);

			// The leading 1 asks the wrapper for exactly one output, which the conversion below
			// reads as result[0].
			result = wdfS.UniformSampling(1, mNrOfSamples, mLower,
					mUpper);

			// The finally block still runs after this return, so the matrix must be fully copied
			// into Java arrays before result is disposed.
			return Convert.transformToDoubleMatrix(result);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Deallocate the native wrappers
			MWArray.disposeArray(mNrOfSamples);
			MWArray.disposeArray(mLower);
			MWArray.disposeArray(mUpper);

			// Deallocate resources in results
			MWArray.disposeArray(result);
		}
		// Reached only when a conversion or the wrapper threw; callers get null rather than an
		// exception.
		return null;
	}

	@Override
	public double[][] getSamples(long nrOfSamples) {
		// Uses the stored bounds; if setBounds was never called they are null and this returns
		// null after a logged exception.
		return uniformSampling(nrOfSamples, lower, upper);
	}
}
