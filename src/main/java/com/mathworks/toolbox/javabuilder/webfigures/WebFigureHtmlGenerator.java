package com.mathworks.toolbox.javabuilder.webfigures;

import com.mathworks.toolbox.javabuilder.MWException;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * The WebFigureHtmlGenerator is responsible for generating HTML strings
 * that may be added into Web pages or services.
 */
public class WebFigureHtmlGenerator {
	
    /**
     * Prefix of the iframe URL. "interface?" is appended to it directly, so it must end with '/'.
     */
    private String root;
	/**
	 * Constructor that determines the service root URL based on both the
	 * servlet context and the relative path of a servlet and creates an 
	 * HTMLGenerator for use in generating URLs to the service.
	 * 
	 * @param servletPath	Relative URL of the servlet containing the 
	 *                  	WebFigureComponent implementing the service 
     *                  	(i.e. "/servlet/*") 
	 * @param sc			The ServletContext of the servlet containing the 
	 *					    WebFigureComponent
	 */
	public WebFigureHtmlGenerator(String servletPath, ServletContext sc) { 
        // Builds root from the context path plus servletPath, with one '/' between them and one at
        // the end. For example, context path "/app/" and servletPath "/figs" give "/app/figs/". A
        // MalformedURLException from the jndi remapping leaves root null.
        try {
            URL url = sc.getResource("/");
            root = null;

            if(null == url) {
                // When "/" has no URL, the path of the first listed resource is cut where that
                // entry starts. Entry "/WEB-INF/" at path "/srv/app/WEB-INF/" gives "/srv/app".
                Set<String> resources = sc.getResourcePaths("/");

                if(!resources.isEmpty()) {
                    String entry = resources.iterator().next();
                    url = sc.getResource(entry);
                    root = url.getPath();
                    root = root.substring(0, root.indexOf(entry));
                }
                else {
                    root = "";
                }
            }
            else if("jndi".equals(url.getProtocol())) {
                // Remap a jndi: URL to something URL can handle.
                url = new URL("http:/" + url.getPath());
            }
            else {
                // A file: or jar: URL gives the folder on disk, not the web path.
                root = sc.getContextPath() + "/";
            }

            // Assign the root if not done already
            if(null == root) {
                root = url.getPath();
            }

            if(root.charAt(root.length() - 1) != '/') {
                root += "/";
            }
            // The leading '/' is dropped because root already ends with one.
            if(servletPath.startsWith("/")) {
                root += servletPath.substring(1);
            } 
            else {
                root += servletPath;
            }
            if(root.charAt(root.length() - 1) != '/') {
                root += "/";
            }
        } 
        catch(MalformedURLException e) {
            /* Ok to suppress */
        }
} 
	/**
	 * Constructor that allows you to explicitly specify the service root URL
	 * of your application.  In most cases you should be able to use the
	 * HTMLGenerator constructor.
	 * 
	 * @param root	root		URL path to the service
	 */
	public WebFigureHtmlGenerator(String root){
		// Stored exactly as given, so it should include the trailing '/'.
		this.root = root;
	}
	
