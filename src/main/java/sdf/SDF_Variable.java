package sdf;

import nenok.va.Variable;

/**
 * A place between which and others the distance functions measure. Equal by name.
 */
public class SDF_Variable implements Variable {

	private static final long serialVersionUID = 1L;

	private final String name;

	public SDF_Variable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean equals(Object o) {
		return o instanceof SDF_Variable && ((SDF_Variable) o).name.equals(name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
