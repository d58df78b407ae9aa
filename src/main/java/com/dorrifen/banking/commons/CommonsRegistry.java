package com.dorrifen.banking.commons;

import com.dorrifen.banking.commons.config.ConfigProvider;
import com.dorrifen.banking.commons.config.DefaultConfigProvider;
import com.dorrifen.banking.commons.cookies.Base64Wrapper;
import com.dorrifen.banking.commons.cookies.CookiesProvider;
import com.dorrifen.banking.commons.cookies.DefaultBase64Wrapper;
import com.dorrifen.banking.commons.cookies.DefaultCookiesProvider;
import com.dorrifen.banking.commons.environment.DefaultEnvironmentProvider;
import com.dorrifen.banking.commons.environment.EnvironmentProvider;
import com.dorrifen.banking.commons.files.DefaultFilesProvider;
import com.dorrifen.banking.commons.files.FilesProvider;
import com.dorrifen.banking.commons.logging.DefaultLogProvider;
import com.dorrifen.banking.commons.logging.LogProvider;
import com.dorrifen.banking.commons.messaging.DefaultMessagingProvider;
import com.dorrifen.banking.commons.messaging.MessagingProvider;
import com.dorrifen.banking.commons.preferences.DefaultPreferencesProvider;
import com.dorrifen.banking.commons.preferences.PreferencesProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Global registry of implementation instances associated with specific
 * {@link Class} instances. This enum effectively creates a set of global
 * singleton implementations and hence must be used with care.
 * <p>
 * The Class to implementation instance mapping in the global map may be accessed
 * via the accessor to obtain an instance of a specific implementation of an api.
 *
 */
public enum CommonsRegistry {

	// Enum Singleton
	INSTANCE;

	// Instance Fields
	private transient Map<Class<? extends Object>, Object> registry = Collections
			.synchronizedMap(new HashMap<Class<? extends Object>, Object>());

	// Construction
	private CommonsRegistry() {

		// These eight defaults are registered once, when the enum constant is initialised. Later
		// calls to register replace them, and deregister or clear removes them; after removal,
		// lookup(Class) throws IllegalStateException until a component is registered again.
		register(ConfigProvider.class, new DefaultConfigProvider());
		register(CookiesProvider.class, new DefaultCookiesProvider());
		register(EnvironmentProvider.class, new DefaultEnvironmentProvider());
		register(LogProvider.class, new DefaultLogProvider());
		register(MessagingProvider.class, new DefaultMessagingProvider());
		register(FilesProvider.class, new DefaultFilesProvider());
		register(PreferencesProvider.class, new DefaultPreferencesProvider());
		register(Base64Wrapper.class, new DefaultBase64Wrapper());
	}

	/**
	 * Registers the passed <code>component</code> under the {@link Class}
	 * <code>lookup</code>. Only a single implementation instance may be
	 * associated with a <code>class</code>; an existing one is replaced.
	 * 
	 * @param lookup
	 *            the non-null {@link Class} to key the implementation
	 *            <code>component</code>
	 * @param component
	 *            the non-null implementation version of the <code>class</code>
	 *            to register
	 * @throws IllegalArgumentException
	 *             if <code>lookup</code> or <code>component</code> is null
	 */
	public <C> void register(Class<C> lookup, C component) {

		if (lookup == null) {
			throw new IllegalArgumentException("Can not register component for null Class");
		}

		if (component == null) {
			throw new IllegalArgumentException("Can not register null Proxy");
		}

		// The map is synchronized, so each single put, get or remove is done under its lock.
		registry.put(lookup, component);
	}

	/**
	 * Deregisters the component registered for the specified
	 * <code>lookup</code>.
	 * 
	 * @param lookup
	 *            the non-null class associated with the component to be removed
	 * @return the removed {@link Object} instance or null if none were
	 *         previously registered
	 * @throws IllegalArgumentException
	 *             if the passed <code>lookup</code> is null
	 */
	public Object deregister(Class<?> lookup) {

		if (lookup == null) {
			throw new IllegalArgumentException("Can not resolve entry for null Class");
		}

		return registry.remove(lookup);
	}

