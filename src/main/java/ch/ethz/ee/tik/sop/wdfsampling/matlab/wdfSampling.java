package ch.ethz.ee.tik.sop.wdfsampling.matlab;

import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.util.Convert;

import com.mathworks.toolbox.javabuilder.MWClassID;
import com.mathworks.toolbox.javabuilder.MWComplexity;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.MWNumericArray;

import java.util.Random;

/**
 * The sampling functions of the weighted distribution functions and the HypE fitness estimate.
 * Every method takes the number of requested outputs and its arguments as numeric arrays built
 * by Convert, and returns one numeric array: one row per sample, one column per dimension.
 */
public class wdfSampling {
    /**
     * Source of all random numbers.
     */
    private final Random random;

    /**
     * Constructor.
     *
     * @throws MWException Declared as by every component constructor.
     */
    public wdfSampling() throws MWException {
        // Unseeded, so two runs give different samples.
        random = new Random();
    }

    /**
     * Uniform samples in the box.
     *
     * @param rhs Number of samples, lower bounds, upper bounds.
     */
    public Object[] UniformSampling(int nargout, Object... rhs) throws MWException {
        // The count is truncated to an int, so 2.9 requests 2 samples.
        int n = count(rhs[0]);
        double[] lower = vector(rhs[1]);
        double[] upper = vector(rhs[2]);
        double[][] x = new double[n][];
        for (int i = 0; i < n; i++)
            x[i] = uniform(lower, upper);
        return result(x, lower.length);
    }

    /**
     * Normal samples around mu: standard deviation sigma_eps in the dimensions that dir marks
     * (non-zero entries), sigma_t in the others.
     *
     * @param rhs Number of samples, mu, dir, sigma_eps, sigma_t.
     */
    public Object[] gaussianSampling(int nargout, Object... rhs) throws MWException {
        int n = count(rhs[0]);
        double[] mu = vector(rhs[1]);
        double[] dir = vector(rhs[2]);
        double sigmaEps = vector(rhs[3])[0];
        double sigmaT = vector(rhs[4])[0];
        double[][] x = new double[n][mu.length];
        for (int i = 0; i < n; i++)
            for (int j = 0; j < mu.length; j++)
                x[i][j] = mu[j] + random.nextGaussian() * (dir[j] != 0 ? sigmaEps : sigmaT);
        return result(x, mu.length);
    }

    /**
     * Samples of the box whose dimension dir (1-based) is lower plus an exponential variate of
     * mean mu, truncated at upper; the other dimensions are uniform.
     *
     * @param rhs Number of samples, mu, dir, lower bounds, upper bounds.
     */
    public Object[] exponentialSampling(int nargout, Object... rhs) throws MWException {
        int n = count(rhs[0]);
        double mu = vector(rhs[1])[0];
        // dir is 1-based, so dir = 1 selects column 0.
        int d = count(rhs[2]) - 1;
        double[] lower = vector(rhs[3]);
        double[] upper = vector(rhs[4]);
        // Inverse of the exponential distribution function restricted to [lower, upper]
        double tail = 1 - Math.exp(-(upper[d] - lower[d]) / mu);
        double[][] x = new double[n][];
        for (int i = 0; i < n; i++) {
            // The whole point is drawn uniformly first, and then only dimension d is replaced.
            x[i] = uniform(lower, upper);
            // With nextDouble in [0, 1), the log argument lies in (1 - tail, 1], so the value is
            // finite and stays in [lower, upper).
            x[i][d] = lower[d] - mu * Math.log(1 - random.nextDouble() * tail);
        }
        return result(x, lower.length);
    }

