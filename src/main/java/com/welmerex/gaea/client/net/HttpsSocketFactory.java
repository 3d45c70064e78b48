/*
 * Builds TLS sockets from the default SSL socket factory for the HTTP client, either connecting a
 * fresh socket or layering TLS over an existing one. Both paths end in verify, which completes the
 * handshake and then checks the host name against the session.
 */
package com.welmerex.gaea.client.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The socket factory of the "https" scheme: TLS with the platform's trusted certificates, and
 * the server's name checked against its certificate.
 */
public class HttpsSocketFactory implements LayeredSocketFactory {
	private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}

	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
			int localPort, HttpParams params) throws IOException {
		SSLSocket socket = (SSLSocket) (sock != null ? sock : createSocket());
		if (localAddress != null || localPort > 0) {
			// Binds only when a local address or port is given; a negative port becomes 0, letting
			// the system pick one.
			socket.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
		}
		socket.connect(new InetSocketAddress(host, port),
				HttpConnectionParams.getConnectionTimeout(params));
		socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		return verify(socket, host);
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		return verify((SSLSocket) factory.createSocket(socket, host, port, autoClose), host);
	}

	public boolean isSecure(Socket sock) {
		return true;
	}

	private Socket verify(SSLSocket socket, String host) throws IOException {
		// The handshake comes first because the session checked below has the peer certificates
		// only afterwards; a mismatch closes the socket before throwing.
		socket.startHandshake();
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.getSession())) {
			socket.close();
			throw new SSLPeerUnverifiedException("certificate does not match " + host);
		}
		return socket;
	}
}
