package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.services.StatefulServicePeer;

import java.io.IOException;
import java.util.Map;

/**
 * Peer that renders a single bound figure.
 */
public interface WebFigurePeer extends StatefulServicePeer
{
    /**
     * Render a web figure using the options defined in the <code>params</code> argument
     * @return the encoded image data in the image format specified.
     * @throws IOException
     * @throws MWException
     */
    public byte[] render(Map<String,Object> params) throws IOException, MWException, ServiceException;
}
