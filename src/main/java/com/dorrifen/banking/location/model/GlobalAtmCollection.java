package com.dorrifen.banking.location.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Partner ATMs abroad near a point, as the partner's proximity search returns them.
 */
public class GlobalAtmCollection {

    @JsonProperty("records")
    private List<GlobalAtm> records;

    public List<GlobalAtm> getRecords() {
        return records;
    }
}
