package ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.distributions;

import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.util.Convert;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWNumericArray;

import java.util.Arrays;

/**
 * Exponential based sampling
 */
public class Exponential extends Distribution {
    /**
     * Parameter for exponential based sampling
     */
    private double[] lower;
    private double[] upper;
    private double mu;
    /**
     * dir is passed to Matlab as a single scalar.
     */
    private int dir;

    /**
     * Constructor. Requires to specify the acceptance probability
     *
     * @param alpha Acceptance probability of the distribution
     */
    public Exponential(double alpha){
        // The constructor only sets alpha and type. Bounds, mu and dir keep the Java defaults of
        // null and 0 until their setters are called.
        setAlpha(alpha);
        setType("Exponential");
    }

    /**
     * This method calls the Matlab method that calculates the exponential based samples
     *
     * @param nrOfSamples Desired number of samples
     * @param mu          Packing parameter
     * @param dir         Direction for attracting particles
     * @param lower       Lower bounds or reference point
     * @param upper       Upper bounds
     *
     * @return A matrix with the desired samples
     */
    public double[][] exponentialSampling(long nrOfSamples, double mu, int dir, double[] lower, double[] upper){
        // Declaring local variables
        Object[] result = null;

        // Declaring parameters in Matlab format
        MWNumericArray mNrOfSamples = null;
        // These are declared outside the try so the finally block can free them whichever step
        // fails.
        MWNumericArray mLower = null;
        MWNumericArray mUpper = null;
        MWNumericArray mDir = null;
        MWNumericArray mMu = null;

        // Casting to Matlab format with error handling
        try {
            //Casting to matlab format
            mNrOfSamples = Convert.transformToScalar(nrOfSamples);
            // lower and upper are converted separately and handed over as two vectors.
            mLower = Convert.transformToVector(lower);
            mUpper = Convert.transformToVector(upper);
            mDir = Convert.transformToScalar(dir);
            mMu = Convert.transformToScalar(mu);


            // Calculate samples
            result = wdfS.exponentialSampling(1, mNrOfSamples, mMu, mDir, mLower, mUpper);
            // The return value is computed before the finally block runs, so the matrix is
            // converted before the Matlab inputs are freed.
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
            MWArray.disposeArray(mDir);
            MWArray.disposeArray(mMu);
            MWArray.disposeArray(result);
        }
        // This is reached only when an exception was caught, and callers then get null.
        return null;
    }

    /**
     * This method prints the parameters of the distribution
     */
    @Override
    public void printParams() {
        System.out.println("Lower: "+Arrays.toString(lower));
        System.out.println("Upper: "+Arrays.toString(upper));
        System.out.println("mu: "+mu);
        System.out.println("dir: "+dir);
    }

    /**
     * This method sets the bounding box in which the samples have to lie.
     *
     * @param lower The lower bounds
     * @param upper The upper bounds
     */
    public void setBounds(double[] lower, double[] upper){
        // The arrays are kept by reference, not copied.
        this.lower = lower;
        this.upper = upper;
    }

    /**
     * This method sets the direction of the distribution.
     *
     * @param dir The desired direction
     */
    public void setDir(int dir){
        this.dir = dir;
    }

    /**
     * This method sets the packing parameter mu.
     *
     * @param mu The packaging parameter.
     */
    public void setMu(double mu){
        this.mu = mu;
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
        return exponentialSampling(nrOfSamples, mu, dir, lower, upper);
    }
}
