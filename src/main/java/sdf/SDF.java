package sdf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nenok.va.Domain;
import nenok.va.Valuation;
import nenok.va.Variable;

/**
 * A distance function: d[i][j] is the distance from vars[i] to vars[j], infinite for none.
 * Combination takes the shorter of both distances and closes the result to shortest paths; the
 * valuations are idempotent.
 */
public class SDF implements Valuation {

	private static final long serialVersionUID = 1L;

	private final SDF_Variable[] vars;
	private final double[][] d;

	public SDF(SDF_Variable[] vars, double[][] d) {
		this.vars = vars;
		this.d = d;
	}

	/**
	 * @return The shortest paths over these distances.
	 */
	private double[][] closure() {
		int n = vars.length;
		double[][] c = new double[n][];
		for (int i = 0; i < n; i++) {
			c[i] = d[i].clone();
		}
		for (int k = 0; k < n; k++) {
			for (int i = 0; i < n; i++) {
				for (int j = 0; j < n; j++) {
					c[i][j] = Math.min(c[i][j], c[i][k] + c[k][j]);
				}
			}
		}
		return c;
	}

	public Domain label() {
		return new Domain(vars);
	}

	public Valuation combine(Valuation val) {
		SDF other = (SDF) val;
		// The union: these variables, then the other's new ones
		Variable[] all = label().union(other.label()).toArray();
		SDF_Variable[] union = Arrays.copyOf(all, all.length, SDF_Variable[].class);
		double[][] m = new double[union.length][union.length];
		for (int i = 0; i < union.length; i++) {
			for (int j = 0; j < union.length; j++) {
				m[i][j] = Math.min(get(union[i], union[j]), other.get(union[i], union[j]));
			}
		}
		return new SDF(union, new SDF(union, m).closure());
	}

	/**
	 * @return The distance between two variables, infinite where this function has none.
	 */
	private double get(SDF_Variable from, SDF_Variable to) {
		List<SDF_Variable> list = Arrays.asList(vars);
		int i = list.indexOf(from), j = list.indexOf(to);
		return i < 0 || j < 0 ? Double.POSITIVE_INFINITY : d[i][j];
	}

	public Valuation marginalize(Domain dom) {
		List<Integer> keep = new ArrayList<Integer>();
		for (int i = 0; i < vars.length; i++) {
			if (dom.contains(vars[i]))
				keep.add(i);
		}
		double[][] c = closure();
		SDF_Variable[] sub = new SDF_Variable[keep.size()];
		double[][] m = new double[sub.length][sub.length];
		for (int i = 0; i < sub.length; i++) {
			sub[i] = vars[keep.get(i)];
			for (int j = 0; j < sub.length; j++) {
				m[i][j] = c[keep.get(i)][keep.get(j)];
			}
		}
		return new SDF(sub, m);
	}

	/**
	 * Prints the domain, then a row for each variable: the distances from it.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder(label().toString());
		for (int i = 0; i < vars.length; i++) {
			sb.append("\n").append(vars[i].getName()).append(":");
			for (int j = 0; j < vars.length; j++) {
				sb.append("\t").append(d[i][j]);
			}
		}
		return sb.toString();
	}
}