	/**
	 * Looks up the component registered for the passed <code>lookup</code>.
	 * 
	 * @param lookup
	 *            the non-null class to look up the component for
	 * @return the component registered for the passed <code>lookup</code>
	 * @throws IllegalArgumentException
	 *             if the passed <code>lookup</code> is null
	 * @throws IllegalStateException
	 *             if no component has been registered for the passed
	 *             <code>lookup</code>
	 */
	@SuppressWarnings("unchecked")
	public <C> C lookup(Class<C> lookup) {

		if (lookup == null) {
			throw new IllegalArgumentException("Can not resolve entry for null Class");
		}

		try {

			// Tests key presence rather than a null value, so a key mapped to null still counts as
			// registered.
			if (!isRegistered(lookup)) {
				throw new IllegalStateException("No component registered for Class: " + lookup);
			}

			return (C) registry.get(lookup);

		} catch (ClassCastException ex) {
			throw new IllegalStateException("Invalid component registered for Class: " + lookup, ex);
		}

	}

	/**
	 * Attempts to lookup the associated instance of the passed
	 * <code>lookup</code> Class. If lookup is configured to return a new
	 * instance then a new instance of the registered component's class is
	 * created and returned
	 *
	 * @param lookup
	 *            the non null Class to lookup component for
	 * @param newInstance
	 *            true if new components shall be returned
	 * @return the component for the passed <code>lookup</code> Class
	 * @throws IllegalStateException
	 *             if the requested instance can not be resolved or created
	 */
	@SuppressWarnings("unchecked")
	public <C> C lookup(Class<C> lookup, boolean newInstance) {
		C component = lookup(lookup);
		if (newInstance) {
			try {
				// Creates a new object through the no-argument constructor of the registered
				// component's runtime class, which may be a subclass of C. The registered instance
				// stays in place, and a class without an accessible no-argument constructor ends
				// in IllegalStateException.
				component = (C) component.getClass().newInstance();
			} catch (InstantiationException e) {
				throw new IllegalStateException("Could not instantiate new instance for Class: " + lookup, e);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("Could not instantiate new instance for Class: " + lookup, e);
			}
		}
		return component;
	}

	/**
	 * Looks up the component registered for the passed <code>lookup</code>.
	 * If none is registered the passed <code>instance</code> is added to the
	 * registry and returned.
	 * 
	 * @param lookup
	 *            the non-null class to look up the component for
	 * @param instance
	 *            the component to register if none is registered yet
	 * @return the registered component, or <code>instance</code> if none was
	 *         registered
	 * @throws IllegalArgumentException
	 *             if the passed <code>lookup</code> is null
	 */
	public <C> C lookup(Class<C> lookup, C instance) {

		if (lookup == null) {
			throw new IllegalArgumentException("Can not resolve entry for null Class");
		}

		C component;
		// Unlike register, this method does not reject a null instance. For an absent key, null is
		// stored and returned, and afterwards isRegistered reports true and lookup(Class) returns
		// null.
		synchronized (registry) {
			if (isRegistered(lookup)) {
				component = lookup(lookup);
			} else {
				// Absent key: the passed instance is stored, so later lookups of this Class return
				// this same object.
				registry.put(lookup, instance);
				component = instance;
			}
		}

		return component;

	}

	/**
	 * Returns the number of elements in the registry.
	 * 
	 * @return the number of elements in this registry
	 */
	public int size() {
		return registry.size();
	}

	/**
	 * Remove all component registrations from the registry.
	 */
	public void clear() {
		// Also removes the defaults added by the constructor, which never runs again.
		registry.clear();
	}

	/**
	 * Returns true if there is a component registered for the Class <code>lookup</code>.
	 * 
	 * @param lookup
	 *            the non-null class associated with the component to be
	 *            looked up
	 * @return true if the registry contains a component which has been keyed
	 *         with the <code>lookup</code> Class
	 * @throws IllegalArgumentException
	 *             if the passed <code>lookup</code> is null
	 */
	public boolean isRegistered(Class<?> lookup) {
		if (lookup == null) {
			throw new IllegalArgumentException("Can not resolve entry for null Class");
		}

		return registry.containsKey(lookup);
	}

}
