/*
 * An empty public class that declares no fields or methods.
 */
package com.dorbevel.server.deployment;

public class AnnotationManager {
}
