package com.mathworks.toolbox.javabuilder.webfigures.service.request;

import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.services.StatefulServicePeerActionDispatcher;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerException;
import com.mathworks.toolbox.javabuilder.webfigures.internal.WebFigureResources;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureBinaryResourceResult;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Requests the HTML interface page of a named WebFigure, produced from a template with the
 * WebFigure's name and scope filled in.
 */
public class WebFigureInterfaceRequest extends
    NamedWebFigureServiceRequest<WebFigureBinaryResourceResult> {

    /**
     * Resolved through WebFigureResources using the request's context.
     */
    private static final String INTERFACE_TEMPLATE_RESOURCE_NAME = "/interface.html_tmpl";

    public WebFigureInterfaceRequest(final String name, final String scope) {
        super(name, scope);
    }

    /**
     * Escapes the characters that are special in HTML.
     */
    private static String escapeHtml(final String value) {
        // The ampersand must be replaced first. Otherwise the entities produced by the later
        // replacements would be escaped again; for example, "<" would become "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /*
     * @see com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureServiceRequest#process
     * (com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext,
     * com.mathworks.toolbox.javabuilder.services.StatefulServicePeerActionDispatcher)
     */
    @Override
    public WebFigureBinaryResourceResult process(final StateManagerContext context,
        final StatefulServicePeerActionDispatcher dispatcher)
        throws ServiceException {
        try {
            // Load the interface template.
            final InputStream is =
                WebFigureResources.getResourceAsStream(INTERFACE_TEMPLATE_RESOURCE_NAME, context);
            // Copy the template contents into a buffer, replacing the
            // entries for $(NAME) and $(SCOPE) as we go.
            final BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            try {
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final Writer writer = new BufferedWriter(new OutputStreamWriter(baos, StandardCharsets.UTF_8));
                try {
                    String line = null;
                    while (null != (line = reader.readLine())) {
                        // Name and scope come from request parameters and end up in HTML, so they
                        // are escaped before insertion. Every occurrence on a line is replaced.
                        final String worked =
                            line.replace("$(NAME)", escapeHtml(this.getName())).replace("$(SCOPE)",
                                escapeHtml(this.getScope()));
                        // Lines are rejoined with '\n' whatever line ending the template used, and
                        // the last line always gets a trailing newline.
                        writer.write(worked + '\n');
                    }
                } finally {
                    // Closing the writer flushes its buffered characters into baos. This must
                    // happen before toByteArray, or the tail of the page would be lost.
                    writer.close();
                }
                // Treat the buffer as a resource result with content
                // type
                // "text/html;charset=UTF-8"
                return new WebFigureBinaryResourceResult(baos.toByteArray(),
                    "text/html;charset=UTF-8");
            } finally {
                reader.close();
            }
        } catch (final IOException e) {
            throw new ServiceException("An IOException was thrown: " + e);
        } catch (final StateManagerException e) {
            throw new ServiceException(e);
        }
    }
}
