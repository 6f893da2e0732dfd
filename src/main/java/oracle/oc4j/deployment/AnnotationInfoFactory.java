/*
 * Loads an annotation type by name and pairs it with the given manager in an AnnotationInfo. Load
 * failures are logged at info level and yield null instead of propagating.
 */
package oracle.oc4j.deployment;

import java.lang.annotation.Annotation;
import java.util.logging.Logger;

public class AnnotationInfoFactory {
  
  public static AnnotationInfo createAnnotationInfo(String annotationClassName, ClassInfoManager classInfoManager) {
    // Stays null on any caught failure, which callers must check.
    AnnotationInfo retVal = null;
    try {
      // Uses the loader of the manager's own class, so an annotation visible only to another
      // loader is not found.
      Class<? extends Annotation> annType = (Class<? extends Annotation>)classInfoManager.getClass().getClassLoader().loadClass(annotationClassName);
      retVal = new AnnotationInfo(annType, classInfoManager);
    } catch (ClassNotFoundException e) {
      logIgnoreNotFoundAnnotation(annotationClassName);
    } catch (NoClassDefFoundError e) {
      logIgnoreNotFoundAnnotation(annotationClassName);
    } catch (SecurityException e) {
      logIgnoreNotFoundAnnotation(annotationClassName);
    }
    return retVal;
  }

  private static void logIgnoreNotFoundAnnotation(String annotationClassName) {
    Logger logger = Logger.getLogger("oracle.j2ee.deployment.annotation");
    logger.info("Unable to load annotation "+annotationClassName+" for parsing.  The annotation is ignored.");
  }
}
