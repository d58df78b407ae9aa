package com.dorrifen.banking.permissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for methods that have already been denied by the user and explains why the request cannot be
 * granted.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OnNeverAskAgain {
    /**
     * Names the permissions whose permanent denial this method handles.
     */
    String[] value();
}
