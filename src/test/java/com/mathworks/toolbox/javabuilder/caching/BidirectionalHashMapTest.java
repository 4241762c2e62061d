/*
 * Tests that the map keeps a reverse index from values to keys. Putting b again moves it from
 * value 1 to value 2, getKeys and removeValue read and drop every key of a value, and removing the
 * last key leaves no values.
 */
package com.mathworks.toolbox.javabuilder.caching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class BidirectionalHashMapTest
{
	@Test
	public void findsAndRemovesKeysByValue()
	{
		BidirectionalHashMap<String, Integer> map = new BidirectionalHashMap<String, Integer>();
		map.put("a", 1);
		map.put("b", 1);
		map.put("c", 2);
		map.put("b", 2);
		assertEquals(Collections.singleton("a"), map.getKeys(1));
		assertEquals(new HashSet<String>(Arrays.asList("b", "c")), map.removeValue(2));
		assertEquals(Collections.singleton("a"), map.keySet());
		assertFalse(map.containsValue(2));
		map.remove("a");
		assertTrue(map.values().isEmpty());
	}
}
