/*
 * SSLSocketFactory tied to one HttpsURLConnection: it opens a new TLS socket to the address of the
 * already connected plain socket, sends the connection's Host header as SNI, and checks the server
 * certificate against that name. Only createSocket(Socket, String, int, boolean) builds a socket;
 * the other overloads return null and both cipher-suite getters return empty arrays. Building the
 * session cache reads a Context from HttpDNSProxy, so that Context has to be set before a
 * handshake.
 */
package com.netease.ntunisdk.httpdns.net;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.os.Build;

import com.netease.ntunisdk.httpdns.HttpDNSProxy;
import com.netease.ntunisdk.httpdns.utils.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSniSocketFactory extends SSLSocketFactory {

    private final String TAG = "TlsSniSocketFactory";
    /**
     * The platform default verifier; it is called by hand after the handshake, not installed on
     * the connection.
     */
    private HostnameVerifier mHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    /**
     * Used only to read the Host request property when the socket is built.
     */
    private HttpsURLConnection mConn;

    public TlsSniSocketFactory(HttpsURLConnection conn) {
        this.mConn = conn;
    }

    @Override
    public Socket createSocket() throws IOException {
        return null;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return null;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Prefer the Host header of the connection as the TLS peer host
        String peerHost = this.mConn.getRequestProperty("Host");
        // Without a Host header, the host name HttpsURLConnection passes in is used both for SNI
        // and for verification.
        if (peerHost == null)
            peerHost = host;
        LogUtil.i(TAG + " [createSocket] peerHost=" + peerHost);
        // Retrieve the IP address host
        InetAddress address = s.getInetAddress();
        if (autoClose) {
            // We don't need the connection hostname any more
            s.close();
        }
        // Now create an SSLSocket connected to the IP address
        SSLCertificateSocketFactory sslSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory
                .getDefault(
                        0,
                        new SSLSessionCache(HttpDNSProxy.getInstance().getmContext())
                );
        // Opens a fresh TCP connection to the same address and port; the 0 given to getDefault is
        // the handshake timeout, meaning none.
        SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(address, port);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // setUseSessionTickets and setHostname are public on SSLCertificateSocketFactory only
            // from API 17, hence the version checks.
            sslSocketFactory.setUseSessionTickets(ssl, true);
        }
        // Enables every protocol the socket supports, not just its default set.
        ssl.setEnabledProtocols(ssl.getSupportedProtocols());
        // Set up SNI before the handshake
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LogUtil.i(TAG + " [createSocket] Setting SNI hostname");
            sslSocketFactory.setHostname(ssl, peerHost);
        } else {
            LogUtil.i(TAG + " [createSocket] No documented SNI support on Android <4.2, trying with reflection");
            try {
                // Looks up a public setHostname(String) on the socket's runtime class; any failure
                // is logged and the connection goes on without SNI.
                java.lang.reflect.Method setHostnameMethod = ssl.getClass().getMethod("setHostname", String.class);
                setHostnameMethod.invoke(ssl, peerHost);
            } catch (Exception e) {
                LogUtil.i(TAG + " [createSocket] Exception=" + e.toString());
                e.printStackTrace();
            }
        }
        // Verify that the certificate hostname matches the peer host
        SSLSession session = ssl.getSession();
        if (!mHostnameVerifier.verify(peerHost, session)) {
            // A name mismatch aborts the connection even though the TLS handshake itself
            // succeeded.
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + peerHost);
        }
        LogUtil.i(TAG + " [createSocket] Established " + session.getProtocol() + " connection with "
                + session.getPeerHost() + " using " + session.getCipherSuite());
        return ssl;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Empty arrays; this factory reports no cipher suites of its own.
        return new String[0];
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return new String[0];
    }
}
