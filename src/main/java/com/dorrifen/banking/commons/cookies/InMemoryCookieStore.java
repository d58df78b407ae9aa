/*
 * java.net CookieStore that holds lists of HttpCookie in a Hashtable keyed by the exact URI given
 * to add. Reads return new Vector copies of those lists. No domain or path matching and no expiry
 * checks are done.
 */
package com.dorrifen.banking.commons.cookies;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class InMemoryCookieStore implements CookieStore {

	private Map<URI, List<HttpCookie>> cookieJar = new Hashtable<URI, List<HttpCookie>>();
	
	public InMemoryCookieStore() {
	}

	@Override
    public void add(URI uri, HttpCookie cookie) {
    	List<HttpCookie> newCookies;
    	if (cookieJar.containsKey(uri)) {
    		newCookies = cookieJar.get(uri);
    	} else {
    		newCookies = new Vector<HttpCookie>();
    		cookieJar.put(uri, newCookies);
    	}
	    newCookies.add(cookie);
    }

	@Override
    public List<HttpCookie> get(URI uri) {
		// Only cookies added under an equal URI are returned; an unknown URI gives an empty list.
		List<HttpCookie> cookiesCopy = new Vector<HttpCookie>();
		if (cookieJar.containsKey(uri)) {
			List<HttpCookie> cookies = cookieJar.get(uri);
			cookiesCopy.addAll(cookies);
		}
	    return cookiesCopy;
    }

	@Override
    public List<HttpCookie> getCookies() {
    	List<HttpCookie> cookiesCopy = new Vector<HttpCookie>();
    	for (List<HttpCookie> cookies : cookieJar.values()) {
    		cookiesCopy.addAll(cookies);
    	}		
		return cookiesCopy;
    }

	@Override
    public List<URI> getURIs() {
    	List<URI> uriCopy = new Vector<URI>();
    	for (URI uri : cookieJar.keySet()) {
    		uriCopy.add(uri);
    	}		
	    return uriCopy;
    }
	
	@Override
    public boolean remove(URI uri, HttpCookie cookie) {
		boolean removed = false;
    	if (cookieJar.containsKey(uri)) {
    		List<HttpCookie> cookies = cookieJar.get(uri);
    		removed = cookies.remove(cookie);
    	}
	    return removed;
    }

	@Override
    public boolean removeAll() {
		// Returns true even when the store was already empty.
		cookieJar.clear();
		return true;
    }

}
