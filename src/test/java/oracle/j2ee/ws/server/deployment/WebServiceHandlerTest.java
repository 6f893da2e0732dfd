/*
 * Tests WebServiceHandler on handler elements parsed from inline XML: reading child tags,
 * resolving soap-header QNames, the port-name rule, the required-tag checks in postInit, and
 * writeXML. handlerNode parses a string with a plain DOM builder and returns its first handler
 * element, and write renders a handler to a string. COMPLETE holds one of each child the tests
 * check, plus a comment and an id that must be skipped. assertComplete checks the exposed values,
 * and the round-trip test covers the rest by writing again and comparing.
 */
package oracle.j2ee.ws.server.deployment;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class WebServiceHandlerTest {

    /**
     * Both soap-header forms appear: prefixed text resolved through an xmlns on that same element,
     * and namespaceURI and localpart children with whitespace around them.
     */
    private static final String COMPLETE =
        "<handler-chain><handler>" +
        "<!-- skipped --><id>ignored</id>" +
        "<description>Traces &amp; logs</description><display-name>Trace</display-name>" +
        "<icon><small-icon>s.gif</small-icon><large-icon>l.gif</large-icon></icon>" +
        "<handler-name>TraceHandler</handler-name><handler-class>com.example.Trace</handler-class>" +
        "<init-param><description>first</description><description>second</description>" +
        "<param-name>log</param-name><param-value>trace.log</param-value></init-param>" +
        "<soap-header xmlns:ns1=\"urn:trace\">ns1:Trace</soap-header>" +
        "<soap-header> <namespaceURI>urn:session</namespaceURI> <localpart>Session</localpart> </soap-header>" +
        "<soap-role>urn:role</soap-role><port-name>EchoPort</port-name>" +
        "</handler></handler-chain>";

    /**
     * item(0) is null when the string holds no handler element.
     */
    private static Node handlerNode(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml))).getElementsByTagName("handler").item(0);
    }

    private static String write(WebServiceHandler handler) throws Exception {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        handler.writeXML(writer, "");
        writer.flush();
        return out.toString();
    }

    private static void assertComplete(WebServiceHandler handler) {
        assertEquals("TraceHandler", handler.getHandlerName());
        assertEquals("com.example.Trace", handler.getHandlerClass());
        // Only each init-param's name and value reach getInitParams; its two descriptions do not.
        assertEquals(Collections.singletonMap("log", "trace.log"), handler.getInitParams());
        // QName equality ignores the prefix, so ns1 here only documents the written prefix; the
        // namespace URI and local part decide the match.
        assertEquals(new HashSet(Arrays.asList(new QName("urn:trace", "Trace", "ns1"), new QName("urn:session", "Session"))),
                     handler.getSoapHeaders());
        assertEquals(Collections.singleton("urn:role"), handler.getSoapRoles());
        assertEquals(Collections.singleton("EchoPort"), handler.getPortNames());
    }

    @Test
    public void parsesCompleteHandler() throws Exception {
        WebServiceHandler handler = new WebServiceHandler(handlerNode(COMPLETE));
        // postInit throws InstantiationException when handler-name or handler-class is missing;
        // COMPLETE has both, so the call passes.
        handler.postInit();
        assertComplete(handler);
    }

    @Test
    public void headerPrefixResolvesFromNearestDeclaration() throws Exception {
        // The first header declares a on itself and the second only inherits it from
        // handler-chain, so each header resolves to the nearest declaration.
        WebServiceHandler handler = new WebServiceHandler(handlerNode(
            "<handler-chain xmlns:a=\"urn:chain\"><handler><handler-name>h</handler-name>" +
            "<soap-header xmlns:a=\"urn:near\">a:One</soap-header><soap-header>a:Two</soap-header></handler></handler-chain>"));
        assertEquals(new HashSet(Arrays.asList(new QName("urn:near", "One"), new QName("urn:chain", "Two"))),
                     handler.getSoapHeaders());
    }

    @Test
    public void portNameInPortComponentHandlerIsNotKept() throws Exception {
        // Inside port-component the port-name child is not kept, so getPortNames stays empty.
        WebServiceHandler handler = new WebServiceHandler(handlerNode(
            "<port-component><handler><handler-name>h</handler-name><port-name>p</port-name></handler></port-component>"));
        assertTrue(handler.getPortNames().isEmpty());
    }

    @Test
    public void postInitNamesMissingTag() throws Exception {
        try {
            // Only handler-class is given, so the message must begin with the missing
            // handler-name.
            new WebServiceHandler(handlerNode("<c><handler><handler-class>C</handler-class></handler></c>")).postInit();
            fail();
        } catch (InstantiationException e) {
            assertTrue(e.getMessage().startsWith("handler-name"));
        }
        try {
            new WebServiceHandler(handlerNode("<c><handler><handler-name>h</handler-name></handler></c>")).postInit();
            fail();
        } catch (InstantiationException e) {
            assertTrue(e.getMessage().startsWith("handler-class"));
        }
    }

    @Test
    public void writtenHandlerParsesBackTheSame() throws Exception {
        // writeXML emits the bare handler element, so it is wrapped in handler-chain before being
        // parsed back.
        String xml = write(new WebServiceHandler(handlerNode(COMPLETE)));
        WebServiceHandler again = new WebServiceHandler(handlerNode("<handler-chain>" + xml + "</handler-chain>"));
        assertComplete(again);
        // description, display name, icon and param descriptions are not exposed: written again, they match
        assertEquals(xml, write(again));
        assertTrue(xml.contains("\t<description>Traces &amp; logs</description>"));
        // Both init-param descriptions survive in their original order, two tabs deep inside
        // init-param.
        assertTrue(xml.contains("\t\t<description>first</description>\n\t\t<description>second</description>"));
        assertTrue(xml.contains("\t<icon>\n\t\t<small-icon>s.gif</small-icon>\n\t\t<large-icon>l.gif</large-icon>\n\t</icon>"));
    }

    @Test
    public void writesGivenValuesEscaped() throws Exception {
        Map params = new LinkedHashMap();
        params.put("a<b", "x&y");
        // The constructor takes the class before the name, then the params, roles, soap headers
        // (here empty) and port names.
        String xml = write(new WebServiceHandler("C<T>", "h&1", params, Collections.singleton("r>s"),
                                                 Collections.emptySet(), Collections.singleton("p")));
        // The output order is name, class, init-params, roles, ports, with every value escaped;
        // nothing was given for description, display-name, icon or soap-header, so none of those
        // lines appear.
        assertEquals("<handler>\n\t<handler-name>h&amp;1</handler-name>\n\t<handler-class>C&lt;T&gt;</handler-class>\n" +
                     "\t<init-param>\n\t\t<param-name>a&lt;b</param-name>\n\t\t<param-value>x&amp;y</param-value>\n\t</init-param>\n" +
                     "\t<soap-role>r&gt;s</soap-role>\n\t<port-name>p</port-name>\n</handler>\n", xml);
    }
}
