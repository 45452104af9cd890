/*
 * HostnameVerifier bound to one HttpURLConnection that checks the TLS session's certificate
 * through the platform default verifier. It checks the name in the connection's Host request
 * header instead of the host the socket connected to.
 */
package com.sf.sdk.net;

import java.net.HttpURLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HostHeaderVerifier implements HostnameVerifier {
    private final HttpURLConnection connection;

    public HostHeaderVerifier(HttpURLConnection connection) {
        this.connection = connection;
    }

    // Checks the certificate against the connection's Host header, falling back to the URL host.
    @Override
    public boolean verify(String hostname, SSLSession session) {
        String hostHeader = connection.getRequestProperty("Host");
        if (hostHeader == null) {
            hostHeader = connection.getURL().getHost();
        }

        // The hostname argument is not used; the result depends only on the Host header or the URL
        // host.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostHeader, session);
    }
}
