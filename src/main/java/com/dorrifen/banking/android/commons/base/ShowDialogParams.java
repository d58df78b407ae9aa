/*
 * Chainable options read by the activity's dialog methods: skip a show whose tag is already
 * visible or queued, and run the show's transaction at once. Both start false.
 */
package com.dorrifen.banking.android.commons.base;

public class ShowDialogParams {

    protected boolean ignoreDuplicates;
    protected boolean executeImmediately;

    public ShowDialogParams() {
        this.ignoreDuplicates = false;
        this.executeImmediately = false;
    }

    public ShowDialogParams ignoreDuplicates(boolean ignoreDuplicates) {
        this.ignoreDuplicates = ignoreDuplicates;
        return this;
    }

    public ShowDialogParams executeImmediately(boolean executeImmediately) {
        this.executeImmediately = executeImmediately;
        return this;
    }
}
