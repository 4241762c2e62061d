package standin.mcr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * STAND-IN FOR THE NUMERIC RUNTIME HOST, NOT THE REAL RUNTIME.
 *
 * <p>The Java bodies of <code>internal.MWMCR</code>'s native methods: the agent ({@link Agent})
 * makes each of them call {@link #call}. Arrays live in an in-memory store keyed by handle
 * ({@link MxArray}); runtime instances and component data are handles too. Indices are 0-based
 * here (the array classes shift their 1-based ones), subscripts 1-based. Class ids are the
 * positions in {@link MxArray#NAMES}, real 0 and complex 1. Every Java array handed out is a
 * copy, so the conversions' 'copy' flag changes nothing; the 'real' flag of element and data
 * access picks the real or the imaginary part. The runtime is standalone (not inside a desktop
 * session) and not the compiler. Functions called by name: {@link Functions}.
 */
public final class Natives
{
	private static final AtomicLong sNextHandle = new AtomicLong(0x1000);
	private static final Map<Long, MxArray> sArrays = new ConcurrentHashMap<Long, MxArray>();
	/** Component data by handle: its name and version. */
	private static final Map<Long, String> sComponents = new ConcurrentHashMap<Long, String>();
	/** Live runtime instances by handle: the name of their component. */
	private static final Map<Long, String> sInstances = new ConcurrentHashMap<Long, String>();
	private static final Map<String, String> sPathMacros = new ConcurrentHashMap<String, String>();
	private static final ReentrantLock sLock = new ReentrantLock();
	private static int sShutdownInhibitors = 0;
	private static volatile long sActiveInstance = 0;

	private Natives()
	{
	}

	static MxArray array(long handle)
	{
		MxArray a = sArrays.get(handle);
		if (a == null)
			throw new IllegalArgumentException("Invalid array handle: 0x" + Long.toHexString(handle));
		return a;
	}

	static long store(MxArray a)
	{
		long h = sNextHandle.incrementAndGet();
		sArrays.put(h, a);
		return h;
	}

	/**
	 * Runs the native method <code>name</code> (descriptor <code>desc</code>) of the MWMCR class
	 * <code>owner</code> with the boxed arguments; returns its boxed result (null for void).
	 */
	public static Object call(Class<?> owner, String name, String desc, Object[] a) throws Throwable
	{
		Bridge b = Bridge.of(owner);
		switch (name) {
		// Runtime
		case "mclIsStandaloneMode": return true;
		case "mclIsMcc": return false;
		case "lock": sLock.lock(); return null;
		case "unlock": sLock.unlock(); return null;
		case "mclInhibitShutdown": return inhibitShutdown(1);
		case "mclUninhibitShutdown": return inhibitShutdown(-1);
		case "mclAddCanonicalPathMacro": sPathMacros.put((String) a[0], (String) a[1]); return null;
		case "getenv": return sPathMacros.containsKey(a[0]) ? sPathMacros.get(a[0]) : System.getenv((String) a[0]);
		case "mclGetActiveMCR": return b.ptr(sInstances.containsKey(sActiveInstance) ? sActiveInstance : 0);
		case "_mclCreateComponentData": return createComponentData(b, a);
		case "_mclDestroyComponentData": sComponents.remove(b.handle(a[0])); return null;
		case "_mclInitializeComponentInstance": return initializeInstance(b, a);
		case "_mclTerminateInstance": return sInstances.remove(b.handle(a[0])) != null;
		// Only checks that the instance is live and returns at once, whereas the real call blocks
		// until the instance's figures are closed.
		case "_mclWaitForFiguresToDie": instance(b, a[0]); return null;
		case "_mclFeval": return feval(b, a);
		// Class ids, complexity, numbers
		case "mxGetUnknownClassID": return MxArray.UNKNOWN;
		case "mxGetCellClassID": return MxArray.CELL;
		case "mxGetStructClassID": return MxArray.STRUCT;
		case "mxGetLogicalClassID": return MxArray.LOGICAL;
		case "mxGetCharClassID": return MxArray.CHAR;
		case "mxGetDoubleClassID": return MxArray.DOUBLE;
		case "mxGetSingleClassID": return MxArray.SINGLE;
		case "mxGetInt8ClassID": return MxArray.INT8;
		case "mxGetUint8ClassID": return MxArray.UINT8;
		case "mxGetInt16ClassID": return MxArray.INT16;
		case "mxGetUint16ClassID": return MxArray.UINT16;
		case "mxGetInt32ClassID": return MxArray.INT32;
		case "mxGetUint32ClassID": return MxArray.UINT32;
		case "mxGetInt64ClassID": return MxArray.INT64;
		case "mxGetUint64ClassID": return MxArray.UINT64;
		case "mxGetFunctionClassID": return MxArray.FUNCTION;
		case "mxGetOpaqueClassID": return MxArray.OPAQUE;
		case "mxGetObjectClassID": return MxArray.OBJECT;
		case "mxGetRealID": return MxArray.REAL;
		case "mxGetComplexID": return MxArray.COMPLEX;
		case "mxGetElementSize": return MxArray.SIZES[(Integer) a[0]];
		case "mxGetEps": return Math.ulp(1.0);
		case "mxGetInf": return Double.POSITIVE_INFINITY;
		case "mxGetNaN": return Double.NaN;
		case "mxIsFinite": return Double.isFinite((Double) a[0]);
		case "mxIsInf": return Double.isInfinite((Double) a[0]);
		case "mxIsNaN": return Double.isNaN((Double) a[0]);
		// Creation
		case "mxCreateEmptyArray": return b.ptr(store(MxArray.empty((Integer) a[0])));
		case "mxCreateArray": return b.ptr(store(MxArray.create((Integer) a[1], (int[]) a[0], (Integer) a[2] == MxArray.COMPLEX)));
		case "mxCreateStructArray": return b.ptr(store(new MxArray(MxArray.STRUCT, (int[]) a[0], (String[]) a[1])));
		case "mxCreateNumericArray": return b.ptr(store(createNumeric(b, a)));
		case "mxScalar2mxArray": return b.ptr(store(scalar(a)));
		case "mxObject2mxArray":
			return b.ptr(store(complexity(MxArray.fromJava(a[0], a[1], (Integer) a[2], b::resolve), (Integer) a[3])));
		case "mxCreateSparseMatrix": return b.ptr(store(a.length == 4 ? sparse(b, a) : sparseTriplets(b, a)));
		case "mxDuplicateArray": return b.ptr(store(arg(b, a[0]).copy()));
		case "mxCreateSharedCopy": return b.ptr(store(arg(b, a[0])));
		case "mxDeserialize": return b.ptr(store(deserialize((byte[]) a[0])));
		case "mxSerialize": return serialize(arg(b, a[0]));
		case "mxDestroyArray":
			if (a[0] instanceof byte[])
				Arrays.fill((byte[]) a[0], (byte) 0);
			else
				sArrays.remove(b.handle(a[0]));
			return null;
		// Properties
		case "mxIsIdentical": return arg(b, a[0]).equals(arg(b, a[1]));
		case "mxCompareArray": return arg(b, a[0]).compare(arg(b, a[1]));
		case "mxGetHashValue": return arg(b, a[0]).hashCode();
		case "mxArrayToString": return arg(b, a[0]).display();
		case "mxIsSparse": return arg(b, a[0]).sparse;
		case "mxIsComplex": return arg(b, a[0]).im != null;
		case "mxIsEmpty": return arg(b, a[0]).numel() == 0;
		case "mxGetClassID": return arg(b, a[0]).classId;
		case "mxGetNumberOfDimensions": return arg(b, a[0]).dims.length;
		case "mxGetDimensions": return arg(b, a[0]).dims.clone();
		case "mxGetNumberOfElements": return arg(b, a[0]).numel();
		case "mxGetNumberOfNonZeros": return arg(b, a[0]).nonZeros();
		case "mxGetAllocatedNonZeros": {
			MxArray x = arg(b, a[0]);
			return x.sparse ? Math.max(x.nzmax, x.nonZeros()) : x.numel();
		}
		case "mxGetNumberOfFields": return fields(arg(b, a[0])).length;
		case "mxGetFieldNumber": return arg(b, a[0]).fieldIndex((String) a[1]);
		case "mxGetFieldNames": return fields(arg(b, a[0])).clone();
		case "mxGetIndexArray": return arg(b, a[0]).indexArray((Integer) a[1]);
		// Subscripts
		case "mxCalcSingleSubscript": return MxArray.offset(arg(b, a[0]).dims, (int[]) a[1]);
		case "mxCalcStructSingleSubscript": return structSubscript(arg(b, a[0]), a);
		// Elements
		case "mxSetAt": return setAt(b, a);
		case "mxSetCell": return setCell(b, a);
		case "mxGetCell": {
			MxArray x = arg(b, a[0]);
			x.checkIndex((Integer) a[1], x.elements().length);
			MxArray e = x.elements()[(Integer) a[1]];
			return e == null ? null : b.wrap(store(e));
		}
		case "mxGetObjectAt": return at(b, a).box(part(b, a), (Integer) a[1]);
		case "mxGetDoubleAt": return at(b, a).element(part(b, a), (Integer) a[1], double.class);
		case "mxGetFloatAt": return at(b, a).element(part(b, a), (Integer) a[1], float.class);
		case "mxGetLongAt": return at(b, a).element(part(b, a), (Integer) a[1], long.class);
		case "mxGetIntAt": return at(b, a).element(part(b, a), (Integer) a[1], int.class);
		case "mxGetShortAt": return at(b, a).element(part(b, a), (Integer) a[1], short.class);
		case "mxGetByteAt": return at(b, a).element(part(b, a), (Integer) a[1], byte.class);
		case "mxGetCharAt": return at(b, a).element(arg(b, a[0]).re, (Integer) a[1], char.class);
		case "mxGetBooleanAt": return at(b, a).element(arg(b, a[0]).re, (Integer) a[1], boolean.class);
		// Whole data
		case "mxGetData": return arg(b, a[0]).data((Boolean) a[1]);
		case "mxSetData": return setData(b, a);
		case "mxGetBooleanData": return linear(b, a, boolean.class);
		case "mxGetByteData": return linear(b, a, byte.class);
		case "mxGetDoubleData": return linear(b, a, double.class);
		case "mxGetFloatData": return linear(b, a, float.class);
		case "mxGetIntData": return linear(b, a, int.class);
		case "mxGetLongData": return linear(b, a, long.class);
		case "mxGetShortData": return linear(b, a, short.class);
		case "mxGetCharData": return linear(b, a, char.class);
		case "mxGetStringData": {
			MxArray x = arg(b, a[0]);
			return x.classId == MxArray.CHAR ? x.rows() : x.linear(x.re, String.class);
		}
		case "mxArray2ObjectArray": return arg(b, a[0]).toJava();
		case "mxArrayToBooleanArray": return arg(b, a[0]).shaped(boolean.class);
		case "mxArrayToByteArray": return arg(b, a[0]).shaped(byte.class);
		case "mxArrayToCharArray": return arg(b, a[0]).shaped(char.class);
		case "mxArrayToDoubleArray": return arg(b, a[0]).shaped(double.class);
		case "mxArrayToFloatArray": return arg(b, a[0]).shaped(float.class);
		case "mxArrayToIntArray": return arg(b, a[0]).shaped(int.class);
		case "mxArrayToLongArray": return arg(b, a[0]).shaped(long.class);
		case "mxArrayToShortArray": return arg(b, a[0]).shaped(short.class);
		case "mxArrayToBooleanObjectArray": return arg(b, a[0]).shaped(Boolean.class);
		case "mxArrayToByteObjectArray": return arg(b, a[0]).shaped(Byte.class);
		case "mxArrayToCharacterObjectArray": return arg(b, a[0]).shaped(Character.class);
		case "mxArrayToDoubleObjectArray": return arg(b, a[0]).shaped(Double.class);
		case "mxArrayToFloatObjectArray": return arg(b, a[0]).shaped(Float.class);
		case "mxArrayToIntegerObjectArray": return arg(b, a[0]).shaped(Integer.class);
		case "mxArrayToLongObjectArray": return arg(b, a[0]).shaped(Long.class);
		case "mxArrayToShortObjectArray": return arg(b, a[0]).shaped(Short.class);
		case "mxArrayToStringArray": {
			MxArray x = arg(b, a[0]);
			return x.classId == MxArray.CHAR ? x.strings() : x.shaped(String.class);
		}
		default:
			throw new UnsatisfiedLinkError("The runtime stand-in has no " + name + desc);
		}
	}

	private static MxArray arg(Bridge b, Object ptr)
	{
		return array(b.handle(ptr));
	}

	/** The array of an element access (its handle first, its 0-based index second), index checked. */
	private static MxArray at(Bridge b, Object[] a)
	{
		MxArray x = arg(b, a[0]);
		x.checkIndex((Integer) a[1], x.numel());
		return x;
	}

	/** Real or imaginary data, as the trailing 'real' flag of an element read asks. */
	private static Object part(Bridge b, Object[] a)
	{
		MxArray x = arg(b, a[0]);
		return (Boolean) a[a.length - 1] ? x.re : x.im;
	}

	private static Object linear(Bridge b, Object[] a, Class<?> type)
	{
		MxArray x = arg(b, a[0]);
		return x.linear((Boolean) a[1] ? x.re : x.im, type);
	}

	private static String[] fields(MxArray x)
	{
		if (x.fields == null)
			throw new IllegalArgumentException("Not a struct array: " + MxArray.NAMES[x.classId]);
		return x.fields;
	}

	//-----------------------------------------------------------------------------------
	// Creation
	//-----------------------------------------------------------------------------------

	private static MxArray complexity(MxArray x, int complexity)
	{
		if (complexity == MxArray.COMPLEX && x.im == null && x.isNumeric())
			x.im = MxArray.storage(x.classId, x.numel());
		return x;
	}

	/** mxScalar2mxArray(value, imag, class, complexity) or, for char, (value, class). */
	private static MxArray scalar(Object[] a)
	{
		MxArray x = MxArray.fromJava(a[0], null, MxArray.UNKNOWN, null);
		if (a.length == 2)
			return x.convert((Integer) a[1]);
		x = complexity(x.convert((Integer) a[2]), (Integer) a[3]);
		if (x.im != null)
			x.setValue(0, a[1], false);
		return x;
	}

	/** Dimensions, real and imaginary data (linear, column-major, or nested Java arrays), class, complexity. */
	private static MxArray createNumeric(Bridge b, Object[] a)
	{
		MxArray x = MxArray.create((Integer) a[3], (int[]) a[0], (Integer) a[4] == MxArray.COMPLEX);
		fill(b, x, a[1], true);
		if (a[2] != null)
			fill(b, x, a[2], false);
		return x;
	}

	/** Copies linear data into the array (as much as both hold), converting each element. */
	private static void fill(Bridge b, MxArray x, Object data, boolean real)
	{
		if (data == null)
			return;
		MxArray src = MxArray.fromJava(data, null, MxArray.UNKNOWN, b::resolve);
		int n = Math.min(x.numel(), src.numel());
		if (x.re instanceof MxArray[]) {
			System.arraycopy(src.elements(), 0, x.elements(), 0, n);
		} else if (x.isNumberLike()) {
			src = src.convert(x.classId == MxArray.UNKNOWN ? MxArray.DOUBLE : x.classId);
			if (!real && complexity(x, MxArray.COMPLEX).im == null)
				throw new IllegalArgumentException("Arrays of class " + MxArray.NAMES[x.classId] + " have no imaginary part");
			System.arraycopy(src.re, 0, real ? x.re : x.im, 0, n);
		} else {
			for (int i = 0; i < n; i++)
				x.setValue(i, src.box(src.re, i), real);
		}
	}

	/** A sparse matrix from a full one: mxCreateSparseMatrix(real, imag, class, complexity). */
	private static MxArray sparse(Bridge b, Object[] a)
	{
		MxArray x = complexity(MxArray.fromJava(a[0], a[1], (Integer) a[2], b::resolve), (Integer) a[3]);
		x.sparse = true;
		x.nzmax = x.nonZeros();
		return x;
	}

	/**
	 * A sparse matrix from triplets: 1-based row and column indices with their values (repeats add
	 * up), m x n (-1: the largest index), room for nzmax non-zeros (-1: as many as values).
	 */
	private static MxArray sparseTriplets(Bridge b, Object[] a)
	{
		int[] rows = a[0] == null ? new int[0] : (int[]) a[0];
		int[] cols = a[1] == null ? new int[0] : (int[]) a[1];
		int m = (Integer) a[4], n = (Integer) a[5], nzmax = (Integer) a[6];
		if (m < 0)
			m = Arrays.stream(rows).max().orElse(0);
		if (n < 0)
			n = Arrays.stream(cols).max().orElse(0);
		MxArray x = MxArray.create((Integer) a[7], new int[] { m, n }, (Integer) a[8] == MxArray.COMPLEX);
		MxArray re = MxArray.fromJava(a[2] == null ? new double[0] : a[2], null, MxArray.DOUBLE, b::resolve);
		MxArray im = a[3] == null ? null : MxArray.fromJava(a[3], null, MxArray.DOUBLE, b::resolve);
		if (im != null)
			complexity(x, MxArray.COMPLEX);
		for (int k = 0; k < rows.length; k++) {
			int i = MxArray.offset(x.dims, new int[] { rows[k], cols[k] });
			int v = re.numel() == 1 ? 0 : k;
			x.setValue(i, x.getDouble(x.re, i) + re.getDouble(re.re, v), true);
			if (im != null)
				x.setValue(i, x.getDouble(x.im, i) + im.getDouble(im.re, v), false);
		}
		x.sparse = true;
		x.nzmax = Math.max(nzmax < 0 ? rows.length : nzmax, x.nonZeros());
		return x;
	}

	private static byte[] serialize(MxArray x) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(x);
		}
		return bytes.toByteArray();
	}

	private static MxArray deserialize(byte[] bytes) throws IOException, ClassNotFoundException
	{
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return (MxArray) in.readObject();
		}
	}

	//-----------------------------------------------------------------------------------
	// Elements
	//-----------------------------------------------------------------------------------

	/** mxSetAt(ptr, index, value[, real]): the value is a boxed number, boolean or char. */
	private static Object setAt(Bridge b, Object[] a)
	{
		arg(b, a[0]).setValue((Integer) a[1], a[2], a.length == 3 || (Boolean) a[3]);
		return null;
	}

	/** A cell's or a struct field's value: a copy of a project array, or a converted Java value. */
	private static Object setCell(Bridge b, Object[] a)
	{
		MxArray x = arg(b, a[0]);
		x.checkIndex((Integer) a[1], x.elements().length);
		x.elements()[(Integer) a[1]] = MxArray.fromJava(a[2], null, MxArray.UNKNOWN, b::resolve);
		return null;
	}

	private static Object setData(Bridge b, Object[] a)
	{
		fill(b, arg(b, a[0]), a[1], (Boolean) a[2]);
		return null;
	}

	/**
	 * 0-based offset into a struct's fields of all elements (element-major, field fastest) from:
	 * subscripts {field, element subscripts...}; a field name and element subscripts; or a field
	 * name and a 1-based element index.
	 */
	private static int structSubscript(MxArray x, Object[] a)
	{
		int nf = fields(x).length;
		if (a.length == 2) {
			int[] d = new int[x.dims.length + 1];
			d[0] = nf;
			System.arraycopy(x.dims, 0, d, 1, x.dims.length);
			return MxArray.offset(d, (int[]) a[1]);
		}
		int f = x.fieldIndex((String) a[1]);
		if (f < 0)
			throw new IllegalArgumentException("Reference to non-existent field '" + a[1] + "'");
		int element;
		if (a[2] instanceof int[]) {
			element = MxArray.offset(x.dims, (int[]) a[2]);
		} else {
			element = (Integer) a[2] - 1;
			x.checkIndex(element, x.numel());
		}
		return element * nf + f;
	}

	//-----------------------------------------------------------------------------------
	// Runtime instances
	//-----------------------------------------------------------------------------------

	/** Counts inhibitors; when the last is gone, the runtime shuts down its instances. */
	private static synchronized Object inhibitShutdown(int change)
	{
		sShutdownInhibitors += change;
		if (sShutdownInhibitors <= 0)
			sInstances.clear();
		return null;
	}

	/** (ctf, name, version, key, ...): the component's name and version, kept by handle. */
	private static Object createComponentData(Bridge b, Object[] a)
	{
		long h = sNextHandle.incrementAndGet();
		sComponents.put(h, a[1] + " " + a[2]);
		return b.ptr(h);
	}

	/**
	 * (componentData, extractToCache, extractLocation, ctfStream, size): a new instance of a
	 * known component; the archive stream, if any, is read to its end and closed (the stand-in's
	 * functions come with it, so there is nothing to extract).
	 */
	private static Object initializeInstance(Bridge b, Object[] a) throws Throwable
	{
		String component = sComponents.get(b.handle(a[0]));
		if (component == null)
			throw b.error("Invalid component data: " + a[0]);
		if (a[3] != null)
			try (InputStream in = (InputStream) a[3]) {
				in.readAllBytes();
			}
		long h = sNextHandle.incrementAndGet();
		sInstances.put(h, component);
		sActiveInstance = h;
		return b.ptr(h);
	}

	private static String instance(Bridge b, Object ptr)
	{
		String component = sInstances.get(b.handle(ptr));
		if (component == null)
			throw new IllegalStateException("No runtime instance " + ptr);
		return component;
	}

	/**
	 * (instance, function, numLhs, lhs, numRhs, rhs): converts each argument (a project array
	 * by its handle, a Java value by conversion), runs the function, and sets each output, wrapped
	 * as the project's typed array, into lhs.
	 */
	private static Object feval(Bridge b, Object[] a) throws Throwable
	{
		long h = b.handle(a[0]);
		if (!sInstances.containsKey(h))
			throw b.error("Attempt to call " + a[1] + " on a terminated runtime instance");
		int numLhs = (Integer) a[2], numRhs = (Integer) a[4];
		java.util.ListIterator<?> rhs = (java.util.ListIterator<?>) a[5];
		MxArray[] in = new MxArray[numRhs];
		for (int i = 0; i < numRhs; i++) {
			Object v = rhs.next();
			MxArray stored = b.resolve(v);
			in[i] = stored != null ? stored : MxArray.fromJava(v, null, MxArray.UNKNOWN, b::resolve);
		}
		long previous = sActiveInstance;
		sActiveInstance = h;
		MxArray[] out;
		try {
			out = Functions.run((String) a[1], numLhs, in);
		} catch (Functions.Failure f) {
			throw b.error(f.getMessage());
		} finally {
			sActiveInstance = previous;
		}
		@SuppressWarnings("unchecked")
		java.util.ListIterator<Object> lhs = (java.util.ListIterator<Object>) a[3];
		for (int i = 0; i < numLhs; i++) {
			lhs.next();
			lhs.set(b.wrap(store(out[i])));
		}
		return true;
	}
}
