package nenok.parser;

import java.io.File;

/**
 * Reads valuations and queries from a file. The viewer loads implementations from a JAR.
 */
public interface Parser {

	public ResultSet parse(File file) throws Exception;
}
