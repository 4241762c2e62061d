package com.mathworks.toolbox.javabuilder.caching;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * A cache of computed values. Each value is computed once per key by the
 * callable given with the first request for that key, and later requests get
 * the same result for as long as the cache keeps it.
 * 
 * @param <K>
 *            key type
 * @param <V>
 *            value type
 */
public interface Cache<K, V>
{
	/**
	 * Returns the future of the value for the key, computing it with the
	 * callable if the cache holds none.
	 * 
	 * @param key
	 *            key of the value
	 * @param c
	 *            computes the value on a cache miss
	 * @return a future holding the value, or the failure of its computation
	 * @throws InterruptedException
	 *             if the computation is interrupted
	 * @throws ExecutionException
	 *             if the computation fails
	 */
	Future<V> get(K key, Callable<V> c) throws InterruptedException,
			ExecutionException;
}
