package com.mathworks.toolbox.javabuilder.internal;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWException;

/**
 * The runtime's description of a component (its archive, name and version), created once per
 * component class and handed to every new runtime instance of that component.
 */
public class NativeComponentData extends NativePtr implements Disposable
{
	public NativeComponentData(byte[] ctfData, String componentName, String identifier, byte[] componentUuid,
			String[] javaHiddenSettings, String[] dependencies, String[] additionalComponentData,
			String[] options, String[] dependentJars, String mcrPath, String ctfRoot,
			String[] runtimeopts) throws MWException
	{
		super(MWMCR.getNativeMCR().mclCreateComponentData(ctfData, componentName, identifier, componentUuid,
				javaHiddenSettings, dependencies, additionalComponentData, options, dependentJars,
				mcrPath, ctfRoot, runtimeopts));
	}

	/**
	 * Synchronized so that concurrent calls cannot destroy the same native data twice.
	 */
	public synchronized void dispose()
	{
		// After the first dispose the handle equals NULL, so later calls do nothing.
		if (!NULL.equals(this)) {
			MWMCR.getNativeMCR().mclDestroyComponentData(this);
			set(NULL);
		}
	}
}
