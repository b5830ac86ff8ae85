/*
 * Builds an SSLContext from the platform's default trust managers and wraps its socket factory.
 * Each of the five createSocket overloads makes a socket through that delegate and passes it to
 * enableTLS before returning it. The cipher suite lists come from the delegate unchanged.
 */
package com.dravanex.starmakerdownloader.service

import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * An SSLSocketFactory whose sockets enable TLS 1.1 and 1.2, which older platforms support but do
 * not turn on; trustManager is the platform's default one that the factory was built with.
 */
class TLSSocketFactory : SSLSocketFactory() {
    var trustManager: X509TrustManager? = null
    private val delegate: SSLSocketFactory

    init {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory load the system's default trusted certificates.
        trustManagerFactory.init(null as KeyStore?)
        // Null when no X509TrustManager is among them; the context below still gets the full
        // array.
        trustManager = trustManagerFactory.trustManagers.firstOrNull { it is X509TrustManager } as X509TrustManager?
        val context = SSLContext.getInstance("TLS")
        // No key managers and the default random source, so the sockets present no client
        // certificate.
        context.init(null, trustManagerFactory.trustManagers, null)
        delegate = context.socketFactory
    }

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket =
        enableTLS(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(host: String?, port: Int): Socket = enableTLS(delegate.createSocket(host, port))

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket =
        enableTLS(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress?, port: Int): Socket = enableTLS(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket =
        enableTLS(delegate.createSocket(address, port, localAddress, localPort))

    private fun enableTLS(socket: Socket): Socket {
        // Sockets that are not SSLSockets are returned unchanged.
        if (socket is SSLSocket) {
            // Example: supported TLSv1, TLSv1.1, TLSv1.2 and TLSv1.3 leaves exactly TLSv1.1 and
            // TLSv1.2 enabled, so every other version is off; if neither is supported, the filter
            // is empty and the enabled list stays as it was.
            socket.enabledProtocols = socket.supportedProtocols.filter { it == "TLSv1.1" || it == "TLSv1.2" }
                .toTypedArray().ifEmpty { socket.enabledProtocols }
        }
        return socket
    }
}
