/*
 * Serves GET requests for the web figure service. init builds the service, a request factory that
 * reads the form query, a JSON result writer and a cache. doGet turns each HTTP request into a
 * service request, processes it with a state context built from the same request, and writes the
 * result. Only resource and JavaScript requests go through the cache, and only when local
 * resources are not in use; all other requests are processed on every call. destroy disposes the
 * service.
 */
package com.mathworks.toolbox.javabuilder.webfigures;

import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.caching.Cache;
import com.mathworks.toolbox.javabuilder.caching.SoftReferenceCache;
import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.statemanager.http.HttpServletRequestStateManagerContext;
import com.mathworks.toolbox.javabuilder.webfigures.internal.WebFigureResources;
import com.mathworks.toolbox.javabuilder.webfigures.service.WebFigureService;
import com.mathworks.toolbox.javabuilder.webfigures.service.WebFigureServiceFactory;
import com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceRequestFormQueryHttpRequestFactory;
import com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceRequestHttpRequestFactory;
import com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceResultHttpResponseWriter;
import com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceResultJSONHttpResponseWriter;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureJavaScriptRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureResourceRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureServiceRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureServiceResult;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebFiguresServlet extends HttpServlet {

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        // If creating the service throws MWException, init fails, so the servlet is never put
        // into service with these fields unset.
        try{
            fFigureService = WebFigureServiceFactory.newWebFigureService();

            fRequestFactory = new WebFigureServiceRequestFormQueryHttpRequestFactory();
            fResponseWriter = new WebFigureServiceResultJSONHttpResponseWriter();
            fResponseCache = new SoftReferenceCache<WebFigureServiceRequest<?>, WebFigureServiceResult>();
        } catch (MWException e){
            throw new ServletException(e);
        }
    }

    @Override
    public void destroy() {
        // Releases the service created in init.
        fFigureService.dispose();
    }

    /**
     * The parameter is typed Object so that any request type can be checked. The static
     * local-resource flag is read on each call.
     */
    private static boolean isCachableRequest(Object request){

        /*
         * Nothing is cached when working with local resources.
         */
        final boolean useLocalResources = WebFigureResources.USING_LOCAL_RESOURCE_DIR;

        /*
         * Only resource and JavaScript responses are cached.
         */
        return ((!useLocalResources) && (request instanceof WebFigureResourceRequest ||
                                         request instanceof WebFigureJavaScriptRequest));
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try{
            // The state context and the service request are built per call and captured by the
            // callable below, so concurrent requests share only the fields set in init.
            final HttpServletRequestStateManagerContext stateContext = new HttpServletRequestStateManagerContext(req);
            final WebFigureServiceRequest webFigureRequest = fRequestFactory.newServiceRequest(req);

            try {
                // Wrapping the work in a callable lets the cached path and the direct path run the
                // same processing.
                final Callable<WebFigureServiceResult> resultCallable =
                        new Callable<WebFigureServiceResult>() {
                            @Override
                            public WebFigureServiceResult call() throws Exception {
                                return fFigureService.processRequest(webFigureRequest, stateContext);
                            }
                        };

                final WebFigureServiceResult serviceResult;

                if(isCachableRequest(webFigureRequest)) {
                    final Future<WebFigureServiceResult> callResult =
                            fResponseCache.get(webFigureRequest, resultCallable);

                    // This blocks until the result is ready; a failure inside the callable arrives
                    // as ExecutionException, which is handled below.
                    serviceResult = callResult.get();
                } else {
                    try {
                        // This runs on the request thread, and any exception is wrapped so that it
                        // reaches the 500 handling below.
                        serviceResult = resultCallable.call();
                    } catch (Exception error){
                        throw new ServiceException(error);
                    }
                }

                fResponseWriter.write(resp, serviceResult);
            } catch (InterruptedException e) {
                // Both kinds of cache failure become ServiceException, so they get the same
                // logging and 500 response.
                throw new ServiceException(e);
            } catch (ExecutionException e) {
                throw new ServiceException(e);
            }

        } catch (ServiceException e){
            // Only ServiceException is handled here. The full stack trace is logged, and the client
            // gets a bare 500 response; other exceptions reach the container.
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);

            log(sw.toString());
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Set once in init and after that only read by doGet, which the container may call from many
     * threads at once.
     */
    private WebFigureService fFigureService;
    private WebFigureServiceRequestHttpRequestFactory fRequestFactory;
    private WebFigureServiceResultHttpResponseWriter fResponseWriter;

    /**
     * Holds the results of cachable requests, keyed by the service request.
     */
    private Cache<WebFigureServiceRequest<?>, WebFigureServiceResult> fResponseCache;
}
