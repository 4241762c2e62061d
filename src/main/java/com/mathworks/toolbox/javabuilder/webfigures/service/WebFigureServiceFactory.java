/*
 * Builds WebFigureService instances that render figures through WebFigureServiceMCR, which is
 * reached only by reflection: the static block resolves its two constructors and its
 * renderwebfigure and dispose methods once, and any lookup failure makes this class fail to
 * initialize. Each service holds a peer cache of size 32 fed by a binder; each binder creates one
 * runtime instance, and every peer it binds to a WebFigure shares that instance and one static
 * lock. Requests are handed to the cache through processRequest. A peer's render converts the
 * parameter map to a MATLAB struct, calls renderwebfigure under the lock with the struct, the
 * figure data and the UUID, turns the returned pixel array into a BufferedImage and encodes it
 * with ImageIO in the format named by imageFormat. Peers free only their own arrays; the runtime
 * instance is released by the binder's dispose or finalize.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.Images;
import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWCharArray;
import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.MWNumericArray;
import com.mathworks.toolbox.javabuilder.MWStructArray;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.logging.MWLogger;
import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.services.ServicePeerCreationError;
import com.mathworks.toolbox.javabuilder.services.ServiceResourceMismatchException;
import com.mathworks.toolbox.javabuilder.services.StatefulServiceBinder;
import com.mathworks.toolbox.javabuilder.services.StatefulServicePeerCache;
import com.mathworks.toolbox.javabuilder.services.StatefulServiceRequest;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureServiceResult;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * A factory class for the WebFigureService
 */
public class WebFigureServiceFactory
{
    /**
     * Reflective handles into WebFigureServiceMCR, resolved once in the static block; the class is
     * named here only as a string, so every construction and call below goes through these four
     * members.
     */
    private static final Constructor sWebFigureServiceMCR__defaultCtor;
    private static final Constructor sWebFigureServiceMCR__MWComponentOptionsCtor; 
    /**
     * Matches the varargs overload renderwebfigure(int nargout, Object... rhs), so each invoke
     * must pass the Integer nargout followed by the inputs packed into one Object[].
     */
    private static final Method sWebFigureServiceMCR_renderwebfigure;
    private static final Method sWebFigureServiceMCR_dispose;

