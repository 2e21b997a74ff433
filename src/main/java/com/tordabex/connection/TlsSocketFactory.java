/*
 * Wraps the socket factory of an SSLContext built for the given protocol and trust managers, and
 * passes every socket it creates through enableTls before returning it. Each of the six
 * createSocket overloads delegates first, then limits the enabled protocols to TLSv1.1, TLSv1.2
 * and TLSv1.3. If that set is refused, it falls back to TLSv1.1 and TLSv1.2. Cipher suite queries
 * go straight to the wrapped factory.
 */
package com.tordabex.connection;

import timber.log.Timber;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    /**
     * protocol goes to SSLContext.getInstance, so an unknown name throws NoSuchAlgorithmException
     * here rather than when sockets are created.
     */
    public TlsSocketFactory(TrustManager[] trustManagers, String protocol) throws KeyManagementException, NoSuchAlgorithmException {
        final SSLContext context = SSLContext.getInstance(protocol);
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the provider use its default source.
        context.init(null, trustManagers, null);
        delegate = context.getSocketFactory();
    }

    // Falls back to TLSv1.1/TLSv1.2 when TLSv1.3 cannot be enabled.
    private Socket enableTls(Socket socket) {
        // Only SSLSockets are changed; any other socket, and null, is returned as it came.
        if (socket != null && (socket instanceof SSLSocket)) {
            // setEnabledProtocols throws IllegalArgumentException when any listed protocol is
            // unsupported, as TLSv1.3 is on platforms that lack it, and the catch then retries
            // without it. If the fallback also throws, the exception propagates out of
            // createSocket.
            try {
                ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2", "TLSv1.3"});
            } catch (Exception e) {
                Timber.e(e);
                ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
            }
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = delegate.createSocket(host, port, localAddress, localPort);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket() throws IOException {
        Socket socket = delegate.createSocket();
        return enableTls(socket);
    }
}
