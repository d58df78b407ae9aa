package com.dorrifen.banking.commons.net;

import com.dorrifen.banking.commons.logging.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fluent-interface builder for <code>java.net.URI</code> objects.
 */
public class URIBuilder {

	private static final String TAG = URIBuilder.class.getSimpleName();

	private static final char PATH_SEPARATOR = '/';
	private static final char USER_INFO_DELIMITER = '@';
	private static final char PORT_DELIMITER = ':';
	private static final char QUERY_SEPARATOR = '&';
	private static final char QUERY_ELEMENT_SEPARATOR = '=';
	
	/**
	 * Stays "http" unless the String constructor or scheme() replaces it.
	 */
	private String scheme = "http"; // default scheme to HTTP
	private String authority;
	private String userInfo;
	private String host;
	/**
	 * Zero means unset; only a value above zero is added to the authority.
	 */
	private int port;
	private List<String> pathSegments = new ArrayList<String>();
	private String path;
	private String query;
	private Map<String, String> queryParameters = new LinkedHashMap<String, String>();
	private String fragment;

	public URIBuilder() {
	}

	/**
	 * The argument replaces the scheme as given; it is not parsed as a URI.
	 */
	public URIBuilder(final String uriRoot) {
		this();
		this.scheme = uriRoot;
	}

	/**
	 * Copies the parts as they are. Because authority is set, later host(), port() and userInfo()
	 * calls have no effect on the result. A null argument leaves the defaults.
	 */
	public URIBuilder(final URI from) {
		this();
		if (from != null) {
			this.scheme = from.getScheme();
			this.authority = from.getAuthority();
			this.path = from.getPath();
			this.queryParameters = segmentQuery(from.getQuery());
			this.fragment = from.getFragment();
		}
	}

	/**
	 * Parses a query into an ordered map, e.g. "a=1&b=2" gives {a=1, b=2}. Pairs without exactly
	 * one non-empty value, such as "flag", "a=" or "a=b=c", are dropped, and a repeated key keeps
	 * its last value.
	 */
	private Map<String, String> segmentQuery(final String query) {
		final Map<String, String> queryMap = new LinkedHashMap<String, String>();
		if (query != null) {
			final String qsDelimiter = Character.toString(QUERY_SEPARATOR);
			final String qpDelimiter = Character
					.toString(QUERY_ELEMENT_SEPARATOR);
			// Split qs into tokens
			for (final String pair : query.split(qsDelimiter)) {
				// Split each token into key-value pairs
				final String[] qp = pair.split(qpDelimiter);
				if (qp.length == 2) {
					queryMap.put(qp[0], qp[1]);
				}
			}
		}
		return queryMap;
	}

	public URIBuilder scheme(final String scheme) {
		this.scheme = scheme;
		return this;
	}

	public URIBuilder userInfo(final String userInfo) {
		this.userInfo = userInfo;
		return this;
	}

	public URIBuilder authority(final String authority) {
		this.authority = authority;
		return this;
	}

	public URIBuilder host(final String host) {
		this.host = host;
		return this;
	}

	public URIBuilder port(final int port) {
		this.port = port;
		return this;
	}

	public URIBuilder path(final String path) {
		this.path = path;
		return this;
	}

	/**
	 * Adds to the existing segments rather than replacing them.
	 */
	public URIBuilder pathSegments(final String[] pathSegments) {
		this.pathSegments.addAll(Arrays.asList(pathSegments));
		return this;
	}

	public URIBuilder pathSegments(final Collection<String> pathSegments) {
		this.pathSegments.addAll(pathSegments);
		return this;
	}

	public URIBuilder pathSegment(final String pathSegment) {
		this.pathSegments.add(pathSegment);
		return this;
	}

	public URIBuilder query(final String query) {
		this.query = query;
		return this;
	}

	/**
	 * Existing keys are overwritten but keep their original position in the order.
	 */
	public URIBuilder queryParameters(final Map<String, String> queryParameters) {
		this.queryParameters.putAll(queryParameters);
		return this;
	}

	public URIBuilder queryParameter(final String name, final String value) {
		this.queryParameters.put(name, value);
		return this;
	}

	public URIBuilder fragment(final String fragment) {
		this.fragment = fragment;
		return this;
	}

	/**
	 * Use this method to validate the building URI at any time. The authority,
	 * path and query are built from their parts, after which later changes to
	 * those parts no longer affect them. If the call is successful, the
	 * fluent-interface of this builder can still be used.
	 * 
	 * @return this object for chaining, enabling the fluent-interface.
	 * @throws URISyntaxException
	 *             if this URI string does not validate.
	 */
	public URIBuilder validate() throws URISyntaxException {
		buildParts();
		// Built only so that invalid parts throw; the instance itself is discarded.
		new URI(scheme, authority, path, query, fragment);
		return this;
	}

	/**
	 * Each part is derived only while its explicit field is null, and the result is stored back. A
	 * second call therefore keeps the first result even if the host, segments or parameters have
	 * changed since. Example: userInfo "u", host "h", port 8443 gives "u@h:8443".
	 */
	private void buildParts() {

		final StringBuilder b = new StringBuilder();

		// If there is no authority, build from host and port.
		if (authority == null
				&& host != null) {

			b.setLength(0);
			if (userInfo != null) {
				b.append(userInfo).append(USER_INFO_DELIMITER);
			}

			b.append(host);

			if (port > 0) {
				b.append(PORT_DELIMITER).append(port);
			}

			authority = b.toString();
		}

		if (path == null
				&& !pathSegments.isEmpty()) {
			b.setLength(0);
			// Segments are joined as given, so ["a", "b"] gives "a/b", and an empty segment
			// produces a doubled slash.
			for (final String segment : pathSegments) {
				b.append(segment).append(PATH_SEPARATOR);
			}
			b.deleteCharAt(b.length() - 1); // remove last separator
			path = b.toString();
		}

		// Only need preceding slash if there is a host otherwise URI will throw
		// exception.
		if (authority != null
				&& path != null
				&& !path.isEmpty()
				&& PATH_SEPARATOR != path.charAt(0)) {
			// With an authority present, "a/b" becomes "/a/b".
			path = PATH_SEPARATOR + path;
		}

		if (query == null
				&& !queryParameters.isEmpty()) {
			b.setLength(0);
			// {x=1, y=2} gives "x=1&y=2". Keys and values are not escaped, so an '&' or '=' inside
			// them changes how the query splits.
			for (final Map.Entry<String, String> q : queryParameters.entrySet()) {
				b.append(q.getKey()).append(QUERY_ELEMENT_SEPARATOR)
						.append(q.getValue()).append(QUERY_SEPARATOR);
			}
			b.deleteCharAt(b.length() - 1); // remove last separator
			query = b.toString();
		}
	}

	/**
	 * Returns a built, URI instance from this builder. In the event of a
	 * invalid URI property value, such as a host that does not form a valid
	 * hostname, an exception is thrown - the corrupted state of this builder
	 * can't be preserved.
	 * 
	 * @return a built, URI instance.
	 * @throws IllegalArgumentException
	 *             if the URI state was invalid.
	 */
	public URI build() {
		buildParts();
		try {
			// The multi-argument constructor quotes characters that are illegal in each part.
			return new URI(scheme, authority, path, query, fragment);
		} catch (final URISyntaxException e) {
			// The fields derived by buildParts stay set after this failure.
			Log.warn(TAG, e);
			throw new IllegalArgumentException(e);
		}
	}
}
