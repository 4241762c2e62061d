package ch.ethz.ee.tik.sop.wdfsampling.selector.sampling.distributions;

import ch.ethz.ee.tik.sop.wdfsampling.matlab.wdfSampling;

/**
 * Abstract class containing the methods and properties of a distribution
 * for the HypeE algorithm
 */
public abstract class Distribution {
    /**
     * Variables
     */
    private double alpha;
    private String type;
    protected static wdfSampling wdfS = null;
    /**
     * Mollifiers are skipped when drawing samples and are instead added onto the drawn samples.
     */
    private boolean mollifier;

    /**
     * This method initializes the Matlab instances if they are null.
     */
    private static void createWDFs(){
        // One wdfSampling instance is shared by all distributions and is built on first need. If
        // construction fails, the error is printed and wdfS stays null. The subclass sampling
        // calls then fail inside their try blocks and return null.
        try {
            // Creating Matlab instance
            if (wdfS == null)
                wdfS = new wdfSampling();
        }
        // Error handling in case Matlab instance cannot be created
        catch (Exception ex) {
            //Printing error
            System.err.println("Could not initialize Matlab class");
            //Printing exception trace
            ex.printStackTrace();
        }
    }

    /**
     * Constructor
     */
    public Distribution() {
        // Every constructor makes sure the shared instance exists before any sampling.
        createWDFs();
    }

    /**
     * This method returns the acceptance probability
     *
     * @return The distribution's acceptance probability
     */
    public double getAlpha() {
        return alpha;
    }

    /**
     * This method returns the type of distribution
     *
     * @return The distribution's type
     */
    public String getType() {
        return type;
    }

    /**
     * This method will return the desired samples
     *
     * @param nrOfSamples The desired number of samples.
     *
     * @return            An array with the desired samples.
     */
    public abstract double[][] getSamples(long nrOfSamples);

    /**
     * This method prints the distribution's information
     */
    public void print(){
        System.out.println("Type: \""+type+"\", Alpha: "+alpha);
        printParams();
    }

    /**
     * This method prints the distributions specific variables/parameters
     */
    public abstract void printParams();

    /**
     * This method set the acceptance probability (between 0 and 1)
     *
     * @param alpha Acceptance probability
     */
    public void setAlpha(double alpha) {
        try {
            // Both ends of the range are allowed. An out-of-range value is printed and ignored, so
            // alpha keeps its previous value, which is 0 on a new instance.
            if (alpha < 0 || alpha > 1) {
                throw new IllegalArgumentException("Alpha must be between 0 and 1");
            }
            this.alpha = alpha;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method sets the type of distribution
     *
     * @param type Distribution's type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * This method returns the Matlab instance representing the Matlab class containing the functions to call Matlab.
     *
     * @return Matlab instance representing the Matlab class containing the functions to call Matlab.
     */
    public static wdfSampling getWDFS(){
        // This retries construction if an earlier attempt left the instance null.
        createWDFs();
        return wdfS;

    }

    /**
     * This method sets the distribution as a Mollifier
     * @param mollifier The boolean to set.
     */
    public void isMollifier(boolean mollifier){
        // This overload is a setter despite its name; the overload without arguments reads the
        // flag.
        this.mollifier = mollifier;
    }

    /**
     * This method returns the information regarding if the distribution is a mollifier
     */
    public boolean isMollifier(){
        return mollifier;
    }
}
