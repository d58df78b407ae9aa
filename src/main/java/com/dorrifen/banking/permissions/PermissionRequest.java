package com.dorrifen.banking.permissions;

/**
 * Lets a handler continue with or abandon a pending permission request.
 */
public interface PermissionRequest {
    /**
     * Proceed with call permission for the call.
     */
    void proceed();

    /**
     * Cancel permission for the call.
     */
    void cancel();
}
