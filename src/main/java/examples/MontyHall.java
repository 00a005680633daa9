/*
 * Models the Monty Hall game with three variables, named Prize, First Selection and Monty opens,
 * all over the same three-door frame. Two priors and one conditional table are built as Potential
 * or SRPotential valuations and stored round robin across the requested processors. They are
 * gathered into a knowledgebase under NAME. Console mode propagates a Lauritzen-Spiegelhalter join
 * tree and prints the three marginals, while Interactive mode keeps a viewer open until it is
 * closed. Remote mode removes the registry entry before all processors are destroyed.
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

/**
 * This class is for the Monty-Hall-Game.
 * Usage: MontyHall int (Normal | Semiring) (Console | Interactive) (Local | Remote)
 */
public class MontyHall {
	//The name of the knowledge base.
	private static final String NAME = "Monty";
	
	public static void main(String[] args) {

		//Check the arguments:
		if (args.length != 4) {
			System.out.println("Wrong number of Arguments.");
			System.out.println("Usage: Monty int (Normal | Semiring) (Interactive | Console) (Local | Remote)");
			System.exit(1);
		}
		
		//  first argument must be an integer >= 1:
		int procs = Integer.parseInt(args[0]);
		// Zero or negative counts exit here. A non-integer makes parseInt throw
		// NumberFormatException before the try block, ending the run without the usage text.
		if (procs < 1) {
			System.out.println("The number of processors should be positive.");
			System.out.println("Usage: MontyHall int (Normal | Semiring) (Interactive | Console) (Local | Remote)");
			System.exit(1);
		}
		
		//Setting up the knowledgebase:
		Valuation[] vals = null;
		
		//The frame (= the same for all variables)
		String[] states = new String[3];
		// All three variables share this array, so each has three states and every table length is
		// a power of three.
		states[0] = "door 1";
		states[1] = "door 2";
		states[2] = "door 3";
		
		//The variables:
		PP_Variable prize = new PP_Variable("Prize", states);
		PP_Variable selection = new PP_Variable("First Selection", states);
		PP_Variable opened = new PP_Variable("Monty opens", states);
		
		if (args[1].equalsIgnoreCase("Normal")) {
			//Creating the potentials.
			//P(Prize)
			double[] probs = {0.33, 0.33, 0.33};
			// The same probs array is passed to both the Prize and the First Selection priors.
			Potential pPr = new Potential(prize, probs);
			
			//P(Selection)
			Potential pSe = new Potential(selection, probs);
			
			//P(Opened|Prize,Selection)
			double[] probs2 = {0,0,0,0,0.5,1,0,1,0.5,
							 0.5,0,1,0,0,0,1,0, 
							 0.5,0.5,1,0,1,0.5,0,0,0,0};
			// probs2 has 27 entries, one per combination of Opened's three states with the three
			// of Prize and the three of First Selection. conds fixes the order of the conditioning
			// variables.
			PP_Variable[] conds = {prize, selection};
			Potential pOp = new Potential(opened, conds, probs2);
			
			// Only three valuations exist, so with three or more processors each one lands on its
			// own processor.
			Potential[] potentials = {pPr, pSe, pOp};
			vals = potentials;
		} else if (args[1].equalsIgnoreCase("Semiring")) {
			//Creating the potentials as semiring potentials.
			//P(Prize)
			double[] probs = {0.33, 0.33, 0.33};
			SRPotential pPr = new SRPotential(prize, probs);
			
			//P(Selection)
			SRPotential pSe = new SRPotential(selection, probs);
			
			//P(Opened|Prize,Selection)
			double[] probs2 = {0,0,0,0,0.5,1,0,1,0.5,
							 0.5,0,1,0,0,0,1,0, 
							 0.5,0.5,1,0,1,0.5,0,0,0,0};
			PP_Variable[] conds = {prize, selection};
			SRPotential pOp = new SRPotential(opened, conds, probs2);
			
			SRPotential[] potentials = {pPr, pSe, pOp};
			vals = potentials;
		} else {
			System.out.println("Wrong second Argument.");
			System.out.println("Usage: MontyHall int (Normal | Semiring) (Interactive | Console) (Local | Remote)");
			System.exit(1);
		}
		
		//The queries:
		Domain[] ques = new Domain[3];
		// Each query asks for one variable's marginal and uses a fresh one-element array.
		Variable[] qVar = new Variable[1];
		//P(Prize)
		qVar[0] = prize;
		ques[0] = new Domain(qVar);
		//P(First selection)
		qVar = new Variable[1];
		qVar[0] = selection;
		ques[1] = new Domain(qVar);
		//P(Monty opens)
		qVar = new Variable[1];
		qVar[0] = opened;
		ques[2] = new Domain(qVar);
		
		//check the fourth argument:
		if (!args[3].equalsIgnoreCase("Local") &&
			!args[3].equalsIgnoreCase("Remote")) {
			// Checked before any processor starts, so this exit leaves nothing to clean up.
			System.out.println("Wrong fourth Argument.");
			System.out.println("Usage: MontyHall int (Normal | Semiring) (Interactive | Console) (Local | Remote)");
			System.exit(1);
		}
		
		//Do actual work: 
		try {
			//The processors:
			Processor[] procsA = new Processor[procs];
			for (int i = 0; i < procs; i++) {
				procsA[i] = args[3].equalsIgnoreCase("Local") ?
						Services.startLocalProcessor() : Services.startRemoteProcessor();
			}
			//Storing the data: (round robin)
			Locator[] locs = new Locator[vals.length];
			
			for (int i = 0; i < vals.length; i++) {
				// Valuation i goes to processor i % procs. With two processors the priors go to 0
				// and 1, and the conditional table wraps back to 0.
				locs[i] = procsA[i % procs].store(vals[i]);
			}
			//The knowledgebase:
			Knowledgebase kb = null;
			
			// Creation precedes addAll, and the knowledgebase is fetched only after the locators
			// are added.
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
				fac.setArchitecture(Architecture.Lauritzen_Spiegelhalter);
				// The join tree is built for the three query domains only and runs from procsA[0].
				JoinTree jt = fac.create(kb, Arrays.asList(ques), procsA[0]);
				//Propagate and answer queries
				jt.propagate(new boolean[0]);
				// Concatenating NAME with "Hall Example" prints the title "Marginals of the
				// MontyHall Example:".
				System.out.println("Marginals of the " + NAME + "Hall Example:\n");
				for(Domain q : ques) {
					System.out.println(jt.answer(q));
				}
			} else if (args[2].equalsIgnoreCase("Interactive")) {
				TreeViewer tv = args[3].equalsIgnoreCase("Remote") ? new TreeViewer() : new TreeViewer(kb);
				tv.setVisible(true);
				// Polls once a second, so cleanup runs only after the viewer window stops showing.
				while (tv.isShowing()) {
					Thread.sleep(1000);
				}
			} else {
				// An unknown mode prints the usage but still falls through to cleanup.
				System.out.println("Wrong third Argument.");
				System.out.println("Usage: MontyHall int (Normal | Semiring) (Interactive | Console) (Local | Remote)");
			}
			//cleanup
			if (args[3].equalsIgnoreCase("Remote")) {
				// reg is scoped to the earlier Remote branch, so the registry is looked up again.
				Services.findRegistry().deleteKnowledgebase(NAME);
			}
			Services.destroyAllProcessors();
		} catch (Exception e) {
			// Any failure prints the trace and exits with status 1, skipping registry and
			// processor cleanup.
			e.printStackTrace();
			System.exit(1);
		}
	}//end of main
}
