/*
 * Presents the elements from index from up to, but excluding, to of a backing list as a read-only
 * view that reads through to that list and is serialized together with it.
 */
package com.mathworks.toolbox.javabuilder.internal;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.List;

/**
 * The elements [from, to) of a list, as a view that can be serialized with its list.
 */
public class SerializableSubList extends AbstractList implements Serializable
{
	private final List fList;
	private final int fFrom;
	private final int fTo;

	public SerializableSubList(List list, int from, int to)
	{
		// Equal from and to pass the check and give an empty view, so (2, 2) has size 0.
		if (from < 0 || to > list.size() || from > to)
			throw new IndexOutOfBoundsException("Sublist [" + from + ", " + to + ") of a list of " + list.size());
		fList = list;
		fFrom = from;
		fTo = to;
	}

	public Object get(int index)
	{
		if (index < 0 || index >= size())
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
		return fList.get(fFrom + index);
	}

	public int size()
	{
		return fTo - fFrom;
	}

	static final long serialVersionUID = -5305442384306129372L;
}
