package ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.distributions;

import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.util.Convert;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWNumericArray;

import java.util.Arrays;

/**
 * This class perform weighted sum sampling
 */
public class WeightedSum extends Distribution {

	/**
	 * Weight and bounds are kept by reference and passed as separate 1 x n row vectors.
	 */
	private double[] weight;
	private double[] lower;
	private double[] upper;
	
	public WeightedSum(double alpha) {
		this.setAlpha(alpha);
		this.setType("Weighted Sum");
	}
	
	@Override
	public void printParams() {
		System.out.println("Weight: " + Arrays.toString(weight));
		System.out.println("Lower: " + Arrays.toString(lower));
		System.out.println("Upper: " + Arrays.toString(upper));
	}

	public void setBounds(double[] lower, double[] upper) {
		this.lower = lower;
		this.upper = upper;
	}
	
	public void setWeight(double[] weight) {
		this.weight = weight;
	}

	/**
	 * Invoke Matlab weighted sum sampling wrapper.
	 * 
	 * @param nrOfSamples
	 *            Number of samples.
	 * @param weight
	 *            Weight vector.
	 * @param lower
	 *            Vector with lower bounds in samples.
	 * @param upper
	 *            Vector with higher bounds in samples.
	 * @return A set of samples distributed as per the weights, or null if the
	 *         wrapper call failed.
	 */
	private double[][] weightedSumSampling(long nrOfSamples,
			double[] weight, double[] lower, double[] upper) {

		Object[] result = null;
		MWNumericArray mNrOfSamples = null;
		MWNumericArray mLower = null;
		MWNumericArray mUpper = null;
		MWNumericArray mWeight = null;

		try {
			mNrOfSamples = Convert.transformToScalar(nrOfSamples);
			mLower = Convert.transformToVector(lower);
			mUpper = Convert.transformToVector(upper);
			// The weight vector is converted last but passed before the bounds; the wrapper's
			// argument order is weight, lower, upper.
			mWeight = Convert.transformToVector(weight);

			// One requested output, read back as result[0].
			result = wdfS.weightedSumSampling(1, mNrOfSamples,
					mWeight, mLower, mUpper);

			// Copying out happens before the finally block disposes the native result.
			return Convert.transformToDoubleMatrix(result);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Deallocate the native wrappers
			MWArray.disposeArray(mNrOfSamples);
			MWArray.disposeArray(mLower);
			MWArray.disposeArray(mUpper);
			// Each wrapper is disposed on its own; disposeArray ignores the ones still null when
			// an earlier conversion failed.
			MWArray.disposeArray(mWeight);

			// Deallocate resources in results
			MWArray.disposeArray(result);
		}
		// Null signals any failure in conversion or in the wrapper call.
		return null;
	}

	@Override
	public double[][] getSamples(long nrOfSamples) {
		// Any of weight, lower or upper left unset makes this return null.
		return weightedSumSampling(nrOfSamples, weight, lower, upper);
	}
	
}
