package standin.mcr;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One array of the stand-in runtime's store (stand-in for the numeric runtime host, not the real
 * runtime): class, dimensions and column-major data.
 *
 * <p>Storage by class: double[] (double, and the empty arrays of class unknown), float[] (single),
 * byte[]/short[]/int[]/long[] (the signed and unsigned integers, unsigned ones keeping their bits),
 * boolean[] (logical), char[] (char), MxArray[] (cell: one per element, null for an unset cell;
 * struct: element-major, field varying fastest, so element e's field f is at e * fields + f),
 * String[] (function handles: the function's name) and Object[] (opaque and object: Java
 * objects). A complex numeric array has imaginary data of the same type. A sparse array keeps its
 * values dense and counts its non-zeros.
 */
final class MxArray implements Serializable
{
	static final int UNKNOWN = 0, CELL = 1, STRUCT = 2, LOGICAL = 3, CHAR = 4, DOUBLE = 5, SINGLE = 6, INT8 = 7,
			UINT8 = 8, INT16 = 9, UINT16 = 10, INT32 = 11, UINT32 = 12, INT64 = 13, UINT64 = 14, FUNCTION = 15,
			OPAQUE = 16, OBJECT = 17;
	static final int REAL = 0, COMPLEX = 1;
	static final String[] NAMES = { "unknown", "cell", "struct", "logical", "char", "double", "single", "int8",
			"uint8", "int16", "uint16", "int32", "uint32", "int64", "uint64", "function_handle", "opaque", "object" };
	/** Bytes of one element, by class. */
	static final int[] SIZES = { 0, 8, 8, 1, 2, 8, 4, 1, 1, 2, 2, 4, 4, 8, 8, 8, 8, 8 };

	final int classId;
	final int[] dims;
	final Object re;
	Object im;
	final String[] fields;
	boolean sparse;
	int nzmax;

	MxArray(int classId, int[] dims, String[] fields)
	{
		this.classId = classId;
		this.dims = normalise(dims);
		this.fields = classId == STRUCT ? (fields == null ? new String[0] : fields.clone()) : null;
		this.re = storage(classId, numel(this.dims) * (classId == STRUCT ? this.fields.length : 1));
	}

	private MxArray(MxArray x)
	{
		classId = x.classId;
		dims = x.dims.clone();
		fields = x.fields == null ? null : x.fields.clone();
		re = copyStorage(x.re);
		im = copyStorage(x.im);
		sparse = x.sparse;
		nzmax = x.nzmax;
	}

	static MxArray create(int classId, int[] dims, boolean complex)
	{
		MxArray a = new MxArray(classId, dims, null);
		if (complex && a.isNumeric())
			a.im = storage(classId, a.numel());
		return a;
	}

	static MxArray empty(int classId)
	{
		return new MxArray(classId, new int[] { 0, 0 }, null);
	}

	/** A 1x1 array of the given class holding the number. */
	static MxArray scalar(int classId, double value)
	{
		MxArray a = new MxArray(classId, new int[] { 1, 1 }, null);
		a.setDouble(a.re, 0, value);
		return a;
	}

	static MxArray string(String s)
	{
		MxArray a = new MxArray(CHAR, new int[] { 1, s.length() }, null);
		s.getChars(0, s.length(), (char[]) a.re, 0);
		return a;
	}

	/** Dimensions as the runtime keeps them: at least two, no trailing singletons past the second. */
	static int[] normalise(int[] dims)
	{
		if (dims == null || dims.length == 0)
			return new int[] { 0, 0 };
		if (dims.length == 1)
			return new int[] { dims[0], 1 };
		int n = dims.length;
		while (n > 2 && dims[n - 1] == 1)
			n--;
		int[] d = Arrays.copyOf(dims, n);
		for (int x : d)
			if (x < 0)
				throw new IllegalArgumentException("Negative dimension: " + Arrays.toString(dims));
		return d;
	}

	static int numel(int[] dims)
	{
		int n = 1;
		for (int d : dims)
			n *= d;
		return n;
	}

	static Object storage(int classId, int n)
	{
		switch (classId) {
		case SINGLE: return new float[n];
		case INT8: case UINT8: return new byte[n];
		case INT16: case UINT16: return new short[n];
		case INT32: case UINT32: return new int[n];
		case INT64: case UINT64: return new long[n];
		case LOGICAL: return new boolean[n];
		case CHAR: return new char[n];
		case CELL: case STRUCT: return new MxArray[n];
		case FUNCTION: return new String[n];
		case OPAQUE: case OBJECT: return new Object[n];
		default: return new double[n];
		}
	}

	private static Object copyStorage(Object s)
	{
		if (s instanceof MxArray[]) {
			MxArray[] a = ((MxArray[]) s).clone();
			for (int i = 0; i < a.length; i++)
				a[i] = a[i] == null ? null : a[i].copy();
			return a;
		}
		if (s == null)
			return null;
		Object c = Array.newInstance(s.getClass().getComponentType(), Array.getLength(s));
		System.arraycopy(s, 0, c, 0, Array.getLength(s));
		return c;
	}

	MxArray copy()
	{
		return new MxArray(this);
	}

	int numel()
	{
		return numel(dims);
	}

	boolean isNumeric()
	{
		return classId >= DOUBLE && classId <= UINT64;
	}

	/** Numeric, logical or char: the classes whose elements are numbers. */
	boolean isNumberLike()
	{
		return isNumeric() || classId == LOGICAL || classId == CHAR || classId == UNKNOWN;
	}

	MxArray[] elements()
	{
		if (!(re instanceof MxArray[]))
			throw new IllegalArgumentException("Not a cell or struct array: " + NAMES[classId]);
		return (MxArray[]) re;
	}

	int fieldIndex(String name)
	{
		return fields == null ? -1 : Arrays.asList(fields).indexOf(name);
	}

	/** The value of a field of a 1x1 struct, or null. */
	MxArray field(String name)
	{
		int f = fieldIndex(name);
		return f < 0 || numel() == 0 ? null : elements()[f];
	}

	void checkIndex(int index, int length)
	{
		if (index < 0 || index >= length)
			throw new IndexOutOfBoundsException("Index exceeds array dimensions: " + (index + 1) + " of " + length);
	}

	/** 0-based column-major offset of 1-based subscripts; the last subscript spans the dimensions left. */
	static int offset(int[] dims, int[] subs)
	{
		int offset = 0, stride = 1;
		for (int k = 0; k < subs.length; k++) {
			int extent = k < dims.length ? dims[k] : 1;
			if (k == subs.length - 1)
				for (int j = k + 1; j < dims.length; j++)
					extent *= dims[j];
			if (subs[k] < 1 || subs[k] > extent)
				throw new IndexOutOfBoundsException("Subscript " + (k + 1) + " out of range: " + subs[k]);
			offset += (subs[k] - 1) * stride;
			stride *= extent;
		}
		return offset;
	}

	//-----------------------------------------------------------------------------------
	// Elements
	//-----------------------------------------------------------------------------------

	boolean unsigned()
	{
		return classId == UINT8 || classId == UINT16 || classId == UINT32 || classId == UINT64;
	}

	double getDouble(Object s, int i)
	{
		if (s == null)
			return 0;
		if (s instanceof double[]) return ((double[]) s)[i];
		if (s instanceof float[]) return ((float[]) s)[i];
		if (s instanceof boolean[]) return ((boolean[]) s)[i] ? 1 : 0;
		if (s instanceof char[]) return ((char[]) s)[i];
		long v = getLong(s, i);
		if (classId == UINT64 && v < 0)
			return (double) (v >>> 1) * 2 + (v & 1);
		return v;
	}

	/** Integer elements exactly (unsigned ones by value, uint64 by its bits); others truncated. */
	long getLong(Object s, int i)
	{
		if (s == null)
			return 0;
		boolean u = unsigned();
		if (s instanceof byte[]) return u ? ((byte[]) s)[i] & 0xffL : ((byte[]) s)[i];
		if (s instanceof short[]) return u ? ((short[]) s)[i] & 0xffffL : ((short[]) s)[i];
		if (s instanceof int[]) return u ? ((int[]) s)[i] & 0xffffffffL : ((int[]) s)[i];
		if (s instanceof long[]) return ((long[]) s)[i];
		if (s instanceof double[] || s instanceof float[] || s instanceof boolean[] || s instanceof char[])
			return (long) getDouble(s, i);
		throw new IllegalArgumentException("Elements of class " + NAMES[classId] + " are not numbers");
	}

	/** Stores a number, rounding and saturating into the integer classes as the runtime does. */
	void setDouble(Object s, int i, double v)
	{
		// A NaN stored into a logical array becomes true in this stub, while the runtime refuses
		// to convert NaN to logical and raises an error.
		if (s instanceof double[]) ((double[]) s)[i] = v;
		else if (s instanceof float[]) ((float[]) s)[i] = (float) v;
		else if (s instanceof boolean[]) ((boolean[]) s)[i] = v != 0;
		else if (s instanceof char[]) ((char[]) s)[i] = (char) Math.max(0, Math.min(65535, Math.round(v)));
		else if (s instanceof long[] && classId == UINT64 && v >= 0x1p63)
			((long[]) s)[i] = v >= 0x1p64 ? -1L : (long) (v - 0x1p63) + Long.MIN_VALUE;
		else if (s instanceof byte[] || s instanceof short[] || s instanceof int[] || s instanceof long[])
			setLong(s, i, Double.isNaN(v) ? 0 : (long) (v + Math.copySign(0.5, v)));
		else
			throw new IllegalArgumentException("Elements of class " + NAMES[classId] + " are not numbers");
	}

	void setLong(Object s, int i, long v)
	{
		if (!(s instanceof byte[] || s instanceof short[] || s instanceof int[] || s instanceof long[])) {
			setDouble(s, i, v);
			return;
		}
		long lo, hi;
		switch (classId) {
		case INT8: lo = Byte.MIN_VALUE; hi = Byte.MAX_VALUE; break;
		case UINT8: lo = 0; hi = 0xff; break;
		case INT16: lo = Short.MIN_VALUE; hi = Short.MAX_VALUE; break;
		case UINT16: lo = 0; hi = 0xffff; break;
		case INT32: lo = Integer.MIN_VALUE; hi = Integer.MAX_VALUE; break;
		case UINT32: lo = 0; hi = 0xffffffffL; break;
		case UINT64: lo = 0; hi = Long.MAX_VALUE; break;
		default: lo = Long.MIN_VALUE; hi = Long.MAX_VALUE;
		}
		v = Math.max(lo, Math.min(hi, v));
		if (s instanceof byte[]) ((byte[]) s)[i] = (byte) v;
		else if (s instanceof short[]) ((short[]) s)[i] = (short) v;
		else if (s instanceof int[]) ((int[]) s)[i] = (int) v;
		else ((long[]) s)[i] = v;
	}

	/** Stores a Java value (Number, Boolean, Character or a one-character String) at i. */
	void setValue(int i, Object v, boolean real)
	{
		checkIndex(i, numel());
		if (!real && im == null) {
			if (!isNumeric())
				throw new IllegalArgumentException("Arrays of class " + NAMES[classId] + " have no imaginary part");
			im = storage(classId, numel());
		}
		Object s = real ? re : im;
		if (s instanceof MxArray[])
			throw new IllegalArgumentException("Elements of class " + NAMES[classId] + " are arrays");
		if (s instanceof Object[])
			((Object[]) s)[i] = v;
		else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte)
			setLong(s, i, ((Number) v).longValue());
		else if (v instanceof Number)
			setDouble(s, i, ((Number) v).doubleValue());
		else if (v instanceof Boolean)
			setDouble(s, i, (Boolean) v ? 1 : 0);
		else if (v instanceof Character)
			setDouble(s, i, (Character) v);
		else if (v instanceof String && ((String) v).length() == 1)
			setDouble(s, i, ((String) v).charAt(0));
		else
			throw new IllegalArgumentException("Cannot store " + (v == null ? "null" : v.getClass().getName())
					+ " in an array of class " + NAMES[classId]);
		if (sparse)
			nzmax = Math.max(nzmax, nonZeros());
	}

	/** The element at i as the Java value of its class (Double, Byte, Boolean, Character, ...). */
	Object box(Object s, int i)
	{
		if (s == null)
			s = storage(classId, numel());
		if (s instanceof MxArray[]) {
			MxArray e = ((MxArray[]) s)[i];
			return e == null ? null : e.toJava();
		}
		return Array.get(s, i);
	}

	/** The element at i converted to a Java type (double.class, Integer.class, String.class, ...). */
	Object element(Object s, int i, Class<?> type)
	{
		if (type == Object.class)
			return box(s, i);
		if (type == String.class)
			return String.valueOf(box(s, i));
		if (type == boolean.class || type == Boolean.class)
			return getDouble(s, i) != 0;
		if (type == char.class || type == Character.class)
			return (char) getDouble(s, i);
		if (type == double.class || type == Double.class)
			return getDouble(s, i);
		if (type == float.class || type == Float.class)
			return (float) getDouble(s, i);
		long v = getLong(s, i);
		if (type == byte.class || type == Byte.class)
			return (byte) v;
		if (type == short.class || type == Short.class)
			return (short) v;
		if (type == int.class || type == Integer.class)
			return (int) v;
		return v;
	}

	int nonZeros()
	{
		int n = 0;
		for (int i = 0; i < numel(); i++)
			if (isNumberLike() ? getDouble(re, i) != 0 || getDouble(im, i) != 0 : box(re, i) != null)
				n++;
		return n;
	}

	/** 1-based row (which == 0) or column (which == 1) indices of the non-zero elements. */
	int[] indexArray(int which)
	{
		int rows = dims[0];
		int[] out = new int[nonZeros()];
		for (int i = 0, k = 0; i < numel(); i++)
			if (isNumberLike() ? getDouble(re, i) != 0 || getDouble(im, i) != 0 : box(re, i) != null)
				out[k++] = (which == 0 ? i % rows : i / rows) + 1;
		return out;
	}

	//-----------------------------------------------------------------------------------
	// Conversion to Java
	//-----------------------------------------------------------------------------------

	/** Linear (column-major) data converted to elements of the given type. */
	Object linear(Object s, Class<?> type)
	{
		int n = numel();
		Object out = Array.newInstance(type, n);
		for (int i = 0; i < n; i++)
			Array.set(out, i, element(s, i, type));
		return out;
	}

	/** Storage data as the runtime hands it out: a copy, or the elements' Java values for cells. */
	Object data(boolean real)
	{
		Object s = real ? re : im;
		if (s instanceof MxArray[])
			return linear(s, Object.class);
		return copyStorage(s);
	}

	/** A Java array shaped like this array (2x3 gives [2][3]) holding elements of the given type. */
	Object shaped(Class<?> type)
	{
		return shaped(dims, type, i -> element(re, i, type));
	}

	static Object shaped(int[] dims, Class<?> type, java.util.function.IntFunction<Object> at)
	{
		Object out = Array.newInstance(type, dims);
		int[] subs = new int[dims.length];
		int n = numel(dims);
		for (int i = 0; i < n; i++) {
			Object row = out;
			for (int k = 0, rest = i; k < dims.length; k++) {
				subs[k] = rest % dims[k];
				rest /= dims[k];
			}
			for (int k = 0; k < dims.length - 1; k++)
				row = Array.get(row, subs[k]);
			Array.set(row, subs[dims.length - 1], at.apply(i));
		}
		return out;
	}

	/** Rows of a char array as Strings (along its last dimension), in column-major order. */
	String[] rows()
	{
		int len = dims[dims.length - 1], m = numel() / Math.max(len, 1);
		if (len == 0)
			m = numel(Arrays.copyOf(dims, dims.length - 1));
		String[] out = new String[m];
		char[] c = (char[]) re;
		for (int r = 0; r < m; r++) {
			char[] row = new char[len];
			for (int j = 0; j < len; j++)
				row[j] = c[r + j * m];
			out[r] = new String(row);
		}
		return out;
	}

	/** Rows of a char array as Strings, shaped by all dimensions but the last (m x n gives [m]). */
	Object strings()
	{
		int[] lead = Arrays.copyOf(dims, dims.length - 1);
		String[] rows = rows();
		return lead.length == 1 ? rows : shaped(lead, String.class, i -> rows[i]);
	}

	/**
	 * The Java value of the whole array: numbers, logicals and chars shaped like the array; cells
	 * and objects as Object arrays of their elements' values; a struct shaped {fields, dims...}.
	 */
	Object toJava()
	{
		if (classId == STRUCT) {
			int[] d = new int[dims.length + 1];
			d[0] = fields.length;
			System.arraycopy(dims, 0, d, 1, dims.length);
			return shaped(d, Object.class, i -> box(re, i));
		}
		if (re instanceof Object[])
			return shaped(Object.class);
		return shaped(re.getClass().getComponentType());
	}

	//-----------------------------------------------------------------------------------
	// Conversion from Java
	//-----------------------------------------------------------------------------------

	/** Finds the stored array behind one of the project's array objects; null for other values. */
	interface Resolver
	{
		MxArray resolve(Object value);
	}

	static int naturalClass(Class<?> c)
	{
		if (c == double.class || c == Double.class) return DOUBLE;
		if (c == float.class || c == Float.class) return SINGLE;
		if (c == byte.class || c == Byte.class) return INT8;
		if (c == short.class || c == Short.class) return INT16;
		if (c == int.class || c == Integer.class) return INT32;
		if (c == long.class || c == Long.class) return INT64;
		if (c == boolean.class || c == Boolean.class) return LOGICAL;
		if (c == char.class || c == Character.class) return CHAR;
		if (Number.class.isAssignableFrom(c)) return DOUBLE;
		return UNKNOWN;
	}

	/**
	 * Converts a Java value: null gives [], a project array a copy of its stored array, a String
	 * a char row, a String[] a char matrix, a number or a (nested) array of numbers, booleans or
	 * chars an array of its natural class (a one-dimensional Java array is a row), a Map a 1x1
	 * struct, any other array a cell array and any other object a 1x1 opaque array. The result
	 * then takes the class asked for, unless that is unknown.
	 */
	static MxArray fromJava(Object value, Object imag, int classId, Resolver resolver)
	{
		MxArray a = fromJava(value, resolver);
		if (imag != null) {
			MxArray i = fromJava(imag, resolver).convert(a.classId);
			a.im = storage(a.classId, a.numel());
			for (int k = 0; k < Math.min(a.numel(), i.numel()); k++)
				a.setDouble(a.im, k, i.getDouble(i.re, k));
		}
		return a.convert(classId);
	}

	private static MxArray fromJava(Object v, Resolver resolver)
	{
		if (v == null)
			return empty(DOUBLE);
		MxArray stored = resolver == null ? null : resolver.resolve(v);
		if (stored != null)
			return stored.copy();
		if (v instanceof String)
			return string((String) v);
		if (v instanceof String[])
			return chars((String[]) v);
		if (v instanceof Map)
			return struct((Map<?, ?>) v, resolver);
		int natural = naturalClass(v.getClass());
		if (natural != UNKNOWN) {
			MxArray a = new MxArray(natural, new int[] { 1, 1 }, null);
			a.setValue(0, v, true);
			return a;
		}
		if (!v.getClass().isArray())
			return opaque(v);
		Class<?> leaf = v.getClass();
		int rank = 0;
		while (leaf.isArray()) {
			leaf = leaf.getComponentType();
			rank++;
		}
		int[] shape = new int[rank];
		measure(v, shape, 0);
		int[] dims = rank == 1 ? new int[] { 1, shape[0] } : shape;
		int cls = naturalClass(leaf);
		MxArray a = new MxArray(cls == UNKNOWN ? CELL : cls, dims, null);
		int[] subs = new int[rank];
		for (int i = 0; i < a.numel(); i++) {
			for (int k = 0, rest = i; k < rank; k++) {
				subs[k] = rest % shape[k];
				rest /= shape[k];
			}
			Object e = v;
			for (int k = 0; k < rank && e != null; k++)
				e = subs[k] < Array.getLength(e) ? Array.get(e, subs[k]) : null;
			if (cls == UNKNOWN)
				a.elements()[i] = fromJava(e, resolver);
			else if (e != null)
				a.setValue(i, e, true);
		}
		return a;
	}

	/** The largest length at each nesting level of a Java array. */
	private static void measure(Object a, int[] shape, int level)
	{
		if (a == null || level >= shape.length)
			return;
		int n = Array.getLength(a);
		shape[level] = Math.max(shape[level], n);
		if (level + 1 < shape.length)
			for (int i = 0; i < n; i++)
				measure(Array.get(a, i), shape, level + 1);
	}

	/** A char matrix whose rows are the strings, padded with blanks. */
	static MxArray chars(String[] rows)
	{
		int width = 0;
		for (String r : rows)
			width = Math.max(width, r == null ? 0 : r.length());
		MxArray a = new MxArray(CHAR, new int[] { rows.length, width }, null);
		char[] c = (char[]) a.re;
		Arrays.fill(c, ' ');
		for (int i = 0; i < rows.length; i++)
			for (int j = 0; rows[i] != null && j < rows[i].length(); j++)
				c[i + j * rows.length] = rows[i].charAt(j);
		return a;
	}

	static MxArray struct(Map<?, ?> m, Resolver resolver)
	{
		List<String> names = new ArrayList<String>();
		for (Object k : m.keySet())
			names.add(String.valueOf(k));
		MxArray a = new MxArray(STRUCT, new int[] { 1, 1 }, names.toArray(new String[0]));
		int f = 0;
		for (Object value : m.values())
			a.elements()[f++] = fromJava(value, resolver);
		return a;
	}

	static MxArray opaque(Object o)
	{
		MxArray a = new MxArray(OPAQUE, new int[] { 1, 1 }, null);
		((Object[]) a.re)[0] = o;
		return a;
	}

	/**
	 * This array's values in another class: numbers, logicals and chars convert among themselves,
	 * rounded and saturated, except that integers of one width keep their bits (Java bytes give
	 * uint8 0..255).
	 */
	MxArray convert(int target)
	{
		if (target == UNKNOWN || target == classId)
			return this;
		MxArray a = new MxArray(target, dims, null);
		if (!isNumberLike() || !a.isNumberLike())
			throw new IllegalArgumentException("Cannot convert " + NAMES[classId] + " to " + NAMES[target]);
		boolean integral = re instanceof byte[] || re instanceof short[] || re instanceof int[] || re instanceof long[];
		if (integral && re.getClass() == a.re.getClass()) {
			// Signed and unsigned integers of one width (Java's byte for uint8, ...) keep their bits.
			System.arraycopy(re, 0, a.re, 0, numel());
			if (im != null)
				a.im = copyStorage(im);
			return a;
		}
		for (int i = 0; i < numel(); i++)
			if (integral && classId != UINT64)
				a.setLong(a.re, i, getLong(re, i));
			else
				a.setDouble(a.re, i, getDouble(re, i));
		if (im != null && a.isNumeric()) {
			a.im = storage(target, numel());
			for (int i = 0; i < numel(); i++)
				a.setDouble(a.im, i, getDouble(im, i));
		}
		a.sparse = sparse;
		a.nzmax = nzmax;
		return a;
	}

	//-----------------------------------------------------------------------------------
	// Identity and order
	//-----------------------------------------------------------------------------------

	public boolean equals(Object o)
	{
		if (!(o instanceof MxArray))
			return false;
		MxArray x = (MxArray) o;
		return classId == x.classId && Arrays.equals(dims, x.dims) && Arrays.equals(fields, x.fields)
				&& Arrays.deepEquals(new Object[] { re, im }, new Object[] { x.re, x.im });
	}

	public int hashCode()
	{
		return Objects.hash(classId, Arrays.hashCode(dims), Arrays.hashCode(fields),
				Arrays.deepHashCode(new Object[] { re, im }));
	}

	/** 0 when identical; otherwise by class, size, dimensions, then elements (or display). */
	int compare(MxArray x)
	{
		if (equals(x))
			return 0;
		int c = Integer.compare(classId, x.classId);
		if (c == 0)
			c = Integer.compare(numel(), x.numel());
		for (int k = 0; c == 0 && k < Math.min(dims.length, x.dims.length); k++)
			c = Integer.compare(dims[k], x.dims[k]);
		if (c == 0)
			c = Integer.compare(dims.length, x.dims.length);
		for (int i = 0; c == 0 && isNumberLike() && i < numel(); i++) {
			c = Double.compare(getDouble(re, i), x.getDouble(x.re, i));
			if (c == 0)
				c = Double.compare(getDouble(im, i), x.getDouble(x.im, i));
		}
		if (c == 0)
			c = display().compareTo(x.display());
		if (c == 0)
			c = Integer.compare(hashCode(), x.hashCode());
		return c == 0 ? -1 : Integer.signum(c);
	}

	//-----------------------------------------------------------------------------------
	// Display
	//-----------------------------------------------------------------------------------

	/**
	 * The runtime's display of the array: a scalar as its value; a matrix as right-aligned
	 * columns, one line a row (pages of more dimensions headed "(:,:,k) ="); a char array as its
	 * rows; a sparse matrix as "(row,col)  value" lines; a cell array as a grid of brief element
	 * displays; a 1x1 struct as "field: value" lines; [] or {} when empty.
	 */
	String display()
	{
		if (classId == FUNCTION)
			return "@" + ((String[]) re)[0];
		if (numel() == 0) {
			if (classId == CHAR)
				return "";
			if (classId == CELL)
				return "{}";
			if (classId == STRUCT)
				return size() + " struct array with no fields";
			return "[]";
		}
		if (classId == STRUCT) {
			StringBuilder b = new StringBuilder();
			if (numel() == 1) {
				// Each field name gets a fixed four-blank indent in this stub, while the runtime
				// right-aligns the names so that their colons line up.
				for (int f = 0; f < fields.length; f++)
					b.append(b.length() == 0 ? "" : "\n").append("    ").append(fields[f]).append(": ")
							.append(brief(elements()[f]));
				return b.toString();
			}
			b.append(size()).append(" struct array with fields:\n");
			for (String f : fields)
				b.append("\n    ").append(f);
			return b.toString();
		}
		if (sparse && isNumberLike()) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < numel(); i++)
				if (getDouble(re, i) != 0 || getDouble(im, i) != 0)
					b.append(b.length() == 0 ? "" : "\n").append("   (").append(i % dims[0] + 1).append(',')
							.append(i / dims[0] + 1).append(")    ").append(number(i, numberFormat()));
			return b.length() == 0 ? "   All zero sparse: " + size() : b.toString();
		}
		int pages = numel() / (dims[0] * dims[1]);
		if (pages == 1)
			return page(0);
		StringBuilder b = new StringBuilder();
		int[] pageDims = Arrays.copyOfRange(dims, 2, dims.length);
		for (int p = 0; p < pages; p++) {
			b.append(p == 0 ? "" : "\n\n").append("(:,:");
			for (int k = 0, rest = p; k < pageDims.length; rest /= pageDims[k], k++)
				b.append(',').append(rest % pageDims[k] + 1);
			b.append(") =\n\n").append(page(p));
		}
		return b.toString();
	}

	private String size()
	{
		StringBuilder b = new StringBuilder();
		for (int d : dims)
			b.append(b.length() == 0 ? "" : "x").append(d);
		return b.toString();
	}

	/** One page (2-D slice) of the array. */
	private String page(int p)
	{
		int m = dims[0], n = dims[1], base = p * m * n;
		if (classId == CHAR) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < m; i++) {
				b.append(i == 0 ? "" : "\n");
				for (int j = 0; j < n; j++)
					b.append(((char[]) re)[base + i + j * m]);
			}
			return b.toString();
		}
		String[] cells = new String[m * n];
		String format = numberFormat();
		for (int i = 0; i < m * n; i++)
			cells[i] = isNumberLike() ? number(base + i, format)
					: re instanceof MxArray[] ? brief(elements()[base + i]) : String.valueOf(box(re, base + i));
		if (m * n == 1)
			return cells[0];
		int width = 0;
		for (String c : cells)
			width = Math.max(width, c.length());
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < m; i++) {
			b.append(i == 0 ? "" : "\n");
			for (int j = 0; j < n; j++)
				b.append("    ").append(" ".repeat(width - cells[i + j * m].length())).append(cells[i + j * m]);
		}
		return b.toString();
	}

	/** "%d" when every element is a whole number, otherwise four decimals. */
	private String numberFormat()
	{
		if (!(re instanceof double[] || re instanceof float[]))
			return "%d";
		for (Object s : new Object[] { re, im })
			for (int i = 0; s != null && i < numel(); i++) {
				double v = getDouble(s, i);
				// Such values are printed as plain four-decimal figures in this stub, while the
				// runtime shows large or mixed magnitudes in exponent form or under a common scale
				// factor.
				if (Double.isFinite(v) && (v != Math.rint(v) || Math.abs(v) >= 1e9))
					return "%.4f";
			}
		return "%d";
	}

	private String number(int i, String format)
	{
		String s = number(re, i, format, false);
		if (im == null)
			return s;
		double v = getDouble(im, i);
		boolean negative = v < 0 || (v == 0 && 1 / v < 0);
		return s + (negative ? " - " : " + ") + number(im, i, format, negative) + "i";
	}

	private String number(Object s, int i, String format, boolean negate)
	{
		if (s instanceof long[]) {
			long v = negate ? -getLong(s, i) : getLong(s, i);
			return classId == UINT64 ? Long.toUnsignedString(v) : Long.toString(v);
		}
		double v = negate ? -getDouble(s, i) : getDouble(s, i);
		if (Double.isNaN(v))
			return "NaN";
		if (Double.isInfinite(v))
			return v > 0 ? "Inf" : "-Inf";
		if (format.equals("%d"))
			return Long.toString((long) v);
		return String.format(java.util.Locale.ROOT, format, v);
	}

	/** A short display of a cell's or field's value: 'text', a scalar, [1 2 3], or [2x3 double]. */
	private static String brief(MxArray e)
	{
		if (e == null)
			return "[]";
		if (e.classId == CHAR && e.dims.length == 2 && e.dims[0] <= 1)
			return "'" + e.display() + "'";
		if (e.classId == FUNCTION)
			return e.display();
		if (e.numel() == 0)
			return e.classId == CELL ? "{}" : "[]";
		if (e.isNumberLike() && e.dims.length == 2 && e.dims[0] == 1 && e.numel() <= 10 && !e.sparse)
			return e.numel() == 1 ? e.display() : "[" + e.display().trim().replaceAll("\\s+", " ") + "]";
		if (e.classId == OPAQUE && e.numel() == 1)
			return e.display();
		return "[" + e.size() + " " + NAMES[e.classId] + "]";
	}

	static final long serialVersionUID = 1L;
}
