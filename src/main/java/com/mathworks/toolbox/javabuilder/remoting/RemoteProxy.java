package com.mathworks.toolbox.javabuilder.remoting;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Exports a local object over RMI through a remote interface that the object
 * does not implement. The proxy forwards each call of the remote interface to
 * the local object's public method of the same name and parameter types; its
 * <code>dispose()</code> unexports the proxy.
 */
public final class RemoteProxy implements InvocationHandler
{
    private final Object fLocal;
    private final boolean fDisposeLocal;
    private Remote fProxy;

    private RemoteProxy(Object local, boolean disposeLocal)
    {
        fLocal = local;
        fDisposeLocal = disposeLocal;
    }

    /**
     * Creates a proxy implementing <code>remoteInterface</code> for
     * <code>local</code> and exports it on an anonymous port.
     *
     * @param local the object that serves the calls
     * @param remoteInterface the remote interface to implement; a
     *        <code>dispose()</code> method in it unexports the proxy
     * @param disposeLocal whether <code>dispose()</code> is also forwarded to the
     *        local object, i.e. whether the proxy owns it
     * @return the exported proxy; RMI passes its stub to remote callers
     * @throws RemoteException if the proxy cannot be exported
     */
    public static <T extends Remote> T newProxyFor(Object local, Class<T> remoteInterface,
                                                   boolean disposeLocal) throws RemoteException
    {
        RemoteProxy handler = new RemoteProxy(local, disposeLocal);
        T proxy = remoteInterface.cast(Proxy.newProxyInstance(remoteInterface.getClassLoader(),
                new Class<?>[] { remoteInterface }, handler));
        // Set before export, so that a dispose call through invoke unexports this same proxy.
        handler.fProxy = proxy;
        // Port 0 lets RMI pick any free port.
        UnicastRemoteObject.exportObject(proxy, 0);
        return proxy;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        // Only a no-argument dispose is intercepted; a dispose with parameters is forwarded like
        // any other method.
        boolean dispose = method.getName().equals("dispose") && method.getParameterCount() == 0;
        if (dispose) {
            // With force set to true, the proxy is unexported even while calls are in progress,
            // this one included.
            UnicastRemoteObject.unexportObject(fProxy, true);
            // The proxy does not own the local object, so dispose ends here and returns null.
            if (!fDisposeLocal)
                return null;
        }
        // getMethod finds public methods only and throws NoSuchMethodException when the local
        // class has no match.
        Method target = fLocal.getClass().getMethod(method.getName(), method.getParameterTypes());
        // The local class may be non-public (e.g. anonymous) while its method is public.
        target.setAccessible(true);
        try {
            return target.invoke(fLocal, args);
        } catch (InvocationTargetException e) {
            // Rethrow what the local method threw, so the remote caller sees that exception and
            // not the reflection wrapper.
            throw e.getCause();
        }
    }
}
