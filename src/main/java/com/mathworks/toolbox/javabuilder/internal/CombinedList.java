package com.mathworks.toolbox.javabuilder.internal;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.List;

/**
 * The arguments of a varargin call: the fixed arguments followed by the variable ones. When the
 * trailing argument is an Object[], each of its elements is one argument; otherwise it is a
 * single argument.
 */
public class CombinedList extends AbstractList implements Serializable
{
	/**
	 * The head is held, not copied, so later changes to it show in this list.
	 */
	private final List fHead;
	private final Object[] fTail;

	public CombinedList(List head, Object tail)
	{
		fHead = head;
		// Any other tail, null included, becomes a single element.
		fTail = (tail instanceof Object[]) ? (Object[]) tail : new Object[] { tail };
	}

	public Object get(int index)
	{
		if (index < 0 || index >= size())
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
		// With a head of 2 and a tail of 3, index 3 reads fTail[1].
		return index < fHead.size() ? fHead.get(index) : fTail[index - fHead.size()];
	}

	public int size()
	{
		return fHead.size() + fTail.length;
	}

	static final long serialVersionUID = 2837045919204474190L;
}
