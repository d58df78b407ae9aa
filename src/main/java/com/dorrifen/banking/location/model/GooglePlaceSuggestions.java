package com.dorrifen.banking.location.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Places autocomplete response: the places whose names match the typed text.
 */
public class GooglePlaceSuggestions {

    @JsonProperty("predictions")
    private List<Prediction> predictions;

    public List<Prediction> getPredictions() {
        return predictions;
    }

    /**
     * One suggested place: its text as shown to the user and the id its details are fetched by.
     */
    public static class Prediction {

        @JsonProperty("description")
        private String description;

        @JsonProperty("place_id")
        private String placeId;

        public String getDescription() {
            return description;
        }

        public String getPlaceId() {
            return placeId;
        }
    }
}
