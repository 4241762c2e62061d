package com.mathworks.toolbox.javabuilder.services;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.statemanager.ObjectNotFoundException;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerException;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/** 
* This implementation of <code>StatefulServicePeerActionDispatcher</code>
* manages a finite collection of stateful service peers over a set of
* stateful resources.  The application can specify at implementation time
* how to create new peers for the associated resources.  When 
* <code>dispatch</code> receives a request, it checks this collection to see
* if an appropriate peer exists; if so the request is dispatched; if not, a
* new peer is created and added into the collection.  If the maximum number 
* of peers as specified during implementation has been reached, this cache 
* clears least-recently-used peers in order to make room for a new one.
*
* <p>This cache is bound to its associated resources and must be disposed
* when the resources are no longer needed.
* 
*/
public class StatefulServicePeerCache<R extends StatefulResource, P extends StatefulServicePeer> implements Disposable, StatefulServicePeerActionDispatcher<P> {
    /**
     * Upper bound on live peers; the eviction step removes one entry when the count reaches this
     * value, so a value of zero or less still leaves room for one peer per request.
     */
    private final int MAX_CACHE_SIZE;
    private StatefulServiceBinder<R,P> fStatefulServiceBinder;

    /**
     * Keyed by the resource object itself, so two names bound to equal resources share one peer.
     * Values are futures, so a slot is claimed under the lock before the peer is built.
     */
    private Map<Object,Future<P>> fCache = new HashMap<Object, Future<P>>();
    /**
     * Recency order, oldest first. It holds exactly the keys of fCache, and both must change
     * together under the lock.
     */
    private Vector<Object> fLeastRecentlyUsed = new Vector<Object>();
    /**
     * Peers that dispatches are executing actions on, with their number of such dispatches, and
     * the ones among them evicted meanwhile, which the last of those dispatches disposes.
     */
    private Map<P,Integer> fInUse = new HashMap<P,Integer>();
    private Set<P> fEvictedInUse = new HashSet<P>();

    private static final boolean ASSUME_RESOURCE_BINDINGS_ARE_IMMUTABLE = false;
    
    /**
    * Constructs <code>StatefulServicePeerCache</code> with given
    * max cache size and stateful service binder.  The maximum number
    * of peers that this cache can maintain is specified by <code>maxCacheSize</code>.
    *  
    * @param statefulServiceBinder specifies how new peers are created for the associated resources
    * @param maxCacheSize specifies the capacity of this cache
    */
    public StatefulServicePeerCache(StatefulServiceBinder<R,P> statefulServiceBinder, int maxCacheSize) {
        MAX_CACHE_SIZE = maxCacheSize;
        fStatefulServiceBinder = statefulServiceBinder;
    }

    // Simple key combining context, scope, and name of a resource
    private static class StatefulResourceKey {
        private StateManagerContext context;
        private String scope;                         
        private String name;
        
        /**
         * Constructs StatefulResourceKey
         *
         */
        public StatefulResourceKey(StateManagerContext context, String scope,
                                   String name) {
            this.context = context;
            this.scope = scope;
            this.name = name;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            StatefulResourceKey that = (StatefulResourceKey) o;

            return context.equals(that.context) &&
                   name.equals(that.name) &&
                   scope.equals(that.scope);
        }

        public int hashCode() {
            int result = context.hashCode();
            result = 31 * result + scope.hashCode();
            result = 31 * result + name.hashCode();
            return result;
        }

    }

