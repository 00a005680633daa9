package nenok;

import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import nenok.net.processor.Processor;
import nenok.net.processor.ProcessorImpl;
import nenok.net.registry.Registry;

/**
 * Starts processors and finds the registry service. Its host and port come from the system
 * properties nenok.registry.host and nenok.registry.port (localhost and RMI's default port).
 */
public class Services {

	private static final List<Processor> remote = new ArrayList<Processor>();

	public static Processor startLocalProcessor() {
		return new ProcessorImpl();
	}

	/**
	 * @return A processor exported with RMI, so that other programs can fetch its valuations.
	 */
	public static synchronized Processor startRemoteProcessor() throws RemoteException {
		Processor proc = new ProcessorImpl();
		UnicastRemoteObject.exportObject(proc, 0);
		remote.add(proc);
		return proc;
	}

	public static Registry findRegistry() throws RemoteException, NotBoundException {
		String host = System.getProperty("nenok.registry.host", "localhost");
		int port = Integer.getInteger("nenok.registry.port", java.rmi.registry.Registry.REGISTRY_PORT);
		return (Registry) LocateRegistry.getRegistry(host, port).lookup(Registry.NAME);
	}

	/**
	 * Unexports the remote processors, so that the program can end.
	 */
	public static synchronized void destroyAllProcessors() throws NoSuchObjectException {
		for (Processor proc : remote) {
			UnicastRemoteObject.unexportObject(proc, true);
		}
		remote.clear();
	}
}
