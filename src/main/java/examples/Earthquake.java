/*
 * Builds a network of five binary variables as probability tables, either as Potential or as
 * SRPotential valuations, and stores them on one or more processors. It then either prints five
 * single-variable marginals or opens a viewer on the resulting knowledgebase. The four arguments
 * are checked in this order: a positive processor count, the valuation kind, Local or Remote, and
 * finally the display mode. Processors start first, each valuation is stored round robin, and the
 * returned Locators become a knowledgebase, built locally or registered under NAME. Cleanup
 * deletes the registry entry in Remote mode, then destroys all processors.
 */
package examples;

import gui.TreeViewer;

import java.util.Arrays;

import nenok.Architecture;
import nenok.LCFactory;
import nenok.Services;
import nenok.lc.JoinTree;
import nenok.net.Knowledgebase;
import nenok.net.Locator;
import nenok.net.processor.Processor;
import nenok.net.registry.Registry;
import nenok.va.Domain;
import nenok.va.Valuation;
import nenok.va.Variable;

import ppotentials.PP_Variable;
import ppotentials.Potential;
import ppotentials.SRPotential;

public class Earthquake {
	
	/**
	 * Knowledgebase name, also the registry key in Remote mode, so the creation and the final
	 * delete must use the same value.
	 */
	private static final String NAME = "Earthquake";
	
