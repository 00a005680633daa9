package ppotentials;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import nenok.parser.Parser;
import nenok.parser.ResultSet;
import nenok.va.Domain;
import nenok.va.Valuation;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads probability potentials and queries from XML, for example:
 * 
 * <pre>
 * &lt;knowledgebase&gt;
 *   &lt;variable name="A" states="yes no"/&gt;
 *   &lt;variable name="B" states="yes no"/&gt;
 *   &lt;potential variable="A" values="0.4 0.6"/&gt;
 *   &lt;potential variable="B" conditions="A" values="0.9 0.2 0.1 0.8"/&gt;
 *   &lt;query variables="B"/&gt;
 * &lt;/knowledgebase&gt;
 * </pre>
 * 
 * Names and states are separated by spaces; values are laid out as the Potential constructor
 * takes them.
 */
public class XMLParser implements Parser {

	public ResultSet parse(File file) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();

		// The variables by name
		Map<String, PP_Variable> vars = new HashMap<String, PP_Variable>();
		NodeList list = root.getElementsByTagName("variable");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			vars.put(e.getAttribute("name"), new PP_Variable(e.getAttribute("name"), split(e.getAttribute("states"))));
		}

		// The potentials
		list = root.getElementsByTagName("potential");
		Valuation[] vals = new Valuation[list.getLength()];
		for (int i = 0; i < vals.length; i++) {
			Element e = (Element) list.item(i);
			PP_Variable v = lookup(vars, e.getAttribute("variable"));
			PP_Variable[] conds = lookup(vars, split(e.getAttribute("conditions")));
			String[] values = split(e.getAttribute("values"));
			int size = v.getFrame().length;
			for (PP_Variable c : conds) {
				size *= c.getFrame().length;
			}
			if (values.length != size)
				throw new Exception("The potential of " + v + " needs " + size + " values, not " + values.length + ".");
			double[] ps = new double[size];
			for (int j = 0; j < size; j++) {
				ps[j] = Double.parseDouble(values[j]);
			}
			vals[i] = new Potential(v, conds, ps);
		}

		// The queries
		list = root.getElementsByTagName("query");
		Domain[] queries = new Domain[list.getLength()];
		for (int i = 0; i < queries.length; i++) {
			queries[i] = new Domain(lookup(vars, split(((Element) list.item(i)).getAttribute("variables"))));
		}
		return new ResultSet(vals, queries);
	}

	private static String[] split(String s) {
		return s.trim().isEmpty() ? new String[0] : s.trim().split("\\s+");
	}

	private static PP_Variable lookup(Map<String, PP_Variable> vars, String name) throws Exception {
		if (!vars.containsKey(name))
			throw new Exception("Unknown variable \"" + name + "\".");
		return vars.get(name);
	}

	private static PP_Variable[] lookup(Map<String, PP_Variable> vars, String[] names) throws Exception {
		PP_Variable[] res = new PP_Variable[names.length];
		for (int i = 0; i < names.length; i++) {
			res[i] = lookup(vars, names[i]);
		}
		return res;
	}
}
