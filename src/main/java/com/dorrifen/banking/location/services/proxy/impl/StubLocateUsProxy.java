/*
 * Implements every LocateUsProxy method without any network access; each method returns null and
 * none of them throws. Code that uses this class must handle a null result from every method.
 */
package com.dorrifen.banking.location.services.proxy.impl;

import com.dorrifen.banking.location.model.Location;
import com.dorrifen.banking.location.services.proxy.LocateUsProxy;
import com.dorrifen.banking.services.proxy.ProxyException;
import com.dorrifen.banking.services.proxy.StreamProxyResult;

/**
 * The Class StubLocateUsProxy.
 */
public class StubLocateUsProxy implements LocateUsProxy {


	/**
	 * All arguments are ignored and no request is built.
	 */
	@Override
	public StreamProxyResult findByLocation(double latitude, double longitude,
			String countryCodes, String brandCodes, String types,
			String services) throws ProxyException {
		return null;
	}
	

	@Override
	public StreamProxyResult findInArea(double upperLatitude,
			double lowerLatitude, double eastLongitude, double westLongitude,
			String zoomLevel, String brandCodes, String types, String services)
			throws ProxyException {
		return null;
	}
	

	@Override
	public StreamProxyResult getBranchData(Location locationDetails, String siteName)
			throws ProxyException {
		return null;
	}


	/**
	 * Returns null for any count, including zero or negative values.
	 */
	@Override
	public StreamProxyResult getGlobalAtms(double latitude, double longitude, int count) throws ProxyException {
	    return null;
	}


    @Override
    public StreamProxyResult getGooglePlaces(String apiKey, String search) throws ProxyException {
        return null;
    }


    @Override
    public StreamProxyResult getGooglePlaceDetail(String apiKey, String placeId) throws ProxyException {
        return null;
    }
    
    
}
