import java.io.File;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.j2ee.ws.server.deployment.WebServiceHandler;

import org.w3c.dom.NodeList;

/**
 * Reads each handler of a webservices.xml, checks it, prints it and writes it back as XML.
 * Run after the build: java -cp target/classes example/HandlerExample.java example/webservices.xml
 */
public class HandlerExample {
    public static void main(String[] args) throws Exception {
        // Matches handler elements at any depth, in document order.
        NodeList handlers = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new File(args[0])).getElementsByTagName("handler");
        // Autoflush, because this writer is never flushed or closed.
        PrintWriter out = new PrintWriter(System.out, true);
        for (int i = 0; i < handlers.getLength(); i++) {
            WebServiceHandler handler = new WebServiceHandler(handlers.item(i));
            // A failed check is only reported; the handler is still printed and written.
            try {
                handler.postInit();
            } catch (InstantiationException e) {
                out.println("Handler " + (i + 1) + ": " + e.getMessage());
            }
            out.println(handler);
            handler.writeXML(out, "");
        }
    }
}
