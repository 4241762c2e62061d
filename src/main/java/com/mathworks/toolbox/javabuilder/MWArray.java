package com.mathworks.toolbox.javabuilder;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * A generic wrapper class for proxying a Matlab variable on the native side.
 * Backing data for instances of MWArray classes are stored natively as a Matlab
 * <code>mxArray</code>.
 */
public abstract class MWArray implements Cloneable, Comparable, Serializable, Disposable {
    /**
     * Clones this array.
     * 
     * <p>The cloned array must be explicitly disposed.
     * See the {@link Disposable} documentation for more information
     * about disposable types.</p>
     * 
     * <p>In general, you should enclose uses of <code>clone()</code>
     * within a try/finally construct to ensure the underlying
     * <code>MATLAB</code> array is promptly disposed.  For example:</p>
     *
     * <blockquote><pre>
     * MWArray cloned = null;
     * try {
     *     cloned = (MWArray)original.clone();
     * }
     * finally {
     *     MWArray.disposeArray(cloned);
     * }
     * </pre></blockquote>
     * 
     * @return  A clone of this array.
     */
    public Object clone() throws CloneNotSupportedException {
        // Only the Java shell is copied here; subclasses that own native data replace this with a
        // deep copy.
        return super.clone();
    }

    /**
     * Returns a reference copy of this array.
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
     * MWArray copy = null;
     * try {
     *     copy = (MWArray)original.sharedCopy();
     * }
     * finally {
     *     MWArray.disposeArray(copy);
     * }
     * </pre></blockquote>
     * 
     * @return  A reference copy of this array.
     */
    public abstract Object sharedCopy();

    /**
     * Returns the class ID for this array.
     * 
     * @return The class of this array.
     */
    public abstract MWClassID classID();

    /**
     * Returns the number of dimensions used by this array.
     * 
     * @return The number of dimensions.
     */
    public abstract int numberOfDimensions();

    /**
     * Returns an <code>int</code> array describing the dimensions of this array.
     * 
     * <p>The index of the returned array corresponds to the number of the
     * dimension and the value is the size of that dimension.  For example, a
     * matrix with 1 row and 5 columns is described as:</p>
     *
     * <blockquote><code>$dimensions[0] == 1; // first dimension size
     * $dimensions[1] == 5; // second dimension size</code></blockquote>
     * 
     * @return An <code>int</code> array describing the dimensions of this array.
     */
    public abstract int[] getDimensions();

    /**
     * Indicates whether this array is empty.
     *
     * @return True if the array is empty, otherwise false.
     */
    public abstract boolean isEmpty();

    /**
     * Indicates whether this array is sparse.
     * 
     * @see MWNumericArray
     * @return True if the array is sparse.
     */
    public abstract boolean isSparse();

    /**
     * Returns true if the argument is non-null and is an array identical
     * to this array.
     * 
     * @param other Compared against this array.
     * @return Whether the two arrays are identical.
     */
    public abstract boolean equals(Object other);

    /**
     * Compares this array against the argument.
     * 
     * @param other Object this array will be compared against.
     * @return -1 if the argument is not a comparable array, otherwise the
     * result of the comparison.
     */
    public abstract int compareTo(Object other);

    /**
     * Returns a hash code for this array.
     * 
     * @return The array hash value.
     */
    public abstract int hashCode();

    /**
     * Returns a string representation of this array.
     * 
     * @return A String describing this array.
     */
    public abstract String toString();

    /**
     * Returns the number of elements in this array.
     *
     * @return  The number of elements.
     */
    public abstract int numberOfElements();

    /**
     * Returns the number of non-zero values stored by this array.
     *
     * @return  The number of non-zero values in this array.
     */
    public abstract int numberOfNonZeros();

    /**
     * Returns the maximum number of non-zero values that may be stored
     * by this array.
     *
     * @return  The maximum number of non-zero values in this array.
     */
    public abstract int maximumNonZeros();

    /**
     * Disposes this array's underlying native data.
     *
     * <p>See the {@link Disposable} documentation for detailed information
     * about disposable types.</p>
     */
    public abstract void dispose();

    /**
     * Returns the element at the index from this array.
     *
     * <p>The returned object type depends on the contents of this array.</p>
     *
     * <p>Note that this method is inefficient for larger arrays.  See
     * the {@linkplain #getData get} methods for more efficient means
     * of accessing data.</p>
     * 
     * @param index Linear array index
     * @return Object of this array.
     */
    public abstract Object get(int index);

    /**
     * Returns the element at the index from this array.
     *
     * <p>The returned object type depends on the contents of this array.</p>
     *
     * <p>Note that this method is inefficient for larger arrays.  See
     * the {@linkplain #getData get} methods for more efficient means
     * of accessing data.</p>
     * 
     * @param indices Array of indices
     * @return Object at the specified index.
     */
    public abstract Object get(int[] indices);

    /**
     * Sets the element at index of this array.
     *
     * <p>Note that this method is inefficient for larger arrays.  See
     * the {@linkplain #setData set} methods for more efficient means
     * of accessing data.</p>
     *
     * @param index Linear array index
     * @param value Value to assign.
     */
    public abstract void set(int index, Object value);

