/*
 * Checks how WebFigure handles view and colour data. One test builds a figure from a runtime whose
 * invoke just fills the output list and checks the view and background colour derived from it. The
 * other builds a figure directly and checks the iframe markup that WebFigureHtmlGenerator embeds
 * for it.
 */
package com.mathworks.toolbox.javabuilder.webfigures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWClassID;
import com.mathworks.toolbox.javabuilder.MWComplexity;
import com.mathworks.toolbox.javabuilder.MWNumericArray;
import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.ServletContext;

import org.junit.Test;

public class WebFigureTest {

    /**
     * A scalar double array, the form in which the runtime below returns each numeric output.
     */
    private static MWNumericArray number(double value) {
        return new MWNumericArray(value, MWClassID.DOUBLE);
    }

    @Test
    public void figureHandleViewIsNormalised() throws Exception {
        // A runtime whose savewebfigure gives azimuth -47 and elevation 135 (past the pole).
        final MWMCR mcr = new MWMCR() {
            @Override
            public void invoke(List lhs, List rhs, MWFunctionSignature signature) {
                final MWNumericArray color = MWNumericArray.newInstance(new int[] {1, 3}, MWClassID.DOUBLE, MWComplexity.REAL);
                color.setData(new double[] {1, 0.5, 0});
                final Object[] out = {number(7), number(300), number(200), number(-47), number(135), color};
                for (int i = 0; i < out.length; i++) lhs.set(i, out[i]);
            }
        };
        final WebFigure figure = new WebFigure(mcr, 7);
        // For this input the assertions pin the normalised pair exactly, with zero tolerance:
        // elevation 40 and azimuth 130.
        assertEquals(40, figure.getElevation(), 0);
        assertEquals(130, figure.getAzimuth(), 0);
        // Colour components 1, 0.5 and 0 come back as 255, 127 and 0: 0.5 times 255 is 127.5,
        // which ends up as 127.
        assertArrayEquals(new int[] {255, 127, 0}, figure.getBackgroundColor());
    }

    @Test
    public void embedHtmlNamesFigureAndScopeBelowContextPath() throws Exception {
        final URL disk = new URL("file:/srv/app/");
        // getResource answers with a file URL and getContextPath with "/app"; the generated src
        // must start with that context path.
        final ServletContext sc = WebFiguresServletTest.fake(ServletContext.class, Map.of(
            "getResource", (Function<Object[], Object>) a -> disk, "getContextPath", "/app"), new HashMap<>());
        // Built directly from width 300, height 200, view 10 and 20, and colour 255, 128, 0, so no
        // runtime is involved.
        final WebFigure figure = new WebFigure(MWArray.EMPTY_ARRAY, 300, 200, 10, 20, new int[] {255, 128, 0});
        final String html = new WebFigureHtmlGenerator("/WebFigures", sc)
            .getFigureEmbedString(figure, "my fig", "session", null, "50%", "");
        assertTrue(html, html.startsWith("<iframe scrolling='no' frameborder='0' src='/app/WebFigures/interface?"
            + "name=my+fig&scope=session&az=10.000000&el=20.000000&color=%23ff8000' width='300' height='50%'"));
    }
}
