package ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.distributions;

import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.util.Convert;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWNumericArray;

import java.util.Arrays;

/**
 * Tchebycheff based sampling
 */
public class Tchebycheff extends Distribution {
    /**
     * Parameter for Tchebycheff based sampling
     */
    private double[] weight;
    /**
     * lower and upper are set together through setBounds, and weight is set on its own.
     */
    private double[] lower;
    private double[] upper;

    /**
     * Constructor. Requires to specify the acceptance probability
     *
     * @param alpha Acceptance probability of the distribution
     */
    public Tchebycheff(double alpha){
        // weight, lower and upper stay null until their setters are called.
        setAlpha(alpha);
        setType("Tchebycheff");
    }

    /**
     * This method prints all the parameters of the distribution
     */
    @Override
    public void printParams() {
        System.out.println("Weight: "+Arrays.toString(weight));
        System.out.println("Lower: "+Arrays.toString(lower));
        System.out.println("Upper: "+Arrays.toString(upper));
    }

    /**
     * This method sets the bounding box in which the samples have to lie.
     *
     * @param lower The lower bounds
     * @param upper The upper bounds
     */
    public void setBounds(double[] lower, double[] upper){
        // The arrays are stored by reference, so later changes by the caller reach the next
        // sampling call.
        this.lower = lower;
        this.upper = upper;
    }

    /**
     * This method sets the weights of the distribution
     *
     * @param weight Desired weights of the distribution
     */
    public void setWeight(double[] weight){
        this.weight = weight;
    }

    /**
     * This method calls the Matlab method that calculates Tchebycheff based samples
     *
     * @param nrOfSamples Desired number of samples
     * @param weight      The weights of the distribution
     * @param lower       The lower bounds
     * @param upper       The upper bounds
     *
     * @return A matrix with the desired samples
     */
    private double[][] tchebycheffSampling(long nrOfSamples, double[] weight, double[] lower, double[] upper) {
        // Declaring local variables
        Object[] result = null;

        // Declaring parameters in Matlab format
        MWNumericArray mNrOfSamples = null;
        // These are declared outside the try so the finally block can free them whichever step
        // fails.
        MWNumericArray mLower = null;
        MWNumericArray mUpper = null;
        MWNumericArray mWeight = null;

        // Casting to Matlab format with error handling
        try {
            //Casting to matlab format
            mNrOfSamples = Convert.transformToScalar(nrOfSamples);
            mLower = Convert.transformToVector(lower);
            mUpper = Convert.transformToVector(upper);
            // weight is converted last, but in the Matlab call it comes first after the sample
            // count.
            mWeight = Convert.transformToVector(weight);

            //Calculate samples
            result = wdfS.tchebycheffSampling(1, mNrOfSamples, mWeight, mLower, mUpper);
            // The return value is computed before the finally block frees the Matlab inputs.
            return Convert.transformToDoubleMatrix(result);
        }
        // Error handling
        catch (Exception ex) {
            //Printing exception trace
            ex.printStackTrace();
        }
        finally {
            //Freeing Matlab memory
            MWArray.disposeArray(mNrOfSamples);
            MWArray.disposeArray(mLower);
            MWArray.disposeArray(mUpper);
            MWArray.disposeArray(mWeight);
            MWArray.disposeArray(result);
        }
        // This is reached only when an exception was caught, and callers then get null.
        return null;
    }

    /**
     * This method will return the desired samples.
     *
     * @param nrOfSamples The desired number of samples.
     * @return            An array with the desired samples.
     */
    @Override
    public double[][] getSamples(long nrOfSamples) {
        // The fields are read at every call, so setter changes take effect on the next draw.
        return tchebycheffSampling(nrOfSamples, weight, lower, upper);
    }
}
