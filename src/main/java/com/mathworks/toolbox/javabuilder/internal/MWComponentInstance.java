package com.mathworks.toolbox.javabuilder.internal;

import com.mathworks.toolbox.javabuilder.Disposable;

/**
 * The base of a generated component class: it holds the runtime instance that the component's
 * functions are invoked in, and releases it on dispose.
 *
 * @param <T> the component class
 */
public abstract class MWComponentInstance<T> implements Disposable
{
	protected final MWMCR fMCR;

	protected MWComponentInstance(MWMCR mcr)
	{
		// The runtime instance is owned by this component.
		fMCR = mcr;
	}

	public void dispose()
	{
		// The runtime instance is released together with the component, so neither may be used
		// afterwards.
		fMCR.dispose();
	}
}
