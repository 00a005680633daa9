package gui.util;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import nenok.parser.Parser;

/**
 * Loads a parser from a JAR. Made the system class loader at launch
 * (-Djava.system.class.loader=gui.util.JarClassLoader), it also takes the JARs that the parser
 * dialog adds to the class path.
 */
public class JarClassLoader extends URLClassLoader {

	private final String jarPath;

	/**
	 * The system class loader, over the given parent.
	 */
	public JarClassLoader(ClassLoader parent) {
		super(new URL[0], parent);
		jarPath = null;
	}

	public JarClassLoader(String jarPath) {
		super(new URL[] { toURL(jarPath) }, ClassLoader.getSystemClassLoader());
		this.jarPath = jarPath;
	}

	private static URL toURL(String path) {
		try {
			return new File(path).toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * @param file The data file that the parser is to read.
	 * @return A new instance of the class in the JAR that implements Parser.
	 */
	public Parser loadParser(File file) throws Exception {
		JarFile jar = new JarFile(jarPath);
		try {
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				if (!name.endsWith(".class"))
					continue;
				Class<?> c = loadClass(name.substring(0, name.length() - 6).replace('/', '.'));
				if (Parser.class.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers()))
					return (Parser) c.getDeclaredConstructor().newInstance();
			}
		} finally {
			jar.close();
		}
		throw new ClassNotFoundException("No implementation of " + Parser.class.getName() + " in " + jarPath);
	}
}
