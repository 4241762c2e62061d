package com.mathworks.toolbox.javabuilder.caching;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class implements a bidirectional map based on HashMap. Both the key and
 * value must have hashCode and equals defined to function as expected in the
 * Map Interface.
 * 
 * @param <K>
 *            key type
 * @param <V>
 *            value type
 */
public class BidirectionalHashMap<K, V> implements BidirectionalMap<K, V>
{
	/**
	 * This provides the map that is used for key to value mapping, for get and
	 * put functionality.
	 */
	private Map<K, V> fMap = new HashMap<K, V>();

	/**
	 * This provides the reverse map that is used for value to key lookups.
	 */
	private Map<V, Set<K>> fReverseMap = new HashMap<V, Set<K>>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mathworks.toolbox.javabuilder.caching.BidirectionalMap#getKeys(java
	 * .lang.Object)
	 */
	public Set<K> getKeys(V val)
	{
		return fReverseMap.get(val);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mathworks.toolbox.javabuilder.caching.BidirectionalMap#
	 * removeValue(java.lang.Object)
	 */
	public Set<K> removeValue(V val)
	{
		Set<K> keys = fReverseMap.get(val);
		if (null != keys) {
			// Removing a value drops every key that maps to it, and the returned set lists them.
			for (K key : keys) {
				fMap.remove(key);
			}
			fReverseMap.remove(val);
		}
		return keys;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#size()
	 */
	public int size()
	{
		return fMap.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#isEmpty()
	 */
	public boolean isEmpty()
	{
		return fMap.isEmpty();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#containsKey(java.lang.Object)
	 */
	public boolean containsKey(Object key)
	{
		return fMap.containsKey(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#containsValue(java.lang.Object)
	 */
	public boolean containsValue(Object value)
	{
		// Use the reverse map to look up entries by value.
		return fReverseMap.containsKey(value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#get(java.lang.Object)
	 */
	public V get(Object key)
	{
		return fMap.get(key);
	}

	/**
	 * This helper method removes a single key association to value.
	 * 
	 * @param key
	 *            key to remove
	 * @param value
	 *            value whose key set entry should be removed
	 */
	private void removeFromKeySet(K key, V value)
	{
		// Get the key set for the associated reverse map value
		Set<K> keys = fReverseMap.get(value);
		// Assertion: We have a valid key set
		assert (null != keys) : "BidirectionalHashMap internal consistency problem";
		// Keeps fMap and fReverseMap consistent: every key in fMap appears in exactly one value's
		// key set.
		keys.remove(key);
		// If the set is empty, remove it from reverse map so we don't carry
		// around an entry with an empty set.
		if (keys.isEmpty()) {
			// Empty sets are dropped so containsValue and values only report values that still
			// have a key.
			fReverseMap.remove(value);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#put(java.lang.Object, java.lang.Object)
	 */
	public V put(K key, V value)
	{
		// Nulls are rejected because null is used by get and remove to mean no mapping.
		if (key == null || value == null) {
			throw new NullPointerException(
					"BidirectionalHashMap does not accept null key or value");
		}
		// Get the old value for the given key, if any.
		V oldValue = fMap.get(key);
		// Now assert the new key-value mapping. This call returns the old value
		// for the key after it is updated; we should have the same value as
		// retrieved above, but after the call we know our retrieved oldValue is
		// no longer mapped into the key map and can be completely removed.
		V retValue = fMap.put(key, value);
		// If we had a previous value mapped to this key, we must remove the
		// key from the previous value entry in the key map.
		if (null != oldValue && (!value.equals(oldValue))) {
			// When the key moves to a different value, it must leave the old value's key set
			// first; if the value is unchanged nothing is removed.
			removeFromKeySet(key, oldValue);
		}
		// Now map the key into the value key set, creating it if necessary.
	    Set<K> keys = fReverseMap.get(value);
	    if (null == keys) {
	    	keys = new HashSet<K>();
	    }
	    // Only add the key if we don't already have it in the key set. This
	    // is done because we are replacing the set into the map, so a recently
	    // removed oldValue could wind up hitting this branch, but only if
	    // this new value is different, which means the removeFromKeySet
	    // has already executed, so we don't want to just blindly re-add
	    // the key here if we don't need to.
	    if (null == oldValue || (!value.equals(oldValue))) {
	    	// Re-putting the same key and value leaves the existing key set as it is.
	    	keys.add(key);
	    }
	    fReverseMap.put(value, keys);
	    return retValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#remove(java.lang.Object)
	 */
	public V remove(Object key)
	{
		V retValue = fMap.get(key);
		if (null != retValue) {
			// Done before removing from fMap so the reverse entry is found by the value still
			// mapped.
			removeFromKeySet((K) key, retValue);
			fMap.remove(key);
		}
		return retValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.util.Map#putAll(java.util.Map<? extends K,? extends V>)
	 */
	public void putAll(Map<? extends K, ? extends V> t)
	{
		for (Map.Entry<? extends K, ? extends V> entry : t.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#clear()
	 */
	public void clear()
	{
		fMap.clear();
		fReverseMap.clear();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#keySet()
	 */
	public Set<K> keySet()
	{
		return fMap.keySet();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#values()
	 */
	public Collection<V> values()
	{
		// Distinct values only: two keys mapped to one value appear once, unlike Map.values.
		return fReverseMap.keySet();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#entrySet()
	 */
	public Set<Map.Entry<K, V>> entrySet()
	{
		return fMap.entrySet();
	}
}
