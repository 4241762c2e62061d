package com.mathworks.toolbox.javabuilder.internal;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWException;

/**
 * The runtime's description of a component (its archive, name and version), created once per
 * component class and handed to every new runtime instance of that component.
 */
public class NativeComponentData extends NativePtr implements Disposable
{
	public NativeComponentData(byte[] ctfData, String componentName, String componentVersion, byte[] ctfKey,
			String[] dependentMCRLibrariesOnPath, String[] dependentComponents, String[] componentPathsOnJavaPath,
			String[] packaging, String[] manager, String canonicalizationStrategy, String templateURL,
			String[] dependentAssemblies) throws MWException
	{
		super(MWMCR.getNativeMCR().mclCreateComponentData(ctfData, componentName, componentVersion, ctfKey,
				dependentMCRLibrariesOnPath, dependentComponents, componentPathsOnJavaPath, packaging, manager,
				canonicalizationStrategy, templateURL, dependentAssemblies));
	}

	public synchronized void dispose()
	{
		if (!NULL.equals(this)) {
			MWMCR.getNativeMCR().mclDestroyComponentData(this);
			set(NULL);
		}
	}
}
