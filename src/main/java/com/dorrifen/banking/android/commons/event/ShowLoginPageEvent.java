/*
 * Holds a source string set once at construction; with no setter it cannot change afterwards.
 */
package com.dorrifen.banking.android.commons.event;

public class ShowLoginPageEvent {
    private String source;

    public ShowLoginPageEvent(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
