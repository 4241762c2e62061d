package com.mathworks.toolbox.javabuilder.remoting.debug;

import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.List;

/**
 * A runtime whose functions run in another process: the component's calls go over RMI to the
 * runtime host bound at the given name, for example <code>//localhost:1099/mcr</code>.
 */
public class MCRRemoteClientMWMCR extends MWMCR
{
	private final MCRRemote fRemote;
	private boolean fDisposed = false;

	/**
	 * @throws MWException when no runtime host answers at spec
	 */
	public MCRRemoteClientMWMCR(String spec) throws MWException
	{
		try {
			// The registry entry is a factory, so each client gets its own runtime instance from
			// it.
			fRemote = ((MCRRemoteFactory) Naming.lookup(spec)).newInstance();
		} catch (MWException e) {
			// An MWException from newInstance passes through; any other failure, including a wrong
			// registry type, becomes one naming spec.
			throw e;
		} catch (Exception e) {
			throw new MWException("Could not connect to the remote runtime at " + spec + ": " + e);
		}
	}

	/**
	 * Sends the inputs and stores the outputs that come back in lhs.
	 */
	public void invoke(List lhs, List rhs, MWFunctionSignature signature) throws MWException
	{
		Object[] outputs;
		try {
			// lhs.size() is the number of requested outputs.
			outputs = fRemote.invoke(lhs.size(), rhs.toArray(), signature);
		} catch (RemoteException e) {
			throw new MWException("Remote call of " + signature.name + " failed: " + e);
		}
		// lhs must already hold a slot for every output, because set replaces elements and does
		// not add them.
		for (int i = 0; i < outputs.length; i++)
			lhs.set(i, outputs[i]);
	}

	public synchronized void dispose()
	{
		if (fDisposed)
			return;
		// Set before the remote call, so a failed dispose is not retried and a second call returns
		// at once.
		fDisposed = true;
		try {
			fRemote.dispose();
		} catch (RemoteException e) {
			// The host is gone, and its runtime with it.
		}
	}
}
