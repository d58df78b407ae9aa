package com.dorrifen.banking.location.services.service.impl;

import com.dorrifen.banking.location.model.DomesticBranchData;
import com.dorrifen.banking.location.model.DomesticClusterArea;
import com.dorrifen.banking.location.model.DomesticLocationCollection;
import com.dorrifen.banking.location.model.GlobalAtmCollection;
import com.dorrifen.banking.location.model.GooglePlaceDetail;
import com.dorrifen.banking.location.model.GooglePlaceSuggestions;
import com.dorrifen.banking.location.model.Location;
import com.dorrifen.banking.location.services.repository.impl.DefaultLocateUsRepository;
import com.dorrifen.banking.location.services.service.LocateUsService;
import com.dorrifen.banking.services.ServiceLocator;
import com.dorrifen.banking.services.concurrent.RepositoryCallable;
import com.dorrifen.banking.services.event.ServiceListener;
import com.dorrifen.banking.services.repository.RepositoryException;
import com.dorrifen.banking.services.repository.RepositoryResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 *
 * This class is the default service implementation of the {@link LocateUsService} interface.
 *
 * <p>In the scenario that a service needs updating in a backwards incompatible way an additional service
 * method should be added. For example:
 * Future<@MyObjectV1> doSomething(ServiceListener<@MyObjectV1>)
 * Future<@MyObjectV2> doSomething(ServiceListener<@MyObjectV2>)
 *
 * <p>The consumer can then determine the version of {@link LocateUsService} they require and use the appropriate
 * method.
 */
public class DefaultLocateUsService implements LocateUsService {

    /**
     * Built once, when the service is constructed. The repository resolves its proxy from the
     * ServiceLocator at that moment, so a proxy registered later is not used by this service.
     */
    private final DefaultLocateUsRepository repository = new DefaultLocateUsRepository();

    /**
     * (non-Javadoc) See
     * {@link LocateUsService#findByLocation(double, double, String, String, String, String, ServiceListener)}
     */
    @Override
    public Future<DomesticLocationCollection> findByLocation(final double latitude, final double longitude,
            final String countryCodes, final String brandCodes, final String types, final String services,
            ServiceListener<DomesticLocationCollection> listener) {
        // Parameters are final because the anonymous subclass captures them. The repository call
        // runs on the executor, and this method returns the Future straight away without waiting
        // for the result.
        return new SimpleRepositoryCallable<DomesticLocationCollection>(listener) {
            @Override
            public RepositoryResult<DomesticLocationCollection> getRepositoryResult() throws RepositoryException {
                return repository.findByLocation(latitude, longitude, countryCodes, brandCodes, types, services);
            }
        }.start();
    }

    /**
     * (non-Javadoc) See
     * {@link LocateUsService#findInArea(double, double, double, double, String, String, String, String, ServiceListener)}
     */
    @Override
    public Future<DomesticClusterArea> findInArea(final double upperLatitude, final double lowerLatitude,
            final double eastLongitude, final double westLongitude, final String zoomLevel,
            final String brandCodes, final String types, final String services,
            ServiceListener<DomesticClusterArea> listener) {
        // Same pattern as findByLocation: the map-area arguments are captured and the lookup is
        // deferred to the executor.
        return new SimpleRepositoryCallable<DomesticClusterArea>(listener) {
            @Override
            public RepositoryResult<DomesticClusterArea> getRepositoryResult() throws RepositoryException {
                return repository.findInArea(upperLatitude, lowerLatitude, eastLongitude, westLongitude,
                        zoomLevel, brandCodes, types, services);
            }
        }.start();
    }

    /**
     * (non-Javadoc) See
     * {@link LocateUsService#getBranchData(Location, String, ServiceListener)}
     */
    @Override
    public Future<DomesticBranchData> getBranchData(final Location locationDetails,
            final String siteName, ServiceListener<DomesticBranchData> listener) {
        // locationDetails is captured by reference, so the repository reads it when the task runs
        // rather than when this method is called.
        return new SimpleRepositoryCallable<DomesticBranchData>(listener) {
            @Override
            public RepositoryResult<DomesticBranchData> getRepositoryResult() throws RepositoryException {
                return repository.getBranchData(locationDetails, siteName);
            }
        }.start();
    }

    /**
     * (non-Javadoc) See
     * {@link LocateUsService#getGlobalAtms(double, double, int, ServiceListener)}
     */
    @Override
    public Future<GlobalAtmCollection> getGlobalAtms(final double latitude, final double longitude,
            final int count, ServiceListener<GlobalAtmCollection> listener) {
        return new SimpleRepositoryCallable<GlobalAtmCollection>(listener) {
            @Override
            public RepositoryResult<GlobalAtmCollection> getRepositoryResult() throws RepositoryException {
                return repository.getGlobalAtms(latitude, longitude, count);
            }
        }.start();
    }

    /**
     * (non-Javadoc) See
     * {@link LocateUsService#getGooglePlaces(String, String, ServiceListener)}
     */
    @Override
    public Future<GooglePlaceSuggestions> getGooglePlaces(final String apiKey,
            final String search, ServiceListener<GooglePlaceSuggestions> listener) {
        // The API key and search text are only read on the executor thread, when
        // getRepositoryResult is invoked.
        return new SimpleRepositoryCallable<GooglePlaceSuggestions>(listener) {
            @Override
            public RepositoryResult<GooglePlaceSuggestions> getRepositoryResult() throws RepositoryException {
                return repository.getGooglePlaces(apiKey, search);
            }
        }.start();
    }

    /**
     * (non-Javadoc) See
     * {@link LocateUsService#getGooglePlaceDetail(String, String, ServiceListener)}
     */
    @Override
    public Future<GooglePlaceDetail> getGooglePlaceDetail(final String apiKey,
            final String placeId, ServiceListener<GooglePlaceDetail> listener) {
        return new SimpleRepositoryCallable<GooglePlaceDetail>(listener) {
            @Override
            public RepositoryResult<GooglePlaceDetail> getRepositoryResult() throws RepositoryException {
                return repository.getGooglePlaceDetail(apiKey, placeId);
            }
        }.start();
    }

    /**
     * Implementation of {@link RepositoryCallable} where getRepositoryResult() and getErrorContent() just return null
     */
    public class SimpleRepositoryCallable<T> extends RepositoryCallable<T> {
        public SimpleRepositoryCallable(ServiceListener<T> listener) {
            // This is an inner (non-static) class, so it always has an enclosing service instance,
            // and that instance is passed to the base callable along with the listener.
            super(DefaultLocateUsService.this, listener);
        }

        /**
         * Submits this callable to the parallel executor and returns its Future.
         */
        public Future<T> start() {
            // The executor is looked up on every start call rather than cached, so whatever the
            // ServiceLocator holds at submit time is used.
            ExecutorService executor = ServiceLocator.INSTANCE.getParallelExecutorService();
            // This callable is submitted to the executor, and the returned Future is that
            // submission's handle.
            return executor.submit(this);
        }

        /**
         * By default getRepositoryResult() returns null
         */
        @Override
        public RepositoryResult<T> getRepositoryResult() throws RepositoryException {
            // Every service method above overrides this in an anonymous subclass, so this null is
            // only returned by a bare SimpleRepositoryCallable.
            return null;
        }

        /**
         * By default getErrorContent() returns null
         */
        @Override
        public T getErrorContent() {
            // None of the subclasses in this class override this, so every callable created here
            // reports null error content.
            return null;
        }
    }
}
