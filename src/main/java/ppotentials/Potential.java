package ppotentials;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nenok.va.Domain;
import nenok.va.Invertible;
import nenok.va.Valuation;
import nenok.va.Variable;

/**
 * A probability potential: a table over its variables, row-major, the first variable varying
 * slowest and the last fastest.
 */
public class Potential implements Invertible {

	private static final long serialVersionUID = 1L;

	protected final PP_Variable[] vars;
	protected final double[] ps;

	public Potential(PP_Variable v, double[] ps) {
		this(new PP_Variable[] { v }, ps);
	}

	/**
	 * @param ps The table over v and then conds.
	 */
	public Potential(PP_Variable v, PP_Variable[] conds, double[] ps) {
		this(prepend(v, conds), ps);
	}

	protected Potential(PP_Variable[] vars, double[] ps) {
		this.vars = vars;
		this.ps = ps;
	}

	private static PP_Variable[] prepend(PP_Variable v, PP_Variable[] conds) {
		PP_Variable[] vars = new PP_Variable[conds.length + 1];
		vars[0] = v;
		System.arraycopy(conds, 0, vars, 1, conds.length);
		return vars;
	}

	/**
	 * Makes a result of the same kind as this potential.
	 */
	protected Potential create(PP_Variable[] vars, double[] ps) {
		return new Potential(vars, ps);
	}

	protected double add(double a, double b) {
		return a + b;
	}

	protected double multiply(double a, double b) {
		return a * b;
	}

	private static int size(PP_Variable[] vars) {
		int n = 1;
		for (PP_Variable v : vars) {
			n *= v.getFrame().length;
		}
		return n;
	}

	/**
	 * Steps the states to the next configuration, the last variable fastest.
	 */
	private static void next(PP_Variable[] vars, int[] states) {
		for (int k = vars.length - 1; k >= 0; k--) {
			if (++states[k] < vars[k].getFrame().length)
				return;
			states[k] = 0;
		}
	}

	/**
	 * @return The index in this table of the configuration in which each of the given variables
	 *         has the given state.
	 */
	private int index(PP_Variable[] of, int[] states) {
		List<PP_Variable> list = Arrays.asList(of);
		int idx = 0;
		for (PP_Variable v : vars) {
			idx = idx * v.getFrame().length + states[list.indexOf(v)];
		}
		return idx;
	}

	public Domain label() {
		return new Domain(vars);
	}

	public Valuation combine(Valuation val) {
		Potential other = (Potential) val;
		// The union: these variables, then the other's new ones
		Variable[] all = label().union(other.label()).toArray();
		PP_Variable[] union = Arrays.copyOf(all, all.length, PP_Variable[].class);
		double[] res = new double[size(union)];
		int[] states = new int[union.length];
		for (int i = 0; i < res.length; i++, next(union, states)) {
			res[i] = multiply(ps[index(union, states)], other.ps[other.index(union, states)]);
		}
		return create(union, res);
	}

	public Valuation marginalize(Domain dom) {
		List<PP_Variable> list = new ArrayList<PP_Variable>();
		for (PP_Variable v : vars) {
			if (dom.contains(v))
				list.add(v);
		}
		PP_Variable[] sub = list.toArray(new PP_Variable[list.size()]);
		Potential res = create(sub, new double[size(sub)]);
		// Sum out the other variables
		int[] states = new int[vars.length];
		for (int i = 0; i < ps.length; i++, next(vars, states)) {
			int j = res.index(vars, states);
			res.ps[j] = add(res.ps[j], ps[i]);
		}
		return res;
	}

	/**
	 * @return 1/x for each entry x, where 0 stays 0.
	 */
	public Valuation inverse() {
		double[] res = new double[ps.length];
		for (int i = 0; i < ps.length; i++) {
			res[i] = ps[i] == 0 ? 0 : 1 / ps[i];
		}
		return create(vars, res);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(label().toString());
		int[] states = new int[vars.length];
		for (int i = 0; i < ps.length; i++, next(vars, states)) {
			sb.append("\n");
			for (int k = 0; k < vars.length; k++) {
				sb.append(k == 0 ? "" : ", ").append(vars[k].getName()).append("=").append(vars[k].getFrame()[states[k]]);
			}
			sb.append(": ").append(ps[i]);
		}
		return sb.toString();
	}
}
