/*
 * Tests the peer cache, which binds one peer per resource found in a state scope and keeps at most
 * a fixed number of peers. It evicts the least recently used peer and disposes an evicted peer
 * once no action is running on it. A binder stub records each peer it makes and can fail one bind
 * on request. Dispatching the identity action returns the peer itself, so tests can compare and
 * inspect peers.
 */
package com.mathworks.toolbox.javabuilder.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.javabuilder.statemanager.HashMapStateManager;
import com.mathworks.toolbox.javabuilder.statemanager.HashMapStateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.ObjectNotFoundException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

public class StatefulServicePeerCacheTest {

    static class Resource implements StatefulResource {
        private final UUID fId = UUID.randomUUID();
        public String getResourceType() { return "test"; }
        public UUID getUUID() { return fId; }
    }

    static class Peer implements StatefulServicePeer {
        boolean disposed;
        public void dispose() { disposed = true; }
    }

    /** Binds a new peer per call; fails the next bind when asked to. */
    private final List<Peer> fBound = new ArrayList<Peer>();
    private boolean fFailNextBind;
    private boolean fBinderDisposed;
    /**
     * Each bind makes a new Peer, so the size of fBound counts the binds and fBound.get(i) is the
     * i-th peer bound.
     */
    private final StatefulServiceBinder<Resource, Peer> fBinder = new StatefulServiceBinder<Resource, Peer>() {
                public Peer bindResource(Resource resource) throws ServiceResourceMismatchException {
                    if (fFailNextBind) {
                        fFailNextBind = false;
                        throw new ServiceResourceMismatchException(resource.getResourceType());
                    }
                    Peer peer = new Peer();
                    fBound.add(peer);
                    return peer;
                }
                public void dispose() { fBinderDisposed = true; }
            };
    /**
     * With capacity 2, a third resource evicts one peer.
     */
    private final StatefulServicePeerCache<Resource, Peer> fCache = new StatefulServicePeerCache<Resource, Peer>(fBinder, 2);
    private final HashMapStateManager fScope = new HashMapStateManager();
    private final HashMapStateManagerContext fContext = new HashMapStateManagerContext();
    private final StatefulServicePeerAction<Peer, Peer> fSelf = peer -> peer;

    private Peer peerOf(String name) throws Exception {
        // Looks up the named resource in the scope registered under s and returns its cached or
        // newly bound peer.
        return fCache.dispatch(fSelf, fContext, "s", name);
    }

    @Test
    public void keepsOnePeerPerResourceAndEvictsTheLeastRecentlyUsed() throws Exception {
        fContext.setContextScope("s", fScope);
        for (String name : new String[] { "a", "b", "c" }) {
            fScope.set(name, new Resource());
        }
        Peer a = peerOf("a");
        Peer b = peerOf("b");
        // Asking for a again reuses its peer and makes it the most recent, so binding c then
        // evicts b rather than a, for three binds in all.
        assertSame(a, peerOf("a"));
        Peer c = peerOf("c");
        assertTrue(b.disposed);
        assertFalse(a.disposed);
        assertEquals(3, fBound.size());
        // Disposing the cache disposes the peers it still holds and the binder.
        fCache.dispose();
        assertTrue(a.disposed && c.disposed && fBinderDisposed);
    }

    @Test
    public void reportsEachFailureByItsKind() throws Exception {
        fContext.setContextScope("s", fScope);
        fScope.set("x", new Resource());
        fFailNextBind = true;
        // A failing bind surfaces as ServicePeerCreationError, an exception thrown by the action
        // is wrapped in ServiceDispatchTargetException with it as cause, and a name absent from
        // the scope gives ObjectNotFoundException.
        assertThrows(ServicePeerCreationError.class, () -> peerOf("x"));
        // The failed bind left no entry behind, so the next request binds again.
        assertSame(peerOf("x"), fBound.get(0));
        ServiceDispatchTargetException e = assertThrows(ServiceDispatchTargetException.class,
                () -> fCache.dispatch(peer -> { throw new IllegalStateException(); }, fContext, "s", "x"));
        assertTrue(e.getCause() instanceof IllegalStateException);
        assertThrows(ObjectNotFoundException.class, () -> peerOf("y"));
    }

    @Test
    public void aPeerEvictedInUseIsDisposedByItsLastUser() throws Exception {
        fContext.setContextScope("s", fScope);
        for (String name : new String[] { "a", "b", "c" }) {
            fScope.set(name, new Resource());
        }
        // While the action holds a, binding b and c fills the capacity of 2 and evicts a. Yet a is
        // disposed only after the action returns, and b is still cached then.
        Peer a = fCache.dispatch(peer -> {
            peerOf("b");
            peerOf("c");
            // "a" is evicted while this action runs on it
            assertFalse(peer.disposed);
            return peer;
        }, fContext, "s", "a");
        assertTrue(a.disposed);
        assertFalse(fBound.get(1).disposed);
    }

    @Test
    public void aCacheOfCapacityZeroServesOnePeerAtATime() throws Exception {
        StatefulServicePeerCache<Resource, Peer> cache = new StatefulServicePeerCache<Resource, Peer>(fBinder, 0);
        fContext.setContextScope("s", fScope);
        fScope.set("a", new Resource());
        fScope.set("b", new Resource());
        Peer a = cache.dispatch(fSelf, fContext, "s", "a");
        // With capacity 0, one peer still serves repeated requests for the same resource, and it
        // is disposed once another resource is requested.
        assertSame(a, cache.dispatch(fSelf, fContext, "s", "a"));
        cache.dispatch(fSelf, fContext, "s", "b");
        assertTrue(a.disposed);
    }
}
