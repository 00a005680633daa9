package nenok.lc.constr;

/**
 * Thrown when a join tree cannot be built.
 */
@SuppressWarnings("serial")
public class ConstrException extends Exception {

	public ConstrException(String message) {
		super(message);
	}
}
