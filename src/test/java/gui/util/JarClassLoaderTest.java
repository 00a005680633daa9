package gui.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * Loads the parser from the JAR that the build packages for the parser dialog.
 */
public class JarClassLoaderTest {

	@Test
	public void loadsTheParserFromItsJar() throws Exception {
		JarClassLoader loader = new JarClassLoader(new File("target/nenok-parser.jar").getAbsolutePath());
		assertEquals("ppotentials.XMLParser", loader.loadParser(new File("kb.xml")).getClass().getName());
	}
}
