package ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.distributions;

import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.util.Convert;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWNumericArray;

/**
 * Line based sampling
 */
public class Line extends Distribution {
    private double[] start;
    private double[] end;
    /**
     * ws weights the starting point and we weights the ending point.
     */
    private double ws;
    private double we;

    /**
     * Constructor. Requires to specify the acceptance probability
     *
     * @param alpha Acceptance probability of the distribution
     */
    public Line(double alpha){
        // start and end stay null and both weights stay 0 until init is called.
        setAlpha(alpha);
        setType("Line");
    }

    /**
     * This method sets the parameters required for Line based sampling:
     * @param start The starting point of the line.
     * @param end   The ending point of the line.
     * @param ws    The weight of the starting point.
     * @param we    The weight of the ending point.
     */
    public void init(double[] start, double[] end, double ws, double we){
        // The arrays are stored by reference, not copied.
        this.start = start;
        this.end = end;
        this.ws = ws;
        this.we = we;
    }

    /**
     * This method samples points along a line.
     *
     * @param nrOfSamples Desired number of samples
     * @return a matrix with the points sampled along the line.
     */
    public double[][] lineSampling(long nrOfSamples){
        // Declaring local variables
        Object[] result = null;

        // Declaring parameters in Matlab format
        MWNumericArray mNrOfSamples = null;
        // These are declared outside the try so the finally block can free them whichever step
        // fails.
        MWNumericArray mStart = null;
        MWNumericArray mEnd = null;
        MWNumericArray mWs = null;
        MWNumericArray mWe = null;

        // Casting to Matlab format with error handling
        try {
            //Casting to matlab format
            mNrOfSamples = Convert.transformToScalar(nrOfSamples);
            mStart = Convert.transformToVector(start);
            mEnd = Convert.transformToVector(end);
            mWs = Convert.transformToScalar(ws);
            mWe = Convert.transformToScalar(we);

            //Calculate samples
            result = wdfS.lineSampling(1, mNrOfSamples, mStart, mEnd, mWs, mWe);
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
            MWArray.disposeArray(mStart);
            MWArray.disposeArray(mEnd);
            MWArray.disposeArray(mWs);
            MWArray.disposeArray(mWe);
            MWArray.disposeArray(result);
        }
        // This is reached only when an exception was caught, and callers then get null.
        return null;

    }

    @Override
    public void printParams() {
        System.out.println("no implemented");
    }

    /**
     * This method will return the desired samples.
     *
     * @param nrOfSamples The desired number of samples.
     * @return            An array with the desired samples.
     */
    @Override
    public double[][] getSamples(long nrOfSamples) {
        // The fields set by init are read at call time.
        return lineSampling(nrOfSamples);
    }
}
