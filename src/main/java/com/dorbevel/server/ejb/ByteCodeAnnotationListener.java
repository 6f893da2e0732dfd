/*
 * Declares one callback that takes a class description and an annotation manager.
 */
package com.dorbevel.server.ejb;

import com.dorbevel.server.deployment.AnnotationManager;

import oracle.oc4j.deployment.ClassInfo;

public interface ByteCodeAnnotationListener {
   public void parseAnnotatedClass(final ClassInfo classInfo,
                                   final AnnotationManager annMgr);
}
