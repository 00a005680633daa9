package nenok.va;

import java.io.Serializable;

/**
 * An element of a valuation algebra: it has a domain, combines with other valuations and
 * marginalizes to a smaller domain. Its toString prints the domain and the values.
 */
public interface Valuation extends Serializable {

	public Domain label();

	public Valuation combine(Valuation val);

	/**
	 * @param dom A subset of this valuation's domain.
	 */
	public Valuation marginalize(Domain dom);
}
