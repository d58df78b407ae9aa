package com.dorrifen.banking.commons.mogo;

/**
 * A collection of URI query params.
 *
 */
public enum MogoParams {
    ACCESS_ID(0), REFERENCE(1);

    private int pointer;

    MogoParams(int pointer) {
        this.pointer = pointer;
    }

    /**
     * Returns a number, not text; each constant's number matches its declaration order.
     */
    public int getLabel() {
        return pointer;
    }

}
