package org.telratro.impl.db;

/**
 * A row of a locator database that has a place on the map: an ATM, a branch, a facility or a
 * suburb. The distance is set by the queries that are given the user's position, in whole metres.
 */
public abstract class MapObject {

    public final int id;
    private final double latitude;
    private final double longitude;
    private int distance = -1;

    protected MapObject(int id, double latitude, double longitude) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Metres from the position given to the query, or -1 when none was given.
     */
    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * A point on the earth, in degrees.
     */
    public static class Coordinate {
        private static final double EARTH_RADIUS_METRES = 6371000.0;

        private final double latitude;
        private final double longitude;

        public Coordinate(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        /**
         * Great-circle (haversine) distance in metres between two points given in degrees.
         */
        public static double metricDistance(double lat1, double long1, double lat2, double long2) {
            double dLat = Math.toRadians(lat2 - lat1);
            double dLong = Math.toRadians(long2 - long1);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                    * Math.sin(dLong / 2) * Math.sin(dLong / 2);
            return EARTH_RADIUS_METRES * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        }
    }

    /**
     * An inclusive range of degrees, from min to max.
     */
    public static class Range {
        public final double min;
        public final double max;

        public Range(double min, double max) {
            this.min = min;
            this.max = max;
        }
    }
}
