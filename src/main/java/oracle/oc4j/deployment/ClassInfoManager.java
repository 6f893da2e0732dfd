/*
 * An empty public class that declares no fields or methods, constructed directly in tests.
 */
package oracle.oc4j.deployment;

public class ClassInfoManager {
}
