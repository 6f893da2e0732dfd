/*
 * Declares one accessor that returns a bean name as a string.
 */
package oracle.j2ee.ws.server;

public interface WSEjb {
	public String getBeanName();
}
