/*
 * Host and port of an HTTP proxy, turned into a java.net.Proxy for connections made through it.
 */
package com.dorrifen.banking.commons.http;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * An HTTP proxy server to connect through.
 */
public class HttpProxy {

    private final String host;
    private final int port;

    public HttpProxy(final String host, final int port) {
        this.host = host;
        this.port = port;
    }

    public Proxy toJavaProxy() {
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }

}
