package com.dorrifen.banking.location.services.service;

import com.dorrifen.banking.location.model.DomesticBranchData;
import com.dorrifen.banking.location.model.DomesticClusterArea;
import com.dorrifen.banking.location.model.DomesticLocationCollection;
import com.dorrifen.banking.location.model.GlobalAtmCollection;
import com.dorrifen.banking.location.model.GooglePlaceDetail;
import com.dorrifen.banking.location.model.GooglePlaceSuggestions;
import com.dorrifen.banking.location.model.Location;
import com.dorrifen.banking.services.event.ServiceListener;
import com.dorrifen.banking.services.service.Service;

import java.util.concurrent.Future;

/**
 * This service interface defines methods for fetching location data.
 *
 * <p>In the scenario that a service needs updating in a backwards incompatible way an additional service
 * method should be added. For example:
 * Future<@MyObjectV1> doSomething(ServiceListener<@MyObjectV1>)
 * Future<@MyObjectV2> doSomething(ServiceListener<@MyObjectV2>)
 *
 * <p>The consumer can then determine the version of {@link LocateUsService} they require and use the appropriate
 * method.
 */
public interface LocateUsService extends Service {
    /**
     * Returns a collection of branches and ATMs near a specified geographic point.
     *
     * @param latitude the latitude (required).
     * @param longitude the longitude (required).
     * @param countryCodes the comma delimited country codes (optional).
     * @param brandCodes the comma delimited brand codes (optional).
     * @param types the comma delimited types (optional).
     * @param services the comma delimited services (optional).
     * @return the domestic location collection
     */
    public Future<DomesticLocationCollection> findByLocation(double latitude, double longitude,
            String countryCodes, String brandCodes, String types, String services,
            ServiceListener<DomesticLocationCollection> callback);

    /**
     * Searches for locations (for example, branches and ATMs) within a given map area.
     *
     * @param upperLatitude the upper latitude (required).
     * @param lowerLatitude the lower latitude (required).
     * @param eastLongitude the east longitude (required).
     * @param westLongitude the west longitude (required).
     * @param zoomLevel the zoom level (required).
     * @param brandCodes the comma delimited brand codes (optional).
     * @param types the comma delimited types (optional).
     * @param services the comma delimited services (optional).
     * @return the clustered domestic locations
     */
    public Future<DomesticClusterArea> findInArea(double upperLatitude, double lowerLatitude,
            double eastLongitude, double westLongitude, String zoomLevel,
            String brandCodes, String types, String services,
            ServiceListener<DomesticClusterArea> callback);

    /**
     * Returns details of a single domestic branch.
     *
     * @param locationDetails the location details.
     * @param siteName the site name.
     * @return the domestic branch data.
     */
    public Future<DomesticBranchData> getBranchData(Location locationDetails,
            String siteName, ServiceListener<DomesticBranchData> callback);

    /**
     * Finds global ATMs near a specified location.
     *
     * @param latitude the latitude (required).
     * @param longitude the longitude (required).
     * @param count the maximum location count (optional).
     * @return the global ATM collection
     */
    public Future<GlobalAtmCollection> getGlobalAtms(double latitude, double longitude,
            int count, ServiceListener<GlobalAtmCollection> callback);

    /**
     * Retrieves a list of suggested Google Places.
     *
     * @param apiKey the google places autocomplete key.
     * @param search the input of text typed into location search.
     * @return the google place suggestions.
     */
    public Future<GooglePlaceSuggestions> getGooglePlaces(String apiKey,
            String search, ServiceListener<GooglePlaceSuggestions> callback);

    /**
     * Retrieves a Google Place detail by place id.
     *
     * @param apiKey the google places detail key.
     * @param placeId the place id of the location e.g ChIJbbqSaNCtEmsRAFHoLqu5zCs.
     * @return the google place detail.
     */
    public Future<GooglePlaceDetail> getGooglePlaceDetail(String apiKey,
            String placeId, ServiceListener<GooglePlaceDetail> callback);
}
