package com.mathworks.toolbox.javabuilder.webfigures.jsp;

import com.mathworks.toolbox.javabuilder.statemanager.DefaultStateManagerContext;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigureHtmlGenerator;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The WebFigure JSP Tag
 * 
 *
 */

public class JspWebFigureTag extends TagSupport
{
    private String root = null;
    private String width = null;
    private String height = null;
    /**
     * Defaults to empty rather than null, unlike the other attributes, so the generator always
     * receives a string style.
     */
    private String style = ""; // Initialize with an empty string
    
    // Figure lookup
    private String name = null;
    private String scope = null;
    
    /**
     * Sets the root tag element 
     * @param root  A valid WebFigure Service URL
     */
    public void setRoot (String root)
    {
        this.root = root;
    }
    
    /**
     * Sets the width of the resulting figure 
     * @param width String width
     */
    public void setWidth (String width)
    {
        this.width = width;
    }
    
    /**
     * Sets the height of the resulting figure 
     * @param height String height
     */
    public void setHeight (String height)
    {
        this.height = height;
    }
    
    /**
     * Sets the CSS style of the resulting figure
     * @param style A valid CSS style string
     */
    public void setStyle (String style)
    {
        this.style = style;
    }

    /**
     * Set the name of the figure
     * @param name
     */
    public void setName (String name)
    {
        this.name = name;
    }

    /**
     * Set the scope containing the figure
     * @param scope 
     */
    public void setScope (String scope)
    {
        this.scope = scope;
    }
    
    public String getRoot()
    {
        return root;
    }

    public String getWidth()
    {
        return width;
    }

    public String getHeight()
    {
        return height;
    }

    public String getStyle()
    {
        return style;
    }

    public String getName()
    {
        return name;
    }

    
    public String getScope()
    {
        return scope;
    }
    
    /**
     * Looks up the figure by name in the given scope, resolves the service root and prints the
     * embed markup.
     */
    private void writeHtml() throws JspTagException
    {
        try
        {
            WebFigure figure = null;
            
            // Get the data for this tag
            if ("page".equals(scope))
            {
                figure = (WebFigure) pageContext.getAttribute (name);
            }
            else if ("application".equals(scope))
            {
                figure = (WebFigure) pageContext.getServletContext ().getAttribute (name);
            }
            else if ("session".equals(scope))
            {
                figure = (WebFigure) pageContext.getSession().getAttribute(name);
            }
            else
            {
                // Any scope other than page, application or session, including null, is looked up
                // as a named state manager scope.
                figure = (WebFigure) DefaultStateManagerContext.getInstance ().getContextScope (scope).get(name);
            }
            
            // Write the tag in HTML
            JspWriter writer = pageContext.getOut();
            
            // The root that is found is kept for this page only, so a pooled tag instance that is
            // reused looks it up again.
            String root = this.root;
            if (null == root)
            {
                // Use default from httpSession, servletContext
                root = (String) pageContext.getSession ().getAttribute ("mathworks.webfigures.service.root");
                if (null == root)
                {
                    root = (String) pageContext.getServletContext ().getAttribute ("mathworks.webfigures.service.root");
                    // Session is consulted before the servlet context, so a per-session root
                    // overrides the application-wide one.
                    if (null == root)
                    {
                        throw new JspTagException ("'root' attribute specified neither in <web-figure> nor in HttpSession (mathworks.webfigures.service.root)");
                    }
                }
            }

            WebFigureHtmlGenerator generator = new WebFigureHtmlGenerator(root, this.pageContext.getServletContext());
            String embedString = generator.getFigureEmbedString(figure, name, scope, this.width, this.height, this.style);
            writer.println(embedString);
        }
        catch (Exception e)
        {
            // Only the message survives; the original exception and its stack trace are dropped.
            throw new JspTagException (e.getMessage ());
        }
    }
    
    public int doStartTag() throws JspTagException
    {
        writeHtml();
        // The tag body is never evaluated.
        return SKIP_BODY;
    }
}
