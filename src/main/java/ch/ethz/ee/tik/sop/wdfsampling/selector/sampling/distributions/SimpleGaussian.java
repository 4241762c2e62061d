package ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.distributions;

import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.util.Convert;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWNumericArray;

/**
 * Simple Gaussian sampling
 */
public class SimpleGaussian extends Distribution {
    /**
     * Distribution parameters
     */
    private double sigma_eps;
    /**
     * dim is 0 until setDim is called.
     */
    private int dim;


    /**
     * Constructor. Requires to specify the acceptance probability
     *
     * @param alpha Acceptance probability of the distribution
     */
    public SimpleGaussian(double alpha){
        // sigma_eps and dim keep the Java default of 0 until their setters are called.
        setAlpha(alpha);
        setType("Simple Gaussian");
    }

    /**
     * This method calls the Matlab method that calculates simple gaussian based samples
     *
     * @param nrOfSamples Desired number of samples
     * @param dim         The number of dimensions.
     * @param sigma_eps   Parameter for attracting samples around the reference point.
     *
     * @return A matrix with the desired samples
     */
    public double[][] gaussianSampling(long nrOfSamples, int dim, double sigma_eps){
        // Declaring local variables
        Object[] result = null;

        //Declaring parameters in Matlab format
        MWNumericArray mNrOfSamples = null;
        // These are declared outside the try so the finally block can free them whichever step
        // fails.
        MWNumericArray mSigmaEps = null;
        MWNumericArray mDim = null;

        //Casting to Matlab format with error handling
        try {
            //Casting to matlab format
            mNrOfSamples = Convert.transformToScalar(nrOfSamples);
            mSigmaEps = Convert.transformToScalar(sigma_eps);
            // The Matlab function takes dim before the sample count, the reverse of this method's
            // parameter order.
            mDim = Convert.transformToScalar(dim);

            //Calculate samples
            result = wdfS.simpleGaussianSampling(1, mDim, mNrOfSamples, mSigmaEps);
            // The return value is computed before the finally block runs, so the matrix is
            // converted before result is freed.
            return Convert.transformToDoubleMatrix(result);
        }
        // Error handling
        catch(Exception ex){
            //Printing exception trace
            ex.printStackTrace();
        }
        finally {
            //Freeing Matlab memory
            MWArray.disposeArray(mNrOfSamples);
            MWArray.disposeArray(mSigmaEps);
            MWArray.disposeArray(mDim);
            // result is still null when the failure came before the Matlab call.
            MWArray.disposeArray(result);
        }
        // This is reached only after a caught exception, and callers then get null.
        return null;
    }

    /**
     * This method prints the parameters of the distribution
     */
    @Override
    public void printParams() {
        System.out.println("sigma_eps: "+sigma_eps);
    }

    /**
     * This method will return the desired samples.
     *
     * @param nrOfSamples The desired number of samples.
     * @return            An array with the desired samples.
     */
    @Override
    public double[][] getSamples(long nrOfSamples) {
        // The current dim and sigma_eps are read at every call.
        return gaussianSampling(nrOfSamples, dim, sigma_eps);
    }

    /**
     * This method sets the acceptable range of values with respect to the coordinates.
     *
     * @param sigma_eps Acceptable range of values with respect to the coordinates.
     */
    public void setVar(double sigma_eps){
        this.sigma_eps = sigma_eps;
    }

    /**
     * This method sets the number of dimensions.
     *
     * @param dim The number of dimensions.
     */
    public void setDim(int dim){
        this.dim = dim;
    }
}
