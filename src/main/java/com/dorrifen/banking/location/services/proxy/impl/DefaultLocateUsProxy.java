/*
 * Builds HTTPS GET requests to three remote search services and passes each one to
 * ProxyHelper.doSimpleGet, returning its StreamProxyResult unchanged. Three private builder
 * methods set the scheme, host and path prefix. Each public method picks one builder, adds its
 * query parameters and sends the request. The class holds no state, so its methods can be called
 * in any order.
 */
package com.dorrifen.banking.location.services.proxy.impl;

import com.dorrifen.banking.commons.net.URIBuilder;
import com.dorrifen.banking.helper.ProxyHelper;
import com.dorrifen.banking.location.model.Location;
import com.dorrifen.banking.location.services.proxy.LocateUsProxy;
import com.dorrifen.banking.services.proxy.ProxyException;
import com.dorrifen.banking.services.proxy.StreamProxyResult;

public class DefaultLocateUsProxy implements LocateUsProxy {

    /**
     * Private, so only methods declared in this class call it. A subclass method with the same
     * name does not change the host these methods use. The path is the prefix plus the given name,
     * so "findInArea" gives "/locator/LocateUsSearchService/findInArea".
     */
    private URIBuilder getMorrelloUriBuilder(String path) {
        return new URIBuilder().
                scheme("https").
                authority("www.bank.example").
                path("/locator/LocateUsSearchService/"+path);
    }
    
    private URIBuilder getEHoundUriBuilder(String path) {
        return new URIBuilder().
                scheme("https").
                authority("app.ehoundplatform.com").
                path("/api/1.0/"+path);
    }
    
    private URIBuilder getGooglePlaceApiUriBuilder(String path) {
        return new URIBuilder().
                scheme("https").
                authority("maps.googleapis.com").
                path("/maps/api/place/"+path);
    }
    
    @Override
    public StreamProxyResult findByLocation(double latitude, double longitude, String countryCodes, String brandCodes, String types, String services) throws ProxyException {
        // Coordinates are turned into text by string concatenation, which uses Double.toString. So
        // -33.87 becomes "-33.87", but a value smaller than 0.001 in size, such as 0.0001, becomes
        // "1.0E-4".
        URIBuilder b = getMorrelloUriBuilder("findByLocation")
                .queryParameter("latitude", ""+latitude)
                .queryParameter("longitude", ""+longitude);
        
        // Each optional filter is added only when it is non-null, so a null leaves the parameter
        // out of the query entirely instead of sending an empty value.
        if (countryCodes!=null) b.queryParameter("countryCodes", countryCodes);
        if (brandCodes!=null) b.queryParameter("brandCodes", brandCodes);
        if (types!=null) b.queryParameter("types", types);
        if (services!=null) b.queryParameter("services", services);
        
        return ProxyHelper.doSimpleGet(b);
    }

    @Override
    public StreamProxyResult findInArea(double upperLatitude,
            double lowerLatitude, double eastLongitude, double westLongitude,
            String zoomLevel, String brandCodes, String types, String services)
            throws ProxyException {
        
        // All four bounds are always sent; only the zoom level and the filters below are optional.
        URIBuilder b = getMorrelloUriBuilder("findInArea")
                .queryParameter("upperLatitude", ""+upperLatitude)
                .queryParameter("lowerLatitude", ""+lowerLatitude)
                .queryParameter("eastLongitude", ""+eastLongitude)
                .queryParameter("westLongitude", ""+westLongitude);
        
        if (zoomLevel!=null) b.queryParameter("zoomLevel", zoomLevel);
        if (brandCodes!=null) b.queryParameter("brandCodes", brandCodes);
        if (types!=null) b.queryParameter("types", types);
        if (services!=null) b.queryParameter("services", services);
        
        return ProxyHelper.doSimpleGet(b);
    }

    @Override
    public StreamProxyResult getBranchData(Location locationDetails, String siteName)
            throws ProxyException {
        
        // Throws NullPointerException if locationDetails is null; its bsb value is the only field
        // read from it.
        String bsb = locationDetails.getBsb();
        URIBuilder b = getMorrelloUriBuilder("getBranchDataByBsb")
                .queryParameter("bsb", bsb);
        
        // The parameter name here is the lowercase "sitename", unlike the camel-case names used
        // elsewhere.
        if (siteName!=null) b.queryParameter("sitename", siteName);
        
        return ProxyHelper.doSimpleGet(b);
    }

    @Override
    public StreamProxyResult getGlobalAtms(double latitude, double longitude, int count) throws ProxyException {
        // Only latitude, longitude and count change between calls; every other parameter is a
        // fixed value sent with each request.
        URIBuilder b = getEHoundUriBuilder("proximity_search")
                .queryParameter("lat", ""+latitude)
                .queryParameter("lon", ""+longitude)
                .queryParameter("count", ""+count)
                .queryParameter("output", "json")
                .queryParameter("geo", "undefined")
                .queryParameter("service", "WebsiteLocator")
                .queryParameter("max_distance", "0")
                .queryParameter("filters", "extra:eq:gaa")
                .queryParameter("logic", "")
                .queryParameter("log_type", "web")
                .queryParameter("create_log", "true")
                .queryParameter("api_key", "YOUR_EHOUND_API_KEY")
                .queryParameter("ch", "2143");
        
        return ProxyHelper.doSimpleGet(b);
    }

    @Override
    public StreamProxyResult getGooglePlaces(String apiKey, String search) throws ProxyException {
        // Asks the Places autocomplete endpoint for matches to the search text, limited by the
        // types value "(regions)"; the caller supplies the key.
        URIBuilder b = getGooglePlaceApiUriBuilder("autocomplete/json")
                        .queryParameter("input", search)
                        .queryParameter("types", "(regions)")
                        .queryParameter("key", apiKey);
        
        return ProxyHelper.doSimpleGet(b);
    }

    @Override
    public StreamProxyResult getGooglePlaceDetail(String apiKey, String placeId) throws ProxyException {
        // Looks up a single place by its id, sent under the parameter name "placeid".
        URIBuilder b = getGooglePlaceApiUriBuilder("details/json")
                .queryParameter("placeid", placeId)
                .queryParameter("key", apiKey);
      
        return ProxyHelper.doSimpleGet(b);
    }
    
}
