/*
 * Holds an alert id given at construction, readable through the public field or getAlertId.
 */
package com.dorrifen.banking.android.commons.event;

public class PositiveButtonEvent {
    public String alertId;

    public PositiveButtonEvent(String alertId) {
        this.alertId = alertId;
    }

    public String getAlertId() {
        return alertId;
    }
}
