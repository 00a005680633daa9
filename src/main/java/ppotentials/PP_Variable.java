/*
 * A variable identified by its name, with a list of state names as its frame.
 */
package ppotentials;

import nenok.va.Variable;

/**
 * A variable with a finite frame of states. Equal by name.
 */
public class PP_Variable implements Variable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String[] frame;

	public PP_Variable(String name, String[] frame) {
		this.name = name;
		this.frame = frame;
	}

	public String getName() {
		return name;
	}

	public String[] getFrame() {
		return frame;
	}

	/**
	 * Only names are compared, so two variables with different frames are still equal.
	 */
	public boolean equals(Object o) {
		return o instanceof PP_Variable && ((PP_Variable) o).name.equals(name);
	}

	/**
	 * Hashes the name, which matches equals.
	 */
	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
