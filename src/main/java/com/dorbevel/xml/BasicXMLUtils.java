package com.dorbevel.xml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  Static helpers for reading and writing descriptor XML.
 */
public class BasicXMLUtils {

	/**
	 * True for a comment node's name and for "id", which the parsers skip.
	 */
	public static boolean isCommentOrID(String nodeName) {
		// "#comment" is the DOM node name of every comment node.
		return nodeName.equals("#comment") || nodeName.equals("id");
	}

	/**
	 * The node's own text: its direct text and CDATA children joined and trimmed.
	 */
	public static String getStringValue(Node node) {
		StringBuffer b = new StringBuffer();
		NodeList nl = node.getChildNodes();
		// Only direct children count, so text inside nested elements is left out; no text gives
		// "".
		for (int i = 0; i < nl.getLength(); i++) {
			Node child = nl.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
				b.append(child.getNodeValue());
		}
		return b.toString().trim();
	}

	/**
	 * The text escaped for XML element content and attribute values.
	 */
	public static String encode(String s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Each character is looked at once, so an existing "&amp;" becomes "&amp;amp;".
			if (c == '&')
				b.append("&amp;");
			else if (c == '<')
				b.append("&lt;");
			else if (c == '>')
				b.append("&gt;");
			else if (c == '"')
				b.append("&quot;");
			else if (c == '\'')
				b.append("&apos;");
			else
				b.append(c);
		}
		return b.toString();
	}
}
