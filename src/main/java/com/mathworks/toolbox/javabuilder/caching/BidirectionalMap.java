package com.mathworks.toolbox.javabuilder.caching;

import java.util.Map;
import java.util.Set;

/**
 * A map that can also be read from values to keys. Several keys may map to
 * one value.
 * 
 * @param <K>
 *            key type
 * @param <V>
 *            value type
 */
public interface BidirectionalMap<K, V> extends Map<K, V>
{
	/**
	 * Returns the keys that map to a value.
	 * 
	 * @param val
	 *            value to look up
	 * @return the keys mapped to <code>val</code>, or null if there are none
	 */
	Set<K> getKeys(V val);

	/**
	 * Removes a value together with every key that maps to it.
	 * 
	 * @param val
	 *            value to remove
	 * @return the removed keys, or null if no key mapped to <code>val</code>
	 */
	Set<K> removeValue(V val);
}
