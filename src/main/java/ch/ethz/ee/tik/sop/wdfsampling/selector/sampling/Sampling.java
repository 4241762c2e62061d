package ch.ethz.ee.tik.sop.wdfsampling.selector.sampling;

import ch.ethz.ee.tik.sop.wdfsampling.ParameterSet;
import ch.ethz.ee.tik.sop.wdfsampling.matlab.wdfSampling;
import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.distributions.Combination;
import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.distributions.Distribution;
import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.util.Convert;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWNumericArray;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class holds basic sampling functions and sampling parameters and specifications.
 */
public class Sampling {
    /**
     * The combination to be sampled.
     */
    Combination comb = ParameterSet.getCombination();

    /**
     * This method calculates the desired number of samples.
     *
     * @param totalNrOfSamples Total number of samples to sample.
     * @return                 A matrix of doubles with all sample vectors.
     */
    public double[][] sample(long totalNrOfSamples){
        // Declaring local variables
        double[][] distSamples;
        //Declaring samples arraylist
        ArrayList<double[]> samples = new ArrayList<>();

        //Generate specified samples
        for(int i=0; i<comb.getNrOfDistributions(); i++){
            // Distributions are visited in insertion order, so the rows in the result are grouped
            // per distribution in that same order.
            Distribution d = comb.getDistribution(i);
            // Checks if it is a mollifier
            if(!d.isMollifier()) {
                // The count is truncated toward zero. For example, alpha 0.25 with 10 samples
                // gives 2, so the rows returned can total fewer than totalNrOfSamples. Mollifiers
                // get no share here; they are applied afterwards in mollify.
                distSamples = d.getSamples((long) (d.getAlpha() * totalNrOfSamples));
                // All rows of one distribution are appended before the next distribution is drawn.
                samples.addAll(Arrays.asList(distSamples));
            }
        }

        // Creates and returns samples matrix
        return samples.toArray(new double[samples.size()][]);
    }

    /**
     * This method adds the samples from the mollifier.
     *
     * @param samples Samples to add the samples of the mollifier.
     * @return        A matrix of doubles containing the samples and the samples of the mollifier.
     */
    public double[][] mollify(double[][] samples){
        // Declaring local variables
        double[][] mollSamples = null;
        double[] s1;

        // Calculating the new samples
        for(int i=0; i<comb.getNrOfDistributions(); i++){
            // Every mollifier draws one row per existing sample and is added on top, so several
            // mollifiers stack.
            Distribution d = comb.getDistribution(i);
            if(d.isMollifier()){
                mollSamples = d.getSamples(samples.length);
                for(int s=0; s<samples.length; s++){
                    s1 = mollSamples[s];
                    for(int o=0; o<s1.length; o++){
                        // Row s of the mollifier is added to row s of the samples. A mollifier row
                        // must not be longer than the sample row it is added to.
                        samples[s][o] += s1[o];
                    }
                }
            }
        }

        // The input array is changed in place and returned as the same object.
        return samples;
    }

    /**
     * This method calculates the fitness of a population given a set of samples, the number of samples and the k parameter
     *
     * @param p         The population to be evaluated.
     * @param nrOfSamples The desire number of samples.
     * @param k         The k-value.
     * @return         The fitness values of the population.
     */
    public ArrayList<Double> hypeFitness(double[][] p, long nrOfSamples, int k){
        // Sampling
        double[][] samples = sample(nrOfSamples);

        // Mollification
        samples = mollify(samples);

        // Declaring local variables
        wdfSampling wdfS = Distribution.getWDFS();
        Object[] result = null;

        // Declaring parameters in Matlab format
        MWNumericArray mPoints = null;
        MWNumericArray mSamples = null;
        MWNumericArray mK = null;

        // Casting to Matlab format with error handling
        try {
            //Casting to matlab format
            mPoints = Convert.transformToMatrix(p);
            // The samples were mollified before this conversion, so the fitness is computed on the
            // shifted points.
            mSamples = Convert.transformToMatrix(samples);
            // In the call below, the leading 1 asks Matlab for one output value.
            mK = Convert.transformToScalar(k);

            //Calculating fitness
            result = wdfS.hypeFitness(1, mPoints, mSamples, mK);

            // Casting from Matlab format to Java format and storing it as ArrayList
            double[] f = Convert.transformToDoubleArray(result);
            ArrayList<Double> res = new ArrayList<Double>();
            for(int i=0; i<f.length; i++)
                res.add(f[i]);

            // Return
            return res;
        }
        // Error handling
        catch (Exception ex) {
            //Printing exception trace
            ex.printStackTrace();
            // Any failure in conversion or in the Matlab call yields null instead of a fitness
            // list.
            return null;
        }
        finally {
            //Freeing Matlab memory
            MWArray.disposeArray(mPoints);
            // This runs on success and failure alike, so the Matlab arrays are freed before the
            // list or null reaches the caller.
            MWArray.disposeArray(mSamples);
            MWArray.disposeArray(mK);
            MWArray.disposeArray(result);
        }
    }
}
