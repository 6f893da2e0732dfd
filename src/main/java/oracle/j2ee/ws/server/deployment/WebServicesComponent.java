/*
 * Declares accessors for two naming contexts; the deployment one may throw InstantiationException.
 */
package oracle.j2ee.ws.server.deployment;

import javax.naming.Context;

public interface WebServicesComponent {
  public Context getContext();
  public Context getDeploymentContext() throws InstantiationException;
}
