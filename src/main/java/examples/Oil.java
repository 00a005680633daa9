/*
 * Builds a model with three variables named Oil, Test and Seismic: a prior over Oil and a table
 * for Seismic conditioned on Oil and Test. These are built as Potential or SRPotential valuations,
 * chosen by the second argument. Test has no table of its own and enters only as a conditioning
 * variable. The valuations are stored round robin on the requested processors and gathered into a
 * knowledgebase under NAME. They are then either propagated through a Lauritzen-Spiegelhalter join
 * tree to print three marginals or shown in a viewer; Remote mode removes the registry entry
 * before all processors are destroyed.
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

public class Oil {
	
	private static final String NAME = "Oil";
	
	public static void main(String[] args) {
		
		//Check the arguments:
		if (args.length != 4) {
			System.out.println("Wrong number of Arguments.");
			System.out.println("Usage: Oil int (Normal | Semiring) (Interactive | Console) (Local | Remote)");
			System.exit(1);
		}
		
		//  first argument must be an integer >= 1:
		int procs = Integer.parseInt(args[0]);
		// Zero or negative counts exit here. A non-integer throws NumberFormatException from
		// parseInt before the try block.
		if (procs < 1) {
			System.out.println("The number of processors should be positive.");
			System.out.println("Usage: Oil int (Normal | Semiring) (Interactive | Console) (Local | Remote)");
			System.exit(1);
		}
		
		//Setting up the knowledgebase:
		Valuation[] vals = null;
		
		//The variables:
		String[] stOil = {"dry", "wet", "soak"};
		// Each variable has its own frame: three states for Oil, two for Test and three for
		// Seismic.
		PP_Variable OilQual = new PP_Variable("Oil", stOil);
		String[] stTest = {"yes", "not"};
		PP_Variable SeisTest = new PP_Variable("Test", stTest);
		String[] stSei = {"closed", "open", "diff"};
		PP_Variable SeisMeas = new PP_Variable("Seismic", stSei);
		
		if (args[1].equalsIgnoreCase("Normal")) {
			//Creating potentials
			double[] ps = {0.5, 0.3, 0.2};
			Potential potOil = new Potential(OilQual, ps);
			
			// ef has 18 entries, one per combination of three Seismic states, three Oil states and
			// two Test states, with onTest giving the conditioning order.
			double[] ef = {0.33, 0.10, 0.33, 0.30, 0.33, 0.50, 0.33, 0.30, 0.33, 0.40, 0.33, 0.40, 0.33, 0.60, 0.33, 0.30, 0.33, 0.10};
			PP_Variable[] onTest = {OilQual, SeisTest};
			Potential potSeis = new Potential(SeisMeas, onTest, ef);
			
			// With only two valuations, any processor beyond the second gets nothing stored.
			Potential[] potentials = {potOil, potSeis};
			vals = potentials;
		} else if (args[1].equalsIgnoreCase("Semiring")) {
			//Creating potentials
			double[] ps = {0.5, 0.3, 0.2};
			SRPotential potOil = new SRPotential(OilQual, ps);
			
			// Same numbers as the Normal branch; only the valuation class differs.
			double[] ef = {0.33, 0.10, 0.33, 0.30, 0.33, 0.50, 0.33, 0.30, 0.33, 0.40, 0.33, 0.40, 0.33, 0.60, 0.33, 0.30, 0.33, 0.10};
			PP_Variable[] onTest = {OilQual, SeisTest};
			SRPotential potSeis = new SRPotential(SeisMeas, onTest, ef);
			
			SRPotential[] potentials = {potOil, potSeis};
			vals = potentials;
		} else {
			System.out.println("Wrong second Argument.");
			System.out.println("Usage: Oil int (Normal | Semiring) (Interactive | Console) (Local | Remote)");
			System.exit(1);
		}
		
		//The queries:
		Domain[] ques = new Domain[3];
		Variable[] qVar = new Variable[1];
		//Probability of the oil being dry, wet or soaking
		qVar[0] = OilQual;
		ques[0] = new Domain(qVar);
		//Result of seismic test
		qVar = new Variable[1];
		// Test is queried even though no valuation covers it alone; it appears only in potSeis.
		qVar[0] = SeisTest;
		ques[1] = new Domain(qVar);
		//Result of seismic measurement
		qVar = new Variable[1];
		qVar[0] = SeisMeas;
		ques[2] = new Domain(qVar);
				
		//check the fourth argument:
		if (!args[3].equalsIgnoreCase("Local") &&
			!args[3].equalsIgnoreCase("Remote")) {
			// Checked before processors start, so this exit needs no cleanup.
			System.out.println("Wrong fourth Argument.");
			System.out.println("Usage: Oil int (Normal | Semiring) (Interactive | Console) (Local | Remote)");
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
				// With one processor both valuations go to processor 0; with two, potOil goes to 0
				// and potSeis to 1.
				locs[i] = procsA[i % procs].store(vals[i]);
			}
			//The knowledgebase:
			Knowledgebase kb = null;
			
			// The registry entry is created, filled with the locators, and only then fetched as
			// the knowledgebase.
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
				// The join tree runs from procsA[0], which exists because procs is at least 1.
				JoinTree jt = fac.create(kb, Arrays.asList(ques), procsA[0]);
				//Propagate and answer queries
				jt.propagate(new boolean[0]);
				System.out.println("Marginals of the " + NAME + " Example:\n");
				for(Domain q : ques) {
					System.out.println(jt.answer(q));
				}
				
			} else if (args[2].equalsIgnoreCase("Interactive")) {
				TreeViewer tv = args[3].equalsIgnoreCase("Remote") ? new TreeViewer() : new TreeViewer(kb);
				tv.setVisible(true);
				// Polls once a second until the viewer stops showing, then proceeds to cleanup.
				while (tv.isShowing()) {
					Thread.sleep(1000);
				}
			} else {
				// An unknown mode prints the usage and still falls through to cleanup.
				System.out.println("Wrong third Argument.");
				System.out.println("Usage: Oil int (Normal | Semiring) (Interactive | Console) (Local | Remote)");
			}
			//cleanup
			if (args[3].equalsIgnoreCase("Remote")) {
				// reg is scoped to the earlier Remote branch, so the registry is looked up again.
				Services.findRegistry().deleteKnowledgebase(NAME);
			}
			Services.destroyAllProcessors();
		} catch (Exception e) {
			// Any failure prints the trace and exits with status 1 without running cleanup.
			e.printStackTrace();
			System.exit(1);
		}
	}
}
