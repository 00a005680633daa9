/*
 * Writes XML into temporary files and passes each one to LCFactory.rebuild with an XMLParser and a
 * local processor. The first test propagates and checks the answer to the query the file declares.
 * The second test expects every malformed or inconsistent file to surface as a ConstrException.
 */
package ppotentials;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import nenok.LCFactory;
import nenok.Services;
import nenok.lc.JoinTree;
import nenok.lc.constr.ConstrException;
import nenok.va.Domain;
import nenok.va.Variable;

import org.junit.Test;

/**
 * The XML parser through LCFactory.rebuild, as the parser dialog runs it for a join tree file.
 */
public class XMLParserTest {

	private static File write(String xml) throws Exception {
		File file = File.createTempFile("tree", ".xml");
		// Each temporary file is deleted when the JVM exits.
		file.deleteOnExit();
		Files.writeString(file.toPath(), xml);
		return file;
	}

	@Test
	public void rebuildAnswersTheFilesQueries() throws Exception {
		File file = write("<knowledgebase>\n<variable name=\"A\" states=\"yes no\"/>\n<variable name=\"B\" states=\"yes no\"/>\n"
				+ "<potential variable=\"A\" values=\"0.25 0.75\"/>\n"
				+ "<potential variable=\"B\" conditions=\"A\" values=\"0.5 0.25 0.5 0.75\"/>\n"
				+ "<query variables=\"B\"/>\n</knowledgebase>");
		JoinTree jt = new LCFactory().rebuild(file, new XMLParser(), Services.startLocalProcessor());
		jt.propagate(new boolean[0]);
		// The query variable is built from the name B alone, with null states, and must match the
		// parsed B.
		Domain onB = new Domain(new Variable[] { new PP_Variable("B", null) });
		// The states come from the file: P(yes) = 0.25 * 0.5 + 0.75 * 0.25 = 0.3125.
		assertEquals("{B}\nB=yes: 0.3125\nB=no: 0.6875", jt.answer(onB).toString());
	}

	@Test
	public void parseFailuresAreConstructionErrors() throws Exception {
		String[] files = { "<knowledgebase><variable name=\"A\"", // not well formed
				"<knowledgebase><potential variable=\"A\" values=\"1\"/></knowledgebase>", // unknown variable
				"<knowledgebase><variable name=\"A\" states=\"x y\"/><potential variable=\"A\" values=\"1\"/></knowledgebase>" };
		for (String xml : files) {
			try {
				new LCFactory().rebuild(write(xml), new XMLParser(), Services.startLocalProcessor());
				// An AssertionError is not a ConstrException, so it escapes the catch and fails
				// the test.
				throw new AssertionError("Parsed: " + xml);
			} catch (ConstrException e) {
				// expected
			}
		}
	}
}