	/**
	 * Generate a string for embedding a WebFigure into a Web Page.
	 * 
	 * <p>The HTML string contains an iframe tag
	 * for including a webfig document into an HTML frame.</p>
	 *  
	 * @param figure The WebFigure from which to create an embed string.
	 * @param interfaceId The identifier of the webfig user interface
	 * @param scope Value passed as the scope of the interface
	 * @param width Width of the frame, or null or empty for the figure width
	 * @param height Height of the frame, or null or empty for the figure height
	 * @param style Value of the style attribute of the frame
	 * @return HTML string with the <iframe> tag that will contain the WebFigure
	 */
	public String getFigureEmbedString(WebFigure figure, String interfaceId,
									   String scope, String width, String height, String style) throws MWException {
		// A null or empty width or height falls back to the figure's own size. Angles and color
		// use Locale.US, so the decimal separator is '.' whatever the default locale. "%%23"
		// yields "%23", the URL-encoded '#', so {255, 128, 0} gives "%23ff8000".
		if(null == figure){
			throw new MWException("Attempting to get HTML string for null figure handle");
		}

		width = processDimension("width", width, figure);
		height = processDimension("height", height, figure);
		
		String azimuth = String.format(Locale.US, "%f", figure.getAzimuth());
		String elevation = String.format(Locale.US, "%f", figure.getElevation());
		int bgColor[] = figure.getBackgroundColor();
		String backgroundColor =
			String.format(Locale.US, "%%23%02x%02x%02x", bgColor[WebFigure.RED], bgColor[WebFigure.GREEN], bgColor[WebFigure.BLUE]);
				
		String htmlString = "";
		htmlString += "<iframe scrolling='no' frameborder='0'";
        // root is only escaped for the attribute, while interfaceId and scope are URL-encoded
        // first. A null value is written as the text "null".
        String iframeSrc = "'" + escapeAttribute(root) + "interface?";
		iframeSrc += "name=" + encodeQueryValue(interfaceId);
		iframeSrc += "&scope=" + encodeQueryValue(scope);
		iframeSrc += "&az=" + azimuth;
		iframeSrc += "&el=" + elevation;
		iframeSrc += "&color=" + backgroundColor;
		iframeSrc += "'";
		htmlString += " src=" + iframeSrc;
		// Not escaped. Each value is either the figure's integer size or a string
		// Double.parseDouble accepted, and neither can contain a quote.
		htmlString += " width='" + width + "'";
		htmlString += " height='" + height + "'";
		// A null style is written as "null".
		htmlString += " style='" + escapeAttribute(style) + "'";
		htmlString += ">";
		htmlString +=
				"Your browser does not support iframes or iframes are not "
						+ "enabled.  Please enable iframes or upgrade your browser before using " 
                        + "MATLAB WebFigureHtmlGenerator.";
		htmlString += "</iframe>";
		
		return htmlString;
	}

	/*
		Encode a value for use as a query parameter inside an HTML attribute
	 */
	private static String encodeQueryValue(String value) {
		// Uses form encoding, so a space becomes '+'. The Java platform always supports UTF-8, so
		// the AssertionError is not expected.
		try {
			return escapeAttribute(URLEncoder.encode(String.valueOf(value), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError("UTF-8 encoding not supported: " + e.getMessage());
		}
	}

	/*
		Encode a value for use inside a quoted HTML attribute
	 */
	private static String escapeAttribute(String value) {
		// Covers the characters that matter inside a quoted attribute. The apostrophe is needed
		// because this class quotes its attributes with '. Null becomes "null".
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/*
		Validate width or height string and convert to a default value if appropriate
	 */
	private String processDimension(String dimName, String dimValue, WebFigure figure) throws MWException {
		String rv = "";
		// Only "width" and "height" have defaults; any other name with an empty value yields "".
		if(dimValue == null || dimValue.length() == 0){
			if(dimName.equals("width")){
				rv = String.format(Locale.US, "%d", figure.getWidth());
			} else if (dimName.equals("height")){
				rv = String.format(Locale.US, "%d", figure.getHeight());
			}
		} else {
			if(isValidValue(dimValue)) {
				rv = dimValue;
			} else {
				throw new MWException("Invalid " + dimName + " value");
			}
		}
		return rv;
	}

	/*
		Check dimension value to see if it is a valid number or number with % at the end
	 */
	private boolean isValidValue(String dimValue) {
		// Accepts a positive number with at most one trailing '%'. "50%", "300" and "12.5" pass;
		// "0", "-1", "%" and "50%%" fail. Any exception, including the one an empty string raises,
		// counts as invalid.
		boolean rv = false;
		try {
			if(dimValue.charAt(dimValue.length()-1) == '%') {
				dimValue = dimValue.substring(0, dimValue.length() - 1);
			}
			if (Double.parseDouble(dimValue) > 0) {
				rv = true;
			}
		} catch (Exception ignore) {
			// do nothing
		}
		return rv;
	}
}
