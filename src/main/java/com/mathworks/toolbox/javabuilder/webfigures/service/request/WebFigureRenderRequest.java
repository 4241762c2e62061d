package com.mathworks.toolbox.javabuilder.webfigures.service.request;

import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.services.StatefulServicePeerAction;
import com.mathworks.toolbox.javabuilder.services.StatefulServicePeerActionDispatcher;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerException;
import com.mathworks.toolbox.javabuilder.web.util.ContentType;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.service.WebFigurePeer;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureBinaryResourceResult;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests an image of a named {@link WebFigure} stored in a given scope, rendered by the
 * figure's peer. The setters take the request's parameter strings; size and view that are not
 * set are the figure's own, and the image format defaults to png.
 */
public class WebFigureRenderRequest extends
    NamedWebFigureServiceRequest<WebFigureBinaryResourceResult> {

    /**
     * Render parameters set so far, keyed by the names that the renderer reads: width, height,
     * rotation (azimuth), elevation, cropLeft, cropRight, cropTop and cropBottom.
     */
    private final Map<String, Object> fParams = new HashMap<String, Object>();
    /**
     * Must name an extension that ContentType knows; otherwise process fails before any lookup.
     */
    private String fImageFormat = "png";

    /**
     * Creates an empty request; name and scope are set through setName and setScope.
     */
    public WebFigureRenderRequest() {
        super();
    }

    public void setWidth(final String width) {
        // Integer.valueOf throws NumberFormatException for null or non-integers such as "12.5";
        // the stored value is an Integer.
        fParams.put("width", Integer.valueOf(width));
    }

    public void setHeight(final String height) {
        fParams.put("height", Integer.valueOf(height));
    }

    public void setRotation(final String rotation) {
        // Decimals such as "37.5" are accepted; a null string throws NullPointerException.
        fParams.put("rotation", Double.valueOf(rotation));
    }

    public void setElevation(final String elevation) {
        fParams.put("elevation", Double.valueOf(elevation));
    }

    /**
     * @param imageFormat an image file extension without the dot, such as png or jpg
     */
    public void setImageFormat(final String imageFormat) {
        // Not checked here; process rejects unknown formats.
        fImageFormat = imageFormat;
    }

    public void setCropLeft(final String cropLeft) {
        fParams.put("cropLeft", Integer.valueOf(cropLeft));
    }

    public void setCropRight(final String cropRight) {
        fParams.put("cropRight", Integer.valueOf(cropRight));
    }

    public void setCropTop(final String cropTop) {
        fParams.put("cropTop", Integer.valueOf(cropTop));
    }

    public void setCropBottom(final String cropBottom) {
        fParams.put("cropBottom", Integer.valueOf(cropBottom));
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
        // Checked before the figure lookup; "png" looks up ".png".
        final ContentType type = ContentType.fromExtension("." + fImageFormat);
        if (null == type) {
            throw new ServiceException("Unsupported image format: " + fImageFormat);
        }
        try {
            // Throws ClassCastException when the object stored under that name is not a WebFigure.
            final WebFigure wf = (WebFigure) context.getContextScope(getScope()).get(getName());
            if (null == wf) {
                throw new ServiceException("render: WebFigure not found (fName: " + getName()
                    + ", fScope: " + getScope() + ")");
            }
            // The figure's own size and view fill in what the request leaves out.
            final Map<String, Object> params = new HashMap<String, Object>(fParams);
            // fParams itself stays unchanged, so repeated process calls do not keep one figure's
            // values.
            params.putIfAbsent("width", wf.getWidth());
            params.putIfAbsent("height", wf.getHeight());
            params.putIfAbsent("rotation", wf.getAzimuth());
            params.putIfAbsent("elevation", wf.getElevation());
            // Always set from fImageFormat; fParams never holds this key.
            params.put("imageFormat", fImageFormat);
            final byte[] image = dispatcher.dispatch(
                new StatefulServicePeerAction<WebFigurePeer, byte[]>() {
                    public byte[] execute(final WebFigurePeer peer) throws Exception {
                        // params is effectively final, which is why the anonymous action can
                        // capture it.
                        return peer.render(params);
                    }
                }, context, getScope(), getName());
            return new WebFigureBinaryResourceResult(image, type.getName());
        } catch (final RemoteException e) {
            // The dispatcher's ServiceException subtypes pass through unchanged; only these two
            // failures are wrapped.
            throw new ServiceException(e);
        } catch (final StateManagerException e) {
            throw new ServiceException(e);
        }
    }
}
