package nenok.net.processor;

import java.rmi.Remote;
import java.rmi.RemoteException;

import nenok.net.Locator;
import nenok.va.Valuation;

/**
 * Stores valuations and hands them out again through the locators that it returns. A remote
 * processor does the same for other programs over Java RMI.
 */
public interface Processor extends Remote {

	public Locator store(Valuation val) throws RemoteException;

	public Locator[] store(Valuation[] vals) throws RemoteException;

	/**
	 * @return The valuation stored under the given key.
	 */
	public Valuation get(int key) throws RemoteException;
}
