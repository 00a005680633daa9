/*
 * Runs example programs by reflection with standard output captured, then checks the marginals
 * they print. run swaps System.out for an in-memory stream and restores it afterwards. assertValue
 * reads one "config: value" line from that text. Most tests compare probabilities within 1e-5,
 * while the distance example is matched on exact substrings of SDF.toString output. The remote
 * test starts a registry on a free port and publishes that port in a system property before the
 * example runs.
 */
package examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import nenok.Services;
import nenok.net.registry.RegistryService;

import org.junit.Test;

/**
 * Runs each example's Console mode through its main and checks the printed marginals.
 */
public class ExamplesTest {

	/**
	 * @return What the example's main printed.
	 */
	static String run(String example, String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The true argument makes the stream flush on each println, so everything printed is in
		// bytes when toString reads it.
		System.setOut(new PrintStream(bytes, true));
		try {
			// main is static, so the receiver is null; the cast to Object passes args as the one
			// String[] parameter instead of spreading it as varargs.
			Class.forName("examples." + example).getMethod("main", String[].class).invoke(null, (Object) args);
		} finally {
			// Restored in finally, so later tests print to the console again even when the
			// example's main throws.
			System.setOut(out);
		}
		return bytes.toString();
	}

	/**
	 * Checks the value printed on the line of the given configuration.
	 */
	static void assertValue(String output, String config, double expected) {
		for (String line : output.split("\n")) {
			if (line.startsWith(config + ": ")) {
				// The value starts after the config and the two characters ": ", so "M=0: 0.98826"
				// parses as 0.98826.
				assertEquals(config, expected, Double.parseDouble(line.substring(config.length() + 2)), 1e-5);
				// Only the first line that starts with the configuration is checked.
				return;
			}
		}
		throw new AssertionError("No line for " + config + " in:\n" + output);
	}

	@Test
	public void earthquakeLocal() throws Exception {
		String out = run("Earthquake", "2", "Normal", "Console", "Local");
		assertValue(out, "M=0", 0.98826);
		assertValue(out, "M=1", 0.01174);
		assertValue(out, "A=1", 0.00252);
		assertValue(out, "E=1", 0.002);
		assertValue(out, "B=1", 0.001);
		assertValue(out, "J=0", 0.94786);
	}

	@Test
	public void montyHallSemiringOnOneProcessor() throws Exception {
		String out = run("MontyHall", "1", "Semiring", "Console", "Local");
		assertValue(out, "Prize=door 2", 0.3267);
		assertValue(out, "First Selection=door 3", 0.3267);
		assertValue(out, "Monty opens=door 1", 0.3267);
	}

	@Test
	public void oilOnMoreProcessorsThanValuations() throws Exception {
		String out = run("Oil", "5", "Normal", "Console", "Local");
		assertValue(out, "Oil=dry", 0.995);
		assertValue(out, "Oil=soak", 0.398);
		assertValue(out, "Test=not", 1.0);
		assertValue(out, "Seismic=diff", 0.74);
	}

	@Test
	public void smallIdempotent() throws Exception {
		String out = run("Small", "2", "Console", "Local");
		// Each marginal prints its domain and then one tab-separated row per variable, so the
		// empty query prints only "{}".
		assertTrue(out, out.contains("{}\n{A}\nA:\t0.0\n{C, E}\nC:\t0.0\t3.0\nE:\t3.0\t0.0\n{A, B, C, D}\nA:\t0.0\t3.0\t2.0\t4.0\n"));
		assertTrue(out, out.contains("{A, B, C, D, E}\nA:\t0.0\t3.0\t2.0\t4.0\t5.0\nB:\t6.0\t0.0\t3.0\t1.0\t6.0\n"
				+ "C:\t3.0\t6.0\t0.0\t4.0\t3.0\nD:\t5.0\t8.0\t2.0\t0.0\t5.0\nE:\t6.0\t9.0\t3.0\t1.0\t0.0"));
	}

	@Test
	public void earthquakeRemote() throws Exception {
		// Binding port 0 lets the system choose a free port, which is closed again so the registry
		// can bind it.
		ServerSocket socket = new ServerSocket(0);
		String port = String.valueOf(socket.getLocalPort());
		socket.close();
		RegistryService.main(new String[] { port });
		// Set before the run, so code that reads nenok.registry.port finds this registry.
		System.setProperty("nenok.registry.port", port);

		String out = run("Earthquake", "2", "Semiring", "Console", "Remote");
		assertValue(out, "M=0", 0.98826);
		assertValue(out, "J=1", 0.05214);
		// No knowledgebase may remain registered once the example has finished.
		assertEquals(0, Services.findRegistry().getKnowledgebases().length);
	}
}
