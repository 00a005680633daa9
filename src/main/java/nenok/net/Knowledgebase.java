package nenok.net;

import java.io.Serializable;

/**
 * A named set of valuations, given by the locators where they are stored.
 */
public class Knowledgebase implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Locator[] locators;
	private String name;

	public Knowledgebase(Locator[] locators) {
		this.locators = locators;
	}

	public Locator[] getLocators() {
		return locators;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
