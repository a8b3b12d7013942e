package com.netease.ntunisdk.httpdns;

import android.net.SSLCertificateSocketFactory;

import com.netease.ntunisdk.httpdns.net.TlsSniSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * The Android host's TLS, as the HTTPDNS code has it on a device, for the JVM under Robolectric.
 * Android's HttpsURLConnection opens the plain socket itself and hands it to the factory's layered
 * createSocket(Socket, host, port, autoClose); the JDK's first asks for an unconnected socket,
 * which TlsSniSocketFactory doesn't make: its shadow answers as javax.net.SocketFactory does, so
 * the JDK takes the Android path. SSLCertificateSocketFactory needs the device's conscrypt: its
 * shadow makes the JDK's TLS sockets (with SNI) from a context that trusts this test's own
 * certificate. The JDK's default hostname verifier refuses every name; the platform's checks the
 * name against the certificate, as verify() does here.
 */
public class TlsHost {
    /**
     * Built once per JVM and read by the socket factory shadow.
     */
    static SSLContext context;

    /** A key and self-signed certificate for 127.0.0.1 and localhost, made by the JDK's keytool. */
    public static SSLContext init() throws Exception {
        if (context == null) {
            // Only the unique name is kept: keytool would try to read an existing empty file as a
            // keystore.
            File file = File.createTempFile("httpdns", ".p12");
            file.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "server", "-keyalg", "EC", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                    "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", "secret")
                    .redirectErrorStream(true).start();
            // Drains keytool's output so it can't block on a full pipe before waitFor.
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, "secret".toCharArray());
            }
            file.delete();
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, "secret".toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The same store is the trust store, so only this self-signed certificate is trusted.
            trust.init(store);
            context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        }
        // Set on every call, not only when the context is built, because the default verifier is
        // JVM-wide.
        HttpsURLConnection.setDefaultHostnameVerifier(TlsHost::verify);
        return context;
    }

    static boolean verify(String host, SSLSession session) {
        try {
            X509Certificate cert = (X509Certificate) session.getPeerCertificates()[0];
            // Each entry is [type, value]; IP and DNS entries are both compared. A certificate
            // without alternative names throws inside the try and verifies as false.
            for (List<?> name : cert.getSubjectAlternativeNames()) {
                if (host.equalsIgnoreCase(String.valueOf(name.get(1)))) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Implements(TlsSniSocketFactory.class)
    public static class ShadowTlsSniSocketFactory {
        @Implementation
        protected Socket createSocket() throws SocketException {
            // The JDK falls back to connecting a plain socket and layering TLS on it only when the
            // cause is an UnsupportedOperationException.
            SocketException e = new SocketException("Unconnected sockets not implemented");
            e.initCause(new UnsupportedOperationException());
            throw e;
        }
    }

    @Implements(SSLCertificateSocketFactory.class)
    public static class ShadowSSLCertificateSocketFactory {
        @Implementation
        protected Socket createSocket(InetAddress address, int port) throws java.io.IOException {
            // Connects without SNI; setHostname adds the server name afterwards.
            return context.getSocketFactory().createSocket(address, port);
        }

        @Implementation
        protected void setUseSessionTickets(Socket socket, boolean useSessionTickets) {
        }

        @Implementation
        protected void setHostname(Socket socket, String hostName) {
            SSLSocket ssl = (SSLSocket) socket;
            SSLParameters params = ssl.getSSLParameters();
            // Replaces any server names already in the parameters with this one.
            params.setServerNames(Collections.singletonList(new SNIHostName(hostName)));
            ssl.setSSLParameters(params);
        }
    }
}
