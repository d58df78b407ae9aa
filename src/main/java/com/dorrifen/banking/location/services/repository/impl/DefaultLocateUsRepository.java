package com.dorrifen.banking.location.services.repository.impl;

import com.dorrifen.banking.commons.json.JsonParserFactory;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.helper.RepositoryHelper;
import com.dorrifen.banking.location.model.DomesticBranchData;
import com.dorrifen.banking.location.model.DomesticClusterArea;
import com.dorrifen.banking.location.model.DomesticLocationCollection;
import com.dorrifen.banking.location.model.GlobalAtmCollection;
import com.dorrifen.banking.location.model.GooglePlaceDetail;
import com.dorrifen.banking.location.model.GooglePlaceSuggestions;
import com.dorrifen.banking.location.model.Location;
import com.dorrifen.banking.location.services.proxy.LocateUsProxy;
import com.dorrifen.banking.location.services.proxy.impl.DefaultLocateUsProxy;
import com.dorrifen.banking.location.services.repository.LocateUsRepository;
import com.dorrifen.banking.services.ServiceLocator;
import com.dorrifen.banking.services.proxy.ProxyException;
import com.dorrifen.banking.services.repository.RepositoryException;
import com.dorrifen.banking.services.repository.RepositoryResult;

/**
 *
 * This class is the default service implementation of the {@link LocateUsRepository} interface. The ServiceLocator is 
 * used to lookup the {@link LocateUsProxy} implementation. If no proxy is found then the {@link DefaultLocateUsProxy} 
 * will be used by default.
 */
public class DefaultLocateUsRepository implements LocateUsRepository {

    /**
     * Tag passed to Log.error so failures from this repository can be told apart in the log.
     */
    private static final String TAG = DefaultLocateUsRepository.class.getSimpleName();
    private LocateUsProxy proxy;

    /**
     * Default constructor responsible for looking up the {@link LocateUsProxy} implementation.
     */
    public DefaultLocateUsRepository() {
        // A proxy registered with the ServiceLocator takes priority, which lets the backend be
        // swapped without changing this class.
        this.proxy = ServiceLocator.INSTANCE.lookup(LocateUsProxy.class);

        // Without a registered proxy, fall back to the default one so that proxy is never null
        // after this constructor.
        if (proxy == null) {
            proxy = new DefaultLocateUsProxy();
        }
    }

    /**
     *
     * Constructor allowing the {@link LocateUsProxy} used by the repository to be supplied, for example as a mocked
     * object.
     *
     * @param proxy to be used to interact with the backend.
     */
    public DefaultLocateUsRepository(LocateUsProxy proxy) {
        // No fallback is applied here, unlike the default constructor; the caller owns the choice
        // of proxy.
        this.proxy = proxy;
    }

    /**
     * (non-Javadoc) See {@link LocateUsRepository#findByLocation(double, double, String, String, String, String)}
     */
    @Override
    public RepositoryResult<DomesticLocationCollection> findByLocation(
            double latitude, double longitude, String countryCodes, String brandCodes, String types, String services)
            throws RepositoryException {
        // A ProxyException is logged and rethrown wrapped, so callers only ever handle
        // RepositoryException. The same pattern is repeated in every method below.
        try {
            return RepositoryHelper.getSimpleResult(
                    proxy.findByLocation(latitude, longitude, countryCodes, brandCodes, types, services),
                    DomesticLocationCollection.class);
        } catch (ProxyException ex) {
            Log.error(TAG, ex);
            throw new RepositoryException(ex);
        }
    }

    /**
     * (non-Javadoc) See {@link LocateUsRepository#findInArea(double, double, double, double, String, String, String, String)}
     */
    @Override
    public RepositoryResult<DomesticClusterArea> findInArea(
            double upperLatitude, double lowerLatitude, double eastLongitude, double westLongitude,
            String zoomLevel, String brandCodes, String types, String services) throws RepositoryException {
        try {
            return RepositoryHelper.getSimpleResult(
                    proxy.findInArea(upperLatitude, lowerLatitude, eastLongitude, westLongitude,
                            zoomLevel, brandCodes, types, services),
                    DomesticClusterArea.class);
        } catch (ProxyException ex) {
            Log.error(TAG, ex);
            throw new RepositoryException(ex);
        }
    }

    /**
     * (non-Javadoc) See {@link LocateUsRepository#getBranchData(Location, String)}
     */
    @Override
    public RepositoryResult<DomesticBranchData> getBranchData(Location locationDetails,
            String siteName) throws RepositoryException {
        try {
            return RepositoryHelper.getSimpleResult(
                    proxy.getBranchData(locationDetails, siteName),
                    DomesticBranchData.class);
        } catch (ProxyException ex) {
            Log.error(TAG, ex);
            throw new RepositoryException(ex);
        }
    }

    /**
     * (non-Javadoc) See {@link LocateUsRepository#getGlobalAtms(double, double, int)}
     */
    @Override
    public RepositoryResult<GlobalAtmCollection> getGlobalAtms(double latitude, double longitude,
            int count) throws RepositoryException {
        try {
            return RepositoryHelper.getSimpleResult(
                    proxy.getGlobalAtms(latitude, longitude, count),
                    GlobalAtmCollection.class);
        } catch (ProxyException ex) {
            Log.error(TAG, ex);
            throw new RepositoryException(ex);
        }
    }

    /**
     * Fetches Google Places suggestions for the typed search text, parsed with a lenient parser
     * factory.
     */
    @Override
    public RepositoryResult<GooglePlaceSuggestions> getGooglePlaces(String apiKey,
            String search) throws RepositoryException {
        try {
            //JsonParserFactory that ignores unknown properties
            JsonParserFactory jpf =  JsonParserFactory.newInstance();
            // Fields in the Google response that the model does not declare are skipped rather
            // than failing the parse. The methods above pass no factory and keep the helper's
            // default parsing.
            jpf.setFailOnUnknownProperties(false);

            return RepositoryHelper.getSimpleResult(
                    proxy.getGooglePlaces(apiKey, search),
                    GooglePlaceSuggestions.class, jpf);
        } catch (ProxyException ex) {
            Log.error(TAG, ex);
            throw new RepositoryException(ex);
        }
    }

    /**
     * Fetches one Google Place by id, parsed with a lenient parser factory for the same reason as
     * getGooglePlaces.
     */
    @Override
    public RepositoryResult<GooglePlaceDetail> getGooglePlaceDetail(String apiKey,
            String placeId) throws RepositoryException {
        try {
            //JsonParserFactory that ignores unknown properties
            JsonParserFactory jpf =  JsonParserFactory.newInstance();
            // A new factory is built on every call, so this setting stays local to this request.
            jpf.setFailOnUnknownProperties(false);

            return RepositoryHelper.getSimpleResult(
                    proxy.getGooglePlaceDetail(apiKey, placeId),
                    GooglePlaceDetail.class, jpf);
        } catch (ProxyException ex) {
            Log.error(TAG, ex);
            throw new RepositoryException(ex);
        }
    }
}
