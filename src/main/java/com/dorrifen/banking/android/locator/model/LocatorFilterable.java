/*
 * Contract for a locator view that can be narrowed by service type, chosen services and allowed
 * banks, and that reports results to a listener.
 */
package com.dorrifen.banking.android.locator.model;

import com.dorrifen.banking.location.model.LocationServiceType;

import java.util.List;
import java.util.Set;

public interface LocatorFilterable {
    public void updateFilters(LocationServiceType filterType, List<ServiceProvided> servicesToFilterBy);

    public void setAllowedBankBranches(Set<BankType> bankTypes);

    public void setLocatorListener(LocatorListener locatorListener);
}
