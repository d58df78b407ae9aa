/*
 * Permission request that adds grant() to proceed and cancel.
 */
package com.dorrifen.banking.permissions;

public interface GrantableRequest extends PermissionRequest {

    void grant();
}
