package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.NativePtr;

import java.util.AbstractList;
import java.util.List;

/**
 * <p>The inheritance hierarchy is as follows:</p>
 *
 * <ul>
 *     <li>The super type for MWCellArray is {@link MWBuiltinArray}.</li>
 * </ul>
 *
 * <p>A {@link MWCellArray} provides:</p>
 *
 * <ul>
 *     <li>Array implementation for heterogeneous cell arrays.</li>
 * </ul>
 *
 * <p>This array class is used to proxy MATLAB <code>cell</code> arrays.
 * <code>cell</code> arrays are heterogeneous collections of various varied
 * MATLAB storage types.</p> 
 *
 * <p>All construction is done through the available constructors.
 * The dimensionality of the array may be set through
 * {@link #MWCellArray(int, int)} or {@link #MWCellArray(int[])}.</p>
 *
 * <p>Data may be stored by {@linkplain #set(int, Object) wrapping the
 * data in a Java object}.</p>
 *
 * <p>Data may be accessed by {@linkplain #get(int) retrieving the data
 * in an object container} or by 
 * {@linkplain #getCell(int) retrieving an MWArray representation}.</p>
 *
 * <p>{@link List} views of the cells are available through {@link #asList()}
 * and {@link #exportCells()}.</p>
 *
 */
public class MWCellArray extends MWBuiltinArray
{
    /**
     * Constructs an empty 0x0 cell array.
     */
    public MWCellArray() {
        // Empty arrays are created with the CELL class so that validate passes.
        super(MWUtil.CreateEmptyArray(MWClassID.CELL));
    }

    /**
     * Constructs a new <code>MWArray</code> to hold a cell array of
     * the supplied dimensions.
     * 
     * @param dims  The dimension sizes array.
     */
    public MWCellArray(int[] dims) {
        super(MWUtil.CreateArray(dims, MWClassID.CELL, MWComplexity.REAL));
    }

    /**
     * Constructs a new <code>MWArray</code> of the supplied dimensions.
     *
     * @param dim1  The first rank (row dimension).
     * @param dim2  The second rank (column dimension).
     */
    public MWCellArray(int dim1, int dim2) {
        super(MWUtil.CreateArray(dim1, dim2, MWClassID.CELL, MWComplexity.REAL));
    }

    MWCellArray(NativeArray array) {
        super(array);
    }

    MWCellArray(NativePtr ptr) {
        super(ptr);
    }

    /**
     * Clones this array.
     *
     * <p>The cloned array will contain complete copies of the data from the
     * original array and its elements. The cloned array must then be explicitly
     * disposed.
     * See the {@link Disposable} documentation for more information.
     * about disposable types.</p>
     *
     * <p>In general, you should enclose uses of <code>clone()</code>
     * within a try/finally construct to ensure the underlying
     * <code>MATLAB</code> array is promptly disposed.  For example:</p>
     *
     * <blockquote><pre>
     * MWCellArray cloned = null;
     * try {
     *	   cloned = (MWCellArray)original.clone();
     * }
     * finally {
     *	   MWArray.disposeArray(cloned);
     * }
     * </pre></blockquote>
     * 
     * @return  A clone of this array.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns a shared copy of this array.
     *
     * <p>The copied array will share the data with the original,
     * and should therefore not be used after the original has been
     * disposed.  See the {@link Disposable} documentation for more
     * information about disposable types.</p>
     *
     * <p>In general, you should enclose uses of <code>sharedCopy()</code>
     * within a try/finally construct to ensure the underlying
     * <code>MATLAB</code> array is promptly disposed.  For example:</p>
     *
     * <blockquote><pre>
     * MWCellArray copy = null;
     * try {
     *	   copy = (MWCellArray)original.sharedCopy();
     * }
     * finally {
     *	   MWArray.disposeArray(copy);
     * }
     * </pre></blockquote>
     * 
     * @return  A reference copy of this array.
     */
    public Object sharedCopy() {
        return new MWCellArray(getNativeArray().sharedCopy());
    }

    /**
     * Returns the class of this array.
     *
     * @return The class of this array.
     */
    public MWClassID classID() {
        return MWClassID.CELL;
    }

    public void set(int index, Object value) {
        MWUtil.SetCell(getNativeArray(), index, value);
    }

    public void set(int[] indices, Object value) {
        MWUtil.SetCell(getNativeArray(), indices, value);
    }

    /**
     * Returns the element at the index of this array.
     *
     * <p> The returned {@link Object} is a <code>MWArray.toArray()</code>
     * of the element of this <code>MWCellArray</code> at the given index.
     * </p>
     *
     * @return The <code>MWArray.toArray()</code> of element of this
     * <code>MWCellArray</code> at the given index.
     */
    public Object get(int index) {
        MWArray array = null;
        try {
            // GetCell returns a new wrapper, so it is disposed right after its contents are copied
            // out.
            array = (MWArray)MWUtil.GetCell(getNativeArray(), index);
            // A missing cell gives null; otherwise the value is a Java copy that outlives the
            // disposed wrapper.
            return (array != null) ? array.toArray() : null;
        } 
        finally {
            if (array != null)
                array.dispose();
        }
    }

