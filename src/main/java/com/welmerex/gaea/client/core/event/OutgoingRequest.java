/*
 * Gathers everything one outgoing request may carry: cookies and headers, login, encryption, form
 * data and body, queue names, and many untyped slots for callers. PageController builds one with
 * requestType 9 for each http or https link. It puts the resolved address both in tag and in
 * params under "url", and sends the request to module 3 with destination 0.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.HeaderMap;

import java.util.ArrayList;

/**
 * A page, ajax, download or form request. Fields left at their defaults are not sent.
 */
public class OutgoingRequest extends BaseRequest {
	public Object content;
	public String cookie;
	/**
	 * PageController's ServerRequest branch replaces this map with params itself, not a copy, so
	 * both names then refer to one map.
	 */
	public HeaderMap headers = new HeaderMap();
	public boolean keepAlive;
	public String referer;
	public String fileName;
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
	public Object omcHeader;
	public Object pageParams;
	public boolean chained;
	public Object webViewParams;
	public Object subRequests;
	public int requestCount;
	public Object verifyResult;
	public Object interfaceStream;
	public Object customStream;
	public boolean scanFlow;
	public boolean resendAuth;
	public boolean tokenRefresh;
	public boolean authRefresh;
	public FormData formData;
	public int eventId;
	public byte[] body;
	/**
	 * The constructor overwrites this empty default with appId.
	 */
	public String queueKey = "";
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
	/**
	 * Raw, untyped list that starts empty; nothing here adds to it.
	 */
	public ArrayList submitDatas = new ArrayList();
	/**
	 * Sent as request headers.
	 */
	public HeaderMap chainProperties = new HeaderMap();
	/**
	 * Sent as name:value records in the body.
	 */
	public HeaderMap urlProperties = new HeaderMap();
	public int sourceHint;
	public String sessionName;
	public Object callerTag;
	public boolean ignoreResponse;
	public boolean fireAndForget;
	/**
	 * Defaults to "" as in SubmitRequest; nothing here sets it.
	 */
	public String pushIdentifier = "";

	/**
	 * requestType holds the command for a ServerRequest and 9 for the link requests that
	 * PageController builds.
	 */
	public OutgoingRequest(String appId, int requestType) {
		this.appId = appId;
		// The queue names both start equal to appId; a caller who wants a different queue has to
		// set them after construction.
		this.queueAppId = appId;
		this.queueKey = appId;
		this.requestType = requestType;
	}
}
