package ch.ethz.ee.tik.sop.wdfsampling;

import ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.distributions.Combination;

/**
 * This class holds the parameters shared by the whole program.
 */
public class ParameterSet {
    /**
     * The one combination that Sampling draws from; callers add their distributions to it.
     */
    private static final Combination combination = new Combination();

    /**
     * This method returns the shared combination of distributions.
     *
     * @return The combination to be sampled.
     */
    public static Combination getCombination() {
        // Every caller gets the same instance, so distributions added anywhere accumulate for the
        // whole program.
        return combination;
    }
}