	public static void main(String[] args) {
		//Check the arguments:
		if (args.length != 4) {
			// Any argument count other than four exits with status 1 before anything is created.
			System.out.println("Wrong number of Arguments.");
			System.out.println("Usage: Earthquake int (Normal | Semiring) (Interactive | Console) (Local | Remote)");
			System.exit(1);
		}
		
		//  first argument must be an integer >= 1:
		int procs = Integer.parseInt(args[0]);
		// A non-integer argument makes parseInt throw NumberFormatException outside the try block,
		// so the run stops without the usage text. Zero or negative counts exit here, which keeps
		// procsA[0] valid later.
		if (procs < 1) {
			System.out.println("The number of processors should be positive.");
			System.out.println("Usage: Earthquake int (Normal | Semiring) (Interactive | Console) (Local | Remote)");
			System.exit(1);
		}
		
		//Setting up the knowledgebase
		Valuation[] vals = null;
		
		//Variables (all binary)
		String[] states = new String[2];
		// Both states are shared by all five variables, so table lengths are powers of two: 2 for
		// one variable, 4 for two, 8 for three.
		states[0] = "0";	states[1] = "1";
		PP_Variable B = new PP_Variable("B", states);
		PP_Variable E = new PP_Variable("E", states);
		PP_Variable J = new PP_Variable("J", states);
		PP_Variable M = new PP_Variable("M", states);
		PP_Variable A = new PP_Variable("A", states);
		
		// Both branches use identical numbers and differ only in the valuation class. An unknown
		// kind exits, so vals is never null past this block.
		if (args[1].equalsIgnoreCase("Normal")) {//Normal potentials.
			//P(B), P(E)
			double[] ps1 = {0.999, 0.001};
			Potential PB = new Potential(B, ps1);
			double[] ps2 = {0.998, 0.002};
			Potential PE = new Potential(E, ps2);
			//P(J|A), P(M|A)
			PP_Variable[] conds = {A};
			double[] ps3 = {0.95, 0.10, 
							0.05, 0.90};
			// ps3 and ps4 each hold four entries, one per combination of the child's two states
			// with the two states of A.
			Potential PJA = new Potential(J, conds, ps3);
			double[] ps4 = {0.99, 0.30, 
							0.01, 0.70};
			Potential PMA = new Potential(M, conds, ps4);
			//P(A|B,E)
			PP_Variable[] conds2 = {B, E};
			double[] ps5 = {0.999, 0.710, 0.060, 0.050, 
							0.001, 0.290, 0.940, 0.950};
			// ps5 holds eight entries, covering A's two states for each of the four combinations
			// of B and E.
			Potential PAEB = new Potential(A, conds2, ps5);
			Potential[] potentials = {PB, PE, PJA, PMA, PAEB};
			vals = potentials;
		} else if (args[1].equalsIgnoreCase("Semiring")) {//Semiring potentials.
			//P(B), P(E)
			double[] ps1 = {0.999, 0.001};
			SRPotential PB = new SRPotential(B, ps1);
			double[] ps2 = {0.998, 0.002};
			SRPotential PE = new SRPotential(E, ps2);
			//P(J|A), P(M|A)
			PP_Variable[] conds = {A};
			double[] ps3 = {0.95, 0.10, 
							0.05, 0.90};
			SRPotential PJA = new SRPotential(J, conds, ps3);
			double[] ps4 = {0.99, 0.30, 
							0.01, 0.70};
			SRPotential PMA = new SRPotential(M, conds, ps4);
			//P(A|B,E)
			PP_Variable[] conds2 = {B, E};
			double[] ps5 = {0.999, 0.710, 0.060, 0.050, 
					 		0.001, 0.290, 0.940, 0.950};
			SRPotential PAEB = new SRPotential(A, conds2, ps5);
			SRPotential[] potentials = {PB, PE, PJA, PMA, PAEB};
			vals = potentials;
		} else {
			System.out.println("Wrong second Argument.");
			System.out.println("Usage: Earthquake int (Normal | Semiring) (Interactive | Console) (Local | Remote)");
			System.exit(1);
		}
		//Posed queries
		Domain[] queries = new Domain[5];
		// Each query gets a freshly allocated one-element array, so no two Domain objects are
		// built from the same array.
		Variable[] vars = new Variable[1];
		//P(M) = query1
		vars[0] = M;
		queries[0] = new Domain(vars);
		//P(A) = query2
		vars = new Variable[1];
		vars[0] = A;
		queries[1] = new Domain(vars);
		//P(E) = query3
		vars = new Variable[1];
		vars[0] = E;
		queries[2] = new Domain(vars);
		//P(B) = query4
		vars = new Variable[1];
		vars[0] = B;
		queries[3] = new Domain(vars);
		//P(J) = query5
		vars = new Variable[1];
		vars[0] = J;
		queries[4] = new Domain(vars);

		
		//check the fourth argument:
		if (!args[3].equalsIgnoreCase("Local") &&
			!args[3].equalsIgnoreCase("Remote")) {
			// This exit comes before any processor starts, so nothing needs releasing.
			System.out.println("Wrong fourth Argument.");
			System.out.println("Usage: Earthquake int (Normal | Semiring) (Interactive | Console) (Local | Remote)");
			System.exit(1);
		}
		
		//Do actual work: 
		try {
			//The processors:
			Processor[] procsA = new Processor[procs];
			for (int i = 0; i < procs; i++) {
				// All processors are of one kind, chosen by the fourth argument.
				procsA[i] = args[3].equalsIgnoreCase("Local") ?
						Services.startLocalProcessor() : Services.startRemoteProcessor();
			}
			//Storing the data: (round robin)
			Locator[] locs = new Locator[vals.length];
			
			// Valuation i goes to processor i % procs. Five valuations on two processors land on
			// 0, 1, 0, 1, 0.
			for (int i = 0; i < vals.length; i++) {
				locs[i] = procsA[i % procs].store(vals[i]);
			}
			//The knowledgebase:
			Knowledgebase kb = null;
			
			// The registry entry is created before the locators are added, and only then is the
			// knowledgebase fetched back.
			if (args[3].equalsIgnoreCase("Remote")) {
				Registry reg = Services.findRegistry();
				reg.createKnowledgebase(NAME);
				reg.addAll(NAME, locs);
				kb = reg.getKnowledgebase(NAME);
			} else {
				kb = new Knowledgebase(locs);
				kb.setName(NAME);
			}
			
			//Check the third argument and do the rest:
			if (args[2].equalsIgnoreCase("Console")) {
				//The join tree(s):
				LCFactory fac = new LCFactory();
				// The join tree covers exactly the five query domains and runs from procsA[0],
				// which exists because procs is at least 1.
				fac.setArchitecture(Architecture.Lauritzen_Spiegelhalter);
				JoinTree jt = fac.create(kb, Arrays.asList(queries), procsA[0]);
				//Propagate and answer queries
				jt.propagate(new boolean[0]);
				// Answers are printed only after propagate has run, in query order: M, A, E, B, J.
				System.out.println("Marginals of the " + NAME + " Example:\n");
				for(Domain q : queries) {
					System.out.println(jt.answer(q));
				}
			} else if (args[2].equalsIgnoreCase("Interactive")) {
				// In Remote mode the viewer is opened without kb. The main thread then polls once
				// a second and reaches cleanup only after the window stops showing.
				TreeViewer tv = args[3].equalsIgnoreCase("Remote") ? new TreeViewer() : new TreeViewer(kb);
				tv.setVisible(true);
				while (tv.isShowing()) {
					Thread.sleep(1000);
				}
			} else {
				// An unknown display mode only prints the usage and falls through to cleanup, so
				// the registry entry and processors are still released.
				System.out.println("Wrong third Argument.");
				System.out.println("Usage: Earthquake int (Normal | Semiring) (Interactive | Console) (Local | Remote)");
			}
			//cleanup
			if (args[3].equalsIgnoreCase("Remote")) {
				// The registry is looked up again because reg is scoped to the earlier Remote
				// branch.
				Services.findRegistry().deleteKnowledgebase(NAME);
			}
			Services.destroyAllProcessors();
		} catch (Exception e) {
			// Any failure while starting, storing, propagating or waiting prints the trace and
			// exits with status 1, skipping the cleanup steps.
			e.printStackTrace();
			System.exit(1);
		}
	}
}
