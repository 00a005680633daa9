package nenok.net;

import java.io.Serializable;
import java.rmi.RemoteException;

import nenok.net.processor.Processor;
import nenok.va.Valuation;

/**
 * Where one valuation is stored: its processor and its key there. Sent to another program, the
 * processor travels as its RMI stub.
 */
public class Locator implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Processor processor;
	private final int key;

	public Locator(Processor processor, int key) {
		this.processor = processor;
		this.key = key;
	}

	/**
	 * @return The stored valuation, a copy if its processor is remote.
	 */
	public Valuation retrieve() throws RemoteException {
		return processor.get(key);
	}
}
