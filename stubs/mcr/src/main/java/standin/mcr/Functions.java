package standin.mcr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The runtime functions that the project calls by name, as the stand-in for the numeric runtime
 * host (not the real runtime) runs them. Any other name fails with the runtime's error for an
 * undefined function, which the caller sees as an MWException.
 *
 * <ul>
 * <li><b>eval(text)</b>: a number ("3", "-1.5e3", "Inf", "NaN"), a matrix of numbers ("[1 2;3 4]",
 * rows split by ';' or new lines, elements by blanks or commas; "[]" is empty), both double, or a
 * quoted string ("'abc'", '' for a quote), char. Anything else is an error.</li>
 * <li><b>savewebfigure(handle)</b>: a figure snapshot derived from the handle alone. With n the
 * handle's absolute value rounded to a whole number: width 320 + 40 * (n mod 8), height 240 + 30 *
 * (n mod 8), azimuth 30 * n mod 360, elevation 30 - 10 * (n mod 7), background colour (red, green,
 * blue) = 1 - (n mod 5) / 4, 1 - (floor(n / 5) mod 5) / 4, 1 - (floor(n / 25) mod 5) / 4 (so
 * figure 0 is white, figure 1 light cyan). Outputs, in this order: the figure data (a 1x1 struct
 * with fields Handle, Position [0 0 width height], View [azimuth elevation] and Color), width,
 * height, azimuth, elevation, colour; all double.</li>
 * <li><b>renderwebfigure(params, figure, identifier)</b>: params is a struct whose fields width and
 * height (numbers or digit strings; other fields are ignored) size the image, or a [width height]
 * vector; figure is savewebfigure's figure data (or a figure handle, taken as above); when params
 * gives no size, the figure's does. The output is a height x width x 3 uint8 image filled with
 * the figure's background colour (each component times 255, rounded): pages 1, 2, 3 are red,
 * green, blue. The identifier (a string) is not used.</li>
 * </ul>
 */
final class Functions
{
	/** The runtime's error from a function; the caller turns it into an MWException. */
	static final class Failure extends RuntimeException
	{
		Failure(String message)
		{
			super(message);
		}

		static final long serialVersionUID = 1L;
	}

	private static final Pattern NUMBER = Pattern.compile("[+-]?((\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?|Inf|NaN)");
	private static final Pattern NAME = Pattern.compile("[A-Za-z]\\w*");

	private Functions()
	{
	}

	/** Runs a function; returns at least numLhs outputs. */
	static MxArray[] run(String name, int numLhs, MxArray[] in)
	{
		MxArray[] out;
		switch (name) {
		case "eval":
			arguments(in, 1);
			if (in[0].classId != MxArray.CHAR)
				throw new Failure("eval expects a string, not " + MxArray.NAMES[in[0].classId]);
			out = new MxArray[] { eval(in[0].display()) };
			break;
		case "savewebfigure":
			arguments(in, 1);
			out = saveWebFigure(handle(in[0]));
			break;
		case "renderwebfigure":
			arguments(in, 3);
			out = new MxArray[] { renderWebFigure(in[0], in[1]) };
			break;
		default:
			throw new Failure("Undefined function or variable '" + name + "'.");
		}
		if (numLhs > out.length)
			throw new Failure("Too many output arguments.");
		return out;
	}

	private static void arguments(MxArray[] in, int count)
	{
		if (in.length < count)
			throw new Failure("Not enough input arguments.");
		if (in.length > count)
			throw new Failure("Too many input arguments.");
	}

	//-----------------------------------------------------------------------------------
	// eval
	//-----------------------------------------------------------------------------------

	static MxArray eval(String text)
	{
		String t = text.trim();
		if (t.length() >= 2 && t.startsWith("'") && t.endsWith("'"))
			return MxArray.string(t.substring(1, t.length() - 1).replace("''", "'"));
		if (NUMBER.matcher(t).matches())
			return MxArray.scalar(MxArray.DOUBLE, number(t));
		if (t.startsWith("[") && t.endsWith("]"))
			return matrix(t.substring(1, t.length() - 1));
		// A bare name such as pi or inf ends here as undefined in this stub, while the runtime's
		// eval evaluates built-in names and whole expressions; only the literal forms above are
		// read.
		if (NAME.matcher(t).matches())
			throw new Failure("Undefined function or variable '" + t + "'.");
		throw new Failure("Cannot evaluate '" + t + "'.");
	}

	private static double number(String s)
	{
		return s.endsWith("Inf") ? (s.startsWith("-") ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY)
				: s.endsWith("NaN") ? Double.NaN : Double.parseDouble(s);
	}

