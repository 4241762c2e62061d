package com.mathworks.toolbox.javabuilder.webfigures.service.request;

import com.mathworks.toolbox.javabuilder.io.Streams;
import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.services.StatefulServicePeerActionDispatcher;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerException;
import com.mathworks.toolbox.javabuilder.web.util.ContentType;
import com.mathworks.toolbox.javabuilder.webfigures.internal.WebFigureResources;
import com.mathworks.toolbox.javabuilder.webfigures.service.WebFigurePeer;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureBinaryResourceResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Requests a resource file of the WebFigure service, such as an image, sent byte for byte with
 * the content type of its extension.
 */
public class WebFigureResourceRequest implements
    WebFigureServiceRequest<WebFigureBinaryResourceResult> {

    /**
     * The path is the only state, so equality, hash code and the cached response all depend on it
     * alone.
     */
    private final String fResource;

    /**
     * @param resource
     *            the resource path below the resource root, beginning with '/', must not be null
     * @throws IllegalArgumentException
     *             if resource is null
     */
    public WebFigureResourceRequest(final String resource) {
        if (null == resource) {
            throw new IllegalArgumentException("resource is null");
        }
        fResource = resource;
    }

    /**
     * Requests for the same path are equal and hash alike, so they share one cached response. The
     * constructor rejects null, so neither method needs a null check.
     */
    @Override
    public int hashCode() {
        return fResource.hashCode();
    }

    @Override
    public boolean equals(final Object object) {
        return object instanceof WebFigureResourceRequest
            && ((WebFigureResourceRequest) object).fResource.equals(fResource);
    }

    @Override
    public String toString() {
        return "WebFigure resource request for " + fResource;
    }

    /*
     * @see com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureServiceRequest#process
     * (com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext,
     * com.mathworks.toolbox.javabuilder.services.StatefulServicePeerActionDispatcher)
     */
    @Override
    public WebFigureBinaryResourceResult process(final StateManagerContext context,
        final StatefulServicePeerActionDispatcher<WebFigurePeer> dispatcher)
        throws ServiceException {
        try {
            // Only files of a known type are served; a name without an extension, or with an
            // unknown one such as a template's, is refused.
            final ContentType type = ContentType.fromExtension(fResource);
            // A missing content type stops the request before any stream is opened, so there is
            // nothing to close on this path.
            if (null == type) {
                throw new ServiceException("No content type for resource: " + fResource);
            }
            // The whole resource is read into memory, so the result knows its length and can be
            // written many times.
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final InputStream is = WebFigureResources.getResourceAsStream(fResource, context);
            // The stream is closed even when the copy throws.
            try {
                Streams.copyAllAvailable(is, bytes);
            } finally {
                is.close();
            }
            return new WebFigureBinaryResourceResult(bytes.toByteArray(), type.getName());
        } catch (final IllegalArgumentException e) {
            // An IllegalArgumentException from anywhere in the block reaches the caller as a
            // ServiceException, like the other failures.
            throw new ServiceException(e);
        } catch (final IOException e) {
            throw new ServiceException(e);
        } catch (final StateManagerException e) {
            throw new ServiceException(e);
        }
    }
}
