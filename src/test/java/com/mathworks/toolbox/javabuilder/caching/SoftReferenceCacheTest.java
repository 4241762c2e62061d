package com.mathworks.toolbox.javabuilder.caching;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class SoftReferenceCacheTest
{
	@Test
	public void computesOncePerKeyUntilDropped() throws Exception
	{
		SoftReferenceCache<String, Integer> cache = new SoftReferenceCache<String, Integer>();
		AtomicInteger calls = new AtomicInteger();
		// Each call returns the next count, so the value tells how often the cache computed.
		Callable<Integer> count = calls::incrementAndGet;
		assertEquals(1, (int) cache.get("k", count).get());
		assertEquals(1, (int) cache.get("k", count).get());
		assertEquals(2, (int) cache.get("j", count).get());
		// The VM clears every soft reference before it throws OutOfMemoryError;
		// an array larger than the heap fails at once without filling it.
		try {
			List<long[]> hog = new ArrayList<long[]>();
			for (;;) {
				// Each array asks for about 16 GiB (Integer.MAX_VALUE - 8 longs of 8 bytes), so
				// the loop ends only through the error.
				hog.add(new long[Integer.MAX_VALUE - 8]);
			}
		} catch (OutOfMemoryError expected) {
		}
		// "k" was dropped, so it is computed a third time.
		assertEquals(3, (int) cache.get("k", count).get());
	}
}