    /**
     * Returns the element at the index of this array.
     *
     * <p> The returned {@link Object} is a <code>MWArray.toArray()</code>
     * of the element of this <code>MWCellArray</code> at the given index.
     * </p>
     *
     * @return The <code>MWArray.toArray()</code> of element of this
     * <code>MWCellArray</code> at the given index.
     */
    public Object get(int[] indices) {
        MWArray array = null;

        try {
            array = (MWArray)MWUtil.GetCell(getNativeArray(), indices);
            return (array != null) ? array.toArray() : null;
        } 
        finally {
            if (array != null)
                array.dispose();
        }
    }

    /**
     * Returns the {@link MWArray} contained in the at the index in
     * this cell array.  The returned array contains the explicit storage
     * for the cell array element.
     *
     * @return The {@link MWArray} this array element at the index.
     */
    public MWArray getCell(int index) {
        // The caller owns the returned wrapper and must dispose it.
        return (MWArray)MWUtil.GetCell(getNativeArray(), index);
    }

    /**
     * Returns the {@link MWArray} contained in the at the index in
     * this cell array.
     *
     * @return The {@link MWArray} this array element at the index.
     */
    public MWArray getCell(int[] indices) {
        return (MWArray)MWUtil.GetCell(getNativeArray(), indices);
    }

    /**
     * Returns the contents of this array as an array of Objects.
     *
     * <p>This method creates a new <code>Object[numberOfElements]</code>
     * every time it is called.  Each call is quite expensive both in terms 
     * of time and space.  Therefore frequent use of this method is 
     * strongly discouraged.</p>
     *
     * <p>Each of the <code>Object</code>s in the array is the resulting
     * conversion of the internal contents of this array through
     * {@link MWArray#toArray()}.</p>
     *
     * @return Array of Objects.
     */
    public Object getData() {
        MWArray array = null;
        // Indexes run 0-based over data but 1-based into the cell array: data[0] is cell 1.
        Object[] data = new Object[numberOfElements()];

        try {
            for (int i = 0; i < data.length; ++i) {
                array = getCell(i+1);
                if (array != null) {
                    data[i] = array.toArray();
                    // Disposed as the loop goes and reset to null, so the finally block frees only
                    // a wrapper left by a failed toArray.
                    array.dispose();
                    array = null;
                }
            }
        }
        finally {
            if (array != null)
                array.dispose();
        }
        return data;
    }
    
    /**
     * Returns the contents of this array as an array of Objects.
     *
     * <p>This method creates a new array shaped like this cell array
     * every time it is invoked.  Each call is quite
     * expensive both in terms of time and space.  Therefore frequent use
     * of this method is strongly discouraged.</p> 
     *
     * @return Array of Objects.
     */
    public Object[] toArray() {
        // Each slot holds an owned cell wrapper; null slots are skipped by disposeArray.
        MWArray[] cells = new MWArray[numberOfElements()];

        try {
            for (int i = 0; i < cells.length; ++i)
                cells[i] = getCell(i+1);
            // The conversion must finish before finally disposes every cell, because the result is
            // built from those wrappers.
            return MWUtil.cells2Array(cells, getDimensions());
        }
        finally { 
            MWArray.disposeArray(cells);
        }
    }

    /**
     * Validates the state of the array.  If the array fails validation,
     * an <code>ArrayStoreException</code> is thrown.  This method is
     * implicitly called immediately after construction of a {@link
     * MWCellArray}.
     *
     * @throws ArrayStoreException If the array fails validation.
     */
    protected void validate() {
        super.validate();
        MWClassID classid = getNativeArray().classID();
        if (classid != MWClassID.CELL) {
            // The native array is freed before throwing, because the caller never receives this
            // object to dispose.
            dispose();
            throw new ArrayStoreException("Cannot initialize cell array with type: " + classid.toString());
        }
    }

    /**
     * A {@link java.util.List} implementation backed by the elements of a {@link MWCellArray}.
     */
    private class ListImpl extends AbstractList<MWArray> {
        public MWArray get(int index) {
            // List indexes are 0-based, cells 1-based; each get returns a new wrapper that the
            // caller must dispose.
            return MWCellArray.this.getCell(index + 1);
        }
        public MWArray set(int index, MWArray array) {
            // The old cell is fetched before overwriting, so List.set can return it as the
            // previous element.
            MWArray previous = this.get(index);
            MWCellArray.this.set(index + 1, array);
            return previous;
        }
        public int size() {
            return MWCellArray.this.numberOfElements();
        }
    }

    /**
     * Returns a List view backed by the elements of this array.
     * Any changes made to List will be reflected in this array and vice-versa.
     * The elements of the list are MWArrays, a "by reference" view of the
     * underlying data, like getCell().
     */
    public List<MWArray> asList() {
        return new ListImpl();
    }

    /**
     * A read-only {@link java.util.List} implementation backed by the elements 
     * of a {@link MWCellArray}.
     */
    private class ExportedListImpl extends AbstractList<Object> {
        /**
         * Returns copied Java values, so no wrapper needs disposing; set is not overridden, making
         * the list read-only.
         */
        public Object get(int index) {
            return MWCellArray.this.get(index + 1);
        }
        public int size() {
            return MWCellArray.this.numberOfElements();
        }
    }

    /**
     * Returns a read-only List view of the elements of this array.
     *
     * <p>The elements of the list are the equivalent to the Java-relation
     * of the MWArray being wrapped. They are <i>not</i> MWArrays themselves,
     * but the Java arrays and Objects that they correspond to.</p>
     *
     * <p>This view is a "by-value" view, that is the returned elements are
     * copies of the data they wrap.</p>
     */
    public List<Object> exportCells() {
        return new ExportedListImpl();
    }
}
