/*
 * Demonstrates the sampling package: it builds uniform, Gaussian and exponential distributions
 * plus a Gaussian marked as mollifier, adds them to the shared combination from ParameterSet,
 * draws and prints ten samples, mollifies them, and prints a HypE fitness estimate for a
 * four-point population. The distributions go into the shared combination before sampling, which
 * ParameterSet's comment names as the one Sampling draws from.
 */
import ch.ethz.ee.tik.sop.wdfsampling.ParameterSet;
import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.Sampling;
import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.distributions.Combination;
import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.distributions.Exponential;
import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.distributions.Gaussian;
import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.distributions.SimpleGaussian;
import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.distributions.Uniform;

import java.util.Arrays;

/**
 * Builds a combination of weighted distributions (one of them a mollifier), samples it,
 * mollifies the samples and computes the HypE fitness of a small population.
 */
public class SamplingExample {
    public static void main(String[] args) {
        // Unit-square bounds shared by the uniform and exponential distributions; the Gaussian
        // gets its own centre, (0.2, 0.8).
        double[] lower = {0, 0};
        double[] upper = {1, 1};

        Uniform uniform = new Uniform(0.5);
        uniform.setBounds(lower, upper);
        Gaussian gaussian = new Gaussian(0.3);
        gaussian.init(new double[] {0.2, 0.8}, new double[] {1, 0}, 0.05, 0.2);
        Exponential exponential = new Exponential(0.2);
        exponential.setBounds(lower, upper);
        exponential.setMu(0.1);
        exponential.setDir(1);
        SimpleGaussian mollifier = new SimpleGaussian(1);
        mollifier.setDim(2);
        mollifier.setVar(0.01);
        mollifier.isMollifier(true);

        Combination comb = ParameterSet.getCombination();
        comb.addDistribution(uniform);
        comb.addDistribution(gaussian);
        comb.addDistribution(exponential);
        comb.addDistribution(mollifier);
        comb.print();

        Sampling sampling = new Sampling();
        double[][] samples = sampling.sample(10);
        // The printed split assumes the ten samples are divided by the arguments 0.5, 0.3 and 0.2,
        // giving 5, 3 and 2.
        System.out.println("Samples (5 uniform, 3 Gaussian, 2 exponential):");
        for (double[] s : samples)
            System.out.println("  " + Arrays.toString(s));
        sampling.mollify(samples);
        System.out.println("Mollified samples:");
        for (double[] s : samples)
            System.out.println("  " + Arrays.toString(s));

        // For minimisation, (0.6, 0.6) is weakly dominated by (0.5, 0.5), while the other three
        // points do not dominate each other.
        double[][] population = {{0.1, 0.9}, {0.5, 0.5}, {0.9, 0.1}, {0.6, 0.6}};
        System.out.println("Population: " + Arrays.deepToString(population));
        System.out.println("HypE fitness (1000 samples, k = 2): " + sampling.hypeFitness(population, 1000, 2));
    }
}
