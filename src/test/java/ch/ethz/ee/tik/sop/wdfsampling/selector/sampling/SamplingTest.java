/*
 * Tests that the sampling distributions draw points of the right count, width and range. It also
 * checks that Sampling splits a sample count among its distributions and adds the mollifier, that
 * the hype fitness favours dominating points, and that every native result the samplers and
 * fitness receive is disposed. Each test builds its distributions into a private Combination
 * through over(), and draw() checks the row count and width of ten samples.
 */
package ch.ethz.ee.tik.sop.wdfsampling.selector.sampling;

import static org.junit.Assert.*;

import ch.ethz.ee.tik.sop.wdfsampling.matlab.wdfSampling;
import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.distributions.*;
import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class SamplingTest {
    /** A Sampling over a combination of its own, so the shared one stays untouched. */
    private static Sampling over(Distribution... ds) {
        Sampling s = new Sampling();
        s.comb = new Combination();
        for (Distribution d : ds)
            s.comb.addDistribution(d);
        return s;
    }

    /** Ten samples of d alone, each with dim entries. */
    private static double[][] draw(Distribution d, int dim) {
        // sample(10) is expected to give ten rows for a lone distribution, and every distribution
        // passed to draw here is built with a constructor argument of 1.
        double[][] x = over(d).sample(10);
        assertEquals(10, x.length);
        for (double[] p : x)
            assertEquals(dim, p.length);
        return x;
    }

    @Test
    public void boxDistributionsStayInTheBox() {
        // Bounds apply per dimension: the first spans 1..3 and the second spans -2..0, and each
        // drawn point must lie inside both, endpoints included.
        double[] lo = {1, -2}, up = {3, 0};
        Uniform u = new Uniform(1);
        u.setBounds(lo, up);
        WeightedSum w = new WeightedSum(1);
        w.setWeight(new double[] {1, 2});
        w.setBounds(lo, up);
        Tchebycheff t = new Tchebycheff(1);
        t.setWeight(new double[] {1, 1});
        t.setBounds(lo, up);
        Exponential e = new Exponential(1);
        e.setBounds(lo, up);
        e.setMu(0.2);
        e.setDir(2);
        for (Distribution d : new Distribution[] {u, w, t, e})
            for (double[] p : draw(d, 2))
                for (int j = 0; j < 2; j++)
                    assertTrue(p[j] >= lo[j] && p[j] <= up[j]);
        // The exponential crowds dimension 2 (1-based) towards its lower bound
        double mean = 0;
        for (double[] p : draw(e, 2))
            mean += p[1] / 10;
        // The second dimension spans -2..0, so an even spread would average about -1; a mean below
        // -1.5 over ten samples shows the mass sits near -2.
        assertTrue(mean < -1.5);
    }

    @Test
    public void gaussiansLineAndDesirabilityFollowTheirRules() {
        SimpleGaussian g = new SimpleGaussian(1);
        SimpleGaussianPositive pos = new SimpleGaussianPositive(1);
        SimpleGaussianNegative neg = new SimpleGaussianNegative(1);
        // setDim sets the number of entries per point, which draw checks as 3; the positive and
        // negative variants must keep every entry on their side of zero, zero included.
        g.setDim(3);
        pos.setDim(3);
        pos.setVar(2);
        neg.setDim(3);
        neg.setVar(2);
        draw(g, 3);
        for (double[] p : draw(pos, 3))
            for (double v : p)
                assertTrue(v >= 0);
        for (double[] p : draw(neg, 3))
            for (double v : p)
                assertTrue(v <= 0);
        // sigma_eps 0 in the dimension that dir marks
        Gaussian gauss = new Gaussian(1);
        // With the first array {1, 2}, the second {1, 0} and a third argument of 0, every sample's
        // first entry must equal 1 exactly, with a tolerance of 0.
        gauss.init(new double[] {1, 2}, new double[] {1, 0}, 0, 1);
        for (double[] p : draw(gauss, 2))
            assertEquals(1, p[0], 0);
        Line l = new Line(1);
        // The asserts treat the two arrays as the end points (0,1,2) and (2,1,0), so every sample
        // lies on the segment between them: the first entry stays in 0..2, the middle one stays 1,
        // and the first and third sum to 2 within 1e-12.
        l.init(new double[] {0, 1, 2}, new double[] {2, 1, 0}, 1, 3);
        for (double[] p : draw(l, 3)) {
            assertTrue(p[0] >= 0 && p[0] <= 2);
            assertEquals(1, p[1], 0);
            assertEquals(2, p[0] + p[2], 1e-12);
        }
        Desirability des = new Desirability(1);
        des.setParams(new double[] {0, 1}, new double[] {1, 2});
        // Only the shape of Desirability's output is checked: ten rows of two entries.
        draw(des, 2);
    }

    @Test
    public void sampleTakesAlphaSharesAndMollifyAddsTheMollifier() {
        // Each uniform has equal lower and upper bounds, so it always returns one fixed point and
        // every output row can be compared exactly.
        Uniform a = new Uniform(0.25);
        a.setBounds(new double[] {0, 0}, new double[] {0, 0});
        a.setAlpha(-1);
        Uniform b = new Uniform(0.5);
        b.setBounds(new double[] {1, 1}, new double[] {1, 1});
        b.setAlpha(1.5);
        Uniform m = new Uniform(1);
        m.setBounds(new double[] {5, 7}, new double[] {5, 7});
        m.isMollifier(true);
        Sampling s = over(a, m, b);
        // (long)(0.25 * 10) = 2 rows of a, then 5 of b, none of the mollifier
        double[][] x = s.mollify(s.sample(10));
        assertEquals(7, x.length);
        for (int i = 0; i < 7; i++)
            assertArrayEquals(i < 2 ? new double[] {5, 7} : new double[] {6, 8}, x[i], 0);
    }

    @Test
    public void hypeFitnessRewardsTheDominatingPoint() {
        Uniform u = new Uniform(1);
        u.setBounds(new double[] {1, 1}, new double[] {2, 2});
        Sampling s = over(u);
        // The first point dominates every sample and the second, which dominates samples too
        double[][] pop = {{1, 1}, {1.2, 1.2}, {1.5, 0}};
        // With k = 1 a sample counts only for a point that alone dominates it. Every sample
        // dominated by (1.2,1.2) or by (1.5,0), whose dominated samples are those with x of at
        // least 1.5, is also dominated by (1,1). So those two points get 0 and (1,1) gets the
        // rest.
        List<Double> f = s.hypeFitness(pop, 200, 1);
        assertEquals(3, f.size());
        assertTrue(f.get(0) > 0);
        assertEquals(0, f.get(1), 0);
        assertEquals(0, f.get(2), 0);
        // With k = |P| every sample shares 1 among its dominators
        f = s.hypeFitness(pop, 200, 3);
        assertTrue(f.get(0) > f.get(1) && f.get(0) > f.get(2));
        // Because (1,1) dominates every sample, each sample has at least one dominator, so none of
        // its share is lost and the total is 1.
        assertEquals(1, f.get(0) + f.get(1) + f.get(2), 1e-9);
    }

    /** Keeps every result array that the callers get from the sampling logic. */
    static class Recording extends wdfSampling {
        final List<Object> results = new ArrayList<>();

        Recording() throws MWException {}

        private Object[] keep(Object[] r) {
            results.add(r[0]);
            return r;
        }

        @Override public Object[] lineSampling(int n, Object... rhs) throws MWException { return keep(super.lineSampling(n, rhs)); }
        @Override public Object[] tchebycheffSampling(int n, Object... rhs) throws MWException { return keep(super.tchebycheffSampling(n, rhs)); }
        @Override public Object[] desirabilitySampling(int n, Object... rhs) throws MWException { return keep(super.desirabilitySampling(n, rhs)); }
        @Override public Object[] exponentialSampling(int n, Object... rhs) throws MWException { return keep(super.exponentialSampling(n, rhs)); }
        @Override public Object[] hypeFitness(int n, Object... rhs) throws MWException { return keep(super.hypeFitness(n, rhs)); }
    }

    @Test
    public void samplersAndFitnessDisposeTheirResults() throws Exception {
        // The shared wdfS field is swapped by reflection for a Recording, and the finally block
        // restores the previous instance so later tests see the usual one.
        Field shared = Distribution.class.getDeclaredField("wdfS");
        shared.setAccessible(true);
        Object before = Distribution.getWDFS();
        Recording rec = new Recording();
        shared.set(null, rec);
        try {
            double[] lo = {0, 0}, up = {1, 1};
            Line l = new Line(1);
            l.init(lo, up, 1, 1);
            Tchebycheff t = new Tchebycheff(1);
            t.setWeight(up);
            t.setBounds(lo, up);
            Desirability d = new Desirability(1);
            d.setParams(lo, up);
            Exponential e = new Exponential(1);
            e.setBounds(lo, up);
            e.setMu(0.2);
            e.setDir(1);
            // One fitness call over these four distributions must yield five recorded results, one
            // per sampler and one for hypeFitness. Each kept array must throw
            // IllegalStateException on use, as a disposed MWArray does.
            over(l, t, d, e).hypeFitness(new double[][] {{0, 0}}, 4, 1);
            assertEquals(5, rec.results.size());
            for (Object r : rec.results)
                assertThrows(IllegalStateException.class, ((MWArray) r)::numberOfElements);
        } finally {
            shared.set(null, before);
        }
    }
}
