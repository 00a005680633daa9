/*
 * An ordered set of variables with the set operations a join tree needs. Every operation builds a
 * new Domain through the constructor, so duplicates are always removed and the instance never
 * changes.
 */
package nenok.va;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A set of variables in the order they were first given.
 */
public class Domain implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Variable[] vars;

	/**
	 * Keeps the first occurrence of each variable by equals; for example A, B, A becomes {A, B}.
	 */
	public Domain(Variable[] vars) {
		List<Variable> list = new ArrayList<Variable>();
		for (Variable v : vars) {
			if (!list.contains(v))
				list.add(v);
		}
		this.vars = list.toArray(new Variable[list.size()]);
	}

	public Variable[] toArray() {
		// Returns a copy, so callers cannot change the domain.
		return vars.clone();
	}

	public int size() {
		return vars.length;
	}

	public boolean contains(Variable v) {
		return Arrays.asList(vars).contains(v);
	}

	/**
	 * An empty domain is a subset of every domain.
	 */
	public boolean subSetOf(Domain dom) {
		for (Variable v : vars) {
			if (!dom.contains(v))
				return false;
		}
		return true;
	}

	/**
	 * The result keeps this domain's order, followed by the new variables from dom.
	 */
	public Domain union(Domain dom) {
		List<Variable> list = new ArrayList<Variable>(Arrays.asList(vars));
		list.addAll(Arrays.asList(dom.vars));
		return new Domain(list.toArray(new Variable[list.size()]));
	}

	public Domain intersection(Domain dom) {
		List<Variable> list = new ArrayList<Variable>();
		for (Variable v : vars) {
			if (dom.contains(v))
				list.add(v);
		}
		return new Domain(list.toArray(new Variable[list.size()]));
	}

	/**
	 * Returns an equal domain when v is absent.
	 */
	public Domain minus(Variable v) {
		List<Variable> list = new ArrayList<Variable>(Arrays.asList(vars));
		list.remove(v);
		return new Domain(list.toArray(new Variable[list.size()]));
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < vars.length; i++) {
			sb.append(i == 0 ? "" : ", ").append(vars[i].getName());
		}
		return sb.append("}").toString();
	}
}
