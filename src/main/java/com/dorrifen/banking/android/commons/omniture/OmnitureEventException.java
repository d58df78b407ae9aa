/*
 * Checked exception for a failed load of tracking event definitions; OmnitureTrackingProvider
 * catches it around loadTrackingEvents and logs an error instead of rethrowing.
 */
package com.dorrifen.banking.android.commons.omniture;

public class OmnitureEventException extends Exception
{
    private static final long serialVersionUID = 9110899744288947210L;

    public OmnitureEventException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public OmnitureEventException(String message)
    {
        super(message);
    }

    public OmnitureEventException(Throwable cause)
    {
        super(cause);
    }
}
