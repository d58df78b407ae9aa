/*
 * Holds an alert id given at construction, readable through the public field or getAlertId.
 */
package com.dorrifen.banking.android.commons.event;

public class NegativeButtonEvent {
    public String alertId;

    public NegativeButtonEvent(String alertId) {
        this.alertId = alertId;
    }

    public String getAlertId() {
        return alertId;
    }
}
