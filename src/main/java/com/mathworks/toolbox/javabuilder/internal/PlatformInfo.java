package com.mathworks.toolbox.javabuilder.internal;

/**
 * The operating system and processor that the runtime's binaries are built for. The architecture
 * name is the folder under the runtime's <code>bin</code> and <code>runtime</code> folders.
 */
public class PlatformInfo
{
	public static boolean isWindows()
	{
		return System.getProperty("os.name").startsWith("Windows");
	}

	/**
	 * @return win64, glnxa64, glnxarm64, maci64 or maca64 (by os.name and os.arch)
	 */
	public static String getArch()
	{
		String os = System.getProperty("os.name").toLowerCase();
		String cpu = System.getProperty("os.arch");
		// JVMs report ARM as either aarch64 or arm64.
		boolean arm = cpu.equals("aarch64") || cpu.equals("arm64");
		// On Windows the result is win64 whatever the processor.
		if (isWindows())
			return "win64";
		if (os.startsWith("mac"))
			return arm ? "maca64" : "maci64";
		// Any system that is neither Windows nor Mac is treated as Linux.
		return arm ? "glnxarm64" : "glnxa64";
	}
}