    private P getServicePeer(StateManagerContext context,
                             String scope,
                             String name) throws RemoteException, ServiceResourceMismatchException, ServicePeerCreationError, StateManagerException {
        
        // The unchecked cast is not checked here; a resource of another type fails only once the
        // binder uses it.
        final R resource = (R) context.getContextScope(scope).get(name);
        if (null == resource) {
            throw new ObjectNotFoundException("The resource named '" + name + "' at scope '" + scope + "' could not be found");
        }

        FutureTask<P> futureServicePeer = null;
        Future<P> servicePeerPlaceholder = null;
        // A somewhat convoluted mechanism here is used in order
        // to ensure that dispatches to unrelated requests
        // don't block each other.
        synchronized (this) {
            // better not use 'put' here, because if we don't find anything
            // we'll go ahead and put after we've created a new service peer
            servicePeerPlaceholder = fCache.get(resource);
            // No slot yet for this resource. Eviction and the claim of a new slot happen in one
            // locked step so that two threads never both create a peer for it.
            if (servicePeerPlaceholder == null) {
                // Ensure there is room in cache
                if (!fLeastRecentlyUsed.isEmpty() && fLeastRecentlyUsed.size() >= MAX_CACHE_SIZE) {
                    // remove lru from cache and dispose its peer
                    Future<P> peer = fCache.get(fLeastRecentlyUsed.get(0));
                    // The slot is removed before its peer is disposed, so no new lookup can return
                    // a peer that is being torn down.
                    fCache.remove(fLeastRecentlyUsed.get(0));
                    try {
                        // get() blocks, still under the lock, until the evicted peer has finished
                        // binding. A failed or interrupted bind leaves nothing to dispose, so
                        // those exceptions are ignored. A peer in use is disposed by its last user.
                        P evicted = peer.get();
                        if (fInUse.containsKey(evicted)) {
                            fEvictedInUse.add(evicted);
                        } else {
                            evicted.dispose();
                        }
                    } catch (RemoteException e) {
                        // noop
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } catch (ExecutionException e) {
                        // noop
                    }
                    fLeastRecentlyUsed.remove(0);
                }
                // Set up future for binding in case we are the first thread waiting
                servicePeerPlaceholder = futureServicePeer = new FutureTask<P>(
                        new Callable<P>() {
                            public P call() throws Exception {
                                return fStatefulServiceBinder.bindResource(resource);
                            }
                        }
                );
                // The unfinished future is published so that threads asking for the same resource
                // wait on this bind and do not start their own.
                fCache.put(resource, servicePeerPlaceholder);
            } else {
                // remove resource upsert in recentlyused order will put it at the end
                fLeastRecentlyUsed.remove(fLeastRecentlyUsed.indexOf(resource));
            }
            // Adding at the tail makes this the most recently used entry. A hit is first removed
            // from its old place, so a key never appears twice.
            fLeastRecentlyUsed.add(resource);
        }

        // future.run guaranteed to run only once
        if (futureServicePeer != null) {
            // Only the thread that created the future runs it, outside the lock, so a slow bind
            // does not block requests for other resources.
            futureServicePeer.run();
        }

        // All threads now have a servicePeerPlaceholder that, once
        // executed, contains the service peer.  Threads that found the
        // key already present wait here for it to be loaded.
        try {
            // Waiting threads block here until the creating thread's run() completes. They then
            // get the same peer or the same failure.
            P servicePeer = servicePeerPlaceholder.get();
            synchronized (this) {
                if (fCache.get(resource) == servicePeerPlaceholder) {
                    fInUse.merge(servicePeer, 1, Integer::sum);
                    return servicePeer;
                }
            }
            // A peer evicted since the lookup may be disposed already, so it is looked up again,
            // outside the lock like the first lookup.
            return getServicePeer(context, scope, name);
        } catch (InterruptedException e) {
            // Interrupted while creating service peer -- abort.
            throw new ServicePeerCreationError(e);
        } catch (ExecutionException e) {
            // Could not create service peer
            synchronized (this) {
                Future<P> placeholder = fCache.get(resource);
                // The slot is removed only if it still holds the failed future. It may already
                // have been evicted and replaced by a newer attempt, which must be kept.
                if (placeholder == servicePeerPlaceholder) {
                    // Never created -- free caches
                    fCache.remove(resource);
                    fLeastRecentlyUsed.remove(resource);
                }
            }
            throw new ServicePeerCreationError(e);
        }
    }


    public <R> R dispatch(StatefulServicePeerAction<P,R> action,
                                StateManagerContext context,
                                String scope,
                                String name) throws ServiceDispatchTargetException, ServiceResourceMismatchException, ServicePeerCreationError, RemoteException, StateManagerException {
        P servicePeer = getServicePeer(context, scope, name);
        try {
            // Every failure of the action, even an Error, is wrapped, so callers can tell a target
            // failure from a peer creation failure.
            return action.execute(servicePeer);
        } catch (Throwable e) {
            throw new ServiceDispatchTargetException(e);
        } finally {
            synchronized (this) {
                int users = fInUse.remove(servicePeer) - 1;
                if (users > 0) {
                    fInUse.put(servicePeer, users);
                } else if (fEvictedInUse.remove(servicePeer)) {
                    servicePeer.dispose();
                }
            }
        }
    }

    /**
    * Clears the contents of this collection and unbinds
    * the associated stateful service binder
    */
    public synchronized void dispose() {
        for (Future<P> servicePeerPlaceholder : fCache.values()) {
            try {
                // Blocks until each pending bind finishes. Peers whose bind failed are skipped
                // quietly so the rest are still disposed.
                servicePeerPlaceholder.get().dispose();
            } catch (RemoteException e) {
            } catch (InterruptedException e) {
            } catch (ExecutionException e) {
            }
        }
        fCache.clear();
        fLeastRecentlyUsed.clear();
        // The binder is disposed last, after every peer it created.
        fStatefulServiceBinder.dispose();
    }

}
