/*
 * Declares accessors for two descriptor texts and a per-file-name check for generated classes.
 */
package oracle.j2ee.ws.server.deployment;

public interface WebServicesDescriptorContents {

    String getStandardDescriptorContents();
    String getProprietaryDescriptorContents(boolean bigendian);
    boolean isGeneratedClass(String fileName);
}
