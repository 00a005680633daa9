package nenok.net.processor;

import java.util.ArrayList;
import java.util.List;

import nenok.net.Locator;
import nenok.va.Valuation;

/**
 * The processor: keeps each stored valuation under its index in the order of storing.
 */
public class ProcessorImpl implements Processor {

	private final List<Valuation> store = new ArrayList<Valuation>();

	public synchronized Locator store(Valuation val) {
		store.add(val);
		return new Locator(this, store.size() - 1);
	}

	public Locator[] store(Valuation[] vals) {
		Locator[] locs = new Locator[vals.length];
		for (int i = 0; i < vals.length; i++) {
			locs[i] = store(vals[i]);
		}
		return locs;
	}

	public synchronized Valuation get(int key) {
		return store.get(key);
	}
}
