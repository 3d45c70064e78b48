/*
 * Carries everything about one request and runs its HTTP exchange. The usual path is prepare,
 * which fills httpRequest's body, URL and target file and then sets connection; then send, which
 * queues the object with module 3, whose thread calls execute. execute builds an HttpResponseEvent
 * from the response or the error and passes it back to module 3. The flags cancelled,
 * cancelRequested and finished decide whether execute runs at all and whether a failed exchange
 * still reports.
 */
package com.welmerex.gaea.client.net;

import android.app.Dialog;
import android.content.Context;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.HeaderMap;
import com.welmerex.gaea.client.common.entity.EntityHolder;
import com.welmerex.gaea.client.common.http.HttpRequest;
import com.welmerex.gaea.client.core.conn.ConnectionManager;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.FormData;
import com.welmerex.gaea.client.core.event.HttpResponseEvent;
import com.welmerex.gaea.client.core.event.ViewType;
import com.welmerex.gaea.client.html.js.JSDirectAjaxValue;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * One queued request: what it sends, its HTTP exchange and its state. The response goes, as an
 * HttpResponseEvent, to the connection module (3), which hands it to the sender.
 */
public class RequestInfo {
	public int requestId;
	public int ownerId;
	public Object content;
	public int requestType;
	public Object tag;
	public int destination;
	public HeaderMap params = new HeaderMap();
	public HeaderMap formFields;
	public HeaderMap fileParts;
	public HeaderMap extraParams;
	public String appId;
	public String cookie;
	public HeaderMap headers = new HeaderMap();
	public boolean keepAlive;
	public String referer;
	public String fileName;
	public String queueAppId;
	public byte[] data;
	public int connType;
	public int mode;
	public int taskMode;
	public int fileDownMode;
	public Object callback;
	public String scriptName;
	public Object responseHandler;
	public String loginUser;
	public String loginPassword;
	public String qrCode;
	public int encryptType;
	public String encryptKey;
	public Object commonParams;
	public String resourceUrl;
	public Object omcHeader;
	public Object pageParams;
	public boolean chained;
	public Object webViewParams;
	public Object subRequests;
	public int requestCount;
	public Object verifyResult;
	public Object interfaceStream;
	public Object customStream;
	public JSONObject jsonCache;
	public boolean scanFlow;
	public boolean resendAuth;
	public boolean tokenRefresh;
	public boolean authRefresh;
	public FormData formData;
	public boolean highPriority;
	public boolean persistent;
	public String signHeader;
	public HeaderMap extraHeaders;

	public int eventId;
	public byte[] body;
	public String queueKey;
	public String label;
	public boolean showProcess;
	public Object marker;
	public String token;
	public Object setting;
	public Object property;
	public Object attribute;
	public Object detail;
	public Object extra;
	public String note;
	public String url;
	public String hint;
	public Object option;
	public ViewType viewType;
	public Object memo;
	public int flag;
	public Object mark;
	public Object attachment;
	public ArrayList formParts = new ArrayList();
	public boolean showInView;

	public HttpRequest httpRequest;
	/**
	 * The exchange under way; set by prepare.
	 */
	public HttpRequest connection;
	public EntityHolder entity;
	public boolean cacheable;
	public boolean cancelled;
	public boolean cancelRequested;
	public boolean redispatch;
	/**
	 * volatile, so a value written by the thread running execute is seen by other threads calling
	 * isFinished.
	 */
	private volatile boolean finished;
	public boolean isUpload;
	public Dialog cancelPrompt;
	/**
	 * Where the response body is written; "" keeps it in memory.
	 */
	public String filePath = "";
	public long totalSize;
	public int downloadedSize;
	public int downloadMode;

	public int actionType;
	public String pageUrl;
	public String requestUrl;
	public boolean ncViewEnabled;
	public boolean handled;
	public boolean showLoading;
	public boolean showNcViewLater;
	public String sessionId;
	public UploadFile uploadFile;
	public JSDirectAjaxValue ajaxValue;
	public HeaderMap headerParams;
	public HeaderMap bodyParams;
	public HeaderMap formParams;
	public boolean skipSizeCheck;
	public int sourceHint;
	public String sessionName;
	public Object callerTag;
	public Object userData;
	public boolean ignoreResponse;
	public String pushIdentifier = "";

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isCanceled() {
		return cancelled;
	}

