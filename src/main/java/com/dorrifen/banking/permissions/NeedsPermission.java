package com.dorrifen.banking.permissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for methods that need runtime permission access from the user
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface NeedsPermission {
    /**
     * The list of Manifest permissions that are required to perform the action described in the
     * method, COARSE_LOCATION for example.
     */
    String[] value();
}
