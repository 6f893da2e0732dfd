/*
 * Pairs an annotation's Class with the ClassInfoManager given to the constructor, storing both as
 * private fields.
 */
package oracle.oc4j.deployment;

public class AnnotationInfo {
  private Class annotationType;
  private ClassInfoManager classInfoManager;

  public AnnotationInfo(Class annotationType, ClassInfoManager classInfoManager) {
    this.annotationType = annotationType;
    this.classInfoManager = classInfoManager;
  }
}
