/*
 * Region scope of a locator search: domestic or global.
 */
package com.dorrifen.banking.android.locator.model;

public enum LocatorRegionType {
    Domestic,
    Global
}
