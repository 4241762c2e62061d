/*
 * A deprecated thin wrapper. The constructor builds a WebFigureHtmlGenerator from the servlet path
 * and context, and getHtmlEmbedString forwards all of its arguments unchanged to
 * getFigureEmbedString.
 */
package com.mathworks.toolbox.javabuilder.webfigures;

import com.mathworks.toolbox.javabuilder.MWException;

import javax.servlet.ServletContext;

/**
 * @deprecated Developers should use WebFigureHtmlGenerator in place of this class.
 */
@Deprecated
public class WebFigures {
    private final WebFigureHtmlGenerator webFigureHtmlGenerator;

    public WebFigures(String servletPath, ServletContext sc){
        webFigureHtmlGenerator = new WebFigureHtmlGenerator(servletPath, sc);
    }

    public String getHtmlEmbedString(WebFigure figure, String interfaceId, String scope, String width, String height, String style) throws MWException {
        return webFigureHtmlGenerator.getFigureEmbedString(figure, interfaceId, scope, width, height, style);
    }
}
