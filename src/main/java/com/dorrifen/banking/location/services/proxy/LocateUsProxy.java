package com.dorrifen.banking.location.services.proxy;

import com.dorrifen.banking.location.model.Location;
import com.dorrifen.banking.services.proxy.Proxy;
import com.dorrifen.banking.services.proxy.ProxyException;
import com.dorrifen.banking.services.proxy.StreamProxyResult;

/**
 * The Interface LocateUsProxy.
 */
public interface LocateUsProxy extends Proxy {
    
    /**
     * Find by location.
     *
     * @param latitude the latitude
     * @param longitude the longitude
     * @param countryCodes the country codes
     * @param brandCodes the brand codes
     * @param types the types
     * @param services the services
     * @return the stream proxy result
     * @throws ProxyException the proxy exception
     */
    public StreamProxyResult findByLocation(double latitude, double longitude, String countryCodes, String brandCodes, String types, String services) throws ProxyException;

    /**
     * Find in area.
     *
     * @param upperLatitude the upper latitude
     * @param lowerLatitude the lower latitude
     * @param eastLongitude the east longitude
     * @param westLongitude the west longitude
     * @param zoomLevel the zoom level
     * @param brandCodes the brand codes
     * @param types the types
     * @param services the services
     * @return the stream proxy result
     * @throws ProxyException the proxy exception
     */
    public StreamProxyResult findInArea(double upperLatitude, double lowerLatitude, double eastLongitude, double westLongitude, String zoomLevel, String brandCodes, String types, String services) throws ProxyException;

    /**
     * Gets the branch data.
     *
     * @param locationDetails the location details
     * @param siteName the site name
     * @return the branch data
     * @throws ProxyException the proxy exception
     */
    public StreamProxyResult getBranchData(Location locationDetails, String siteName) throws ProxyException;

    /**
     * Gets the global atms.
     *
     * @param geoLatitude the geo latitude
     * @param geoLongitude the geo longitude
     * @param count the count
     * @return the global atms
     * @throws ProxyException the proxy exception
     */
    public StreamProxyResult getGlobalAtms(double geoLatitude, double geoLongitude, int count) throws ProxyException;

    /**
     * Gets the google places.
     *
     * @param apiKey the api key
     * @param search the search
     * @return the google places
     * @throws ProxyException the proxy exception
     */
    public StreamProxyResult getGooglePlaces(String apiKey, String search) throws ProxyException;

    /**
     * Gets the google place detail.
     *
     * @param apiKey the api key
     * @param placeId the place id
     * @return the google place detail
     * @throws ProxyException the proxy exception
     */
    public StreamProxyResult getGooglePlaceDetail(String apiKey, String placeId) throws ProxyException;

}
