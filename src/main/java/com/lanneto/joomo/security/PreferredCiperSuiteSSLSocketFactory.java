/*
 * Wraps another SSL socket factory so that one cipher suite is placed first in the suites it
 * reports and enables. Every createSocket overload lets the delegate build the socket, casts it to
 * SSLSocket and enables the reordered default list, which is recomputed on each call. The two
 * cipher-suite getters return the same reordered lists.
 */
package com.lanneto.joomo.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class PreferredCiperSuiteSSLSocketFactory extends SSLSocketFactory {

	/* Preferred cipher suite */
	private static final String PREFERRED_CIPHER_SUITE = "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA";
	private final SSLSocketFactory delegate;

	/**
	 * With defaults [A, P, B] and P the preferred suite, remove succeeds and the result is [P, A,
	 * B]. If P is absent from the defaults but supported, [A, B] becomes [P, A, B]. If it is
	 * neither, the list comes back unchanged.
	 */
	private static String[] setupPreferredDefaultCipherSuites(
			SSLSocketFactory delegate) {
		String[] d_ciphers = delegate.getDefaultCipherSuites();
		ArrayList<String> ciphers = new ArrayList<String>(Arrays.asList(d_ciphers));
		if (ciphers.remove(PREFERRED_CIPHER_SUITE)
				|| Arrays.asList(delegate.getSupportedCipherSuites()).contains(PREFERRED_CIPHER_SUITE)) {
			ciphers.add(0, PREFERRED_CIPHER_SUITE);
		}
		return ciphers.toArray(new String[ciphers.size()]);
	}

	/**
	 * Unlike the default list, the preferred suite is put first whether or not the delegate lists
	 * it, and removing it first keeps it from appearing twice.
	 */
	private static String[] setupPreferredSupportedCipherSuites(
			SSLSocketFactory delegate) {
		String[] s_ciphers = delegate.getSupportedCipherSuites();
		ArrayList<String> ciphers = new ArrayList<String>(Arrays.asList(s_ciphers));
		ciphers.remove(PREFERRED_CIPHER_SUITE);
		ciphers.add(0, PREFERRED_CIPHER_SUITE);
		return ciphers.toArray(new String[ciphers.size()]);
	}

	public PreferredCiperSuiteSSLSocketFactory(SSLSocketFactory delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {

		// The cast below throws ClassCastException if the delegate returns a socket that is not an
		// SSLSocket.
		Socket sslSocket = delegate.createSocket(socket, host, port, autoClose);
		String[] ciphers = setupPreferredDefaultCipherSuites(delegate);
		((SSLSocket) sslSocket).setEnabledCipherSuites(ciphers);
		return sslSocket;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return setupPreferredDefaultCipherSuites(delegate);
	}
	@Override
	public String[] getSupportedCipherSuites() {
		return setupPreferredSupportedCipherSuites(delegate);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		Socket sslSocket = delegate.createSocket(host, port);
		String[] ciphers = setupPreferredDefaultCipherSuites(delegate);
		((SSLSocket) sslSocket).setEnabledCipherSuites(ciphers);
		return sslSocket;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localhost,
			int localport) throws IOException {
		Socket sslSocket = delegate.createSocket(host, port, localhost, localport);
		String[] ciphers = setupPreferredDefaultCipherSuites(delegate);
		((SSLSocket) sslSocket).setEnabledCipherSuites(ciphers);
		return sslSocket;
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		Socket sslSocket = delegate.createSocket(host, port);
		String[] ciphers = setupPreferredDefaultCipherSuites(delegate);
		((SSLSocket) sslSocket).setEnabledCipherSuites(ciphers);
		return sslSocket;
	}

	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		Socket sslSocket = delegate.createSocket(address, port, localAddress, localPort);
		String[] ciphers = setupPreferredDefaultCipherSuites(delegate);
		((SSLSocket) sslSocket).setEnabledCipherSuites(ciphers);
		return sslSocket;
	}

}
