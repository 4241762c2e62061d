/*
 * Checks how the request-backed context maps scope names. "request", "session" and "application"
 * go to attributes of the request, its session and its servlet context, and any other name goes to
 * the DefaultStateManagerContext singleton. The servlet objects are dynamic proxies that share one
 * answers map, so putting getSession into it partway through changes what the request reports from
 * then on.
 */
package com.mathworks.toolbox.javabuilder.statemanager.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.javabuilder.statemanager.DefaultStateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.HashMapStateManager;
import com.mathworks.toolbox.javabuilder.statemanager.UndefinedScopeException;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

public class HttpServletRequestStateManagerContextTest
{
    /** A fake keeping its attributes in a map and answering other calls by method name. */
    private static <T> T fake(Class<T> type, Map<String, Object> attributes, Map<String, Object> answers)
    {
        // Attribute calls read and write the given map so the test can inspect what the context
        // stored there; any other method returns the entry in answers under its name, or null when
        // there is none.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
            switch (m.getName()) {
                case "getAttribute": return attributes.get(a[0]);
                case "setAttribute": attributes.put((String) a[0], a[1]); return null;
                case "removeAttribute": attributes.remove(a[0]); return null;
                default: return answers.get(m.getName());
            }
        }));
    }

    @Test
    public void scopesAreThoseOfTheRequest() throws Exception
    {
        Map<String, Object> request = new HashMap<>(), session = new HashMap<>(), application = new HashMap<>();
        Map<String, Object> answers = new HashMap<>();
        // The servlet-context proxy is stored as the answer to getServletContext and shares the
        // same answers map, so asking the request for its servlet context returns it.
        answers.put("getServletContext", fake(ServletContext.class, application, answers));
        HttpServletRequestStateManagerContext context =
                new HttpServletRequestStateManagerContext(fake(HttpServletRequest.class, request, answers));
        // With no getSession answer yet the request reports no session, so "session" is not an
        // available scope and its lookup throws.
        assertFalse(context.hasContextScope("session"));
        assertThrows(UndefinedScopeException.class, () -> context.getContextScope("session"));
        // The context was built before the session existed, yet it sees the session from here on,
        // so the session is looked up per call rather than fixed at construction.
        answers.put("getSession", fake(HttpSession.class, session, answers));
        context.getContextScope("request").set("r", 1);
        context.getContextScope("session").set("s", 2);
        context.getContextScope("application").set("a", 3);
        // Each set lands in its own backing map: 1 in the request's attributes, 2 in the
        // session's, 3 in the application's.
        assertEquals(1, request.get("r"));
        assertEquals(2, session.get("s"));
        assertEquals(3, application.get("a"));
        context.getContextScope("session").remove("s");
        assertTrue(session.isEmpty());
        // Any other scope is the application-wide default context's.
        String scope = getClass().getName();
        // The test class's name serves as a scope name the singleton does not yet hold, so this
        // must be false before it is registered.
        assertFalse(context.hasContextScope(scope));
        HashMapStateManager shared = new HashMapStateManager();
        DefaultStateManagerContext.getInstance().setContextScope(scope, shared);
        // Registering in the process-wide singleton makes the request context return that very
        // instance.
        assertSame(shared, context.getContextScope(scope));
    }
}
