package ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.distributions;

import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.util.Convert;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWNumericArray;

import java.util.Arrays;

/**
 * Desirability based sampling
 */
public class Desirability extends Distribution {
    /**
     * Arrays for desirability based sampling
     */
    private double[] a;
    /**
     * a and b hold the arrays given to setParams and stay null until it is called.
     */
    private double[] b;

    /**
     * Constructor. Requires to specify the acceptance probability
     *
     * @param alpha Acceptance probability of the distribution
     */
    public Desirability(double alpha){
        // setAlpha ignores an alpha outside 0 to 1, so alpha then stays at 0.
        setAlpha(alpha);
        setType("Desirability");
    }

    /**
     * This method calls the Matlab method that calculates desirability based samples
     */
    private double[][] desirabilitySampling(long nrOfSamples, double[] a, double[] b) {
        // Declaring local variables
        Object[] result = null;

        // Declaring parameters in Matlab format
        MWNumericArray mNrOfSamples = null;
        // These are declared outside the try so the finally block can free them whichever step
        // fails.
        MWNumericArray mA = null;
        MWNumericArray mB = null;

        // Casting to Matlab format with error handling
        try {
            //Casting to matlab format
            mNrOfSamples = Convert.transformToScalar(nrOfSamples);
            // a and b go to Matlab as vectors, after the sample count and in this order.
            mA = Convert.transformToVector(a);
            mB = Convert.transformToVector(b);

            //Calculating samples
            result = wdfS.desirabilitySampling(1, mNrOfSamples, mA, mB);
            // Casting from Matlab format to Java format
            return Convert.transformToDoubleMatrix(result);
        }
        // Error handling
        catch (Exception ex) {
            //Printing exception trace
            ex.printStackTrace();
            // Any failure during conversion or sampling yields null to the caller.
            return null;
        }
        finally {
            //Freeing Matlab memory
            MWArray.disposeArray(mNrOfSamples);
            MWArray.disposeArray(mA);
            MWArray.disposeArray(mB);
            MWArray.disposeArray(result);
        }

    }

    /**
     * This method prints the parameters of the desirability distribution
     */
    @Override
    public void printParams() {
        System.out.println("A: "+Arrays.toString(a));
        System.out.println("B: "+Arrays.toString(b));
    }

    /**
     * This method sets the parameters a and b.
     */
    public void setParams(double[] a, double[] b){
        // The arrays are stored by reference, so later changes by the caller reach the next
        // sampling call.
        this.a = a;
        this.b = b;
    }

    /**
     * This method will return the desired samples.
     *
     * @param nrOfSamples The desired number of samples.
     * @return            An array with the desired samples.
     */
    @Override
    public double[][] getSamples(long nrOfSamples) {
        // The current a and b are read at every call.
        return desirabilitySampling(nrOfSamples, a, b);
    }
}
