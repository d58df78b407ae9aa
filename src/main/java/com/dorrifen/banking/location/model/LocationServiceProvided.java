package com.dorrifen.banking.location.model;

import java.io.Serializable;

/**
 * A facility offered by a location service, e.g. "24 hour access" (type id 3) or disability
 * access (type id 7).
 */
public interface LocationServiceProvided extends Serializable {

    String getServiceName();

    String getServiceUrl();

    int getServiceTypeId();
}
