/*
 * Builds two SDF valuations from distance matrices over five variables and answers five domain
 * queries through a join tree using the idempotent architecture. Unlike the other examples it
 * takes three arguments: processor count, display mode, then Local or Remote, with no choice of
 * valuation kind. The two matrices overlap on C and D. They are stored round robin, gathered into
 * a knowledgebase under NAME, and then either propagated and queried on the console or shown in a
 * viewer. The registry entry and processors are released afterwards.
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
import nenok.va.Variable;

import sdf.SDF;
import sdf.SDF_Variable;

public class Small {
	
	private static final String NAME = "Distances";
	
	public static void main(String[] args) {
		
		//Check the arguments:
		if (args.length != 3) {
			// Any count other than three arguments exits before anything is created.
			System.out.println("Wrong number of Arguments.");
			System.out.println("Usage: Small #proc (Interactive | Console) (Local | Remote)");
			System.exit(1);
		}
		
		//  first argument must be an integer >= 1:
		int procs = Integer.parseInt(args[0]);
		// Zero or negative counts exit here. A non-integer throws NumberFormatException outside
		// the try block.
		if (procs < 1) {
			System.out.println("The number of processors should be positive.");
			System.out.println("Usage: Small #proc (Interactive | Console) (Local | Remote)");
			System.exit(1);
		}
		
		//Setting up the knowledgebase:
		
		//The variables:
		SDF_Variable a = new SDF_Variable("A");
		SDF_Variable b = new SDF_Variable("B");
		SDF_Variable c = new SDF_Variable("C");
		SDF_Variable d = new SDF_Variable("D");
		SDF_Variable e = new SDF_Variable("E");
		//the Distances:
		double inf = Double.POSITIVE_INFINITY;
		// dis1 is 4 by 4, one row and column per variable in the order A, B, C, D passed to SDF,
		// with zeros on the diagonal.
		double[][] dis1 = {{0,       3,       2,     inf},
						   {7,       0,     inf,       1},
						   {3,      10,       0,     inf},
						   {inf,   inf,       2,       0}};
		SDF phi = new SDF(new SDF_Variable[]{a, b, c, d}, dis1);
		// dis2 is 3 by 3 over C, D, E, again with zeros on the diagonal.
		double[][] dis2 = {{0, inf, 3},
						   {2, 0, inf},
						   {5, 1, 0}};
		SDF psi = new SDF(new SDF_Variable[]{c, d, e}, dis2);
		// vals is typed SDF[] directly, since no valuation kind is chosen here.
		SDF[] vals = {phi, psi};
		
		
		//posed queries
		Domain[] ques = new Domain[5];
		//empty domain
		ques[0] = new Domain(new Variable[0]);
		//{A}
		ques[1] = new Domain(new Variable[]{a});
		//{C, E}
		ques[2] = new Domain(new Variable[]{c, e});
		//{A, B, C, D}
		ques[3] = new Domain(new Variable[]{a, b, c, d});
		//{A, B, C, D, E}
		ques[4] = new Domain(new Variable[]{a, b, c, d, e});
		
		//check the third argument:
		if (!args[2].equalsIgnoreCase("Local") &&
			!args[2].equalsIgnoreCase("Remote")) {
			// The location is args[2] here. This check runs before any processor starts, so the
			// exit needs no cleanup.
			System.out.println("Wrong third Argument.");
			System.out.println("Usage: Small #proc (Interactive | Console) (Local | Remote)");
			System.exit(1);
		}
		
		//Do actual work: 
		try {
			//The processors:
			Processor[] procsA = new Processor[procs];
			for (int i = 0; i < procs; i++) {
				procsA[i] = args[2].equalsIgnoreCase("Local") ?
						Services.startLocalProcessor() : Services.startRemoteProcessor();
			}
			//Storing the data: (round robin)
			Locator[] locs = new Locator[vals.length];
			
			for (int i = 0; i < vals.length; i++) {
				// With one processor both valuations land on processor 0; with two, phi goes to 0
				// and psi to 1.
				locs[i] = procsA[i % procs].store(vals[i]);
			}
			//The knowledgebase:
			Knowledgebase kb = null;
			
			// The entry is created, filled with the locators, and only then fetched as the
			// knowledgebase.
			if (args[2].equalsIgnoreCase("Remote")) {
				Registry reg = Services.findRegistry();
				reg.createKnowledgebase(NAME);
				reg.addAll(NAME, locs);
				kb = reg.getKnowledgebase(NAME);
			} else {
				kb = new Knowledgebase(locs);
				kb.setName(NAME);
			}
			
			//Check the second argument and do the rest:
			if (args[1].equalsIgnoreCase("Console")) {
				//The join tree(s):
				LCFactory fac = new LCFactory();
				// Idempotent_Architecture is chosen here, where the probability examples use
				// Lauritzen_Spiegelhalter.
				fac.setArchitecture(Architecture.Idempotent_Architecture);
				JoinTree jt = fac.create(kb, Arrays.asList(ques), procsA[0]);
				//Propagate and answer queries
				jt.propagate(new boolean[0]);
				// Answers print in query order: the empty domain, {A}, {C, E}, {A, B, C, D}, then
				// {A, B, C, D, E}.
				System.out.println("Marginals of the Adder Example:\n");
				for(Domain q : ques) {
					System.out.println(jt.answer(q));
				}
			} else if (args[1].equalsIgnoreCase("Interactive")) {
				TreeViewer tv = args[2].equalsIgnoreCase("Remote") ? new TreeViewer() : new TreeViewer(kb);
				tv.setVisible(true);
				// Polls once a second until the viewer closes, then proceeds to cleanup.
				while (tv.isShowing()) {
					Thread.sleep(1000);
				}
			} else {
				// An unknown mode prints the usage and falls through to cleanup.
				System.out.println("Wrong second Argument.");
				System.out.println("Usage: Small #proc (Interactive | Console) (Local | Remote)");
			}
			//cleanup
			if (args[2].equalsIgnoreCase("Remote")) {
				// reg is scoped to the Remote branch above, so the registry is looked up again.
				Services.findRegistry().deleteKnowledgebase(NAME);
			}
			Services.destroyAllProcessors();
		} catch (Exception e1) {
			// Any failure prints the trace and exits with status 1, skipping cleanup.
			e1.printStackTrace();
			System.exit(1);
		}
	}
}
