/*
 * Builds a two-variable knowledgebase on a local processor and opens the viewer on it. The test
 * then drives the viewer through the calls its buttons make: select an architecture, build,
 * propagate, select the first node, and read the displayed valuation. dispose runs in finally, so
 * the window closes even when an assertion fails.
 */
package gui;

import static org.junit.Assert.assertEquals;

import nenok.Architecture;
import nenok.Services;
import nenok.net.Knowledgebase;
import nenok.net.processor.Processor;
import nenok.va.Valuation;

import org.junit.Test;

import ppotentials.PP_Variable;
import ppotentials.Potential;

/**
 * The viewer, under a display (Xvfb), through the calls that its buttons make.
 */
public class TreeViewerTest {

	@Test
	public void buildPropagateAndShowANode() throws Exception {
		String[] binary = { "0", "1" };
		PP_Variable a = new PP_Variable("A", binary), b = new PP_Variable("B", binary);
		Processor p = Services.startLocalProcessor();
		Knowledgebase kb = new Knowledgebase(p.store(new Valuation[] { new Potential(a, new double[] { 0.25, 0.75 }),
				new Potential(b, new PP_Variable[] { a }, new double[] { 0.5, 0.25, 0.5, 0.75 }) }));
		kb.setName("AB");

		TreeViewer viewer = new TreeViewer(kb);
		viewer.setVisible(true);
		try {
			viewer.archBox.setSelectedItem(Architecture.Lauritzen_Spiegelhalter);
			viewer.build();
			viewer.propagate();
			viewer.nodeTree.setSelectionRow(0);
			// P(B=0) = 0.25 * 0.5 + 0.75 * 0.25 = 0.3125, and P(B=1) = 1 - 0.3125 = 0.6875.
			assertEquals("{B}\nB=0: 0.3125\nB=1: 0.6875", viewer.valuationArea.getText());
		} finally {
			viewer.dispose();
		}
	}
}