    /**
     * If the class or any of the four members cannot be found, the ExceptionInInitializerError
     * fails class initialization, and later uses of this class in the same class loader get
     * NoClassDefFoundError.
     */
    static
    {
        try
        {
            Class mcrClass = Class.forName("com.mathworks.toolbox.javabuilder.webfigures.service.WebFigureServiceMCR");

            sWebFigureServiceMCR__defaultCtor = mcrClass.getConstructor();
            sWebFigureServiceMCR__MWComponentOptionsCtor = mcrClass.getConstructor(MWComponentOptions.class);
            sWebFigureServiceMCR_renderwebfigure = mcrClass.getMethod("renderwebfigure", Integer.TYPE, Object[].class);
            sWebFigureServiceMCR_dispose = mcrClass.getMethod("dispose");
        }
        catch (Exception e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }
    
    /**
     * Create a new WebFigureService using ServiceMCRFactory.newInstance()
     * @return A WebFigureService
     * @throws MWException
     */
    public static WebFigureService newWebFigureService() throws MWException
    {
        // The new service's binder runs WebFigureServiceMCR's no-argument constructor, so an
        // MWException from starting the runtime surfaces from this call.
        return new WebFigureServiceImpl();
    }
    
    /**
     * Create a new WebFigureService using ServiceMCRFactory.newInstance(MWComponentOptions)
     * @param opt
     * @return A WebFigureService
     * @throws MWException
     */
    public static WebFigureService newWebFigureService(MWComponentOptions opt) throws MWException
    {
        // Same path as above, but opt reaches WebFigureServiceMCR(MWComponentOptions), which hands
        // it to ServiceMCRFactory.newInstance.
        return new WebFigureServiceImpl(opt);
    }
    
    /**
     * An Implementation of WebFigureService used by WebFigureServiceFactory
     *
     */
    private static class WebFigureServiceImpl implements WebFigureService
    {
        /**
         * One logger for every peer, named after the package of WebFigure, so its level is
         * configured under that package name.
         */
        private static final Logger LOGGER = MWLogger.getLogger(WebFigure.class.getPackage().getName());

        /**
         * Holds the peers created by this service's binder; every request is processed against
         * this cache.
         */
        private StatefulServicePeerCache<WebFigure, WebFigurePeer> fCache;
        public final int DEFAULT_FIGURE_CACHE_SIZE = 32;

        public WebFigureServiceImpl() throws MWException
        {
            // Creating the binder creates its runtime instance, so each constructed service starts
            // one WebFigureServiceMCR.
            fCache = new StatefulServicePeerCache<WebFigure, WebFigurePeer>(new WebFigureBinder(), 
                    DEFAULT_FIGURE_CACHE_SIZE);
        }

        public WebFigureServiceImpl(MWComponentOptions opt) throws MWException
        {
            fCache = new StatefulServicePeerCache<WebFigure, WebFigurePeer>(new WebFigureBinder(opt), 
                    DEFAULT_FIGURE_CACHE_SIZE);
        }

        /**
         * The request does the work, receiving the caller's state context and this service's
         * cache; the conversion to T is unchecked.
         */
        @SuppressWarnings("unchecked")
        public <T extends WebFigureServiceResult> T processRequest(
                StatefulServiceRequest<T, WebFigurePeer> request,
                StateManagerContext context) throws ServiceException
        {
            return request.process(context, fCache);
        }

        /**
         * Releases the cache; the binder's runtime instance is freed by the binder's own dispose
         * or finalize.
         */
        public void dispose()
        {
            fCache.dispose();
        }
        

        /**
         * Inner class that does the bulk of the IO from a WebFigure to
         * a Peer. <code>fServiceMCR</code> is created here, so that we 
         * can share one copy across many WebFigures.
         */
        private static class WebFigureBinder implements StatefulServiceBinder<WebFigure, WebFigurePeer>, Disposable
        {
            /**
             * One runtime instance per binder, shared by every peer this binder creates; peers
             * hold it but never dispose it.
             */
            private Object fServiceMCR;
            /**
             * Checked and set only in finalize.
             */
            private boolean fDisposed = false;
            /**
             * Static, so all binders and all their peers serialize rendering through this one
             * lock; being a ReentrantLock, it can be taken again by the thread that already holds
             * it.
             */
            private static Lock sLock = new ReentrantLock();
            
            public WebFigureBinder() throws MWException
            {
                    try
                    {
                        // Every failure to create the runtime object fails the binder, so
                        // fServiceMCR is never left null.
                        fServiceMCR = sWebFigureServiceMCR__defaultCtor.newInstance();
                    }
                    catch (InstantiationException e)
                    {
                        throw new MWException("WebFigureServiceMCR is an interface or abstract class");
                    }
                    catch (IllegalAccessException e)
                    {
                        throw new MWException("WebFigureBinder does not have access to WebFigureServiceMCR");
                    }
                    catch (InvocationTargetException e)
                    {
                        if (e.getTargetException() instanceof MWException)
                        {
                            // MATLAB-side creation failures propagate as MWException; other
                            // targets fail with a message.
                            throw (MWException)(e.getTargetException());
                        }
                        
                        // Runtime exceptions or errors thrown by the constructor end here as an
                        // MWException with a fixed message.
                        throw new MWException("WebFigureServiceMCR() threw an unchecked exception");
                    }
            }

            /**
             * Mirrors the default constructor, including its mapping of reflection failures to
             * MWException, but passes opt to the options constructor.
             */
            public WebFigureBinder(MWComponentOptions opt) throws MWException
            {
                    try
                    {
                        fServiceMCR = sWebFigureServiceMCR__MWComponentOptionsCtor.newInstance(opt);
                    }
                    catch (InstantiationException e)
                    {
                        throw new MWException("WebFigureServiceMCR is an interface or abstract class");
                    }
                    catch (IllegalAccessException e)
                    {
                        throw new MWException("WebFigureBinder does not have access to WebFigureServiceMCR");
                    }
                    catch (InvocationTargetException e)
                    {
                        if (e.getTargetException() instanceof MWException)
                        {
                            throw (MWException)(e.getTargetException());
                        }

                        throw new MWException("WebFigureServiceMCR() threw an unchecked exception");
                    }
            }
            
            /**
             * Only resources whose type equals WebFigure.RESOURCE_TYPE_NAME get a peer; any other
             * type is rejected with a ServiceResourceMismatchException carrying that type.
             */
            public WebFigurePeer bindResource(WebFigure resource) throws ServiceResourceMismatchException, ServicePeerCreationError
            {
                if (resource.getResourceType().equals(WebFigure.RESOURCE_TYPE_NAME))
                {
                    try
                    {
                        // Each peer gets the shared runtime instance and the static lock, plus the
                        // figure's data array and an MWCharArray of its UUID, both of which the
                        // peer disposes.
                        return new WebFigurePeerImpl(fServiceMCR, resource, sLock);
                    }
                    catch (MWException e)
                    {
                        // An MWException from the peer constructor is rethrown wrapped as a
                        // ServicePeerCreationError.
                        throw new ServicePeerCreationError(e);
                    }
                }
                
                throw new ServiceResourceMismatchException(resource.getResourceType());
            }
            
            /**
             * Disposes the runtime only on the first finalize call; a dispose failure trips the
             * assertion only when assertions are enabled and is otherwise ignored, and
             * super.finalize runs in every case.
             */
            @Override
            protected void finalize() throws Throwable
            {
                try
                {
                    if (!fDisposed)
                    {
                        fDisposed = true;
                        try
                        {
                            sWebFigureServiceMCR_dispose.invoke(fServiceMCR);
                        }
                        catch (Exception e)
                        {
                            assert false: "WebFigureServiceMCR.dispose should not throw";
                        }
                    }
                }
                finally
                {
                    super.finalize();
                }
            }

            /**
             * Synchronized, so concurrent dispose calls on one binder reach the runtime's dispose
             * one at a time; failures are handled as in finalize.
             */
            public synchronized void dispose()
            {
                try
                {
                    sWebFigureServiceMCR_dispose.invoke(fServiceMCR);
                }
                catch (Exception e)
                {
                    assert false: "WebFigureServiceMCR.dispose should not throw";
                }
            }

            /**
             * Always reports the binder as alive, whether or not dispose has run.
             */
            public boolean alive()
            {
                return true;
            }
        }

        /**
         * Peer for one WebFigure: it owns that figure's data and identifier arrays and borrows the
         * binder's runtime instance and lock.
         */
        private static class WebFigurePeerImpl implements WebFigurePeer
        {	
            private transient Object fMCR;
            /**
             * The figure data and the UUID array are passed to renderwebfigure as its second and
             * third inputs and are freed in dispose.
             */
            private MWArray fSerialized;
            private MWCharArray fIdentifierArray;
            private boolean fDisposed = false;
            /**
             * The binder's static lock, so renders from every peer of every binder run one at a
             * time.
             */
            private Lock fLock;
            
            /**
             * Runs the job while holding the shared lock
             */
            private <T> T whileLocked(Callable<T> job) throws Exception
            {
                
                // On the MATLAB thread the lock is only tried, never waited on: if another thread
                // holds it, this fails at once with an AssertionError, which is thrown even when
                // assertions are disabled. A thread that already holds the reentrant lock, as
                // render's thread does, succeeds here.
                if (MWMCR.isMatlabThread())
                {
                    if (!fLock.tryLock())
                    {
                        throw new AssertionError("Tried to re-enter WebFigurePeer critical section on the MATLAB thread");
                    }
                }
                else
                {
                    // Threads other than the MATLAB thread block until the lock is free.
                    fLock.lock();
                }
                
                try 
                {
                    // Whatever the job does, the hold taken above is released in the finally, so
                    // hold counts stay paired.
                    return job.call();
                }
                finally
                {
                    fLock.unlock();
                }
            }

            /**
             * Stores references only; the figure's data array becomes this peer's to dispose, and
             * the UUID string is turned into a new MWCharArray.
             */
            public WebFigurePeerImpl(Object mcr, WebFigure figure, Lock lock) throws MWException 
            {
                fMCR = mcr;
                fSerialized = figure.getFigureData();
                fLock = lock;
                fIdentifierArray = new MWCharArray(figure.getUUID().toString());     
            }
            
            /**
             * The main interface between the Java and MATLAB code.
             * 
             * The parameter map is converted immediately into a MATLAB struct
             * and the RENDERWEBFIGURE function is invoked.  The function obtains a results MWArray containing the rendered image of the 
             * web figure.  That pixel data is converted into a ByteArray in the matlab web figure output format (passed in as a key value
             * param into the parameter map).
             * 
             * @param params - a map containing the parameter key, value pairs for this WebFigure.
             * @return A byte array containing the data encoded in the output format
             * @throws IOException if writing the image data fails
             * @throws MWException if the peer was already disposed or the MATLAB data could not be converted
             * @throws ServiceException if invoking the rendering function fails
             * 
             * @see Images#renderArrayData(com.mathworks.toolbox.javabuilder.MWNumericArray)
             */
            public byte[] render(Map<String,Object> params) throws IOException, MWException, ServiceException
            {
                // Make sure the peer hasn't been disposed yet.
                if(fDisposed) {
                    // A disposed peer has freed the arrays it would pass to MATLAB, so render
                    // refuses with an MWException before touching them.
                    throw new MWException("WebFigurePeerImpl.dispose already called");
                }


                byte[] data;

                // Entry, total time and exit are logged on every call; the timing and size
                // messages below are logged at FINEST.
                LOGGER.entering("WebFigurePeerImpl", "render", params);
                long beginTime = System.currentTimeMillis();
                try
                {
                    long renderTime = System.currentTimeMillis();

                    // Convert the parameter map to a MATLAB struct.
                    MWStructArray structParams = MWStructArray.fromMap(params);
                    // This try ensures the parameter struct is disposed however the render ends.
                    try
                    {
                        // The lock is taken here and again inside whileLocked; because it is
                        // reentrant, the same thread holds it twice and each level releases its
                        // own hold. On the MATLAB thread, a lock held by another thread raises an
                        // AssertionError instead of waiting.
                        if (MWMCR.isMatlabThread())
                        {
                            if (!fLock.tryLock())
                            {
                                throw new AssertionError("Tried to re-enter RENDERWEBFIGURE on the MATLAB thread");
                            }
                        }
                        else
                        {
                            fLock.lock();
                        }

                        Object[] result;
                        try
                        {
                            // Send the parameters and the web figure to the MATLAB web figure rendering engine
                            result = whileLocked(new Callable<Object[]>()
                                    {
                                public Object[] call() throws Exception
                                {
                                    // Calls renderwebfigure with nargout 1 and three inputs (the
                                    // parameter struct, the figure data and the UUID array); the
                                    // reflective call returns the one-element Object[] of outputs.
                                    return (Object[]) WebFigureServiceFactory.sWebFigureServiceMCR_renderwebfigure.invoke(fMCR, 1, new Object[] { structParams, fSerialized, fIdentifierArray });
                                }
                                    });
                        }
                        catch (Exception e)
                        {
                            // Any exception from the locked call, including an
                            // InvocationTargetException from the reflective invoke, becomes a
                            // ServiceException; errors such as the AssertionError pass through
                            // unwrapped.
                            throw new ServiceException(e);
                        }
                        finally
                        {
                            // Releases this method's own hold, also when the call failed.
                            fLock.unlock();
                        }
                        // Reached only after a successful call, so result is set here and is
                        // always disposed in the finally below.
                        try
                        {
                            LOGGER.finest("renderwebfigure took " + (System.currentTimeMillis() - renderTime) + "ms");
                            long bufferTime = System.currentTimeMillis();

                            // Get the size of the matlab pixel data downloaded from the engine
                            int[] dimensions = ((MWNumericArray)result[0]).getDimensions();
                            // The element count is used only for logging: dimensions {480, 640, 3}
                            // give 921600. It is kept in a long so that the product of large
                            // dimensions does not wrap.
                            long dataSize = 1;
                            for (int dim: dimensions) {
                                dataSize *= dim;
                            }
                            LOGGER.finest("Rendered data size: " + dataSize);

                            try {
                                // Create a BufferedImage from the pixel data coming from MATLAB
                                BufferedImage image = Images.renderArrayData((MWNumericArray)result[0]);

                                LOGGER.finest("MWArray -> BufferedImage took " + (System.currentTimeMillis() - bufferTime) + "ms");

                                // estimate size of the final image byte array
                                int bufferSize = image.getHeight() * image.getWidth() * 3;
                                LOGGER.finest("estimated encoded image size: " + bufferSize);

                                // The initial capacity is width × height × 3, for example 640 ×
                                // 480 × 3 = 921600 bytes; the stream grows if the encoding needs
                                // more.
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream(bufferSize);
                                long encodingTime = System.currentTimeMillis();

                                // Write the pixel data to an image of the desired format
                                if (!ImageIO.write(image, (String)params.get("imageFormat"), bytes)) {
                                    // ImageIO.write returns false when no writer exists for the
                                    // imageFormat parameter, so an unknown format becomes an
                                    // IOException; a missing (null) format makes ImageIO.write
                                    // throw IllegalArgumentException instead.
                                    throw new IOException("No image writer for format " + params.get("imageFormat"));
                                }
                                LOGGER.finest("Final image encoding took " + (System.currentTimeMillis() - encodingTime) + "ms");
                                // The encoded bytes become the method's return value.
                                data = bytes.toByteArray();
                            }
                            catch (IllegalArgumentException e) {
                                // The data could not be converted or encoded. Notify logger and rethrow
                                LOGGER.throwing("WebFigurePeerImpl", "render", e);
                                // Logged and rethrown unchanged; being unchecked, it passes
                                // through the outer finally blocks, which still free result and
                                // structParams.
                                throw e;
                            }
                        }
                        catch (IOException e)
                        {
                            LOGGER.throwing("WebFigurePeerImpl", "render", e);
                            // Covers the unknown-format IOException and any write error; the
                            // caller receives the same exception object.
                            throw e;
                        }
                        finally
                        {
                            // Frees the MATLAB output array on success and on failure, after the
                            // image has been built from it.
                            MWArray.disposeArray(result);
                        }
                    }
                    finally
                    {
                        structParams.dispose();
                    }
                }
                catch (MWException e)
                {
                    LOGGER.throwing("WebFigurePeerImpl", "render", e);
                    throw e;
                }

                finally
                {
                    // Runs on every exit, logging the total elapsed milliseconds at FINER.
                    LOGGER.finer("total time: " + (System.currentTimeMillis() - beginTime));
                    LOGGER.exiting("WebFigurePeerImpl", "render");
                }
                return data;
            }
            
            /**
             * Marks the peer disposed, then frees the two arrays it owns; the shared runtime
             * instance and lock belong to the binder and are left alone.
             */
            public void dispose() throws RemoteException
            {
                synchronized (this)
                {
                    fDisposed = true;
                }
                
                fIdentifierArray.dispose();
                fSerialized.dispose();
            }
            
            public boolean alive() throws RemoteException
            {
                // Returns false once dispose has run.
                return !fDisposed;
            }
        }
    }
}
