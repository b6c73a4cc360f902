/*
 * Lets the Apache HTTP client open sockets that connect over TCP first and are then wrapped in TLS
 * with host name verification. The handshake is finished inside connectSocket.
 */
package unnamed;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * HTTPS sockets for the host client: TLS over the connected socket, with the platform's trusted certificates and the
 * host name checked.
 */
final class SslSocketFactory implements SocketFactory {

    @Override
    public Socket createSocket() throws IOException {
        return new Socket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {
        Socket plain = sock != null ? sock : createSocket();
        // Binds only when a local address or port was asked for; a null address with a port binds
        // the wildcard address.
        if (localAddress != null || localPort > 0) {
            plain.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        // A zero timeout from params means waiting without limit, for both the connect timeout and
        // the read timeout.
        plain.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        // autoClose is true, so closing the TLS socket also closes the plain one under it; host is
        // the name that the HTTPS endpoint check verifies.
        SSLSocket ssl = (SSLSocket) ((javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault())
                .createSocket(plain, host, port, true);
        SSLParameters sslParameters = ssl.getSSLParameters();
        sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
        ssl.setSSLParameters(sslParameters);
        // Handshaking here makes certificate and host name failures throw from connectSocket
        // rather than at the first read or write.
        ssl.startHandshake();
        return ssl;
    }

    @Override
    public boolean isSecure(Socket sock) {
        return sock instanceof SSLSocket;
    }
}
