/*
 * Every socket and cipher-suite call is delegated to the platform's default TLS factory. The only
 * change is the host name passed when a TLS socket is layered over an already connected socket.
 * The connection given at construction is read again on each such call, so its Host header has to
 * be set before it connects.
 */
package com.sf.sdk.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS for a connection whose URL host was replaced by a resolved IP: the handshake asks (SNI) for
 * the connection's Host header rather than the IP. Paired with HostHeaderVerifier.
 */
public class HostSocketFactory extends SSLSocketFactory {
    /**
     * Used only to read its Host request property; this class never opens or closes it.
     */
    private final HttpURLConnection connection;
    private final SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();

    public HostSocketFactory(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // This overload receives the already connected plain socket, so it is the one where the
        // name sent in the handshake can be swapped.
        String hostHeader = connection.getRequestProperty("Host");
        // Without a Host header, the URL's host goes through unchanged; with one, the handshake
        // names that header's value even though the socket reached an IP.
        return factory.createSocket(socket, hostHeader == null ? host : hostHeader, port, autoClose);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    /**
     * The plain overloads keep the host as given, because they make no handshake of their own.
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return factory.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return factory.createSocket(address, port, localAddress, localPort);
    }
}
