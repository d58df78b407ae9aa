package com.dorrifen.banking.location.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Domestic branches and ATMs found near a point, nearest first, as the LocateUs search service
 * returns them.
 */
public class DomesticLocationCollection {

    @JsonProperty("list")
    private List<DomesticLocation> list;

    public List<DomesticLocation> getList() {
        return list;
    }
}
