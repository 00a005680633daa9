/*
 * Builds join trees with LCFactory from valuations stored on a local processor. One test covers
 * queries that span variables no single valuation connects, and the empty query. The other chooses
 * the Lauritzen-Spiegelhalter architecture for distance functions and expects construction to
 * fail.
 */
package nenok.lc;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import nenok.Architecture;
import nenok.LCFactory;
import nenok.Services;
import nenok.lc.constr.ConstrException;
import nenok.net.Knowledgebase;
import nenok.net.processor.Processor;
import nenok.va.Domain;
import nenok.va.Valuation;
import nenok.va.Variable;

import org.junit.Test;

import ppotentials.PP_Variable;
import ppotentials.Potential;
import sdf.SDF;
import sdf.SDF_Variable;

/**
 * Join trees: every query is covered, also across unconnected valuations, and the
 * Lauritzen-Spiegelhalter architecture refuses valuations without division.
 */
public class JoinTreeTest {

	/**
	 * The processor stores the valuations, and its result is wrapped in a Knowledgebase for the
	 * factory.
	 */
	private static Knowledgebase store(Processor p, Valuation... vals) throws Exception {
		return new Knowledgebase(p.store(vals));
	}

	@Test
	public void queriesAcrossUnconnectedValuations() throws Exception {
		String[] binary = { "0", "1" };
		PP_Variable a = new PP_Variable("A", binary), b = new PP_Variable("B", binary), c = new PP_Variable("C", binary);
		Processor p = Services.startLocalProcessor();
		Knowledgebase kb = store(p, new Potential(a, new double[] { 0.25, 0.75 }),
				new Potential(b, new PP_Variable[] { c }, new double[] { 0.5, 0.25, 0.5, 0.75 }),
				new Potential(c, new double[] { 0.5, 0.5 }));
		Domain ab = new Domain(new Variable[] { a, b });
		Domain none = new Domain(new Variable[0]);

		// No valuation contains both A and B, so the tree must still cover {A, B}. Because A is
		// independent, each entry is P(A) times P(B), for example 0.25 * 0.375 = 0.09375.
		JoinTree jt = new LCFactory().create(kb, Arrays.asList(ab, none), p);
		jt.propagate(new boolean[0]);
		// P(B=0) = 0.5 * 0.5 + 0.25 * 0.5 = 0.375
		assertEquals("{A, B}\nA=0, B=0: 0.09375\nA=0, B=1: 0.15625\nA=1, B=0: 0.28125\nA=1, B=1: 0.46875",
				jt.answer(ab).toString());
		// The empty query prints one empty configuration holding the total mass, 1.0.
		assertEquals("{}\n: 1.0", jt.answer(none).toString());
	}

	@Test(expected = ConstrException.class)
	public void divisionNeeded() throws Exception {
		SDF_Variable a = new SDF_Variable("A");
		Processor p = Services.startLocalProcessor();
		LCFactory factory = new LCFactory();
		factory.setArchitecture(Architecture.Lauritzen_Spiegelhalter);
		// The exception is expected from create itself, before any propagation, even with an empty
		// query list and a one-variable function.
		factory.create(store(p, new SDF(new SDF_Variable[] { a }, new double[][] { { 0 } })), Arrays.<Domain> asList(), p);
	}
}
