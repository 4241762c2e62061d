/*
 * Stand-in for the remote runtime host: not the real one. It exports the runtime stand-in of this
 * process (stubs/mcr) over RMI, so that a component created with
 * -D<package>.MCRRemoteURL=rmi://localhost:<port>/<name> runs its calls here.
 *
 * Start (after the README's build):
 *   java -javaagent:stubs/mcr/target/<agent jar> -Djava.library.path=stubs/mcr/runtime/<arch> \
 *        -cp target/classes stubs/remote/MCRRemoteServer.java [port] [name]
 * It binds the name (default "mcr") in a registry on localhost:port (default 1099), prints
 * "bound <url>" and serves until it is stopped.
 */

import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.remoting.debug.MCRRemote;
import com.mathworks.toolbox.javabuilder.remoting.debug.MCRRemoteFactory;
import com.mathworks.toolbox.javabuilder.webfigures.service.ServiceMCRFactory;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;

public class MCRRemoteServer implements MCRRemoteFactory
{
	/** One runtime instance of this process, for one client. */
	static class Instance implements MCRRemote
	{
		private final MWMCR fMCR;

		Instance(MWMCR mcr)
		{
			fMCR = mcr;
		}

		public Object[] invoke(int nargout, Object[] rhs, MWFunctionSignature signature) throws MWException
		{
			Object[] lhs = new Object[nargout];
			fMCR.invoke(Arrays.asList(lhs), Arrays.asList(rhs), signature);
			return lhs;
		}

		public void dispose() throws RemoteException
		{
			fMCR.dispose();
			UnicastRemoteObject.unexportObject(this, true);
		}
	}

	public MCRRemote newInstance() throws RemoteException, MWException
	{
		return (MCRRemote) UnicastRemoteObject.exportObject(new Instance(ServiceMCRFactory.newInstance()), 0);
	}

	public static void main(String[] args) throws Exception
	{
		System.setProperty("java.rmi.server.hostname", "localhost");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Registry.REGISTRY_PORT;
		String name = args.length > 1 ? args[1] : "mcr";
		Registry registry = LocateRegistry.createRegistry(port);
		MCRRemoteServer server = new MCRRemoteServer();
		registry.rebind(name, UnicastRemoteObject.exportObject(server, 0));
		System.out.println("bound rmi://localhost:" + port + "/" + name);
		System.out.flush();
		// Exported objects keep the process alive; this keeps the factory from being collected.
		synchronized (server) {
			server.wait();
		}
	}
}
