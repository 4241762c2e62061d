package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.internal.NativePtr;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * A data structure with 0 or more named fields of any type. Each structure is a
 * nonempty scalar, and a structure array is an array of structure scalars. Two
 * or more structure scalars form a structure array if they have the same number
 * of fields and the fields have the same names.
 * <p>
 * If each numeric scalar in a MATLAB&reg; structure array field contains the
 * same number of elements, the underlying data are contiguous; if not, the
 * underlying data are held in cell format. Each value can have any MATLAB data
 * type, including another structure.
 */
public class MWStructArray extends MWBuiltinArray
{
	/**
	 * Creates an empty structure array with no fields.
	 */
	public MWStructArray()
	{
		super(MWUtil.CreateEmptyArray(MWClassID.STRUCT));
	}

	/**
	 * Creates structure array with the specified dimensions and field names.
	 * 
	 * @param dims
	 *            array of value retrieved from
	 *            <code><b>MWArray.</b>{@link MWArray#getDimensions() getDimensions}</code>
	 *            . For example, for a two-dimensional array of the structure:
	 * 
	 *            <pre>
	 *            dims = new int[] { 2, 3 };
	 *            </pre>
	 * 
	 * @param fieldNames
	 *            field names
	 */
	public MWStructArray(int[] dims, String[] fieldNames)
	{
		super(MWUtil.CreateStructArray(dims, fieldNames));
	}

	/**
	 * Creates structure array with the specified number of rows and columns and
	 * the given field names.
	 * 
	 * @param numRows
	 *            the number of rows
	 * @param numColumns
	 *            the number of columns
	 * @param fieldNames
	 *            field names
	 */
	public MWStructArray(int numRows, int numColumns, String[] fieldNames)
	{
		super(MWUtil.CreateStructArray(numRows, numColumns, fieldNames));
	}

	/**
	 * Implementation Constructor
	 * 
	 * @param nativeArray
	 *            native implementation
	 */
	MWStructArray(NativeArray nativeArray)
	{
		super(nativeArray);
	}

	/**
	 * Implementation constructor, constructs an MWStructArray instance
	 * 
	 * @param ptr
	 *            native implementation
	 */
	MWStructArray(NativePtr ptr)
	{
		super(ptr);
	}

	/**
	 * Creates a copy of this MWStructArray instance.
	 * 
	 * @return a copy of this MWStructArray instance
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	/**
	 * The MWStructArray type supports a deep copy via the deepCopy() method and
	 * a shallow copy via the sharedCopy() method. Shallow copies, created with
	 * sharedCopy(), maintain a reference to the same array data as the source
	 * MWArray object. Shallow copies use less memory and are much faster than a
	 * deep copy; however, modifying data using the methods on a new MWArray
	 * object can cause unpredictable results in the original MWArray object.
	 * 
	 * @return a copy of the MWStructArray instance that maintains a reference
	 *         to the same underlying data as this MWStructArray instance.
	 */
	public Object sharedCopy()
	{
		return new MWStructArray(getNativeArray().sharedCopy());
	}

	/**
	 * Obtains the class type of this array as specified in
	 * <b><code>MWClassID</code></b>.
	 */
	public MWClassID classID()
	{
		return MWClassID.STRUCT;
	}

	/**
	 * Returns the number of fields in the structure array.
	 */
	public int numberOfFields()
	{
		return MWMCR.getNativeMCR().mxGetNumberOfFields(getNativeArray());
	}

	/**
	 * Returns an array containing the names of the fields in the structure
	 * array.
	 */
	public String[] fieldNames()
	{
		return MWMCR.getNativeMCR().mxGetFieldNames(getNativeArray());
	}

	/**
	 * Returns the index of the field corresponding to <code>fieldName</code>.
	 * 
	 * @param fieldName
	 *            the name of the field to be queried
	 * @return the field number
	 */
	public int fieldIndex(String fieldName)
	{
		return MWMCR.getNativeMCR().mxGetFieldNumber(getNativeArray(),
				fieldName);
	}

	/**
	 * Sets a value for the specified 1-based field index.
	 * 
	 * @param index
	 *            field index (1-based)
	 * @param value
	 *            value of field at index
	 */
	public void set(int index, Object value)
	{
		// Index is a 1-based position across all fields of all elements, as computed by
		// CalcStructSingleSubscript.
		MWUtil.SetCell(getNativeArray(), index, value);
	}

	/**
	 * Sets a value for the specified subscript.
	 * 
	 * @param subscripts
	 *            array of coordinates
	 * @param value
	 *            value of field at subscript
	 */
	public void set(int[] subscripts, Object value)
	{
		set(MWUtil.CalcStructSingleSubscript(getNativeArray(), subscripts),
				value);
	}

	/**
	 * Sets the value for the specified field and array of coordinates.
	 * 
	 * @param fieldName
	 *            the field name
	 * @param subscripts
	 *            an array of coordinates
	 * @param value
	 *            value of field at subscript and field name
	 */
	public void set(String fieldName, int[] subscripts, Object value)
	{
		set(
				MWUtil.CalcStructSingleSubscript(getNativeArray(), fieldName,
						subscripts), value);
	}