	public void setCanceled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public void setHttpRequest(HttpRequest httpRequest) {
		this.httpRequest = httpRequest;
		// Links both ways, so the HttpRequest can reach this object.
		httpRequest.requestInfo = this;
	}

	public void setEntity(EntityHolder entity) {
		this.entity = entity;
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	public void setNcView(boolean show) {
		this.showInView = show;
	}

	/**
	 * Reads the query of requestUrl into params.
	 */
	public void parse() {
		// A null requestUrl, or one without '?', leaves params unchanged.
		int q = requestUrl == null ? -1 : requestUrl.indexOf('?');
		if (q < 0) {
			return;
		}
		String[] pairs = requestUrl.substring(q + 1).split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			// Pairs without '=' or with an empty name are skipped; nothing is URL-decoded, and a
			// value keeps any later '='. E.g. '?a=1&b&=c&d=x=y' adds a=1 and d=x=y.
			if (eq > 0) {
				params.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
			}
		}
	}

	/**
	 * Sends params as a form to the params' url, or to the default URL.
	 */
	public void buildParams() {
		// httpRequest must already be set here; unlike prepare, this method does not create one.
		String target = params.get("url");
		StringBuffer form = new StringBuffer();
		for (int i = 0; i < params.size(); i++) {
			if (params.getKey(i).equals("url")) {
				continue;
			}
			if (form.length() > 0) {
				form.append('&');
			}
			// Keys and values are joined as they stand, without URL-encoding, e.g. a=1&b=2.
			form.append(params.getKey(i)).append('=').append(params.getValue(i));
		}
		requestUrl = target.length() > 0 ? target : AppConfig.getInstance().getDefaultUrl();
		httpRequest.setUrl(requestUrl);
		// If the entity cannot be built, the request keeps its new URL but gets no new body.
		try {
			StringEntity se = new StringEntity(form.toString(), "UTF-8");
			se.setContentType("application/x-www-form-urlencoded; charset=utf-8");
			httpRequest.setEntity(se);
		} catch (Exception e) {
		}
	}

	/**
	 * Makes the HTTP request ready: its body (the built entity, the body bytes or the JSON) and
	 * its URL (url, requestUrl, or the gateway URL for the type).
	 */
	public void prepare() {
		if (httpRequest == null) {
			setHttpRequest(new HttpRequest());
		}
		// Body sources in order of precedence: an entity already on httpRequest, then the entity
		// holder, then body bytes, then jsonCache; each step runs only while no entity is set.
		if (httpRequest.getEntity() == null && entity != null) {
			httpRequest.setEntity(entity.getEntity());
		}
		if (httpRequest.getEntity() == null && body != null) {
			httpRequest.setEntity(new ByteArrayEntity(body));
		}
		if (httpRequest.getEntity() == null && jsonCache != null) {
			try {
				StringEntity se = new StringEntity(jsonCache.toString(), "UTF-8");
				se.setContentType("application/json; charset=utf-8");
				httpRequest.setEntity(se);
			} catch (Exception e) {
			}
		}
		// A URL already on httpRequest wins; otherwise url, then requestUrl, then the configured
		// URL for requestType, with empty strings treated as absent.
		if (httpRequest.getUrl() == null) {
			String u = url;
			if (u == null || u.length() == 0) {
				u = requestUrl;
			}
			if (u == null || u.length() == 0) {
				u = AppConfig.getInstance().getRequestUrl(requestType);
			}
			httpRequest.setUrl(u);
		}
		// Synced back so requestUrl names the URL the request will use.
		requestUrl = httpRequest.getUrl();
		if (filePath.length() == 0 && fileName != null && fileName.length() > 0) {
			filePath = fileName;
		}
		// With no path or file name, type 105 responses go to a file per request under data/tmp,
		// e.g. request 7 writes data/tmp/download7; other types stay in memory.
		if (filePath.length() == 0 && requestType == 105) {
			filePath = AppConfig.getRootPath() + "data/tmp/download" + requestId;
		}
		// Set last: execute calls prepare only while connection is null, so this marks the request
		// as prepared.
		connection = httpRequest;
	}

