/*
 * Keeps the small and large icon paths of an <icon> node, read from its direct children, and
 * writes them back as an <icon> block with escaped text.
 */
package com.dorbevel.server.deployment;

import com.dorbevel.xml.BasicXMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  The small and large icon of a descriptor's <icon> element.
 */
public class IconDescriptor {
	private String smallIcon;
	private String largeIcon;

	public IconDescriptor(Node iconNode) {
		NodeList nl = iconNode.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			// A repeated tag overwrites the earlier value, so the last one wins.
			if (node.getNodeName().equals("small-icon"))
				smallIcon = BasicXMLUtils.getStringValue(node);
			else if (node.getNodeName().equals("large-icon"))
				largeIcon = BasicXMLUtils.getStringValue(node);
		}
	}

	public void writeXML(PrintWriter out, String indention) {
		out.println(indention + "<icon>");
		// An icon that was never read stays null, and its line is left out.
		if (smallIcon != null)
			out.println(indention + "\t<small-icon>" + BasicXMLUtils.encode(smallIcon) + "</small-icon>");
		if (largeIcon != null)
			out.println(indention + "\t<large-icon>" + BasicXMLUtils.encode(largeIcon) + "</large-icon>");
		out.println(indention + "</icon>");
	}
}
