package ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.distributions;

import java.util.ArrayList;

/**
 * This class holds a collection of sampling specifications.
 */
public class Combination {
    /**
     * Insertion order is kept, and Sampling draws from the distributions in this order. An
     * instance added twice is sampled twice.
     */
    private final ArrayList<Distribution> dists = new ArrayList<>();

    /**
     * This method adds a distribution to the combination
     */
    public void addDistribution(Distribution d){
        dists.add(d);
    }

    /**
     * This method returns the distribution at the given index
     */
    public Distribution getDistribution(int i){
        // Throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
        return dists.get(i);
    }

    /**
     * This method returns the number of distributions in the combination
     */
    public int getNrOfDistributions(){
        return dists.size();
    }

    /**
     * This method prints the distributions
     */
    public void print(){
        System.out.println("PRINTING DISTRIBUTIONS");
        for(int i=0; i<dists.size(); i++){
            System.out.println("Distribution "+i+" is: ");
            dists.get(i).print();
        }
    }
}
