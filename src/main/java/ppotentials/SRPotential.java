package ppotentials;

/**
 * A probability potential built as a semiring valuation: the table code is the potential's, its
 * combination and marginalization run on the two operations of the arithmetic semiring on doubles.
 */
public class SRPotential extends Potential {

	private static final long serialVersionUID = 1L;

	public SRPotential(PP_Variable v, double[] ps) {
		super(v, ps);
	}

	public SRPotential(PP_Variable v, PP_Variable[] conds, double[] ps) {
		super(v, conds, ps);
	}

	private SRPotential(PP_Variable[] vars, double[] ps) {
		super(vars, ps);
	}

	protected Potential create(PP_Variable[] vars, double[] ps) {
		return new SRPotential(vars, ps);
	}

	/**
	 * The semiring's sum.
	 */
	protected double add(double a, double b) {
		return a + b;
	}

	/**
	 * The semiring's product.
	 */
	protected double multiply(double a, double b) {
		return a * b;
	}
}