	/**
	 * Hands the request to the connection module, which executes it on its own thread.
	 */
	public void send(Context context) {
		((ConnectionManager) EventDispatcher.getInstance().getModule(3)).sendTask(this, context);
	}

	/**
	 * Runs the exchange on the calling thread and sends the response on. A cancelled request is
	 * dropped without a response.
	 */
	public void execute(Context context) {
		// A request already finished or being cancelled is not run again and sends nothing.
		if (cancelled || cancelRequested || finished) {
			return;
		}
		if (connection == null) {
			prepare();
		}
		HttpResponseEvent ev = new HttpResponseEvent();
		ev.requestId = requestId;
		ev.eventId = eventId;
		ev.requestType = requestType;
		ev.destination = destination;
		ev.ownerId = ownerId;
		ev.appId = appId;
		ev.tag = tag;
		try {
			HeaderMap all = new HeaderMap();
			// Headers are put in order: headers, then extraHeaders, then Cookie and Referer when
			// they are non-empty.
			copy(headers, all);
			copy(extraHeaders, all);
			if (cookie != null && cookie.length() > 0) {
				all.put("Cookie", cookie);
			}
			if (referer != null && referer.length() > 0) {
				all.put("Referer", referer);
			}
			// The flag is true whenever a body exists, or when params name method POST.
			boolean post = httpRequest.getEntity() != null || "POST".equalsIgnoreCase(params.get("method"));
			HttpResponse response = httpRequest.execute(post, all);
			ev.status = response.getStatusLine().getStatusCode();
			Header[] hs = response.getAllHeaders();
			for (int i = 0; i < hs.length; i++) {
				ev.headers.add(hs[i].getName(), hs[i].getValue());
			}
			HttpEntity he = response.getEntity();
			if (he != null) {
				// A gzip Content-Encoding is unwrapped before the body is stored, so both the file
				// and the byte array hold decompressed data.
				if (he.getContentEncoding() != null
						&& he.getContentEncoding().getValue().toLowerCase().indexOf("gzip") >= 0) {
					he = new GzipDecompressingEntity(he);
				}
				// A non-empty filePath streams the body to disk and records its length in
				// totalSize; otherwise the whole body is read into memory.
				if (filePath.length() > 0) {
					totalSize = writeFile(he);
					ev.filePath = filePath;
				} else {
					ev.data = EntityUtils.toByteArray(he);
				}
			}
		} catch (Exception e) {
			// An exception during cancelling ends quietly, with finished set and no event. Any
			// other failure reports status 0 with the exception message as data, e.g. the bytes of
			// "null" when there is no message.
			if (cancelled || cancelRequested) {
				finished = true;
				return;
			}
			ev.status = 0;
			ev.data = String.valueOf(e.getMessage()).getBytes();
		}
		// finished is set before the event leaves, so a repeated execute does nothing.
		finished = true;
		EventDispatcher.getInstance().getModule(3).aSend(3, ev, context);
	}

	private static void copy(HeaderMap from, HeaderMap to) {
		if (from == null) {
			return;
		}
		for (int i = 0; i < from.size(); i++) {
			to.put(from.getKey(i), from.getValue(i));
		}
	}

	/**
	 * Overwrites any earlier file at filePath and returns the bytes written; downloadedSize
	 * follows the count as chunks arrive, cast to int.
	 */
	private long writeFile(HttpEntity he) throws java.io.IOException {
		OutputStream out = new FileOutputStream(FileUtil.createFile(filePath));
		InputStream in = he.getContent();
		long total = 0;
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				total += n;
				downloadedSize = (int) total;
			}
		} finally {
			in.close();
			out.close();
		}
		return total;
	}
}
