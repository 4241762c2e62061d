package com.mathworks.toolbox.javabuilder.remoting.debug;

import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A runtime instance in another process. Arrays travel in their serialized form, both ways.
 */
public interface MCRRemote extends Remote
{
	/**
	 * Calls the function with the given inputs and returns its nargout outputs.
	 */
	Object[] invoke(int nargout, Object[] rhs, MWFunctionSignature signature) throws RemoteException, MWException;

	/**
	 * Terminates the remote runtime instance.
	 */
	void dispose() throws RemoteException;
}
