/*
 * Maps only the coordinate part of a Places details response. Jackson fills the nested result,
 * geometry and location objects, and the latitude and longitude getters reach through them.
 */
package com.dorrifen.banking.location.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Places details response, read for the chosen place's coordinates
 * ({"result":{"geometry":{"location":{"lat":..,"lng":..}}}}).
 */
public class GooglePlaceDetail {

    @JsonProperty("result")
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        @JsonProperty("geometry")
        private Geometry geometry;

        public Geometry getGeometry() {
            return geometry;
        }
    }

    public static class Geometry {

        @JsonProperty("location")
        private Point location;

        /**
         * Throws NullPointerException when the response had no location object, because a Point is
         * only created when that field is present.
         */
        public double getLatitude() {
            return location.lat;
        }

        public double getLongitude() {
            return location.lng;
        }
    }

    /**
     * Private, so callers reach the coordinates only through Geometry; the JsonProperty
     * annotations let Jackson set its private fields.
     */
    private static class Point {

        /**
         * An absent lat or lng stays 0.0, because a primitive double cannot hold null.
         */
        @JsonProperty("lat")
        private double lat;

        @JsonProperty("lng")
        private double lng;
    }
}
