package com.mathworks.toolbox.javabuilder.pooling;

import java.rmi.Remote;

/**
 * Marks an object that a pool hands out to one user at a time and that may live in another
 * process, so its methods are called over RMI and throw RemoteException.
 */
public interface Poolable extends Remote {
}
