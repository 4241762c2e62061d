/*
 * Tests that the factory returns a remote runtime client when the configured URL reaches a bound
 * host, and a local runtime when the name is unbound; both must give the same eval result. The
 * host runs as a separate JVM process on a free port, and its first output line signals that it
 * has bound.
 */
package com.mathworks.toolbox.javabuilder.remoting.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.webfigures.service.ServiceMCRFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MCRRemoteClientMWMCRTest
{
	private static final String PROPERTY = "com.mathworks.toolbox.javabuilder.webfigures.service.MCRRemoteURL";

	@Test(timeout = 120000)
	public void componentRunsInRemoteHostAndFallsBackToLocalRuntime() throws Exception
	{
		int port;
		// Opening and closing a socket on port 0 finds a free port number to hand to the host.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The host runs in its own JVM with the same runtime stand-in as this one.
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		// Only -javaagent and -Djava.library.path options are copied from this JVM's arguments to
		// the child's command line.
		for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments())
			if (arg.startsWith("-javaagent:") || arg.startsWith("-Djava.library.path="))
				command.add(arg);
		command.addAll(Arrays.asList("-cp", "target/classes", "stubs/remote/MCRRemoteServer.java", "" + port, "mcr"));
		Process host = new ProcessBuilder(command).redirectErrorStream(true).start();
		try {
			String line = new BufferedReader(new InputStreamReader(host.getInputStream())).readLine();
			// The host's first line must start with bound before any request is made; if it does
			// not, that line is the failure message.
			assertTrue(line, line.startsWith("bound"));
			System.setProperty(PROPERTY, "rmi://localhost:" + port + "/mcr");
			// eval of [1 2;3 4] sums to 10 either way, while evalSum asserts which kind of runtime
			// the factory picked.
			assertEquals(10.0, evalSum(true), 0.0);
			System.setProperty(PROPERTY, "rmi://localhost:" + port + "/unbound");
			assertEquals(10.0, evalSum(false), 0.0);
		} finally {
			System.clearProperty(PROPERTY);
			host.destroy();
		}
	}

	private static double evalSum(boolean remote) throws Exception
	{
		MWMCR mcr = ServiceMCRFactory.newInstance();
		try {
			assertEquals(remote, mcr instanceof MCRRemoteClientMWMCR);
			Object[] lhs = new Object[1];
			mcr.invoke(Arrays.asList(lhs), Arrays.asList((Object) "[1 2;3 4]"), new MWFunctionSignature(1, false, "eval", 1, false));
			double sum = 0;
			for (double d : (double[]) ((MWArray) lhs[0]).getData())
				sum += d;
			MWArray.disposeArray(lhs);
			return sum;
		} finally {
			mcr.dispose();
		}
	}
}
