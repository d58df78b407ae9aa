/*
 * A process-wide registry maps a lookup class to a single component instance, backed by a
 * synchronized HashMap. Services, repositories and proxies are registered through three overloads
 * that reject a null class or component. lookup returns the stored instance, optionally a fresh
 * reflective instance of its class, or it installs a supplied instance when nothing is registered
 * yet. The class also forwards executor and exception-handler access to Concurrency. Its
 * deprecated getters, except getAuthenticationService, build default implementations directly
 * instead of consulting the registry.
 */
package com.dorrifen.banking.services;

import com.dorrifen.banking.accounts.services.proxy.AccountsProxy;
import com.dorrifen.banking.accounts.services.proxy.impl.DefaultOTPAccountsProxy;
import com.dorrifen.banking.accounts.services.repository.AccountsRepository;
import com.dorrifen.banking.accounts.services.repository.impl.DefaultOTPAccountsRepository;
import com.dorrifen.banking.accounts.services.service.AccountsService;
import com.dorrifen.banking.accounts.services.service.impl.DefaultAccountsService;
import com.dorrifen.banking.authentication.services.proxy.AuthenticationProxy;
import com.dorrifen.banking.authentication.services.proxy.GatekeeperProxy;
import com.dorrifen.banking.authentication.services.proxy.impl.DefaultGatekeeperProxy;
import com.dorrifen.banking.authentication.services.proxy.impl.DefaultOLBAuthenticationProxy;
import com.dorrifen.banking.authentication.services.proxy.impl.DefaultOTPAuthenticationProxy;
import com.dorrifen.banking.authentication.services.repository.AuthenticationRepository;
import com.dorrifen.banking.authentication.services.repository.GatekeeperRepository;
import com.dorrifen.banking.authentication.services.repository.impl.DefaultGatekeeperRepository;
import com.dorrifen.banking.authentication.services.repository.impl.DefaultOLBAuthenticationRepository;
import com.dorrifen.banking.authentication.services.repository.impl.DefaultOTPAuthenticationRepository;
import com.dorrifen.banking.authentication.services.service.AuthenticationService;
import com.dorrifen.banking.commons.concurrent.Concurrency;
import com.dorrifen.banking.services.proxy.Proxy;
import com.dorrifen.banking.services.repository.Repository;
import com.dorrifen.banking.services.service.Service;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Service Locator registry
 */
public enum ServiceLocator {

    INSTANCE;

    /** Map to store the components */
    private Map<Class<?>, Object> registry = Collections.synchronizedMap(new HashMap<Class<?>, Object>());

    /**
     * Put a service and associate with the specified class
     *
     * @param lookup
     * @param service
     * @param <S>
     */
    public <S extends Service> void register(final Class<S> lookup, final S service) {
        if (null == lookup) {
            throw new IllegalArgumentException("Can not register service for null Class");
        }

        if (null == service) {
            throw new IllegalArgumentException("Can not register null Service");
        }

        // A later registration for the same class replaces the earlier one without any warning.
        this.registry.put(lookup, service);
    }

    /**
     * Put a repository and associate with the specified class
     *
     * @param lookup
     * @param repository
     * @param <R>
     */
    public <R extends Repository> void register(final Class<R> lookup, final R repository) {
        if (null == lookup) {
            throw new IllegalArgumentException("Can not register repository for null Class");
        }

        if (null == repository) {
            throw new IllegalArgumentException("Can not register null Repository");
        }

        // Replaces any existing entry for the class, like the service overload does.
        this.registry.put(lookup, repository);
    }

    /**
     * Put a proxy and associate with the specified class
     *
     * @param lookup
     * @param proxy
     * @param <P>
     */
    public <P extends Proxy> void register(final Class<P> lookup, final P proxy) {
        if (null == lookup) {
            throw new IllegalArgumentException("Can not register proxy for null Class");
        }

        if (null == proxy) {
            throw new IllegalArgumentException("Can not register null Proxy");
        }

        // Replaces any existing entry for the class, like the other register overloads do.
        this.registry.put(lookup, proxy);
    }

    /**
     * Remove the entry specified by the class
     *
     * @param lookup
     * @return
     */
    public Object deregister(Class<?> lookup) {
        if (null == lookup) {
            throw new IllegalArgumentException("Can not resolve entry for null Class");
        }

        // Returns the removed component, or null when the class had no entry.
        return this.registry.remove(lookup);
    }

    /**
     * Returns the component for the specified class
     *
     * @param lookup
     * @param <C>
     * @return
     */
    public <C> C lookup(Class<C> lookup) {
        if (null == lookup) {
            throw new IllegalArgumentException("Can not resolve entry for null Class");
        }

        try {
            // An unregistered class fails fast with IllegalStateException instead of returning
            // null.
            if(!isRegistered(lookup)) {
                throw new IllegalStateException("No component registered for Class: " + lookup);
            }

            return (C)this.registry.get(lookup);
        } catch (ClassCastException ex) {
            throw new IllegalStateException("Invalid component registered for Class: " + lookup, ex);
        }
    }

