/*
 * Drives WebFiguresServlet.doGet for each path it serves (render, properties, interface and
 * javascript) and checks the bytes, text and headers written. Request and response are proxies
 * built by fake. The figure comes from the service runtime once for the whole class and is exposed
 * to requests as attribute "fig". JUnit builds a new test instance per test, so each test starts
 * with empty captures of response calls, output bytes and writer text.
 */
package com.mathworks.toolbox.javabuilder.webfigures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.webfigures.service.ServiceMCRFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * GET requests through the servlet, the service and the runtime, for a figure in request scope.
 */
public class WebFiguresServletTest {

    /**
     * A proxy whose methods answer from <var>answers</var> by name (a Function gets the
     * arguments) or else null, 0 or false; each call's arguments are kept in <var>calls</var>.
     */
    @SuppressWarnings("unchecked")
    static <T> T fake(Class<T> type, Map<String, Object> answers, Map<String, List<Object>> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            // Each call overwrites the entry for its method name, so calls keeps only the most
            // recent arguments of each method.
            calls.put(m.getName(), a == null ? List.of() : Arrays.asList(a));
            final Object v = answers.get(m.getName());
            if (v instanceof Function) return ((Function<Object[], Object>) v).apply(a);
            final Class<?> r = m.getReturnType();
            // With no answer, object and void methods return null; a primitive method returns
            // element zero of a fresh one-element array of that type, which is its default 0 or
            // false rather than a null that would fail to unbox.
            return v != null || !r.isPrimitive() || r == void.class ? v : Array.get(Array.newInstance(r, 1), 0);
        });
    }

    /**
     * With an empty answers map every method of this context returns null, 0 or false; the
     * servlet's config and each request share it.
     */
    private static final ServletContext CONTEXT = fake(ServletContext.class, Map.of(), new HashMap<>());
    private static WebFiguresServlet servlet;
    private static WebFigure figure;

    private final Map<String, List<Object>> sent = new HashMap<>();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private final StringWriter text = new StringWriter();

    @BeforeClass
    public static void start() throws Exception {
        servlet = new WebFiguresServlet();
        servlet.init(fake(ServletConfig.class, Map.of("getServletContext", CONTEXT), new HashMap<>()));
        // The figure is built while the runtime is live and the runtime is disposed right after,
        // so every request runs against a figure whose runtime is already gone.
        final MWMCR mcr = ServiceMCRFactory.newInstance();
        figure = new WebFigure(mcr, 1);
        mcr.dispose();
    }

    @AfterClass
    public static void stop() {
        servlet.destroy();
    }

    /** GETs path with the given parameter names and values; the figure is request attribute "fig". */
    private void get(String path, String acceptEncoding, String... params) throws Exception {
        final Map<String, String> query = new HashMap<>();
        // Parameters come as name and value pairs, e.g. "width", "40" puts width=40 in the query.
        for (int i = 0; i < params.length; i += 2) query.put(params[i], params[i + 1]);
        // Only attribute "fig" resolves to the figure, so a request naming any other figure finds
        // nothing.
        final HttpServletRequest req = fake(HttpServletRequest.class, Map.of(
            "getPathInfo", path,
            "getParameter", (Function<Object[], Object>) a -> query.get(a[0]),
            "getAttribute", (Function<Object[], Object>) a -> "fig".equals(a[0]) ? figure : null,
            "getRequestURL", (Function<Object[], Object>) a -> new StringBuffer("http://localhost/app/WebFigures" + path),
            "getHeader", (Function<Object[], Object>) a -> acceptEncoding,
            "getServletContext", CONTEXT), new HashMap<>());
        // Bytes written to the response's output stream collect in body; isReady is always true,
        // so no write listener is ever needed.
        final ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) { body.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener l) { }
        };
        // The response records its calls in sent, from which the tests read the content type,
        // headers and errors.
        servlet.doGet(req, fake(HttpServletResponse.class,
            Map.of("getOutputStream", out, "getWriter", new PrintWriter(text)), sent));
    }

    @Test
    public void renderReturnsPngOfRequestedSize() throws Exception {
        get("/render", null, "name", "fig", "scope", "request", "width", "40", "height", "30");
        // get(0) is the first argument of the most recent setContentType call.
        assertEquals("image/png", sent.get("setContentType").get(0));
        // The body must decode as an image whose size matches the requested width 40 and height
        // 30.
        final BufferedImage image = ImageIO.read(new ByteArrayInputStream(body.toByteArray()));
        assertEquals(40, image.getWidth());
        assertEquals(30, image.getHeight());
    }

    @Test
    public void propertiesReturnJsonpWithSizeAndView() throws Exception {
        get("/properties", null, "name", "fig", "scope", "request");
        final String jsonp = text.toString();
        assertTrue(jsonp, jsonp.startsWith("jsoncallback("));
        // 13 is the length of "jsoncallback(", so the JSON is what lies between that prefix and
        // the last closing parenthesis.
        final JSONObject json = new JSONObject(jsonp.substring(13, jsonp.lastIndexOf(')')));
        assertEquals(figure.getWidth(), json.getInt("width"));
        assertEquals(figure.getHeight(), json.getInt("height"));
        assertEquals(figure.getAzimuth(), json.getDouble("azimuth"), 0);
        assertEquals(figure.getElevation(), json.getDouble("elevation"), 0);
    }

    @Test
    public void interfaceFillsTemplateWithNameAndScope() throws Exception {
        get("/interface", null, "name", "a<b", "scope", "request");
        final String page = body.toString("UTF-8");
        // The name "a<b" must appear HTML-escaped as a&lt;b inside the data-name attribute.
        assertTrue(page, page.contains("data-name=\"a&lt;b\" data-scope=\"request\""));
    }

    @Test
    public void javascriptComesWithPreambleGzipped() throws Exception {
        get("/javascript/webfigure.js", "deflate, gzip");
        // Because the Accept-Encoding header lists gzip, the body is compressed and the last
        // setHeader call names that encoding.
        assertEquals(List.of("Content-Encoding", "gzip"), sent.get("setHeader"));
        final String script = new String(new GZIPInputStream(
            new ByteArrayInputStream(body.toByteArray())).readAllBytes(), "UTF-8");
        assertTrue(script, script.startsWith(
            "var webfigures = { libraryRoot: \"http://localhost/app/WebFigures/javascript\""));
        assertTrue(script, script.contains("window.jsoncallback"));
    }

    @Test
    public void unknownFigureGivesServerError() throws Exception {
        get("/render", null, "name", "nothing", "scope", "request");
        // The status alone: the stack trace stays in the server's log
        assertEquals(List.of(HttpServletResponse.SC_INTERNAL_SERVER_ERROR), sent.get("sendError"));
    }
}
