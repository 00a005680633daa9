package nenok.va;

import java.io.Serializable;

/**
 * A variable of a valuation algebra. Variables cross processes as copies, so implementations are
 * equal by name.
 */
public interface Variable extends Serializable {

	public String getName();
}
