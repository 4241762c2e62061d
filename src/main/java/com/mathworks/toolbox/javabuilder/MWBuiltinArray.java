package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.internal.NativePtr;

import java.io.ObjectStreamException;

/**
 * This class offers the base implementation for builtin arrays: <code>int</code>,
 * <code>char</code>, <code>bool</code>, <code>cell</code>, <code>struct</code>,
 * etc.
 *
 */
class MWBuiltinArray extends MWArray
{
    /**
     * Never null after construction; validate throws if it is.
     */
    private NativeArray fNativeArray;

    protected MWBuiltinArray() {
        fNativeArray = MWUtil.CreateEmptyArray(MWClassID.UNKNOWN);
        validate();
    }

    MWBuiltinArray(NativeArray array) {
        // A null native array becomes an empty UNKNOWN array instead of failing.
        fNativeArray = (array == null) ? MWUtil.CreateEmptyArray(MWClassID.UNKNOWN) : array;
        validate();
    }

    protected MWBuiltinArray(NativePtr ptr) {
        // A null pointer likewise becomes an empty UNKNOWN array.
        fNativeArray = (ptr == null) ? MWUtil.CreateEmptyArray(MWClassID.UNKNOWN) : new NativeArray(ptr);
        validate();
    }
    
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the field reference, so the next line replaces it with a deep copy,
        // keeping the two lifetimes independent.
        MWBuiltinArray array = (MWBuiltinArray)super.clone();
        array.fNativeArray = fNativeArray.deepCopy();
        return array;
    }

    public Object sharedCopy() {
        // The result shares native data, so it must not be used after this array is disposed.
        return new MWBuiltinArray(getNativeArray().sharedCopy());
    }

    NativeArray getNativeArray() {
        return fNativeArray;
    }

    /**
     * Serialize this array into a byte array.
     *
     * @return  A byte array representing a serialized verison of this object,
     * or an empty array if there is no native array.
     */
    public byte[] serialize() {
        // A NULL handle serializes to zero bytes, which deserialize maps back to a NULL-backed
        // array.
        if (NativePtr.NULL.equals(getNativeArray()))
            return new byte[0];
        return MWMCR.getNativeMCR().mxSerialize(getNativeArray());
    }

    /**
     * Deserialize the given byte array into an MWArray-derived object.
     * The array should have been serialized via a call to the
     * {@linkplain #serialize} method, or
     * something compatible with that method.
     *
     * @param bytes The bytes to deserialize into an MWArray.
     * @return  A new {@link MWArray}.
     */
    public static MWArray deserialize(byte[] bytes) {
        // Null or empty input yields a NULL-backed array instead of calling into the native
        // runtime.
        if ((bytes == null) || (bytes.length == 0))
            return new MWBuiltinArray(NativePtr.NULL);
        return MWUtil.ArrayPtr2MWArray(new NativeArray(MWMCR.getNativeMCR().mxDeserialize(bytes)));
    }

    public MWClassID classID() {
        return getNativeArray().classID();
    }

    public int numberOfDimensions() {
        return MWMCR.getNativeMCR().mxGetNumberOfDimensions(getNativeArray());
    }

    public int[] getDimensions() {
        return MWMCR.getNativeMCR().mxGetDimensions(getNativeArray());
    }

    public boolean isEmpty() {
        return MWMCR.getNativeMCR().mxIsEmpty(getNativeArray());
    }

    public boolean isSparse() {
        return MWMCR.getNativeMCR().mxIsSparse(getNativeArray());
    }

    public boolean equals(Object other) {
        return null != other && other instanceof MWBuiltinArray && MWMCR.getNativeMCR().mxIsIdentical(getNativeArray(), ((MWBuiltinArray)other).getNativeArray());
    }

    public int compareTo(Object other) {
        // Anything that is not a builtin array compares as -1.
        if (null != other && other instanceof MWBuiltinArray)
            return MWMCR.getNativeMCR().mxCompareArray(getNativeArray(), ((MWBuiltinArray)other).getNativeArray());
        return -1;
    }

    @Override
    public int hashCode() {
        return MWMCR.getNativeMCR().mxGetHashValue(getNativeArray());
    }

    @Override
    public String toString() {
        return MWMCR.getNativeMCR().mxArrayToString(getNativeArray());
    }

    public int numberOfElements() {
        return MWMCR.getNativeMCR().mxGetNumberOfElements(getNativeArray());
    }

    public int numberOfNonZeros() {
        return MWMCR.getNativeMCR().mxGetNumberOfNonZeros(getNativeArray());
    }

    public int maximumNonZeros() {
        return MWMCR.getNativeMCR().mxGetAllocatedNonZeros(getNativeArray());
    }

    public void dispose() {
        getNativeArray().dispose();
    }

    public Object get(int index) {
        // The trailing true is passed on every accessor call in this class.
        return MWUtil.getObjectAt(getNativeArray(), index, true);
    }

    public Object get(int[] indices) {
        return MWUtil.getObjectAt(getNativeArray(), indices, true);
    }

    public void set(int index, Object value) {
        MWUtil.setAt(getNativeArray(), index, value, true);
    }

    public void set(int[] indices, Object value) {
        MWUtil.setAt(getNativeArray(), indices, value, true);
    }

    public Object[] toArray() {
        return MWUtil.getArray(getNativeArray(), true);
    }

    public Object getData() {
        return MWUtil.getData(getNativeArray(), true);
    }

    public void setData(Object data) {
        MWUtil.setData(getNativeArray(), data, true);
    }

    public int[] rowIndex() {
        return MWUtil.getIndexArray(getNativeArray(), 1);
    }

    public int[] columnIndex() {
        return MWUtil.getIndexArray(getNativeArray(), 2);
    }

    private NativePtr getValue() {
        return getNativeArray();
    }

    /**
     * Validates the state of the array.  If the array fails validation,
     * an <code>ArrayStoreException</code> is thrown.  This method is
     * called implicitly after every construction of a {@link
     * MWBuiltinArray}.  Subclasses may override this method in order to
     * validate the state created by their respective constructors.
     *
     * @throws ArrayStoreException If the array fails validation.
     */
    protected void validate() {
        // Subclasses call this first, then add their own class-ID check.
        if (getNativeArray() == null)
            throw new ArrayStoreException("Attempt to create array with null handle");
    }

    protected Object readResolve() throws ObjectStreamException {
        // Re-checks the handle after Java deserialization.
        validate();
        return this;
    }
}
