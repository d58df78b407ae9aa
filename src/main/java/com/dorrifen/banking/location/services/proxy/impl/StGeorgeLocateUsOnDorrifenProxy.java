/*
 * Sends the three locator searches to a host chosen by a production flag and leaves the global ATM
 * and Places lookups to the parent class. Each overriding method calls this class's own URI
 * builder, because the parent's builder is private and would ignore the flag. The flag is read on
 * every call, so setProduction changes the host for all later requests. The search methods send
 * the brand argument as primaryBrand. When LocationSettings reports ATMs-only, they replace the
 * brand and type filters with fixed values. Branch data is fetched by provider id rather than by
 * bsb.
 */
package com.dorrifen.banking.location.services.proxy.impl;

import com.dorrifen.banking.commons.net.URIBuilder;
import com.dorrifen.banking.helper.ProxyHelper;
import com.dorrifen.banking.location.commons.LocationSettings;
import com.dorrifen.banking.location.model.Location;
import com.dorrifen.banking.location.model.LocationService;
import com.dorrifen.banking.location.model.LocationServiceType;
import com.dorrifen.banking.location.model.LocationType;
import com.dorrifen.banking.services.proxy.ProxyException;
import com.dorrifen.banking.services.proxy.StreamProxyResult;

/**
 * The Class StGeorgeLocateUsOnDorrifenProxy.
 */
public class StGeorgeLocateUsOnDorrifenProxy extends DefaultLocateUsProxy {

    private static final String TEST_HOST = "test.bank.example";
    private static final String PROD_HOST = "www.bank.example";

    /**
     * Package-private and read each time a request is built, so the host always follows its latest
     * value; false selects the test host.
     */
    boolean isProduction = false;
    
    /**
     * Instantiates a new st george locate us on dorrifen proxy.
     *
     * @param isProduction the is production
     */
    public StGeorgeLocateUsOnDorrifenProxy(boolean isProduction) {
        this.isProduction = isProduction;
    }
    
    
    /**
     * Does not override the parent's private method of the same name; only the methods declared in
     * this class use it.
     */
    protected URIBuilder getMorrelloUriBuilder(String path) {
        URIBuilder bldr = new URIBuilder().scheme("https");
        if (isProduction) {
            bldr.authority(PROD_HOST);
        } else {
            bldr.authority(TEST_HOST);
        }
        bldr.path("/locator/LocateUsSearchService/"+path);
        return bldr;
    }

    /* (non-Javadoc)
     * @see com.dorrifen.banking.location.services.proxy.LocateUsProxy#findByLocation(double, double, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public StreamProxyResult findByLocation(double latitude, double longitude, String countryCodes, String brandCodes, String types, String services) throws ProxyException {
        URIBuilder b = getMorrelloUriBuilder("findByLocation")
                .queryParameter("latitude", ""+latitude)
                .queryParameter("longitude", ""+longitude);

        if (countryCodes!=null) b.queryParameter("countryCodes", countryCodes);
        // The caller's brand codes are sent as primaryBrand, which leaves the brandCodes parameter
        // free for the fixed list set below.
        if (brandCodes!=null) b.queryParameter("primaryBrand", brandCodes);
        // When the ATMs-only setting is on, any types argument is ignored. Types is then sent as
        // "ATM", the Atm display name, and brandCodes as a fixed list.
        if (LocationSettings.getShowATMsOnly()) {
            b.queryParameter("brandCodes", "wbc,stg,bom,bsa");
            b.queryParameter("types", LocationType.Atm.getDisplayName());
        } else {
            if (types!=null) b.queryParameter("types", types);
        }
        if (services!=null) b.queryParameter("services", services);

        return ProxyHelper.doSimpleGet(b);
    }

    /* (non-Javadoc)
     * @see com.dorrifen.banking.location.services.proxy.LocateUsProxy#findInArea(double, double, double, double, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public StreamProxyResult findInArea(double upperLatitude, double lowerLatitude, double eastLongitude, double westLongitude, String zoomLevel, String brandCodes, String types, String services) throws ProxyException {
        URIBuilder b = getMorrelloUriBuilder("findInArea")
                .queryParameter("upperLatitude", ""+upperLatitude)
                .queryParameter("lowerLatitude", ""+lowerLatitude)
                .queryParameter("eastLongitude", ""+eastLongitude)
                .queryParameter("westLongitude", ""+westLongitude);

        if (zoomLevel!=null) b.queryParameter("zoomLevel", zoomLevel);
        if (brandCodes!=null) b.queryParameter("primaryBrand", brandCodes);
        if (LocationSettings.getShowATMsOnly()) {
            b.queryParameter("brandCodes", "wbc,stg,bom,bsa");
            // Here the display name is lowercased, so types is sent as "atm", whereas
            // findByLocation sends "ATM".
            b.queryParameter("types", LocationType.Atm.getDisplayName().toLowerCase());
        } else {
            if (types!=null) b.queryParameter("types", types);
        }
        if (services!=null) b.queryParameter("services", services);

        return ProxyHelper.doSimpleGet(b);
    }

    /* (non-Javadoc)
     * @see com.dorrifen.banking.location.services.proxy.LocateUsProxy#getBranchData(com.dorrifen.banking.location.model.Location, java.lang.String)
     */
    @Override
    public StreamProxyResult getBranchData(Location loc, String siteName) throws ProxyException {
        
        String providerId = null;
        // Takes the provider id of the first service whose type is Branch and ignores services of
        // any other type. The loop stops at that first Branch service even if its id is null.
        for (LocationService s : loc.getServices()) {
            if (s.getServiceType() == LocationServiceType.Branch) {
                providerId = s.getServiceProviderId();
                break;
            }
        }
        
        // A location with no Branch service, or whose first Branch service has a null id, ends
        // here with an exception and no request is sent.
        if (providerId==null) {
            throw new ProxyException("No provider id for this location");
        }
        
        URIBuilder b = getMorrelloUriBuilder("getBranchDataByProviderId")
                .queryParameter("providerId", providerId);
        
        return ProxyHelper.doSimpleGet(b);
    }


    /**
     * Checks if is production.
     *
     * @return true, if is production
     */
    public boolean isProduction() {
        return isProduction;
    }


    /**
     * Sets the production.
     *
     * @param isProduction the new production
     */
    public void setProduction(boolean isProduction) {
        // Takes effect on the next request, because each builder call reads the flag again.
        this.isProduction = isProduction;
    }
    
}
