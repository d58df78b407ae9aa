package com.dorrifen.banking.permissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for methods that explain why the request was made.
 * This method will be invoked if the user has denied the request at least once.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OnShowRationale {
    /**
     * Names the permissions whose rationale this method explains to the user.
     */
    String[] value();
}
