/*
 * A registry server that keeps knowledgebases by name in memory and serves them over RMI. Every
 * operation is synchronized on the single service object. Its main exports that object and binds
 * it under Registry.NAME in a newly created RMI registry.
 */
package nenok.net.registry;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import nenok.net.Knowledgebase;
import nenok.net.Locator;

/**
 * The registry service. Its main creates an RMI registry on the given port (RMI's default
 * without one), binds the service there and runs until stopped.
 */
public class RegistryService implements Registry {

	private static java.rmi.registry.Registry rmiRegistry;
	private static RegistryService service;

	/**
	 * Insertion order is kept, so getKnowledgebases lists them in creation order; reusing a name
	 * replaces the entry.
	 */
	private final Map<String, Knowledgebase> kbs = new LinkedHashMap<String, Knowledgebase>();

	public synchronized void createKnowledgebase(String name) {
		Knowledgebase kb = new Knowledgebase(new Locator[0]);
		kb.setName(name);
		kbs.put(name, kb);
	}

	/**
	 * Appends to a copy and replaces the entry, because a Knowledgebase's locator array is fixed
	 * at construction; an unknown name throws from getKnowledgebase.
	 */
	public synchronized void addAll(String name, Locator[] locs) throws RemoteException {
		Locator[] old = getKnowledgebase(name).getLocators();
		Locator[] all = Arrays.copyOf(old, old.length + locs.length);
		System.arraycopy(locs, 0, all, old.length, locs.length);
		Knowledgebase kb = new Knowledgebase(all);
		kb.setName(name);
		kbs.put(name, kb);
	}

	public synchronized Knowledgebase getKnowledgebase(String name) throws RemoteException {
		if (!kbs.containsKey(name))
			throw new RemoteException("No knowledgebase named " + name);
		return kbs.get(name);
	}

	public synchronized void deleteKnowledgebase(String name) {
		kbs.remove(name);
	}

	/**
	 * Returns a fresh array, so later changes to the map do not show in it.
	 */
	public synchronized Knowledgebase[] getKnowledgebases() {
		return kbs.values().toArray(new Knowledgebase[kbs.size()]);
	}

	public static void main(String[] args) throws RemoteException {
		// A non-numeric argument throws NumberFormatException before anything is exported.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : java.rmi.registry.Registry.REGISTRY_PORT;
		// The static fields keep both exported objects from being collected.
		service = new RegistryService();
		rmiRegistry = LocateRegistry.createRegistry(port);
		rmiRegistry.rebind(NAME, UnicastRemoteObject.exportObject(service, 0));
		System.out.println("Registry running on port " + port);
	}
}
