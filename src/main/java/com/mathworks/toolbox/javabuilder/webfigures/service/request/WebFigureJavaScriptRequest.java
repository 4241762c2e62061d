/*
 * Builds the response bytes for a script or other file under the /js resource folder. process
 * first rejects paths that contain a '..' segment. For JavaScript content, it writes the preamble
 * template with the library and resource root URLs filled in, then the requested script, reading
 * both through openScript. openScript minifies by reflection when minification is requested, a
 * JSMin class is on the classpath and a system property does not disable it. Other content types
 * are copied byte for byte, and the result then gets a content encoding chosen from the client's
 * Accept-Encoding value.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service.request;

import com.mathworks.toolbox.javabuilder.io.Streams;
import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.services.StatefulServicePeerActionDispatcher;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerException;
import com.mathworks.toolbox.javabuilder.web.util.ContentEncoding;
import com.mathworks.toolbox.javabuilder.web.util.ContentType;
import com.mathworks.toolbox.javabuilder.webfigures.internal.WebFigureResources;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureBinaryResourceResult;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Requests a WebFigure script or other resource below <code>/js</code>. JavaScript resources
 * are prefixed with the preamble template and minified when possible.
 */
public class WebFigureJavaScriptRequest implements
    WebFigureServiceRequest<WebFigureBinaryResourceResult> {

    /**
     * Full request URL; the preamble's root URLs are derived from it.
     */
    private String fRequestUrl;
    /**
     * Path below /js, appended directly to '/js', so it is expected to start with a slash, as the
     * HTTP factory's substring(11) produces, e.g. '/wf/core.js'.
     */
    private String fRequestedResource;
    /**
     * Defaults to true, so scripts are minified unless a caller turns this off or the system
     * property disables it.
     */
    private boolean fMinifyRequested = true;
    /**
     * Raw Accept-Encoding header value; null means the header was absent.
     */
    private String fAcceptEncoding = null;

    /**
     * Only the URL and the resource are required; a null acceptEncoding is allowed.
     */
    public WebFigureJavaScriptRequest(final String requestUrl, final String requestedResource, 
                                        final String acceptEncoding) {
        if (null == requestUrl) {
            throw new IllegalArgumentException("requestUrl is null");
        }
        if (null == requestedResource) {
            throw new IllegalArgumentException("requestedResource is null");
        }

        this.fRequestUrl = requestUrl;
        this.fRequestedResource = requestedResource;
        this.fAcceptEncoding = acceptEncoding;
    }

    /**
     * @return the fRequestUrl
     */
    public String getRequestUrl() {
        return fRequestUrl;
    }

    /**
     * @param requestUrl
     *            the fRequestUrl to set
     */
    public void setRequestUrl(final String requestUrl) {
        this.fRequestUrl = requestUrl;
    }

    /**
     * @return the fRequestedResource
     */
    public String getRequestedResource() {
        return fRequestedResource;
    }

    /**
     * @param requestedResource
     *            the fRequestedResource to set
     */
    public void setRequestedResource(final String requestedResource) {
        this.fRequestedResource = requestedResource;
    }

    /**
     * @return the fMinifyRequested
     */
    public boolean isMinifyRequested() {
        return fMinifyRequested;
    }

    /**
     * @param minifyRequested
     *            the fMinifyRequested to set
     */
    public void setMinifyRequested(final boolean minifyRequested) {
        this.fMinifyRequested = minifyRequested;
    }

    /**
     * @return the fAcceptEncoding
     */
    public String getAcceptEncoding() {
        return fAcceptEncoding;
    }

    /**
     * @param acceptEncoding the fAcceptEncoding to set
     */
    public void setAcceptEncoding(String acceptEncoding) {
        this.fAcceptEncoding = acceptEncoding;
    }


    /*
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // All four fields take part, matching equals, and a null encoding contributes 0. The
        // setters can change these fields, so a request used as a hash key must not be modified
        // afterwards.
        return fRequestedResource.hashCode() ^ fRequestUrl.hashCode()
                ^ (fAcceptEncoding == null ? 0 : fAcceptEncoding.hashCode())
                ^ Boolean.valueOf(fMinifyRequested).hashCode();
    }

    /*
     * @see com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureServiceRequest#equals
     * (java.lang.Object)
     */
    public boolean equals(final Object object) {
        if (!(object instanceof WebFigureJavaScriptRequest)) {
            return false;
        }
        final WebFigureJavaScriptRequest request = (WebFigureJavaScriptRequest) object;
        // The encodings count as equal when both are null or both are equal strings.
        return request.getRequestedResource().equals(getRequestedResource())
            && request.getRequestUrl().equals(getRequestUrl())
            && ((getAcceptEncoding() == request.getAcceptEncoding()) ||
            (getAcceptEncoding() != null && request.getAcceptEncoding() != null &&
                    getAcceptEncoding().equals(request.getAcceptEncoding())))
            && request.isMinifyRequested() == isMinifyRequested();
    }

    /*
     * @see com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureServiceRequest#toString
     * ()
     */
    public String toString() {
        // The accept encoding is left out of the text, so two requests can print the same yet be
        // unequal.
        return fRequestedResource + " (" + fRequestUrl + ")" + ", "
            + (fMinifyRequested ? "minified" : "unminified");
    }

    /**
     * Returns whether the given resource path contains a parent directory segment.
     */
    private static boolean hasParentSegment(final String path) {
        // Splits on both forward and back slashes; '/a/../b.js' gives '', 'a', '..', 'b.js' and
        // returns true, while names such as '..x' or '...' are not a whole '..' segment and pass.
        for (final String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    private BufferedReader openScript(final String name, final StateManagerContext context)
        throws IOException, StateManagerException {
        // Resource names are resolved under '/js', so '/wf/core.js' becomes '/js/wf/core.js'.
        InputStream baseStream =
            WebFigureResources.getResourceAsStream("/js" + name, context);
        // Boolean.valueOf is true only for 'true' in any letter case; an unset or different value
        // leaves minification enabled.
        final String prop = System.getProperty("mathworks.webfigures.disableJSMin");
        final boolean disableMinJs =
            (prop != null) && Boolean.valueOf(prop).booleanValue();
        
        if (isMinifyRequested() && !disableMinJs) {
            final ByteArrayOutputStream jsStream = new ByteArrayOutputStream();
            // will return a BufferedReader with minified JavaScript if the minifier is
            // present and the disable flag is not set in the system properties,
            // and falls through otherwise
            try {
                // The minifier is looked up by name at runtime, so it is optional.
                // ClassNotFoundException and the other failures before jsmin runs leave baseStream
                // unread and fall through to the plain reader.
                final Class<?> clazz = Class.forName("org.inconspicuous.jsmin.JSMin");
                final Constructor<?> ctor = clazz.getConstructor(InputStream.class, OutputStream.class);
                final Object jsmin = ctor.newInstance(baseStream, jsStream);
                final Method jsMinm = clazz.getMethod("jsmin");
                jsMinm.invoke(jsmin);
                // On success the source stream is no longer needed and is closed, and the minified
                // bytes are served from memory.
                baseStream.close();
	            return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(jsStream.toByteArray())));
            } catch (ClassNotFoundException ignored) {
                // Do nothing
            } catch (NoSuchMethodException ignored) {
                // Do nothing
            } catch (IllegalAccessException ignored) {
                // Do nothing
            } catch (InvocationTargetException ignored) {
                // The minifier may have read part of the script, so the plain path below reads it
                // from the start.
                baseStream.close();
                // Any partial output in jsStream is dropped, since that buffer is local to this
                // call.
                baseStream = WebFigureResources.getResourceAsStream("/js" + name, context);
            } catch (InstantiationException ignored) {
                // Do nothing
            }
            
        }

        // Reached when minification is not requested, is disabled, or has failed; the caller
        // closes the returned reader and baseStream with it.
        return new BufferedReader(new InputStreamReader(baseStream));

    }

    /*
     * @see com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureServiceRequest#process
     * (com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext,
     * com.mathworks.toolbox.javabuilder.services.StatefulServicePeerActionDispatcher)
     */
    public WebFigureBinaryResourceResult process(final StateManagerContext context,
        final StatefulServicePeerActionDispatcher dispatcher)
        throws ServiceException {

        // Checked before any URL or resource work, so a request such as '/../x.js' ends here with
        // ServiceException.
        if (hasParentSegment(getRequestedResource())) {
            throw new ServiceException("Invalid resource path requested");
        }

        final String fixedRequestUrl =
            getRequestUrl().substring(0, getRequestUrl().lastIndexOf("/"));
        final ByteArrayOutputStream jsStream = new ByteArrayOutputStream();
        // The content type comes only from the resource's extension, and only
        // 'application/javascript' takes the preamble and minification path.
        final String contentType =
            ContentType.fromExtension(getRequestedResource()).getName();

        try {
            if ("application/javascript".equals(contentType)) {

                /*
                 * The library root is the request URL up to the requested resource; it is
                 * filled into the preamble that precedes the requested script.
                 */
                final int librarySetStart = getRequestUrl().lastIndexOf(getRequestedResource());
                final String libraryRoot = getRequestUrl().substring(0, librarySetStart);

                // Output goes into the in-memory jsStream, so nothing reaches the client from this
                // method.
                final PrintWriter writer =
                    new PrintWriter(new BufferedWriter(new OutputStreamWriter(jsStream)));

                try {
                    // The preamble template also goes through openScript, so it is minified under
                    // the same rules as the script.
                    final BufferedReader preReader =
                        openScript("/mathworks_preamble.js_tmpl", context);
                    try {
                        String line = null;
                        while (null != (line = preReader.readLine())) {
                            final String worked =
                                line.replace("$(LIBRARY_ROOT)", libraryRoot).replace(
                                    "$(RESOURCE_ROOT)", fixedRequestUrl);
                            // Every line, the last one included, gets a trailing newline, which
                            // keeps the end of the preamble and the start of the script on
                            // separate lines.
                            writer.write(worked + '\n');
                        }
                    } finally {
                        preReader.close();
                    }
                    final BufferedReader reader =
                        openScript(getRequestedResource(), context);
                    try {
                        String line = null;
                        while (null != (line = reader.readLine())) {
                            writer.write(line + '\n');
                        }
                    } finally {
                        reader.close();
                    }
                } finally {
                    // Closing flushes the buffered PrintWriter into jsStream; this finally block
                    // must run before toByteArray below, or the result would miss the buffered
                    // text.
                    writer.close();
                }

            } else {
                final InputStream is =
                    WebFigureResources.getResourceAsStream("/js" + getRequestedResource(),
                        context);
                try {
                    // Non-script files are copied unchanged, with no preamble and no placeholder
                    // replacement.
                    Streams.copyAllAvailable(is, jsStream);
                } finally {
                    is.close();
                }

            }
            WebFigureBinaryResourceResult resultObj = new WebFigureBinaryResourceResult(jsStream
                    .toByteArray(), contentType);
            // The encoding is picked from the header value, which may be null;
            // WebFigureBinaryResourceResult applies it to the body.
            resultObj.applyContentEncoding(
                    ContentEncoding.fromAcceptEncoding(getAcceptEncoding()));
            return resultObj;
        } catch (IOException e) {
            // Both I/O failures and state manager failures reach the caller as ServiceException.
            throw new ServiceException(e);
        } catch (StateManagerException e) {
            throw new ServiceException(e);
        }
    }

}
