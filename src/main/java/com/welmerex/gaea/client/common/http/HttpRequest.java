/*
 * Builds and runs one GET or POST: setters fill in the URL, body, timeout and session id, and
 * execute() assembles the request, adds the headers and sends it through the caller's client or a
 * lazily created shared one. abort() may be called from another thread at any time. The volatile
 * flag makes an abort before sending fail the exchange, and an abort during the exchange reaches
 * the live request.
 */
package com.welmerex.gaea.client.common.http;

import com.welmerex.gaea.client.common.HeaderMap;
import com.welmerex.gaea.client.net.RequestInfo;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One HTTP exchange of a request, over the given client or the shared one.
 */
public class HttpRequest {
	private static DefaultHttpClient sharedClient;

	public RequestInfo requestInfo;
	private String url;
	private int timeout = 45000;
	private HttpEntity entity;
	private int connType;
	private String extra;
	private DefaultHttpClient httpClient;
	private HttpRequestBase request;
	private volatile boolean aborted;

	/**
	 * The client shared by all requests that bring none, safe for several threads.
	 */
	public static synchronized DefaultHttpClient getSharedClient() {
		// Created once under the class lock; the thread-safe connection manager pools connections
		// so concurrent requests can share the client. It allows 15 seconds to connect and waits
		// 45 seconds for data.
		if (sharedClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 45000);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			sharedClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		}
		return sharedClient;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public HttpEntity getEntity() {
		return entity;
	}

	public void setConnType(int connType) {
		this.connType = connType;
	}

	/**
	 * A session id sent as the "sessionid" header.
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setHttpClient(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	/**
	 * Runs the exchange: a POST of the entity, or a GET when post is false.
	 */
	public HttpResponse execute(boolean post, HeaderMap headers) throws IOException {
		if (post) {
			HttpPost p = new HttpPost(url);
			if (entity != null) {
				p.setEntity(entity);
			}
			request = p;
		} else {
			request = new HttpGet(url);
		}
		// Headers keep their order, and duplicate names are sent as separate headers.
		for (int i = 0; headers != null && i < headers.size(); i++) {
			request.addHeader(headers.getKey(i), headers.getValue(i));
		}
		if (extra != null && extra.length() > 0) {
			// setHeader replaces any "sessionid" header that the map already added.
			request.setHeader("sessionid", extra);
		}
		// This per-request timeout, 45 seconds unless set, overrides the client's own read timeout
		// for this exchange.
		HttpConnectionParams.setSoTimeout(request.getParams(), timeout);
		// Checked after the request is built, so an abort() that came before execute(), while
		// request was still null, still stops the exchange.
		if (aborted) {
			throw new IOException("aborted");
		}
		return (httpClient != null ? httpClient : getSharedClient()).execute(request);
	}

	public void abort() {
		aborted = true;
		if (request != null) {
			request.abort();
		}
	}
}
