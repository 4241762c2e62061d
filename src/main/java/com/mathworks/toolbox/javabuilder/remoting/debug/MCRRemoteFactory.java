package com.mathworks.toolbox.javabuilder.remoting.debug;

import com.mathworks.toolbox.javabuilder.MWException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * What a remote runtime host binds in its RMI registry: it creates one runtime instance for each
 * client.
 */
public interface MCRRemoteFactory extends Remote
{
	/**
	 * Each call creates a separate runtime instance for the calling client.
	 */
	MCRRemote newInstance() throws RemoteException, MWException;
}