	private static MxArray matrix(String body)
	{
		List<double[]> rows = new ArrayList<double[]>();
		for (String row : body.split("[;\n]")) {
			String r = row.trim();
			if (r.isEmpty())
				continue;
			// Items are split on blanks and commas only, so operators fail here: "[1 - 2]" is an
			// error in this stub, while the runtime gives -1.
			String[] items = r.split("[\\s,]+");
			double[] values = new double[items.length];
			for (int j = 0; j < items.length; j++) {
				if (!NUMBER.matcher(items[j]).matches())
					throw new Failure("Cannot evaluate '" + items[j] + "' in a matrix.");
				values[j] = number(items[j]);
			}
			if (!rows.isEmpty() && rows.get(0).length != values.length)
				throw new Failure("Dimensions of arrays being concatenated are not consistent.");
			rows.add(values);
		}
		int m = rows.size(), n = m == 0 ? 0 : rows.get(0).length;
		MxArray a = new MxArray(MxArray.DOUBLE, new int[] { m, n }, null);
		for (int i = 0; i < m; i++)
			for (int j = 0; j < n; j++)
				((double[]) a.re)[i + j * m] = rows.get(i)[j];
		return a;
	}

	//-----------------------------------------------------------------------------------
	// Web figures
	//-----------------------------------------------------------------------------------

	private static long handle(MxArray h)
	{
		if (!h.isNumberLike() || h.numel() != 1)
			throw new Failure("A figure handle must be a number.");
		return Math.abs(Math.round(h.getDouble(h.re, 0)));
	}

	private static MxArray row(double... values)
	{
		MxArray a = new MxArray(MxArray.DOUBLE, new int[] { 1, values.length }, null);
		System.arraycopy(values, 0, a.re, 0, values.length);
		return a;
	}

	static MxArray[] saveWebFigure(long n)
	{
		double width = 320 + 40 * (n % 8), height = 240 + 30 * (n % 8);
		double azimuth = 30 * n % 360, elevation = 30 - 10 * (n % 7);
		MxArray color = row(1 - (n % 5) / 4.0, 1 - (n / 5 % 5) / 4.0, 1 - (n / 25 % 5) / 4.0);
		MxArray figure = new MxArray(MxArray.STRUCT, new int[] { 1, 1 },
				new String[] { "Handle", "Position", "View", "Color" });
		MxArray[] fields = figure.elements();
		fields[0] = MxArray.scalar(MxArray.DOUBLE, n);
		fields[1] = row(0, 0, width, height);
		fields[2] = row(azimuth, elevation);
		fields[3] = color.copy();
		return new MxArray[] { figure, MxArray.scalar(MxArray.DOUBLE, width),
				MxArray.scalar(MxArray.DOUBLE, height), MxArray.scalar(MxArray.DOUBLE, azimuth),
				MxArray.scalar(MxArray.DOUBLE, elevation), color };
	}

	static MxArray renderWebFigure(MxArray params, MxArray figure)
	{
		if (figure.classId != MxArray.STRUCT)
			figure = saveWebFigure(handle(figure))[0];
		MxArray color = figure.field("Color"), position = figure.field("Position");
		if (color == null || color.numel() != 3 || position == null || position.numel() != 4)
			throw new Failure("The figure data has no Color and Position.");
		int width = (int) position.getDouble(position.re, 2), height = (int) position.getDouble(position.re, 3);
		if (params.classId == MxArray.STRUCT) {
			width = size(params.field("width"), width);
			height = size(params.field("height"), height);
		} else if (params.isNumberLike() && params.numel() == 2) {
			width = (int) params.getDouble(params.re, 0);
			height = (int) params.getDouble(params.re, 1);
		}
		if (width <= 0 || height <= 0)
			throw new Failure("Cannot render a figure of " + width + "x" + height + " pixels.");
		MxArray image = new MxArray(MxArray.UINT8, new int[] { height, width, 3 }, null);
		int page = width * height;
		for (int c = 0; c < 3; c++)
			Arrays.fill((byte[]) image.re, c * page, (c + 1) * page,
					(byte) Math.round(255 * Math.max(0, Math.min(1, color.getDouble(color.re, c)))));
		return image;
	}

	/** A size from a params field: a number or a string of digits; the fallback otherwise. */
	private static int size(MxArray field, int fallback)
	{
		if (field == null || field.numel() == 0)
			return fallback;
		if (field.classId == MxArray.CHAR && field.display().trim().matches("\\d+"))
			return Integer.parseInt(field.display().trim());
		if (field.isNumberLike() && field.classId != MxArray.CHAR)
			return (int) field.getDouble(field.re, 0);
		return fallback;
	}
}
