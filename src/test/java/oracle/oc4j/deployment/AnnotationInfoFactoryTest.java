/*
 * Checks that createAnnotationInfo returns an info for an annotation class it can load, and null
 * rather than an exception for a name it cannot.
 */
package oracle.oc4j.deployment;

import static org.junit.Assert.*;

import org.junit.Test;

public class AnnotationInfoFactoryTest {

  @Test
  public void createsInfoForLoadableAnnotationOnly() {
    ClassInfoManager manager = new ClassInfoManager();
    assertNotNull(AnnotationInfoFactory.createAnnotationInfo("java.lang.Deprecated", manager));
    assertNull(AnnotationInfoFactory.createAnnotationInfo("no.such.Annotation", manager));
  }
}
