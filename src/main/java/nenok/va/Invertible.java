package nenok.va;

/**
 * A valuation with an inverse, so that the Lauritzen-Spiegelhalter architecture can divide by it.
 */
public interface Invertible extends Valuation {

	public Valuation inverse();
}