    /**
     * Points on the segment from start to end; the position t in [0,1] has a density growing
     * linearly from weight ws at the start to we at the end.
     *
     * @param rhs Number of samples, start, end, ws, we.
     */
    public Object[] lineSampling(int nargout, Object... rhs) throws MWException {
        int n = count(rhs[0]);
        double[] start = vector(rhs[1]);
        double[] end = vector(rhs[2]);
        double ws = vector(rhs[3])[0];
        double we = vector(rhs[4])[0];
        double[][] x = new double[n][start.length];
        for (int i = 0; i < n; i++) {
            // Inverse of the distribution function (ws t + (we - ws) t^2 / 2) / ((ws + we) / 2),
            // written without a difference of the weights in the denominator; u lies in (0, 1]
            double u = 1 - random.nextDouble();
            // If ws = 0, then u = 0 would give 0/0, hence u > 0. With ws = we, t = u is uniform.
            // With ws = 0 and we = 1, t = sqrt(u).
            double t = u * (ws + we) / (ws + Math.sqrt(ws * ws + u * (we * we - ws * ws)));
            for (int j = 0; j < start.length; j++)
                x[i][j] = start[j] + t * (end[j] - start[j]);
        }
        return result(x, start.length);
    }

    /**
     * Normal samples N(0, sigma^2) around the origin.
     *
     * @param rhs Number of dimensions, number of samples, sigma.
     */
    public Object[] simpleGaussianSampling(int nargout, Object... rhs) throws MWException {
        return simpleGaussian(rhs, 0);
    }

    /**
     * Absolute values of simple Gaussian samples.
     *
     * @param rhs Number of dimensions, number of samples, sigma.
     */
    public Object[] simpleGaussianSamplingPositive(int nargout, Object... rhs) throws MWException {
        return simpleGaussian(rhs, 1);
    }

    /**
     * Negative absolute values of simple Gaussian samples.
     *
     * @param rhs Number of dimensions, number of samples, sigma.
     */
    public Object[] simpleGaussianSamplingNegative(int nargout, Object... rhs) throws MWException {
        return simpleGaussian(rhs, -1);
    }

    /**
     * Samples of the box, each accepted with a probability falling linearly with its normalised
     * weighted sum.
     *
     * @param rhs Number of samples, weight, lower bounds, upper bounds.
     */
    public Object[] weightedSumSampling(int nargout, Object... rhs) throws MWException {
        return accepted(rhs, false);
    }

    /**
     * Samples of the box, each accepted with a probability falling linearly with its normalised
     * weighted Tchebycheff value.
     *
     * @param rhs Number of samples, weight, lower bounds, upper bounds.
     */
    public Object[] tchebycheffSampling(int nargout, Object... rhs) throws MWException {
        return accepted(rhs, true);
    }

    /**
     * Samples whose every dimension is the inverse of the desirability
     * d = exp(-exp(-(a + b x))) at a uniform d.
     *
     * @param rhs Number of samples, a, b.
     */
    public Object[] desirabilitySampling(int nargout, Object... rhs) throws MWException {
        int n = count(rhs[0]);
        double[] a = vector(rhs[1]);
        double[] b = vector(rhs[2]);
        double[][] x = new double[n][a.length];
        for (int i = 0; i < n; i++)
            for (int j = 0; j < a.length; j++)
                x[i][j] = (-Math.log(-Math.log(random.nextDouble())) - a[j]) / b[j];
        return result(x, a.length);
    }

    /**
     * HypE fitness estimate (minimisation). A sample weakly dominated by m points, 1 <= m <= k,
     * gives each of them alpha_m / m with alpha_m = prod_{l=1}^{m-1} (k-l)/(|P|-l).
     *
     * @param rhs Points (one per row), samples (one per row), k.
     * @return    One fitness value per point, as a column vector.
     */
    public Object[] hypeFitness(int nargout, Object... rhs) throws MWException {
        // One point per row. Both matrices must have the same number of columns.
        double[][] p = Convert.transformToDoubleMatrix(new Object[] { rhs[0] });
        double[][] s = Convert.transformToDoubleMatrix(new Object[] { rhs[1] });
        int k = count(rhs[2]);
        // No sample has more than |P| dominators
        int top = Math.min(k, p.length);
        // Entries 1 to top are used, and index 0 stays unused.
        double[] alpha = new double[top + 1];
        for (int m = 1; m <= top; m++)
            alpha[m] = m == 1 ? 1 : alpha[m - 1] * (k - m + 1) / (p.length - m + 1);

        double[][] f = new double[p.length][1];
        // This array is reused for every sample, and only its first m entries are current.
        int[] dominators = new int[p.length];
        for (double[] sample : s) {
            int m = 0;
            for (int i = 0; i < p.length; i++)
                if (weaklyDominates(p[i], sample))
                    dominators[m++] = i;
            // A sample dominated by no point, or by more than k points, adds to no fitness.
            if (m >= 1 && m <= top)
                for (int q = 0; q < m; q++)
                    f[dominators[q]][0] += alpha[m] / m;
        }
        for (double[] v : f)
            v[0] /= s.length;
        return result(f, 1);
    }