	/**
	 * Sets a value for the specified field and 1-based index.
	 * 
	 * @param fieldName
	 *            the field name
	 * @param index
	 *            the 1-based element index
	 * @param value
	 *            value of field at index and field name
	 */
	public void set(String fieldName, int index, Object value)
	{
		set(
				MWUtil.CalcStructSingleSubscript(getNativeArray(), fieldName,
						index), value);
	}

	/**
	 * Retrieves the value of the element at the specified 1-based index.
	 * 
	 * @param index
	 *            the 1-based index of an element of the array
	 * @return the value of the element at the specified index
	 */
	public Object get(int index)
	{
		// The field wrapper owns native memory; it is disposed in the finally block after its
		// value is copied into a Java array, so the returned value does not depend on it.
		MWArray field = null;
		try {
			field = getField(index);
			if (field != null) {
				return field.toArray();
			}
		} finally {
			if (field != null) {
				field.dispose();
			}
		}
		return null;
	}

	/**
	 * Retrieves the value of the element at the specified array of coordinates.
	 * 
	 * @param subscripts
	 *            an array of coordinates
	 * @return the value of the element at the specified index
	 */
	public Object get(int[] subscripts)
	{
		MWArray field = null;
		try {
			field = getField(subscripts);
			if (field != null) {
				return field.toArray();
			}
		} finally {
			if (field != null) {
				field.dispose();
			}
		}
		return null;
	}

	/**
	 * Retrieves the value of the specified field name and array of coordinates.
	 * <p>
	 * Note that this is different from numeric array indexing.
	 * 
	 * @param fieldName
	 *            the field name
	 * @param subscripts
	 *            an array of coordinates
	 * @return the value of the specified element
	 */
	public Object get(String fieldName, int[] subscripts)
	{
		MWArray field = null;
		try {
			field = getField(fieldName, subscripts);
			if (field != null) {
				return field.toArray();
			}
		} finally {
			if (field != null) {
				field.dispose();
			}
		}
		return null;
	}

	/**
	 * Retrieves the value of the specified field name and element index.
	 * <p>
	 * Note that this is different from numeric array indexing.
	 * 
	 * @param fieldName
	 *            the field name
	 * @param index
	 *            the element index
	 * @return the value of the specified element
	 */
	public Object get(String fieldName, int index)
	{
		MWArray field = null;
		try {
			field = getField(fieldName, index);
			if (field != null) {
				return field.toArray();
			}
		} finally {
			if (field != null) {
				field.dispose();
			}
		}
		return null;
	}

	/**
	 * Returns the value at the specified 1-based index.
	 * 
	 * @param index
	 *            the 1-based index into the array
	 * @return the field in numeric array format
	 */
	public MWArray getField(int index)
	{
		return (MWArray) MWUtil.GetCell(getNativeArray(), index);
	}

	/**
	 * Returns the value at the specified array of coordinates.
	 * 
	 * @param subscripts
	 *            an array of coordinates
	 * @return the field in numeric array format
	 */
	public MWArray getField(int[] subscripts)
	{
		return (MWArray) MWUtil.GetCell(getNativeArray(), MWUtil
				.CalcStructSingleSubscript(getNativeArray(), subscripts));
	}

	/**
	 * Returns the value at the specified field name and array of coordinates.
	 * <p>
	 * Note that this is different from the array indexing.
	 * 
	 * @param fieldName
	 *            the field name
	 * @param subscripts
	 *            an array of coordinates
	 * @return the field in numeric array format
	 */
	public MWArray getField(String fieldName, int[] subscripts)
	{
		return (MWArray) MWUtil.GetCell(getNativeArray(), MWUtil
				.CalcStructSingleSubscript(getNativeArray(), fieldName,
						subscripts));
	}

	/**
	 * Returns the value at the specified field name and 1-based index.
	 * <p>
	 * Note that this is different from the array indexing.
	 * 
	 * @param fieldName
	 *            the field name
	 * @param index
	 *            the index into the array, 1-based
	 * @return the field in numeric array format
	 */
	public MWArray getField(String fieldName, int index)
	{
		return (MWArray) MWUtil.GetCell(getNativeArray(), MWUtil
				.CalcStructSingleSubscript(getNativeArray(), fieldName, index));
	}

	/**
	 * Obtains the raw data for this array.
	 */
	public Object getData()
	{
		MWArray field = null;
		// One slot per field of every element, so a 2x3 struct with 4 fields yields 24 entries,
		// filled in the order of the 1-based field-major index.
		Object[] data = new Object[numberOfElements() * numberOfFields()];
		try {
			for (int i = 0; i < data.length; i++) {
				// Each field is disposed as soon as it is converted and the variable cleared, so
				// the finally block only disposes a field whose conversion threw.
				field = getField(i + 1);
				if (field != null) {
					data[i] = field.toArray();
					field.dispose();
					field = null;
				}
			}
		} finally {
			if (field != null) {
				field.dispose();
			}
		}
		return data;
	}

