/*
 * Declares, without behavior, a descriptor that is both a synthetic web module descriptor and web
 * services descriptor contents, adding deployment setup, security queries and databinding and
 * runtime queries.
 */
package oracle.j2ee.ws.server.deployment.oc4j;

import com.dorbevel.server.http.deployment.SyntheticWebModuleDescriptor;

import oracle.j2ee.ws.server.deployment.WebServicesComponent;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptorContents;

public interface WebServicesDescriptor extends SyntheticWebModuleDescriptor,
  WebServicesDescriptorContents {

  public static final String JAXRPC_DATABINDING_MODE = "jaxrpc";

  public WebServicesComponent getBundleDescriptor();

  public void setDefaultDeploymentSubname(String subname);

  /**
   * The plan arrives as two raw byte arrays, class metadata and source metadata.
   */
  public void setStandaloneDeploymentPlan(byte[] classMetaData, byte[] srcMetaData);

  /**
   * Raw List, so no element type is enforced on callers.
   */
  public void setKeepGeneratedSEIList(java.util.List seiList);

  public String getRealm();

  public boolean getSSOAuth();

  public int getAuthMethod();

  public String getDefaultDatabindingMode();

  public boolean isJaxwsRuntime();
}
