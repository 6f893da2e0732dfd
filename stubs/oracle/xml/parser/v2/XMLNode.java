/*
 * Stand-in for the external XML parser's XMLNode class, which cannot be had here: just enough for
 * the library to compile and to tell that parser's nodes from other DOM nodes.
 */
package oracle.xml.parser.v2;

import org.w3c.dom.Node;

public abstract class XMLNode implements Node {
}
