package ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.distributions;

import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.util.Convert;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWNumericArray;

import java.util.Arrays;

/**
 * Gaussian sampling
 */
public class Gaussian extends Distribution {
    /**
     * Distribution parameters
     */
    private double[] mu;
    /**
     * dir must have as many entries as mu.
     */
    private double[] dir;
    /**
     * sigma_eps applies to the dimensions given in dir, and sigma_t to all other dimensions.
     */
    private double sigma_eps;
    private double sigma_t;

    /**
     * Constructor. Requires to specify the acceptance probability
     *
     * @param alpha Acceptance probability of the distribution
     */
    public Gaussian(double alpha){
        // mu, dir and both sigmas keep the Java defaults of null and 0 until init is called.
        setAlpha(alpha);
        setType("Gaussian");
    }

    /**
     * This method calls the Matlab method that calculates the gaussian based samples
     *
     * @param nrOfSamples Desired number of samples
     * @param mu          Reference point
     * @param dir         Direction constraint array. Must have same number of dimensions as mu
     * @param sigma_eps   Parameter for attracting samples around ref in all dimensions specified in dir
     * @param sigma_t     Parameter for attracting samples around ref in all dimension not specified in dir
     *
     * @return A matrix with the desired samples
     */
    public double[][] gaussianSampling(long nrOfSamples, double[] mu, double[] dir, double sigma_eps, double sigma_t){
        Object[] result = null;

        //Declaring parameters in Matlab format
        MWNumericArray mNrOfSamples = null;
        // These are declared outside the try so the finally block can free them whichever step
        // fails.
        MWNumericArray mMu = null;
        MWNumericArray mDir = null;
        MWNumericArray mSigmaEps = null;
        MWNumericArray mSigmaT = null;

        //Casting to Matlab format with error handling
        try {
            //Casting to matlab format
            mNrOfSamples = Convert.transformToScalar(nrOfSamples);
            mMu = Convert.transformToVector(mu);
            // dir goes to Matlab as a vector of the same length as mu.
            mDir = Convert.transformToVector(dir);
            mSigmaEps = Convert.transformToScalar(sigma_eps);
            mSigmaT = Convert.transformToScalar(sigma_t);

            //Calculate samples
            result = wdfS.gaussianSampling(1, mNrOfSamples, mMu, mDir, mSigmaEps, mSigmaT);
            // The return value is computed before the finally block runs, so the matrix is already
            // converted when the Matlab result is freed.
            return Convert.transformToDoubleMatrix(result);
        }
        //Error handling
        catch(Exception ex){
            //Printing exception trace
            ex.printStackTrace();
        }
        finally {
            //Freeing Matlab memory
            MWArray.disposeArray(mNrOfSamples);
            MWArray.disposeArray(mMu);
            MWArray.disposeArray(mDir);
            MWArray.disposeArray(mSigmaEps);
            MWArray.disposeArray(mSigmaT);
            // result is still null if the failure happened before the Matlab call.
            MWArray.disposeArray(result);
        }
        // This is reached only after a caught exception.
        return null;
    }

    /**
     * This method sets the required parameters for this distribution.
     * @param mu          Reference point
     * @param dir         Direction constraint array. Must have same number of dimensions as mu
     * @param sigma_eps   Parameter for attracting samples around ref in all dimensions specified in dir
     * @param sigma_t     Parameter for attracting samples around ref in all dimension not specified in dir
     */
    public void init(double[] mu, double[] dir, double sigma_eps, double sigma_t){
        // The arrays are stored by reference, not copied.
        this.mu = mu;
        this.dir = dir;
        this.sigma_eps = sigma_eps;
        this.sigma_t = sigma_t;
    }

    /**
     * This method prints the parameters of the distribution
     */
    @Override
    public void printParams() {
        System.out.println("mu: "+Arrays.toString(mu));
        System.out.println("dir: "+Arrays.toString(dir));
        System.out.println("sigma_eps: "+sigma_eps);
        System.out.println("sigma_t: "+sigma_t);
    }

    /**
     * This method will return the desired samples.
     *
     * @param nrOfSamples The desired number of samples.
     * @return            An array with the desired samples.
     */
    @Override
    public double[][] getSamples(long nrOfSamples) {
        // The fields set by init are read at every call.
        return gaussianSampling(nrOfSamples, mu, dir, sigma_eps, sigma_t);
    }
}
