package com.dorrifen.banking.commons.http;

import com.dorrifen.banking.commons.cookies.CookieMap;
import com.dorrifen.banking.commons.environment.Environment;

import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * An HTTP request, made with {@link Builder}: an {@link HttpGetRequest} unless the builder was
 * told to post, then an {@link HttpPostRequest}.
 */
public abstract class HttpRequest {

    /** Timeouts in milliseconds when the builder is given none. */
    private static final int DEFAULT_TIMEOUT = 30000;

    private final URI uri;
    private final String userAgent;
    private final boolean followRedirects;
    private final boolean ignoreResponseContent;
    private final int connectTimeout;
    private final int readTimeout;
    private final int writeTimeout;
    /** Cookies added to the shared store before connecting; no builder option sets any. */
    private final CookieMap cookies = new CookieMap();
    private final HttpHeaders headers;
    private final CookieStore cookieStore;

    protected HttpRequest(final Builder builder) {
        this.uri = builder.uri;
        this.userAgent = builder.userAgent;
        this.followRedirects = builder.followRedirects;
        this.ignoreResponseContent = builder.ignoreResponseContent;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.headers = new HttpHeaders();
        for (final Map.Entry<String, Collection<String>> header : builder.headers.entrySet()) {
            this.headers.put(header.getKey(), new ArrayList<String>(header.getValue()));
        }
        this.cookieStore = builder.cookieStore;
    }

    public URI getUri() {
        return uri;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean getFollowRedirects() {
        return followRedirects;
    }

    public boolean getIgnoreResponseContent() {
        return ignoreResponseContent;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public boolean hasCookies() {
        return !cookies.isEmpty();
    }

    public CookieMap getCookies() {
        return cookies;
    }

    public boolean hasHeaders() {
        return !headers.isEmpty();
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    /**
     * No builder option sets a policy, so this is null: the client then accepts all cookies for
     * a given store.
     */
    public CookiePolicy getCookiePolicy() {
        return null;
    }

    /**
     * Null unless set: the client then uses the shared default cookie manager.
     */
    public CookieStore getCookieStore() {
        return cookieStore;
    }

    /**
     * Builds a request. Defaults: GET, the environment's user agent, no redirects followed,
     * response content read, 30 s connect, read and write timeouts.
     */
    public static class Builder {

        private final URI uri;
        private String userAgent;
        private boolean followRedirects = false;
        private boolean ignoreResponseContent = false;
        private int connectTimeout = DEFAULT_TIMEOUT;
        private int readTimeout = DEFAULT_TIMEOUT;
        private int writeTimeout = DEFAULT_TIMEOUT;
        private final HttpHeaders headers = new HttpHeaders();
        private CookieStore cookieStore;
        private boolean post = false;
        private String content;
        private String contentType;

        public Builder(final URI uri) {
            this.uri = uri;
            this.userAgent = Environment.getHttpUserAgent();
        }

        public Builder get() {
            this.post = false;
            this.content = null;
            this.contentType = null;
            return this;
        }

        /**
         * A post without content.
         */
        public Builder post() {
            this.post = true;
            return this;
        }

        public Builder post(final String content, final String contentType) {
            this.post = true;
            this.content = content;
            this.contentType = contentType;
            return this;
        }

        /**
         * Adds a value to the named header; earlier values of the name are kept.
         */
        public Builder header(final String name, final String value) {
            Collection<String> values = headers.get(name);
            if (values == null) {
                values = new ArrayList<String>();
                headers.put(name, values);
            }
            values.add(value);
            return this;
        }

        public Builder userAgent(final String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder connectTimeout(final int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder readTimeout(final int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder followRedirects(final boolean followRedirects) {
            this.followRedirects = followRedirects;
            return this;
        }

        public Builder ignoreResponseContent(final boolean ignoreResponseContent) {
            this.ignoreResponseContent = ignoreResponseContent;
            return this;
        }

        public Builder cookieStore(final CookieStore cookieStore) {
            this.cookieStore = cookieStore;
            return this;
        }

        public HttpRequest build() {
            return post ? new HttpPostRequest(this, content, contentType) : new HttpGetRequest(this);
        }
    }

}
