package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfDirectorySource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWComponentInstance;
import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The class WebFigureServiceMCR constains methods to create and destroy
 * interfaces to MATLAB WebFigure Rendering Engines. These methods form
 * the public API for the WebFigure server.
 * 
 *
 */
public class WebFigureServiceMCR extends MWComponentInstance<WebFigureServiceMCR>
{
    /*
     * All instances of this class.
     */
    private static Set<Disposable> sInstances = new HashSet<Disposable>();

    /**
     * Dispose of our instances when the VM exits.
     */
    static
    {
        // Ensures MCR instances that were never disposed are released when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            public void run()
            {
                disposeAllInstances();
            }
        });
    }

    private static final MWFunctionSignature sRenderwebfigureSignature =
        new MWFunctionSignature(/* max outputs = */ 1,
                            /* has varargout = */ false,
                            /* function name (app keypath) = */ "renderwebfigure",
                            /* num inputs = */ 3,
                            /* has varargin = */ false);

    /**
     * Constructs a new instance of the WebFigureServiceMCR class.
     */
    public WebFigureServiceMCR() throws MWException
    {
        // Each instance registers itself so disposeAllInstances can reach it.
        super(ServiceMCRFactory.newInstance());
        synchronized(sInstances)
        {
            sInstances.add(this);
        }
    }

    private static MWComponentOptions getPathToComponentOptions(String ctfFilePath)
    {
        return new MWComponentOptions(new MWCtfExtractLocation(ctfFilePath),
                                      new MWCtfDirectorySource(ctfFilePath));
    }

    /**
     * Constructs a new instance of the WebFigureServiceMCR class. Pass
     * the fully qualified path name of your ctf file to run multiple instances of
     * this interface
     */
    public WebFigureServiceMCR(String ctfFilePath) throws MWException
    {
        super(ServiceMCRFactory.newInstance(getPathToComponentOptions(ctfFilePath)));
        synchronized(sInstances)
        {
            sInstances.add(this);
        }
    }

    /**
     * Constructs a new instance of the WebFigureServiceMCR class. Use
     * this constructor to specify the options required to instantiate this
     * component.  The options will be specific to the instance of this component
     * being created.
     */
    public WebFigureServiceMCR(MWComponentOptions options) throws MWException
    {
        super(ServiceMCRFactory.newInstance(options));
        synchronized(sInstances)
        {
            sInstances.add(this);
        }
    }

    public void dispose()
    {
        // Deregistration follows super.dispose; when called from disposeAllInstances the instance
        // has already been popped, so remove is a no-op.
        super.dispose();
        synchronized(sInstances)
        {
            sInstances.remove(this);
        }
    }

    /**
     * Starts the application represented by this interface in standalone mode.
     * @param args Command-line arguments, if any, to pass to the
     *          application in the form of a String array. Arguments are
     *          separated by spaces and enclosed in brackets.
     */
    public static void main(String[] args)
    {
        try
        {
            MWMCR mcr = ServiceMCRFactory.newInstance();
            try
            {
                mcr.runMain(sRenderwebfigureSignature, args);
            }
            finally
            {
                mcr.dispose();
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Removes and returns an arbitrary instance, or null when the set is empty.
     */
    private static WebFigureServiceMCR popInstance()
    {
        WebFigureServiceMCR inst = null;
        synchronized(sInstances)
        {
            Iterator<Disposable> it = sInstances.iterator();
            if (it.hasNext())
            {
                inst = (WebFigureServiceMCR)it.next();
                sInstances.remove(inst);
            }
        }
        return inst;
    }

    /**
     * Calls dispose() on all the instances
     */
    public static void disposeAllInstances()
    {
        if(null == sInstances)
        {
            return;
        }
        // Holding the monitor across the loop is fine because it is reentrant and dispose
        // synchronizes on the same set.
        synchronized(sInstances)
        {
            WebFigureServiceMCR inst = popInstance();
            while (inst != null)
            {
                inst.dispose();
                inst = popInstance();
            }
        }
    }

    /**
     * Provides the interface for the public Java function.
     *
     * This method indicates that the number of output arguments 
     * may be lesser than 1. If nargout is specified as 0, and if 
     * the invoked function returns a value for ans, the value is 
     * returned in the variable ans. If nargout is specified to be
     * zero, and if the invoked function does not return a value 
     * for ans, then no values are returned.
     * 
     * @param lhs List in which to put return arguments
     * @param rhs Array of input arguments
     */
    public void renderwebfigure(List lhs, List rhs) throws MWException
    {
        fMCR.invoke(lhs, rhs, sRenderwebfigureSignature);
    }

    /**
     * Provides the interface for the public Java function.
     *
     * This method indicates that the number of output arguments 
     * may be lesser than 1. If nargout is specified as 0, and if 
     * the invoked function returns a value for ans, the value is 
     * returned in the variable ans. If nargout is specified to be
     * zero, and if the invoked function does not return a value 
     * for ans, then no values are returned.
     * 
     * @param lhs Array in which to put return arguments
     * @param rhs Array of input arguments
     */
    public void renderwebfigure(Object[] lhs, Object[] rhs) throws MWException
    {
        fMCR.invoke(Arrays.asList(lhs), Arrays.asList(rhs), sRenderwebfigureSignature);
    }

    /**
     * Provides the interface for the public Java function.
     * 
     * This method indicates that the number of output arguments 
     * may be one of 1, or, 0. If nargout is specified as 0, and 
     * if the invoked function returns a value for ans, the value 
     * is returned in the variable ans. If nargout is specified 
     * to be zero, and if the invoked function does not return a 
     * value for ans, then no values are returned.
     * 
     * @param nargout Number of outputs to return.
     * @param rhs The inputs to the MATLAB function.
     * @return anonymous return
     */
    public Object[] renderwebfigure(int nargout, Object ... rhs) throws MWException
    {
        // Output slots are sized by nargout; the signature allows at most 1.
        Object[] lhs = new Object[nargout];
        // getRhsCompat adapts the varargs input array to the three-input signature.
        fMCR.invoke(Arrays.asList(lhs), 
                    MWMCR.getRhsCompat(rhs, sRenderwebfigureSignature),
                    sRenderwebfigureSignature);
        return lhs;
    }
    
}
