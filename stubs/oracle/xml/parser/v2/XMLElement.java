/*
 * Stand-in for the external XML parser's XMLElement class, which cannot be had here: only the
 * member that the library calls, answered through the DOM's own namespace lookup.
 */
package oracle.xml.parser.v2;

import org.w3c.dom.Element;

public abstract class XMLElement extends XMLNode implements Element {

	/**
	 * The namespace URI in scope for the prefix; the empty prefix means the default namespace.
	 */
	public String resolveNamespacePrefix(String prefix) {
		return lookupNamespaceURI(prefix.length() == 0 ? null : prefix);
	}
}
