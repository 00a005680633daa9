package nenok;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;

import nenok.lc.JoinTree;
import nenok.lc.constr.ConstrException;
import nenok.net.Knowledgebase;
import nenok.net.Locator;
import nenok.net.processor.Processor;
import nenok.parser.Parser;
import nenok.parser.ResultSet;
import nenok.va.Domain;
import nenok.va.Invertible;
import nenok.va.Valuation;

/**
 * Builds join trees for knowledgebases, to be propagated with the chosen architecture.
 */
public class LCFactory {

	private Architecture architecture = Architecture.Lauritzen_Spiegelhalter;

	public void setArchitecture(Architecture architecture) {
		this.architecture = architecture;
	}

	/**
	 * Builds a join tree whose nodes cover every valuation of the knowledgebase and every query.
	 * 
	 * @param p The processor that holds the tree's valuations.
	 */
	public JoinTree create(Knowledgebase kb, List<Domain> queries, Processor p)
			throws ConstrException, RemoteException {
		// Fetch the valuations
		Locator[] locs = kb.getLocators();
		Valuation[] vals = new Valuation[locs.length];
		for (int i = 0; i < locs.length; i++) {
			vals[i] = locs[i].retrieve();
			if (architecture == Architecture.Lauritzen_Spiegelhalter && !(vals[i] instanceof Invertible))
				throw new ConstrException("The Lauritzen-Spiegelhalter architecture needs division, which "
						+ vals[i].getClass().getSimpleName() + " does not have.");
		}
		return new JoinTree(vals, queries, architecture, p);
	}

	/**
	 * Parses a join tree file, stores its valuations on the processor and builds the tree for its
	 * queries.
	 */
	public JoinTree rebuild(File file, Parser parser, Processor p) throws ConstrException, RemoteException {
		ResultSet set;
		try {
			set = parser.parse(file);
		} catch (Exception e) {
			throw new ConstrException(file.getName() + ": " + e.getMessage());
		}
		Knowledgebase kb = new Knowledgebase(p.store(set.vals));
		kb.setName(file.getName());
		return create(kb, Arrays.asList(set.queries), p);
	}
}