    /**
     * Returns the component for the specified class, or a new instance of the registered component's class
     * if requested
     *
     * @param lookup
     * @param newInstance
     * @param <C>
     * @return
     */
    public <C> C lookup(Class<C> lookup, boolean newInstance) {
        // The registered instance is resolved first, so an unregistered class still throws
        // IllegalStateException even when a new instance is requested.
        C component = lookup(lookup);

        if(newInstance) {
            try {
                // The new object comes from the registered instance's concrete class, not from
                // lookup, which may be an interface, and it is not stored in the registry.
                // Class.newInstance needs an accessible no-argument constructor; failing that, the
                // reflective exception is wrapped in IllegalStateException.
                component = (C)component.getClass().newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("Could not instantiate new instance for Class: " + lookup, e);
            }
        }

        return component;
    }

    /**
     * Returns the component for the specified class, stores and returns the given instance if none is registered
     *
     * @param lookup
     * @param instance
     * @param <C>
     * @return
     */
    public <C> C lookup(Class<C> lookup, C instance) {
        if(null == lookup) {
            throw new IllegalArgumentException("Can not resolve entry for null Class");
        }

        C component;
        // Locking on the synchronized map's own monitor makes the check and the put one atomic
        // step, so threads racing on the same class all get the first stored instance.
        synchronized (this.registry) {
            if(isRegistered(lookup)) {
                component = lookup(lookup);
            } else {
                // Once stored, this instance is returned on later calls, and any instance passed
                // to those calls is ignored.
                this.registry.put(lookup, instance);
                component = instance;
            }
        }

        return component;
    }

    /**
     * Number of components in the Service Locator
     * @return
     */
    public int size() {
        return this.registry.size();
    }

    /**
     * Clears all registered components out of the Service Locator
     */
    public void clear() {
        // Removes every registration, so lookups throw IllegalStateException until the classes are
        // registered again.
        this.registry.clear();
    }

    /**
     * Determines if a component is registered for the given class
     *
     * @param lookup
     * @return
     */
    public boolean isRegistered(Class<?> lookup) {
        if (null == lookup) {
            throw new IllegalArgumentException("Can not resolve entry for null Class");
        }

        return this.registry.containsKey(lookup);
    }

    public ExecutorService getSerialExecutorService() {
        // The executors belong to Concurrency; this class only forwards to it and holds none
        // itself.
        return Concurrency.INSTANCE.getSerialExecutorService();
    }

    public ExecutorService getParallelExecutorService() {
        return Concurrency.INSTANCE.getParallelExecutorService();
    }

    public ScheduledExecutorService getScheduledExecutorService() {
        return Concurrency.INSTANCE.getScheduledExecutorService();
    }

    @Deprecated
    public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
        return Concurrency.INSTANCE.getUncaughtExceptionHandler();
    }

    @Deprecated
    public void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler) {
        Concurrency.INSTANCE.setUncaughtExceptionHandler(exceptionHandler);
    }

    @Deprecated
    public AuthenticationService getAuthenticationService() {
        // Unlike the getters below, this consults the registry, and it returns a new instance of
        // the registered implementation's class on every call.
        return lookup(AuthenticationService.class, true);
    }

    @Deprecated
    public GatekeeperRepository getGatekeeperRepository() {
        // Each call builds a new default object, and any registry entry for the type is ignored.
        return new DefaultGatekeeperRepository();
    }

    @Deprecated
    public GatekeeperProxy getGatekeeperProxy() {
        return new DefaultGatekeeperProxy();
    }

    @Deprecated
    public AuthenticationRepository getOTPAuthenticationRepository() {
        return new DefaultOTPAuthenticationRepository();
    }

    @Deprecated
    public AuthenticationRepository getOLBAuthenticationRepository() {
        return new DefaultOLBAuthenticationRepository();
    }

    @Deprecated
    public AuthenticationProxy getOTPAuthenticationProxy() {
        return new DefaultOTPAuthenticationProxy();
    }

    @Deprecated
    public AuthenticationProxy getOLBAuthenticationProxy() {
        return new DefaultOLBAuthenticationProxy();
    }

    @Deprecated
    public AccountsService getAccountsService() {
        return new DefaultAccountsService();
    }

    @Deprecated
    public AccountsRepository getAccountsRepository() {
        // Always returns the OTP implementation, whatever service family SecurityContext currently
        // holds.
        return new DefaultOTPAccountsRepository();
    }

    @Deprecated
    public AccountsProxy getAccountsProxy() {
        // Always returns the OTP implementation, whatever service family SecurityContext currently
        // holds.
        return new DefaultOTPAccountsProxy();
    }
}
