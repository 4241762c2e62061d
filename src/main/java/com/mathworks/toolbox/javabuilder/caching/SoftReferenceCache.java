package com.mathworks.toolbox.javabuilder.caching;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * This class implements a cache whose entries are held through soft
 * references, so the garbage collector may purge them when memory becomes
 * scarce. The cache entries map inputs (keys) to futures for the outputs
 * (values) of a computing function. The lookup is synchronized, but on a cache
 * miss the new FutureTask is run outside the lock.
 * 
 * @param <K>
 *            key type
 * @param <V>
 *            value type
 */
public final class SoftReferenceCache<K, V> implements Cache<K, V>
{
	/**
	 * Storage for the cache mapping from keys to soft references of futures.
	 */
	private BidirectionalMap<K, Reference<? extends Future<V>>> fCache = new BidirectionalHashMap<K, Reference<? extends Future<V>>>();

	/**
	 * Reference queue for futures that have been evicted by the GC. This is
	 * used to notify that entries have been evicted.
	 */
	private ReferenceQueue<Future<V>> fQueue = new ReferenceQueue<Future<V>>();

	/**
	 * This method is synchronized because it alters the maps contents, which
	 * must be done synchronously.
	 */
	private synchronized void removeStaleValues()
	{
		// Remove the cleared reference objects from the map
		for (Reference<? extends Future<V>> gcdRef = fQueue.poll(); gcdRef != null; gcdRef = fQueue
				.poll()) {
			// The queued reference is the map value itself, so removeValue finds and removes every
			// key that held the cleared future.
			fCache.removeValue(gcdRef);
		}
	}

	/**
	 * Returns the cached future for the key, or creates, stores and runs a new
	 * FutureTask for the given callable if there is none. The lookup and
	 * insertion are synchronized so that two threads do not create two
	 * different entries for the same key.
	 */
	public Future<V> get(K key, Callable<V> c) throws InterruptedException,
			ExecutionException
	{
		Future<V> outputValue = null;
		// Created in synchronized block but run outside it on a cache miss.
		FutureTask<V> runnable = null;
		synchronized (this) {
			// Remove stale references before the lookup.
			removeStaleValues();
			// Get the soft-ref mapping.
			Reference<? extends Future<V>> ref = fCache.get(key);
			// Get the actual Future object out of the soft-ref, if it exists.
			if (null != ref) {
				// Null if the GC has cleared the soft reference, which is then treated as a miss.
				outputValue = ref.get();
			}
			// Check if we still have a valid Future for this key.
			if (null == outputValue) {
				// Missing or purged by the GC: create a new Future that will
				// need to be run, and insert it into the cache.
				runnable = new FutureTask<V>(c);
				// Stored before running so concurrent callers for the same key receive this same
				// future and wait on it instead of computing again.
				outputValue = runnable;
				SoftReference<Future<V>> newRef = new SoftReference<Future<V>>(
						outputValue, fQueue);
				fCache.put(key, newRef);
			}
			// Remove stale references again after the update.
			removeStaleValues();
		}
		// The lock has been released; on a cache miss run the new task here so
		// other threads can use the cache meanwhile. The runnable reference is
		// null if there was a cache hit.
		if (null != runnable) {
			// Runs on the caller's thread; a failure in the callable is kept in the future and
			// raised by its get, not here.
			runnable.run();
		}
		// The caller gets back a future.
		return outputValue;
	}
}
