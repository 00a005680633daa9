package nenok.lc;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import nenok.Architecture;
import nenok.net.Locator;
import nenok.net.processor.Processor;
import nenok.va.Domain;
import nenok.va.Invertible;
import nenok.va.Valuation;
import nenok.va.Variable;

/**
 * A join tree built by variable elimination. Its processor holds the nodes' valuations; after
 * propagation each node holds the marginal of the whole knowledgebase on its domain.
 */
public class JoinTree {

	/**
	 * A node of the tree: its domain, its children and the locator of its valuation (none while
	 * it is empty).
	 */
	public static class Node {

		private final Domain domain;
		private final List<Node> children = new ArrayList<Node>();
		private Node parent;
		private Locator locator;

		private Node(Domain domain) {
			this.domain = domain;
		}

		public Domain getDomain() {
			return domain;
		}

		public List<Node> getChildren() {
			return children;
		}

		/**
		 * @return The node's valuation, or null while it is empty.
		 */
		public Valuation getValuation() throws RemoteException {
			return locator == null ? null : locator.retrieve();
		}

		public String toString() {
			return domain.toString();
		}
	}

	private final Architecture architecture;
	private final Processor processor;

	// Children come before their parents, the root last.
	private final List<Node> nodes = new ArrayList<Node>();

	/**
	 * Builds the tree: each valuation is combined into the first node that covers it, and every
	 * query is covered by a node.
	 */
	public JoinTree(Valuation[] vals, List<Domain> queries, Architecture architecture, Processor processor)
			throws RemoteException {
		this.architecture = architecture;
		this.processor = processor;

		// The open domains: a valuation's, a query's, or what a node passes on to its parent
		List<Domain> open = new ArrayList<Domain>();
		List<Object> owners = new ArrayList<Object>();
		// What is combined into each node, stored once the tree stands
		List<Valuation> contents = new ArrayList<Valuation>();
		for (Valuation val : vals) {
			open.add(val.label());
			owners.add(val);
		}
		for (Domain q : queries) {
			open.add(q);
			owners.add(null);
		}

		// Eliminate one variable at a time, the one that makes the smallest node first
		while (true) {
			Variable next = null;
			Domain cover = null;
			for (Domain d : open) {
				for (Variable v : d.toArray()) {
					Domain u = cover(open, v);
					if (cover == null || u.size() < cover.size()) {
						cover = u;
						next = v;
					}
				}
			}
			if (next == null)
				break;
			Node node = new Node(cover);
			Valuation val = null;
			for (int i = 0; i < open.size(); i++) {
				if (open.get(i).contains(next)) {
					val = adopt(node, owners.get(i), val);
					open.remove(i);
					owners.remove(i--);
				}
			}
			nodes.add(node);
			contents.add(val);
			open.add(cover.minus(next));
			owners.add(node);
		}

		// The rest have empty domains: the last node is the root and takes them all
		if (nodes.isEmpty()) {
			nodes.add(new Node(new Domain(new Variable[0])));
			contents.add(null);
		}
		int last = nodes.size() - 1;
		for (Object owner : owners) {
			if (owner != nodes.get(last))
				contents.set(last, adopt(nodes.get(last), owner, contents.get(last)));
		}
		store(contents.toArray(new Valuation[last + 1]));
	}

	/**
	 * The union of the open domains that hold the variable.
	 */
	private static Domain cover(List<Domain> open, Variable v) {
		Domain u = new Domain(new Variable[0]);
		for (Domain d : open) {
			if (d.contains(v))
				u = u.union(d);
		}
		return u;
	}

	/**
	 * Makes a node the child of the given node, or combines a valuation into it.
	 */
	private static Valuation adopt(Node node, Object owner, Valuation val) {
		if (owner instanceof Node) {
			((Node) owner).parent = node;
			node.children.add((Node) owner);
			return val;
		}
		return combine(val, (Valuation) owner);
	}

	/**
	 * Combination where null is the empty node.
	 */
	private static Valuation combine(Valuation v1, Valuation v2) {
		if (v1 == null)
			return v2;
		return v2 == null ? v1 : v1.combine(v2);
	}

	/**
	 * The part of the valuation that goes over the separator.
	 */
	private static Valuation message(Valuation val, Domain sep) {
		return val == null ? null : val.marginalize(sep.intersection(val.label()));
	}

	public Node getRoot() {
		return nodes.get(nodes.size() - 1);
	}

	/**
	 * Runs the collect and the distribute phase of the architecture. The flags are not read.
	 */
	public void propagate(boolean[] flags) throws RemoteException {
		Valuation[] vals = new Valuation[nodes.size()];
		for (int i = 0; i < vals.length; i++) {
			vals[i] = nodes.get(i).getValuation();
		}
		int last = nodes.size() - 1;

		// Collect: each node sends to its parent, the children first
		for (int i = 0; i < last; i++) {
			Node node = nodes.get(i);
			int p = nodes.indexOf(node.parent);
			Valuation msg = message(vals[i], node.domain.intersection(node.parent.domain));
			vals[p] = combine(vals[p], msg);
			if (architecture == Architecture.Lauritzen_Spiegelhalter && msg != null)
				vals[i] = combine(vals[i], ((Invertible) msg).inverse());
		}

		// Distribute: each parent sends back, the root first
		for (int i = last - 1; i >= 0; i--) {
			Node node = nodes.get(i);
			int p = nodes.indexOf(node.parent);
			vals[i] = combine(vals[i], message(vals[p], node.domain.intersection(node.parent.domain)));
		}

		store(vals);
	}

	/**
	 * Stores each node's valuation on the processor; an empty node keeps no locator.
	 */
	private void store(Valuation[] vals) throws RemoteException {
		for (int i = 0; i < vals.length; i++) {
			nodes.get(i).locator = vals[i] == null ? null : processor.store(vals[i]);
		}
	}

	/**
	 * @return The marginal on the query, from a node that covers it.
	 */
	public Valuation answer(Domain q) throws RemoteException {
		for (Node node : nodes) {
			if (q.subSetOf(node.domain))
				return node.getValuation().marginalize(q);
		}
		throw new IllegalArgumentException("No node covers " + q);
	}
}
