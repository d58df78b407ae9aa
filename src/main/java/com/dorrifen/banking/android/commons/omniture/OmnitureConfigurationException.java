/*
 * Checked exception for a failed tracking-configuration load; OmnitureTrackingProvider catches it
 * around the helper's loadConfiguration and only logs an error.
 */
package com.dorrifen.banking.android.commons.omniture;

public class OmnitureConfigurationException extends Exception
{
    private static final long serialVersionUID = 9110899744188947210L;

    public OmnitureConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public OmnitureConfigurationException(String message)
    {
        super(message);
    }

    public OmnitureConfigurationException(Throwable cause)
    {
        super(cause);
    }
}
