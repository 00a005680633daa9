package sdf;

import static org.junit.Assert.assertEquals;

import nenok.va.Domain;
import nenok.va.Variable;

import org.junit.Test;

/**
 * Combination and marginalization of distance functions.
 */
public class SDFTest {

	@Test
	public void combineTakesShortestPaths() {
		double inf = Double.POSITIVE_INFINITY;
		SDF_Variable a = new SDF_Variable("A"), b = new SDF_Variable("B"), c = new SDF_Variable("C");
		SDF ab = new SDF(new SDF_Variable[] { a, b }, new double[][] { { 0, 5 }, { inf, 0 } });
		SDF bc = new SDF(new SDF_Variable[] { b, c }, new double[][] { { 0, 2 }, { inf, 0 } });
		SDF ac = new SDF(new SDF_Variable[] { a, c }, new double[][] { { 0, 9 }, { 1, 0 } });

		// A to C over B is 7, C to B over A is 6; the rows of B and C stay from B's and C's side
		SDF all = (SDF) ab.combine(bc).combine(ac);
		assertEquals("{A, B, C}\nA:\t0.0\t5.0\t7.0\nB:\t3.0\t0.0\t2.0\nC:\t1.0\t6.0\t0.0", all.toString());
		assertEquals("{B, C}\nB:\t0.0\t2.0\nC:\t6.0\t0.0", all.marginalize(new Domain(new Variable[] { c, b })).toString());
	}
}
