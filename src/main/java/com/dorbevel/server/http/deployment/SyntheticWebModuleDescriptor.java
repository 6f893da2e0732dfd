/*
 * An interface that declares no methods or constants.
 */
package com.dorbevel.server.http.deployment;

public interface SyntheticWebModuleDescriptor {
}