    /**
     * Shared body of the three simple Gaussian variants.
     *
     * @param sign 0 for the plain values, 1 for their absolute values, -1 for their negatives.
     */
    private Object[] simpleGaussian(Object[] rhs, int sign) throws MWException {
        int dim = count(rhs[0]);
        int n = count(rhs[1]);
        double sigma = vector(rhs[2])[0];
        double[][] x = new double[n][dim];
        for (int i = 0; i < n; i++)
            for (int j = 0; j < dim; j++) {
                double v = sigma * random.nextGaussian();
                // sign 1 gives |v| and sign -1 gives -|v|.
                x[i][j] = sign == 0 ? v : sign * Math.abs(v);
            }
        return result(x, dim);
    }

    /**
     * Acceptance sampling of the box by the weighted sum or the weighted Tchebycheff value of
     * the point scaled to [0,1] per dimension, divided by the largest value it can take.
     */
    private Object[] accepted(Object[] rhs, boolean tchebycheff) throws MWException {
        int n = count(rhs[0]);
        double[] weight = vector(rhs[1]);
        double[] lower = vector(rhs[2]);
        double[] upper = vector(rhs[3]);
        double norm = 0;
        // norm is the largest value a point can reach: the sum of the weights, or their maximum
        // for Tchebycheff.
        for (double w : weight)
            norm = tchebycheff ? Math.max(norm, w) : norm + w;

        double[][] x = new double[n][];
        // i advances only on acceptance, so the number of tries is not bounded.
        for (int i = 0; i < n; ) {
            double[] point = new double[lower.length];
            double value = 0;
            for (int j = 0; j < lower.length; j++) {
                double z = random.nextDouble();
                point[j] = lower[j] + z * (upper[j] - lower[j]);
                // z is the coordinate scaled to [0, 1]. Weights {1, 1} and z = {0.5, 0.5} give 1
                // of norm 2, so the point is accepted with probability 0.5.
                value = tchebycheff ? Math.max(value, weight[j] * z) : value + weight[j] * z;
            }
            // Accepted with probability 1 - value / norm
            if (random.nextDouble() * norm >= value)
                x[i++] = point;
        }
        return result(x, lower.length);
    }

    /**
     * A uniform point of the box.
     */
    private double[] uniform(double[] lower, double[] upper) {
        double[] point = new double[lower.length];
        for (int j = 0; j < lower.length; j++)
            point[j] = lower[j] + random.nextDouble() * (upper[j] - lower[j]);
        return point;
    }

    /**
     * Whether point a is no worse than point b in every dimension.
     */
    private static boolean weaklyDominates(double[] a, double[] b) {
        for (int j = 0; j < a.length; j++)
            if (a[j] > b[j])
                return false;
        return true;
    }

    /**
     * The values of a numeric argument, column by column.
     */
    private static double[] vector(Object arg) {
        return Convert.transformToDoubleArray(new Object[] { arg });
    }

    /**
     * A scalar argument as a count or a 1-based index.
     */
    private static int count(Object arg) {
        // The cast truncates toward zero.
        return (int) vector(arg)[0];
    }

    /**
     * Wraps the rows as the single output, a rows x cols numeric array.
     */
    private static Object[] result(double[][] rows, int cols) throws MWException {
        // Convert sizes the array from row 0, so no rows needs an explicit 0 x cols array
        if (rows.length == 0)
            return new Object[] { MWNumericArray.newInstance(new int[] { 0, cols }, MWClassID.DOUBLE, MWComplexity.REAL) };
        try {
            return new Object[] { Convert.transformToMatrix(rows) };
        } catch (Exception ex) {
            // Only the text of the failure is kept.
            throw new MWException(ex.toString());
        }
    }
}
