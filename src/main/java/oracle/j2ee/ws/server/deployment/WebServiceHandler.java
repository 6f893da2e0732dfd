/*
 * Holds one handler entry from a web services descriptor, built either by parsing a DOM element or
 * from values passed in. The constructor's parse walks the element's children once and dispatches
 * on tag name to fill the handler name, class, init params with their descriptions, SOAP header
 * QNames, SOAP roles and port names. For SOAP headers written as prefixed text, the prefix is
 * resolved to a URI by the XML parser's own node when it can. Otherwise the xmlns attributes on
 * the node and its ancestors are gathered into xmlNamespace. postInit checks the required values
 * afterwards, and writeXML writes the state back as a <handler> element.
 */
package oracle.j2ee.ws.server.deployment;

import com.dorbevel.server.deployment.IconDescriptor;
import com.dorbevel.xml.BasicXMLUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebServiceHandler {
    private String handlerClass;
    private String handlerName;
    /**
     * Maps param-name to param-value, so a repeated name keeps only its last value.
     */
    private Map initParams;
    /**
     * Maps param-name to the list of description strings read before that param's value, and
     * writeXML looks it up per name.
     */
    private Map initParamDescs;
    /**
     * In the DOM constructor this is a HashSet, so duplicate port names collapse and their written
     * order is not the input order.
     */
    private Collection<String> portNames;  // of strings
    /**
     * Holds QName objects, since writeXML casts each element to QName.
     */
    private Collection soapHeaders;
    private Collection soapRoles;
    /**
     * Created lazily by setXmlNamespace and cleared for each soap-header, so it holds only the
     * declarations on that header and its ancestors.
     */
    private Map xmlNamespace;  // A map of XMLNamespace prefix,value pairs
    /**
     * Parsing never sets this field; it changes only through setHandlerChainInfo.
     */
    private HandlerChainInfo handlerChainInfo;
	
    /**
     * Only the DOM parse sets description, displayName and icon; the second constructor leaves
     * them null, so writeXML omits them.
     */
    private String description; 
    private String displayName;
    private IconDescriptor icon;
	
	
    /**
     * Starts with empty, mutable collections because the parse adds to them. Missing handler-name
     * or handler-class does not fail here; only postInit reports it.
     */
    public WebServiceHandler( Node domNode ){
        // initially set all variables to empty
        portNames = new HashSet( );
        soapHeaders = new HashSet( );
        soapRoles = new HashSet( );
        initParams = new HashMap( );
        initParamDescs = new HashMap();
        handlerClass = null;
        handlerName =null;
        handlerChainInfo = null;
        
        description = null;
        displayName = null;
        icon = null;
        
        
        // begin parsing
        parseAssemblyNode( domNode );
        
    }

    /**
     * Keeps the given map and collections as they are, so later changes by the caller show in this
     * handler. writeXML checks each of them for null.
     */
    public WebServiceHandler( String hc, String hn, Map initParams_,
                              Collection soapRoles_,
                              Collection soapHeaders_, Collection pns ){
        
        initParamDescs = new HashMap();
        handlerName = hn;
        handlerClass = hc;
        initParams = initParams_;
        soapRoles = soapRoles_;
        soapHeaders = soapHeaders_;
        portNames = pns;
    }
    
    /**
     * Checks the handler name before the class, so when both are missing only the name is
     * reported.
     */
    public void postInit( ) throws InstantiationException {
        if( getHandlerName( ) == null ) {
            throw new InstantiationException( "handler-name tag is missing from handler group" );
        }
        if( getHandlerClass( ) == null ) {
            throw new InstantiationException( "handler-class tag is missing from handler group" );
        }
    }
    
    // parse the DOM node
    private void parseAssemblyNode( Node node_ ){
        
        Node node;
        String name, value;
        
        // Read once for the port-name check below, so node_ must have a parent node.
        String parentNode = node_.getParentNode( ).getNodeName( );
        NodeList nl = node_.getChildNodes( );
        
        // iterate over the set of nodes
        for(int i=0; i<nl.getLength(); i++){
            // get node
            node = nl.item( i );
            name = node.getNodeName( );
            // do we skip comment or ID tags
            if( BasicXMLUtils.isCommentOrID( name ) ) {
                continue;
            }
            
            // This chain is separate from the next one, so description, display-name and icon also
            // fall through the following chain without matching any of its tags.
            if( name.equals( "description" ) ) { 
                description = BasicXMLUtils.getStringValue( node );
            }
            else if( name.equals( "display-name" ) ) { 
                displayName = BasicXMLUtils.getStringValue( node );
            }
            else if( name.equals( "icon" ) ) { 
                // A repeated icon, description or display-name replaces the earlier one.
                icon = new IconDescriptor( node );
            }              
            
            // A repeated handler-name or handler-class keeps the last one read.
            if( name.equals( "handler-name" ) ){
                handlerName = BasicXMLUtils.getStringValue(node);
            }
            else if( name.equals( "handler-class" ) ){
                handlerClass = BasicXMLUtils.getStringValue(node);
            }
            else if( name.equals( "init-param" ) ){
                parseInitParam( node );
            }
            // a soap-header is either a prefixed text value or
            // a namespaceURI/localpart pair of child elements
            else if( name.equals( "soap-header" ) ){
                value = BasicXMLUtils.getStringValue(node);
                // A non-empty string value is taken as prefixed header text; otherwise the
                // children are read for namespaceURI and localpart.
                if( value.length() != 0 ) {
                    soapHeaders.add( getSoapHeader(node, value) );
            }
                else {
                    parseSoapHeader( node );
            }
            }
            else if( name.equals( "soap-role" ) ){
                soapRoles.add( BasicXMLUtils.getStringValue( node ) );
            }
            // a port-name inside a port-component handler is not processed,
            // only a warning is displayed
            else if( name.equals( "port-name" ) ){
                // The test is on the parent of the handler element, not on the port-name itself.
                if( parentNode.equals( "port-component" ) ) {
                    System.out.println("warn:tag <port-name> is not expected inside group handler in webservices.xml ");
                }
                else {
                    portNames.add( BasicXMLUtils.getStringValue( node ) );
                }
            }
        }
    }

    /**
     * Splits at the first colon: "ns1:Hdr" gives prefix "ns1" and local part "Hdr", while "Hdr"
     * gives an empty prefix. The prefix becomes the QName's third argument.
     */
    private QName getSoapHeader(Node node, String value) {
        QName qname;

        String prefix;
        String localPart = value;
        // Example: "ns1:Hdr" gives prefix "ns1" and local part "Hdr".
        if (value.indexOf(":") != -1) {
            prefix = value.substring(0,value.indexOf(":"));
            localPart = value.substring(value.indexOf(":")+1); 
        }else { // no prefix: the default namespace is used
            prefix = "";
        }



        // The parser's own node resolves the prefix against its in-scope declarations, so no
        // attribute walk is needed.
        if (node instanceof XMLNode) {
            qname = new QName(((XMLElement) node).resolveNamespacePrefix(prefix),localPart,prefix);
        } else {
            // resolve the prefix from the xmlns attributes of this node and its ancestors,
            // read afresh for each header so that none carries over from an earlier one.
            // An undeclared prefix gives an empty URI, or null, which QName takes as empty.
            xmlNamespace = null;
            parseNodeAttributes(node);
            // Example: for <soap-header xmlns:ns1="urn:a">ns1:Hdr</soap-header>, the map gets
            // "ns1" to "urn:a", and the result is QName("urn:a", "Hdr", "ns1").
            qname = new QName(getXmlNamespace(prefix),localPart,prefix); 
        }

        return qname;

    }

    /**
     * Returns the text before the first colon of the node's string value, or an empty string if
     * there is no colon.
     */
    private String getNamespacePrefix(Node node) {
        String value = BasicXMLUtils.getStringValue(node); 
        int index;

        index = value.indexOf(':');
        if(index != -1 )
            return value.substring(0,index);
        else
            // no prefix: the default namespace is used
            return "";

    }


    // parse init param node
    private void parseInitParam( Node node_ ) {
        // need to parse the following
        String paramName = null;
        String paramValue;
        // Descriptions read before a param-value are attached to that param. Example: description
        // "d", param-name "a", param-value "1" gives initParams {a=1} and initParamDescs {a=[d]}.
        // With no description, an empty list is stored, and writeXML writes nothing for it.
        LinkedList descList = new LinkedList();
        
        Node node;
        String name, value;
        
        NodeList nl = node_.getChildNodes();
        for( int i=0; i<nl.getLength(); i++ ){
            // get the node
            node = nl.item( i );
            name = node.getNodeName( );           
            value = node.getNodeValue( );
            // skip comment or id tags
            if( BasicXMLUtils.isCommentOrID( name ) ) {
                continue;
            }
            else if( name.equals( "description" )) {
                if(descList == null) { 
                    descList = new LinkedList();
                }
                descList.add(BasicXMLUtils.getStringValue(node));
            }
            else if( name.equals( "param-name" )) {
                // param-name must come before param-value, since each value is stored under
                // whatever name has been read so far.
                paramName = BasicXMLUtils.getStringValue( node );
            }
            else if( name.equals( "param-value" )) {
                paramValue = BasicXMLUtils.getStringValue( node );
                // A second param-value in the same init-param replaces the first under that name.
                initParams.put( paramName, paramValue );
                if(descList != null){
                    // The list is cleared after use, so a description that follows goes into a new
                    // list for the next param-value.
                    initParamDescs.put(paramName,descList);
                    // list consumed
                    descList = null;
                }
            }
        }
    }
    
    private void parseSoapHeader( Node node_ ) {
        // need to parse the following
        String namespaceUri = "";
		
        Node node;
        String name, value;
        NodeList nl = node_.getChildNodes();
        for( int i=0; i<nl.getLength(); i++ ){
            // get the node
            node = nl.item( i );
            name = node.getNodeName( );
            value = node.getNodeValue( );
            // skip comment or id tags
            if( BasicXMLUtils.isCommentOrID( name ) ) {
                continue;
            }
            else if( name.equals( "namespaceURI" )) {
                value = BasicXMLUtils.getStringValue( node );
                namespaceUri = value;
            }
            else if( name.equals( "localpart" )) {
                value = BasicXMLUtils.getStringValue( node );
                // The two-argument QName has an empty prefix, so writeXML writes it back in the
                // namespaceURI/localpart child form when its URI is non-empty.
                QName soapHeader = new QName( namespaceUri, value );
                soapHeaders.add( soapHeader );
            }
        }
    }
    
    // getters
    public String getHandlerClass() {
        return handlerClass;
    }

    public String getHandlerName() {
        return handlerName;
    }

    /**
     * These getters return the fields themselves, so changes to the returned collections show in
     * toString and writeXML.
     */
    public Map getInitParams() {
        return initParams;
    }

    public Collection getSoapHeaders() {
        return soapHeaders;
    }   

    public Collection getSoapRoles() {
        return soapRoles;
    }

    public Collection<String> getPortNames() {
        return portNames;
    }

    /**
     * Recurses up to the root before reading this node's attributes, so the depth grows with the
     * element's nesting.
     */
    private void parseNodeAttributes(Node node) {
        // ancestors first, so that the nearest declaration of a prefix wins
        if (node.getParentNode() != null)
            parseNodeAttributes(node.getParentNode());
        NamedNodeMap attributes = node.getAttributes();
        // Nodes with no attribute map, such as the document node, return null here and are
        // skipped.
        if (attributes!=null) {
            int len = attributes.getLength();
            for (int i=0;i<len;i++) {
                Node attr = attributes.item(i);
                String name = attr.getNodeName();
                String value = attr.getNodeValue();
                if (name.startsWith("xmlns:")) {
                    // Example: "xmlns:ns1" gives the prefix "ns1".
                    name = name.substring(name.indexOf(":")+1);
                    setXmlNamespace(name,value);
                }else if (name.startsWith("xmlns")) {
                    // default namespace URI
                    name="";
                    // The default namespace is stored under the empty prefix, which matches the
                    // prefix getSoapHeader uses for unprefixed text.
                    setXmlNamespace(name,value);
                } 
            }
        }
    }    

    private void setXmlNamespace(String prefix, String uri) {
        if (xmlNamespace==null) 
            xmlNamespace=new HashMap();
        // A later put replaces an earlier one, and ancestors come first, so the declaration
        // nearest the header wins.
        xmlNamespace.put(prefix,uri);
    }
    
    private String getXmlNamespace(String prefix) {
        if (xmlNamespace==null) 
            return "";
        else
            return (String) xmlNamespace.get(prefix);
    }
    /**
     * Writes one "[debug]" line per field. Headers, roles and port names appear in their
     * collections' iteration order.
     */
    public String toString( ) {
        StringBuffer sb = new StringBuffer( );
        sb.append( "\n[debug]\tHandler name = " + handlerName );
        sb.append( "\n[debug]\tHandler class name = " + handlerClass );
        // Iterate over entries of init-params
        Iterator i = getInitParams().entrySet().iterator();
        while( i.hasNext() ) {
            Map.Entry me = (Map.Entry)i.next();
            sb.append( "\n[debug]\tInit param: name= " + me.getKey().toString() + "    value= " + me.getValue().toString());
        }
        // Iterate over SOAP headers
        i = getSoapHeaders().iterator();
        while( i.hasNext() ) {
            sb.append( "\n[debug]\tSOAP Header QName =" + i.next().toString( ) );
        }
        // Iterate over SOAP roles
        i = getSoapRoles().iterator();
        while( i.hasNext() ) {
            sb.append( "\n[debug]\tSOAP Role  =" + (String)i.next() );
        }
        // Iterate over port names
        i = getPortNames().iterator();
        while( i.hasNext() ) {
            sb.append( "\n[debug]\tPort name  =" + (String)i.next() );
        }
        
        return sb.toString();
    }
    
    // writes this handler as a <handler> element
    public void writeXML ( PrintWriter out, String indention) throws IOException {
        
        // Each child line gets one extra tab after indention, and each value passes through
        // BasicXMLUtils.encode. Elements always come out in a fixed order (description,
        // display-name, icon, name, class, init-params, headers, roles, port names), whatever
        // their order in the input.
        out.println(indention+"<handler>");
        if (description != null)
            out.println(indention+"\t<description>"+BasicXMLUtils.encode(description)+ "</description>");
        if (displayName != null)
            out.println(indention+"\t<display-name>"+BasicXMLUtils.encode(displayName)+ "</display-name>");
        if (icon != null)
            icon.writeXML(out, indention+"\t");
        if (handlerName != null) 
            out.println(indention+"\t<handler-name>"+ BasicXMLUtils.encode(handlerName)+"</handler-name>");
        if (handlerClass != null) 
            out.println(indention+"\t<handler-class>"+ BasicXMLUtils.encode(handlerClass)+"</handler-class>");
        
        // Writes one init-param per key, with its descriptions before param-name.
        if (initParams != null && initParams.keySet().size() > 0) {
            Iterator iter = initParams.keySet().iterator();
            while (iter.hasNext()) {
                String name = (String)iter.next();
                String value = (String)initParams.get(name);
                List descs = (List)initParamDescs.get(name);
                
                out.println(indention+"\t<init-param>");
                if (descs != null) {
                    Iterator it = descs.iterator();
                    while (it.hasNext()){
                        out.println(indention+"\t\t<description>" + 
                                    BasicXMLUtils.encode((String)it.next())+"</description>");
                    }
                }

                out.println(indention+"\t\t<param-name>"+BasicXMLUtils.encode(name)+"</param-name>");
                out.println(indention+"\t\t<param-value>"+BasicXMLUtils.encode(value)+"</param-value>");
                out.println(indention+"\t</init-param>");
            }		
        }
        
        if (soapHeaders != null && soapHeaders.size()>0) {
            Iterator iter = soapHeaders.iterator();
            while (iter.hasNext()) {
                QName qname = (QName)iter.next();
                // The parsed prefix is written back with its own xmlns declaration so the header
                // text stays resolvable. An unprefixed QName with a namespace URI, such as one built
                // from namespaceURI/localpart children, is written back in that child form.
                String nsPrefix = qname.getPrefix();
                // Example: QName("urn:a", "Hdr", "ns1") is written as <soap-header
                // xmlns:ns1="urn:a">ns1:Hdr</soap-header>.
                if (nsPrefix!= null && nsPrefix.length()>0) {
                    out.println(indention+"\t<soap-header xmlns:" + BasicXMLUtils.encode(nsPrefix)+ "=\"" + BasicXMLUtils.encode(qname.getNamespaceURI())+ "\">" +	BasicXMLUtils.encode(nsPrefix)+":"+BasicXMLUtils.encode(qname.getLocalPart())+"</soap-header>");  
                } else if (qname.getNamespaceURI().length()>0) {
                    out.println(indention+"\t<soap-header><namespaceURI>" + BasicXMLUtils.encode(qname.getNamespaceURI())+ "</namespaceURI><localpart>" + BasicXMLUtils.encode(qname.getLocalPart())+ "</localpart></soap-header>");
                } else {
                    // With no prefix and an empty namespace URI, only the local part is written as
                    // the text.
                    out.println(indention+"\t<soap-header>" + BasicXMLUtils.encode(qname.getLocalPart())+ "</soap-header>");
                }
            }
        }
        
        if (soapRoles != null && soapRoles.size()>0) {
            Iterator iter = soapRoles.iterator();
            while (iter.hasNext()) {
                String role = (String)iter.next();			    
                out.println(indention+"\t<soap-role>"+BasicXMLUtils.encode(role)+"</soap-role>");
            }
        }
        
        // Port names are written last, each as its own port-name element.
        if (portNames != null && portNames.size()>0) {
            Iterator iter = portNames.iterator();
            while (iter.hasNext()) {
                String name = (String)iter.next();		   
                out.println(indention+"\t<port-name>"+ BasicXMLUtils.encode(name)+"</port-name>");
                
            }
        }
        
        out.println(indention+"</handler>");
        
	     }

    /**
     * Returns only what setHandlerChainInfo stored, or null.
     */
    public HandlerChainInfo getHandlerChainInfo() {
        return handlerChainInfo;
    }

    public void setHandlerChainInfo(HandlerChainInfo info) {
        handlerChainInfo = info;
    }

}
