/*
 * Checks that one JspWebFigureTag instance, reused for two pages with different sessions, embeds
 * the figure using each page's own session root. The root comes from the session attribute
 * "mathworks.webfigures.service.root" and sits under the "/app" context path. The figure is built
 * from the service runtime, which is disposed right after, and each session mock returns it for
 * "fig".
 */
package com.mathworks.toolbox.javabuilder.webfigures.jsp;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.service.ServiceMCRFactory;

import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;

public class JspWebFigureTagTest {
    @Test
    public void aReusedTagEmbedsTheFigureUnderEachSessionsRoot() throws Exception {
        final MWMCR mcr = ServiceMCRFactory.newInstance();
        final WebFigure figure;
        // The finally disposes the runtime even if building the figure throws; the figure is used
        // afterwards without a live runtime.
        try {
            figure = new WebFigure(mcr, 1);
        } finally {
            mcr.dispose();
        }
        final ServletContext context = mock(ServletContext.class);
        // getResource("/") and getContextPath are the only context calls stubbed; the iframe's src
        // must begin with "/app".
        when(context.getResource("/")).thenReturn(new URL("file:/srv/app/"));
        when(context.getContextPath()).thenReturn("/app");
        // A container may pool the tag handler and use it again for another page and session
        final JspWebFigureTag tag = new JspWebFigureTag();
        tag.setName("fig");
        tag.setScope("session");
        // Roots "figuresA" then "figuresB": if the tag kept the first page's root, the second
        // verify would fail.
        for (String root : new String[] {"figuresA", "figuresB"}) {
            final HttpSession session = mock(HttpSession.class);
            when(session.getAttribute("fig")).thenReturn(figure);
            when(session.getAttribute("mathworks.webfigures.service.root")).thenReturn(root);
            final JspWriter out = mock(JspWriter.class);
            final PageContext page = mock(PageContext.class);
            when(page.getSession()).thenReturn(session);
            when(page.getServletContext()).thenReturn(context);
            when(page.getOut()).thenReturn(out);
            // setPageContext is the only change between uses; name and scope stay as set before
            // the loop.
            tag.setPageContext(page);
            // The tag writes the whole iframe in doStartTag and has no body to evaluate.
            assertEquals(Tag.SKIP_BODY, tag.doStartTag());
            // Checks that this page's writer got a println containing, for the second pass,
            // src='/app/figuresB/interface?name=fig&scope=session.
            verify(out).println(contains("src='/app/" + root + "/interface?name=fig&scope=session"));
        }
    }
}
