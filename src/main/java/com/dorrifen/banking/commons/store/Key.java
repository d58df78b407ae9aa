/*
 * Contract for a named key that also reports its owning store.
 */
package com.dorrifen.banking.commons.store;

public interface Key {
    String getName();
    String getStore();
}
