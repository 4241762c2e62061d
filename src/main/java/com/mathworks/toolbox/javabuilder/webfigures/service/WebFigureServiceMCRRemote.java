/*
 * Declares renderwebfigure(int, Object...) and dispose, each throwing RemoteException, on a
 * Poolable type, matching the like-named methods of WebFigureServiceMCR.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.pooling.Poolable;

import java.rmi.RemoteException;

/**
 * The interface WebFigureServiceMCRRemote defines remote methods for
 * WebFigureServiceMCR.
 * 
 *
 */
public interface WebFigureServiceMCRRemote extends Poolable
{
    public Object[] renderwebfigure(int nargout, Object... rhs) throws RemoteException;
    public void dispose() throws RemoteException;
}
