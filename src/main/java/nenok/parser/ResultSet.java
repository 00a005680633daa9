package nenok.parser;

import nenok.va.Domain;
import nenok.va.Valuation;

/**
 * What a parser read: the valuations, and the query domains that a join tree file gives.
 */
public class ResultSet {

	public Valuation[] vals;
	public Domain[] queries;

	public ResultSet(Valuation[] vals, Domain[] queries) {
		this.vals = vals;
		this.queries = queries;
	}
}
