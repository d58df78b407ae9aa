package com.dorrifen.banking.commons.accessibility;

/**
 * Platform access to the device's accessibility state. Parameters are platform objects passed as
 * Object, so this interface stays free of platform types.
 */
public interface AccessibilityProvider {

    /**
     * @param context the platform context to ask
     * @return true if the user runs the device in an accessibility mode
     */
    boolean isInAccessibilityMode(Object context);

    /**
     * Has the accessibility service speak <code>text</code> for the given platform view.
     */
    void announceForAccessibility(Object view, String text);

}
