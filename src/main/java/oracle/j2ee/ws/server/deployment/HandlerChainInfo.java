/*
 * An empty public class that declares no fields or methods.
 */
package oracle.j2ee.ws.server.deployment;

public class HandlerChainInfo {
}
