package com.dorrifen.banking.location.services.repository;

import com.dorrifen.banking.location.model.DomesticBranchData;
import com.dorrifen.banking.location.model.DomesticClusterArea;
import com.dorrifen.banking.location.model.DomesticLocationCollection;
import com.dorrifen.banking.location.model.GlobalAtmCollection;
import com.dorrifen.banking.location.model.GooglePlaceDetail;
import com.dorrifen.banking.location.model.GooglePlaceSuggestions;
import com.dorrifen.banking.location.model.Location;
import com.dorrifen.banking.services.repository.Repository;
import com.dorrifen.banking.services.repository.RepositoryException;
import com.dorrifen.banking.services.repository.RepositoryResult;

/**
 * This repository interface defines methods for fetching location data.
 */
public interface LocateUsRepository extends Repository {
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
     * @throws RepositoryException when there was an unexpected error.
     */
    public RepositoryResult<DomesticLocationCollection> findByLocation(double latitude, double longitude,
            String countryCodes, String brandCodes, String types, String services) throws RepositoryException;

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
     * @throws RepositoryException when there was an unexpected error.
     */
    public RepositoryResult<DomesticClusterArea> findInArea(double upperLatitude, double lowerLatitude,
            double eastLongitude, double westLongitude, String zoomLevel, String brandCodes, String types,
            String services) throws RepositoryException;

    /**
     * Returns details of a single domestic branch.
     *
     * @param locationDetails the location details.
     * @param siteName the site name.
     * @return the domestic branch data.
     * @throws RepositoryException when there was an unexpected error.
     */
    public RepositoryResult<DomesticBranchData> getBranchData(Location locationDetails,
            String siteName) throws RepositoryException;

    /**
     * Finds global ATMs near a specified location.
     *
     * @param latitude the latitude (required).
     * @param longitude the longitude (required).
     * @param count the maximum location count (optional).
     * @return the global ATM collection
     * @throws RepositoryException when there was an unexpected error.
     */
    public RepositoryResult<GlobalAtmCollection> getGlobalAtms(double latitude, double longitude,
            int count) throws RepositoryException;

    /**
     * Retrieves a list of suggested Google Places.
     *
     * @param apiKey the google places autocomplete key.
     * @param search the input of text typed into location search.
     * @return the google place suggestions.
     * @throws RepositoryException when there was an unexpected error.
     */
    public RepositoryResult<GooglePlaceSuggestions> getGooglePlaces(String apiKey,
            String search) throws RepositoryException;

    /**
     * Retrieves a Google Place detail by place id.
     *
     * @param apiKey the google places detail key.
     * @param placeId the place id of the location e.g ChIJbbqSaNCtEmsRAFHoLqu5zCs.
     * @return the google place detail.
     * @throws RepositoryException when there was an unexpected error.
     */
    public RepositoryResult<GooglePlaceDetail> getGooglePlaceDetail(String apiKey,
            String placeId) throws RepositoryException;
}
