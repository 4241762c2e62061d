package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWCtfSource;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.internal.MWMCRVersion;
import com.mathworks.toolbox.javabuilder.internal.NativeComponentData;

/**
 * Creates the runtime instances of the WebFigure renderer component.
 */
public class ServiceMCRFactory
{
    private static final String COMPONENT_NAME = "webfigureservice";
    private static final String COMPONENT_VERSION = "1.0";

    /**
     * Created by the first newInstance and shared by every instance after it.
     */
    private static NativeComponentData sComponentData;

    /**
     * Synchronized so that concurrent first calls build the data once; later instances all share
     * that object.
     */
    private static synchronized NativeComponentData getComponentData() throws MWException
    {
        if (null == sComponentData)
        {
            // The renderer's functions belong to the runtime itself, so the component brings no
            // archive, UUID, dependencies or paths of its own.
            final String[] none = new String[0];
            sComponentData = new NativeComponentData(new byte[0], COMPONENT_NAME, COMPONENT_VERSION,
                    new byte[0], none, none, none, none, none, "", "", none);
        }
        return sComponentData;
    }

    /**
     * Creates a runtime instance with the default options: nothing to extract, and the
     * component cache as extract location.
     */
    public static MWMCR newInstance() throws MWException
    {
        // MWCtfSource.NONE: there is nothing to extract, matching the empty archive bytes.
        return newInstance(new MWComponentOptions(MWCtfExtractLocation.EXTRACT_TO_CACHE, MWCtfSource.NONE));
    }

    /**
     * Creates a runtime instance with the given options; an execution context in them is used
     * instead of a new runtime.
     */
    public static MWMCR newInstance(MWComponentOptions options) throws MWException
    {
        // Every instance uses the shared component data and WebFigureServiceMCR as its runtime
        // class.
        return MWMCR.newInstance(getComponentData(), options, WebFigureServiceMCR.class, COMPONENT_NAME,
                MWMCRVersion.getMCRVersionNums());
    }
}
