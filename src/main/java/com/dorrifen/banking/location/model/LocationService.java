package com.dorrifen.banking.location.model;

import java.io.Serializable;
import java.util.List;

/**
 * One service (branch or ATM) at a location, with its opening and closing times per weekday as
 * the feed gives them.
 */
public interface LocationService extends Serializable {

    LocationServiceType getServiceType();

    String getServiceProviderId();

    String getMondayOpenTime();

    String getMondayCloseTime();

    String getTuesdayOpenTime();

    String getTuesdayCloseTime();

    String getWednesdayOpenTime();

    String getWednesdayCloseTime();

    String getThursdayOpenTime();

    String getThursdayCloseTime();

    String getFridayOpenTime();

    String getFridayCloseTime();

    String getSaturdayOpenTime();

    String getSaturdayCloseTime();

    String getSundayOpenTime();

    String getSundayCloseTime();

    String getOperatingHoursComment();

    List<? extends LocationServiceProvided> getServicesProvided();
}