	/**
	 * Return a Java array with the same dimensionality and coordinates.
	 * 
	 * @return Java multidimensional array
	 */
	public Object[] toArray()
	{
		// The result gets one extra leading dimension for the fields: a 2x3 struct with 4 fields
		// gives j_dims {4, 2, 3} and 24 cells.
		int size = numberOfElements() * numberOfFields();
		MWArray[] cells = new MWArray[size];
		final int[] dims = getDimensions();
		final int j_dims[] = new int[dims.length + 1];
		j_dims[0] = numberOfFields();
		for (int i = 0; i < dims.length; i++) {
			j_dims[i + 1] = dims[i];
		}
		try {
			for (int i = 0; i < size; i++) {
				// Indices are 1-based; cells left null by an exception are skipped when the array
				// is disposed in the finally block.
				cells[i] = getField(i + 1);
			}
			return MWUtil.cells2Array(cells, j_dims);
		} finally {
			// Runs whether or not cells2Array succeeds, so the native field copies are released on
			// every path.
			MWArray.disposeArray(cells);
		}
	}

	protected void validate()
	{
		super.validate();
		// Ensures a native pointer of another class is never wrapped as a struct; the native array
		// is released before throwing so the failed instance holds no memory.
		MWClassID classid = getNativeArray().classID();
		if (classid != MWClassID.STRUCT) {
			dispose();
			throw new ArrayStoreException(
					"Cannot initialize struct array with type: "
							+ classid.toString());
		}
	}

	/**
	 * Creates a scalar structure array with field names based on the set of
	 * keys in a java.util.Map. Each value corresponding to the a given key must
	 * be of a type that is convertible via the MWArray.newInstance factory
	 * method, or in the case of nested maps this will be applied recursively.
	 * 
	 * @param m
	 *            map to convert; may be nested
	 * @return newly-created bean as an MWStructArray
	 * @throws MWException
	 *             any conversions are not possible
	 */
	public static MWStructArray fromMap(Map<String, Object> m)
			throws MWException
	{
		// Every key becomes a field of one 1x1 struct; an empty map gives a scalar struct with no
		// fields.
		String[] fields = m.keySet().toArray(new String[m.size()]);
		MWStructArray ret = new MWStructArray(1, 1, fields);
		Iterator<Map.Entry<String, Object>> entries = m.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, Object> curEntry = entries.next();
			String field = curEntry.getKey();
			// Index 1 is the only element of the 1x1 struct, so each value is stored in the field
			// named by its key.
			ret.set(field, 1, curEntry.getValue());
		}
		return ret;
	}

	/**
	 * Constructs a structure array using introspection to discover beaninfo. No
	 * caching of introspection data is done currently. For each discovered
	 * property, this function will invoke the getter. Values must be of a type
	 * that is convertible via the MWArray.newInstance factory method; note that
	 * this function may be applied recursively since nested beans are
	 * convertible with this function by the same rules.
	 * 
	 * @param bean
	 *            the object to be converted
	 * @return newly-created bean as an MWStructArray, or null if a property
	 *         getter is inaccessible or throws
	 * @throws MWException
	 *             if a conversion is not possible
	 * @throws IntrospectionException
	 *             if an exception occurs during introspection
	 */
	public static MWStructArray fromBean(Object bean)
			throws IntrospectionException, MWException
	{
		BeanInfo info = Introspector.getBeanInfo(bean.getClass());
		PropertyDescriptor[] props = info.getPropertyDescriptors();
		Map<String, Object> map = new HashMap<String, Object>();
		for (PropertyDescriptor prop : props) {
			// Properties are keyed by name in a HashMap, so field order in the result follows the
			// map, not the bean descriptor order.
			Method getterer = prop.getReadMethod();
			// A property without a getter has no value to convert.
			if (null == getterer) {
				continue;
			}
			try {
				map.put(prop.getName(), getterer.invoke(bean));
			} catch (IllegalAccessException ex) {
				// Any inaccessible or throwing getter makes the whole conversion return null
				// rather than a partial struct.
				return null;
			} catch (InvocationTargetException ex) {
				return null;
			}
		}
		return MWStructArray.fromMap(map);
	}

	/**
	 * Constructs a structure array based on the set of keys in a
	 * java.util.Properties map. These types will always just be strings.
	 * 
	 * @param props
	 *            set of properties to convert
	 * @return newly-created bean as an MWStructArray
	 */
	public static MWStructArray fromProperties(Properties props)
	{
		int len = 0;
		// First pass only counts names so the field array can be sized before the second pass
		// fills it.
		for (Enumeration e = props.propertyNames(); e.hasMoreElements(); e.nextElement()) {
			++len;
		}
		String[] flds = new String[len];
		int i = 0;
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
			flds[i++] = (String) e.nextElement();
		}
		MWStructArray ret = new MWStructArray(1, 1, flds);
		for (String prop : flds) {
			// Values come from getProperty, so defaults from a parent Properties object are
			// included as well.
			ret.set(prop, 1, props.getProperty(prop));
		}
		return ret;
	}
}
