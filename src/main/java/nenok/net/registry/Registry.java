package nenok.net.registry;

import java.rmi.Remote;
import java.rmi.RemoteException;

import nenok.net.Knowledgebase;
import nenok.net.Locator;

/**
 * The registry service: keeps knowledgebases by name for the programs that share them.
 */
public interface Registry extends Remote {

	/**
	 * The name that the service is bound under in the RMI registry.
	 */
	public static final String NAME = "nenok.registry";

	public void createKnowledgebase(String name) throws RemoteException;

	public void addAll(String name, Locator[] locs) throws RemoteException;

	public Knowledgebase getKnowledgebase(String name) throws RemoteException;

	public void deleteKnowledgebase(String name) throws RemoteException;

	public Knowledgebase[] getKnowledgebases() throws RemoteException;
}