    /**
     * Sets the element at index of this array.
     *
     * <p>Note that this method is inefficient for larger arrays.  See
     * the {@linkplain #setData set} methods for more efficient means
     * of accessing data.</p>
     *
     * @param indices Array of indices.
     * @param value Value to assign.
     */
    public abstract void set(int[] indices, Object value);

    /**
     * Returns the contents of this array as an array of Objects.
     *
     * <p>This method creates a new array every time it is invoked.
     * Frequent use of this method is therefore discouraged.</p>
     *
     * @return Array of Objects.
     */
    public abstract Object[] toArray();

    /**
     * Returns the contents of this array as a linear representation.
     * The type of object returned will depend on the data type of the array.
     *
     * <p>The dimensionality of contained data is lost in the process.</p>
     *
     * @return An Object containing objects or primitives depending on the
     * type of data in the array.
     */
    public abstract Object getData();

    /**
     * Sets the contents of this array from a linear representation.
     *
     * @param data An Object containing Objects or primitive arrays.
     */
    public abstract void setData(Object data);

    /**
     * Returns the row index of this array.
     * 
     * @return     The row index.
     */
    public abstract int[] rowIndex();

    /**
     * Returns the column index of this array.
     * 
     * @return     The column index.
     */
    public abstract int[] columnIndex();

    /**
     * Disposes of the given array to free underlying resources.
     *
     * <p>If the given <code>source</code> is a {@link Disposable}
     * object, then {@link Disposable#dispose} is called on the
     * given object.  Otherwise, if the given <code>source</code> is
     * an <code>Object[]</code>, then this method will recursively
     * call <code>disposeArray</code> on each element of the given array.  No
     * action will be taken if the given <code>source</code> was
     * <code>null</code>, or neither disposable nor an <code>Object[]</code>.</p>
     *
     * @param source  An object which may be disposable and may be an array of objects.
     */
    public static void disposeArray(Object source) {
        // Null is a no-op, so finally blocks may dispose variables that were never assigned.
        if (source == null)
            return;

        // Disposable takes priority over the Object[] check, and anything that is neither is
        // silently skipped.
        if (source instanceof Disposable) {
            ((Disposable)source).dispose();
        } else if (source instanceof Object[]) {
            // Recursion lets nested arrays, such as a wrapper's result array holding MWArrays, be
            // freed in a single call.
            for (Object obj : (Object[])source) {
                disposeArray(obj);
            }
        }
    }

    /**
     * Represents an array with no elements. It is the same as MATLAB's
     * <code>[]</code>.
     */
    public static final MWArray EMPTY_ARRAY = new EmptyArray();

    /**
     * A shared empty value with no native storage, so every operation is answered in plain Java.
     */
    private static final class EmptyArray extends MWArray {
        public EmptyArray() {
        }

        /**
         * Cloning and sharing return the same instance, which is safe because it holds no state.
         */
        public Object clone() throws CloneNotSupportedException {
            return this;
        }

        public Object sharedCopy() {
            return this;
        }

        /**
         * UNKNOWN class means it equals only other empty arrays that also report UNKNOWN.
         */
        public MWClassID classID() {
            return MWClassID.UNKNOWN;
        }

        public int numberOfDimensions() {
            return 2;
        }

        public int[] getDimensions() {
            return new int[] { 0, 0 };
        }

        public boolean isEmpty() {
            return true;
        }

        public boolean isSparse() {
            return false;
        }

        public boolean equals(Object other) {
            // Equality needs both emptiness and a matching class ID, so an empty CELL array is not
            // equal to this one.
            return null != other && other instanceof MWArray && ((MWArray)other).isEmpty() && classID() == ((MWArray)other).classID();
        }

        public int compareTo(Object other) {
            // Returns -1 for anything unequal, so this order is not symmetric.
            return equals(other) ? 0 : -1;
        }

        public int hashCode() {
            return 0;
        }

        @Override
        public String toString() {
            return "[]";
        }

        public int numberOfElements() {
            return 0;
        }

        public int numberOfNonZeros() {
            return 0;
        }

        public int maximumNonZeros() {
            return 0;
        }

        /**
         * Empty on purpose: disposing the shared empty array must leave it usable everywhere else.
         */
        public void dispose() {
        }

        public Object get(int index) {
            return null;
        }

        public Object get(int[] indices) {
            return null;
        }

        /**
         * Writes throw because a 0x0 array has no element to set.
         */
        public void set(int index, Object value) {
            throw new UnsupportedOperationException();
        }

        public void set(int[] indices, Object value) {
            throw new UnsupportedOperationException();
        }

        public Object[] toArray() {
            return new Object[] {};
        }

        /**
         * Returns null, not an empty array, so callers casting the result must handle null.
         */
        public Object getData() {
            return null;
        }

        public void setData(Object data) {
            throw new UnsupportedOperationException();
        }

        public int[] rowIndex() {
            return new int[] { };
        }

        public int[] columnIndex() {
            return new int[] { };
        }

        // Keeps the empty array a singleton across deserialization
        protected Object readResolve() throws ObjectStreamException {
            return EMPTY_ARRAY;
        }
    }
}
