package ppotentials;

import static org.junit.Assert.assertArrayEquals;

import nenok.va.Domain;
import nenok.va.Variable;

import org.junit.Test;

/**
 * The table layout, combination, marginalization and inverse of potentials.
 */
public class PotentialTest {

	private static final String[] BINARY = { "0", "1" };

	@Test
	public void combineThenMarginalize() {
		PP_Variable a = new PP_Variable("A", BINARY);
		PP_Variable b = new PP_Variable("B", BINARY);
		Potential pa = new Potential(a, new double[] { 0.4, 0.6 });
		// P(B=0|A=0), P(B=0|A=1), P(B=1|A=0), P(B=1|A=1)
		Potential pba = new Potential(b, new PP_Variable[] { a }, new double[] { 0.9, 0.2, 0.1, 0.8 });

		Potential joint = (Potential) pa.combine(pba);
		assertArrayEquals(new double[] { 0.36, 0.04, 0.12, 0.48 }, joint.ps, 1e-9);
		// A copy of B, as a remote processor returns it, is the same variable
		Domain onB = new Domain(new Variable[] { new PP_Variable("B", BINARY) });
		assertArrayEquals(new double[] { 0.48, 0.52 }, ((Potential) joint.marginalize(onB)).ps, 1e-9);
	}

	@Test
	public void inverseKeepsZero() {
		Potential p = new SRPotential(new PP_Variable("A", BINARY), new double[] { 0.0, 0.25 });
		assertArrayEquals(new double[] { 0.0, 4.0 }, ((Potential) p.inverse()).ps, 0);
	}
}
