/*
 * Sends push-service commands over HTTP and acts on their replies. processHttpRequest is the
 * shared path used by fetchChannelList, queryPushParams, queryLatestClient and sendAction. It
 * fills the requestHeaders map through addRequestHeaders, builds the body with buildRequestEntity,
 * posts to a URL taken from preferences or AppConfig with sendRequest, then reads the reply,
 * gunzips it if needed and passes it to dispatchResponse. dispatchResponse routes on the numeric
 * request type to handlers that update static Services fields and SharedPreferences, parse channel
 * lists, store messages and follow alert-page actions. Per-request state lives in instance fields,
 * so each new request on an instance replaces the previous one's headers and response.
 */
package com.welmerex.gaea.client.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.HeaderMap;
import com.welmerex.gaea.client.common.StringResources;
import com.welmerex.gaea.client.app.xml.XmlElement;
import com.welmerex.gaea.client.app.xml.XmlParser;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.PreferenceUtil;
import com.welmerex.gaea.client.core.conn.ClientConfigResponse;
import com.welmerex.gaea.client.core.event.BaseRequest;
import com.welmerex.gaea.client.core.event.HttpResponseEvent;
import com.welmerex.gaea.client.core.event.OutgoingRequest;
import com.welmerex.gaea.client.core.event.SubmitRequest;
import com.welmerex.gaea.client.core.event.UrlRequest;
import com.welmerex.gaea.client.core.url.UrlParser;
import com.welmerex.gaea.client.core.url.UrlScheme;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomDocument;
import com.welmerex.gaea.client.html.dom.DomElement;
import com.welmerex.gaea.client.html.dom.NextAction;
import com.welmerex.gaea.client.html.dom.HtmlParser;
import com.welmerex.gaea.client.util.AppUtils;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.view.ResultView;
import com.welmerex.xloc.log.MobileClientLogUtil;
import com.welmerex.xpush.js.JsPushObject;
import com.welmerex.xpush.model.Channel;
import com.welmerex.xpush.model.FaultInfo;
import com.welmerex.xpush.model.PushItem;
import com.welmerex.xpush.model.SubscribeItem;
import com.welmerex.xpush.service.ChannelParser;
import com.welmerex.xpush.service.FaultParser;
import com.welmerex.xpush.service.Services;
import com.welmerex.xpush.util.xml.XmlEscaper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.ByteArrayBuffer;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BackgroundConnectManager {
	/**
	 * Created once per instance in the constructor and reused for every request. sendRequest
	 * registers the https scheme on it lazily and sets or removes the proxy route parameter on
	 * each call.
	 */
	protected DefaultHttpClient httpClient = null;
	/**
	 * Holds the post only while sendRequest is executing it; the finally block there sets it back
	 * to null, and abortRequest aborts it when it is set.
	 */
	protected HttpPost currentPost = null;
	/**
	 * Last reply seen by sendRequest, including non-200 replies. It is reset to null at the start
	 * of every sendRequest, and both the retry loop and processHttpRequest read it through
	 * getResponse.
	 */
	protected HttpResponse response = null;
	/**
	 * Rebuilt for each request: addRequestHeaders clears and refills it, normalizeUrlParams
	 * rewrites its url entry, and sendRequest copies every entry onto the post as a header.
	 */
	protected HashMap requestHeaders = null;
	/**
	 * Static, so one params object is shared by every instance; each constructor sets the protocol
	 * version on this same object before building its client.
	 */
	public static HttpParams httpParams = new BasicHttpParams();
	private HttpEntity responseEntity = null;
	private InputStream responseStream = null;
	/**
	 * Created on the first https request by any instance and then reused for all later https
	 * requests.
	 */
	private static HttpsSocketFactory sslFactory = null;
	/**
	 * Recomputed from the Content-Encoding header of each reply; when it is 1, the body is
	 * gunzipped before dispatch.
	 */
	private int gzipState = 0; // 1:gzip压缩, 0:未压缩
	/**
	 * Built once per processHttpRequest call and sent unchanged on the first attempt and on every
	 * retry.
	 */
	private ByteArrayEntity requestEntity;//http 请求body的内容
	/**
	 * Reply being read by processHttpRequest; its finally block clears this field together with
	 * responseEntity.
	 */
	private HttpResponse lastResponse;// http response 本身
	public boolean pendingFlag;
	private boolean forceFlag;
	/**
	 * Stored by fetchChannelList; that method also posts its result to the callback it receives as
	 * a parameter.
	 */
	public Function channelListCallback;
	public Function subscribeCallback;
	public Function jsThirdCallback;
	/**
	 * Set by handlePushStatusRsp after a subscribe reply: false only when the fault code is 0,
	 * true for any other code.
	 */
	public boolean hasError;
	/**
	 * Filled by handleChannelList while a type 19 request is being dispatched, then read back by
	 * fetchChannelList once the synchronous request returns.
	 */
	private List channels;
	boolean unusedFlagQ;
	boolean unusedFlagR;
	
	/**
	 * The version is set on the shared params before the client is built from them, so the client
	 * is created with HTTP/1.0. The header map starts empty and is filled per request.
	 */
	public BackgroundConnectManager(){
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_0);
	    httpClient = new DefaultHttpClient(httpParams);
		requestHeaders = new HashMap(0);
	}
	
	/**
     * 从本地文件或 assets 获取文件的流
     * 
     * @param path
     *            描述：文件路径
     */
    public static InputStream openLocalStream(String path, Context context) {
        // A null or empty path returns null without touching the file system or the assets.
        if (path == null) {
            return null;
        }
        if (path.length() == 0) {
            return null;
        }
        try {
            // Backslashes become slashes first, so Windows-style paths go through the same prefix
            // rules below.
            String tempPath = path.replace('\\', '/');

            // Paths already under the app data directory are kept as they are. "./x", "/x" and "x"
            // all resolve to AppConfig.workDir + "x"; for example "./img/a.png" becomes workDir +
            // "img/a.png".
            if (tempPath.startsWith("/data/data/")
                    || tempPath.startsWith(AppConfig.getDataDir())) {
                //do nothing
            } else if (tempPath.startsWith("./")) {
                tempPath = tempPath.substring(2);
                tempPath = AppConfig.workDir
                        + tempPath;
            } else if (tempPath.startsWith("/")) {
                tempPath = tempPath.substring(1);
                tempPath = AppConfig.workDir
                        + tempPath;
            } else {
                tempPath = AppConfig.workDir
                        + tempPath;
            }
            // String.replace swaps every non-overlapping "//" for "/", so "a//b" becomes "a/b",
            // but a run of three slashes still leaves two.
            tempPath = tempPath.replace("//", "/");

            try {
                File f = new File(tempPath);
                // A regular file on disk takes priority. A missing file or a directory falls
                // through to the assets lookup.
                if (f.exists() && !f.isDirectory()) {
                    return new FileInputStream(tempPath);
                }
            } catch (Exception e) {
                MobileClientLogUtil
                        .debug("ExMobiMessageManager----getFileInputStream(): "
                                + e.getMessage());
            }
            //assets
            String assetsPath;
            // The asset name is the resolved path with the workDir prefix removed. A name
            // beginning with "data/sys" loses its first five characters, so "data/sys/x.png" opens
            // "sys/x.png" from the assets.
            if (AppConfig.workDir != null) {
                assetsPath = tempPath
                        .substring(AppConfig.workDir.length());
                if (assetsPath
                        .startsWith("data/sys")) {
                    // data/sys
                    assetsPath = assetsPath.substring(5);
                }
                if (assetsPath != null) {
                    // AssetManager.open throws IOException when no such asset exists; the catch
                    // below logs it, and the method returns null.
                    return context.getAssets().open(assetsPath);
                }
            }
        } catch (IOException ioe) {
            MobileClientLogUtil
                    .debug("ExMobiMessageManager----getFileInputStream(): "
                            + ioe.getMessage());
        }
        return null;
    }

	/**
	 * Checks direct children only, in order, and returns the first one whose tag equals tagName
	 * exactly (case-sensitive). Children that are null or have no tag are skipped, and no match
	 * returns null.
	 */
	private DomElement findChildElement(
			DomElement parent, String tagName) {
		DomElement element = null;
		int num = parent.getChildCount();
		for (int i = 0; i < num; i++) {
			element =  parent.getChild(i);
			if(element == null || element.getTagName() == null) {
				continue;
			}
			if (element != null && element.getTagName().equals(tagName)) {
				return element;
			}
		}
		return null;
	} 
	
    /**
     * Builds the subscribe XML body. It writes one channel element for each channel with a
     * non-blank id, and a single params block taken from just one channel: the one whose params
     * list is largest. For example, channels with 1, 3 and 3 params give the first 3-param list,
     * because only a strictly larger list replaces the current choice.
     */
    String buildSubscribeXml(List targetChannels) {
        List<SubscribeItem> items = new ArrayList<SubscribeItem>();
        
        // The loop condition guards against a null list. A null or empty list still yields a
        // complete document with empty channels and params elements.
        for (int i = 0; targetChannels != null && targetChannels.size() > 0
                && i < targetChannels.size(); i++) {
            SubscribeItem item = new SubscribeItem();
            item.channelId = ((Channel) targetChannels.get(i)).id;
            item.params = ((Channel) targetChannels.get(i)).params;
            items.add(item);
        }
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<subscribe>");
        xml.append("<channels>");

        SubscribeItem paramsSource = new SubscribeItem();
        for (SubscribeItem item : items) {
            if (item.channelId != null && item.channelId.trim().length() > 0) {
                xml.append("<channel>" + item.channelId + "</channel>");
            }

            // The first non-null params list is taken as the starting choice, and it is replaced
            // only when a later channel has more entries.
            if (paramsSource.params == null
                    || (item.params != null && item.params.size() > paramsSource.params
                            .size())) {
                paramsSource.params = item.params;
            }
        }

        xml.append("</channels>");
        xml.append("<params>");
        if (paramsSource.params != null && paramsSource.params.size() > 0) {
            for (int i = 0; i < paramsSource.params.size(); i++) {
                xml.append("<param ");
                // Each params entry is a LinkedHashMap written as one self-closing param element,
                // with attributes in map order. Entries keyed "key" or "name" become key= and
                // value= ("name" is renamed to value). Any other entry becomes key="entryKey"
                // value="entryValue". For example, {key:"city", name:"x"} gives <param key="city"
                // value="x" />.
                LinkedHashMap paramInfo = (LinkedHashMap) paramsSource.params
                        .get(i);
                Iterator pIt = paramInfo.entrySet().iterator();

                while (pIt.hasNext()) {
                    Map.Entry param = (Map.Entry) pIt.next();
                    if (((String) param.getKey()).equals("key")
                            || ((String) param.getKey()).equals("name")) {
                        String key = (String) param.getKey();
                        if ("name".equals(key)) {
                            key = "value";
                        }
                        xml.append(key + "=\""
                                + XmlEscaper.escape((String) param.getValue()) + "\" ");
                    } else{
                    xml.append(String.format("key=\"%s\" ",
                            XmlEscaper.escape((String) param.getKey()))
                            + " "
                            + String.format("value=\"%s\" ",
                                    XmlEscaper.escape((String) param.getValue())));
                    }
                }
                xml.append("/>");
            }
        }
        xml.append("</params>");
        xml.append("</subscribe>");

        return xml.toString();
    }
    
    /**
     * Maps each param child of the root to its text, keyed by its key attribute. Elements with no
     * key or an empty key are skipped, and a repeated key keeps the last value. Null input or XML
     * the parser rejects (returns null for) gives an empty map, never null.
     */
    public static HashMap parseParams(String paramsXml) {
        HashMap params = new HashMap();

        if (paramsXml != null) {
            XmlElement docRoot = XmlParser.parse(paramsXml);
            if (docRoot != null) {
                ArrayList paramElements = docRoot.getChildren("param");
                for (int i = 0; i < paramElements.size(); i++) {
                    XmlElement ele = (XmlElement) paramElements.get(i);
                    if (ele != null) {
                        String key = ele.getAttribute("key");
                        String value = ele.getText();
                        if (key != null && key.length() > 0) {
                            MobileClientLogUtil.debug("xpush----param key===" + key);
                            MobileClientLogUtil.debug("xpush----param value===" + value);
                            params.put(key, value);
                        }
                    }
                }
            }
        }
        return params;
    }
	
    /**
     * Changes the passed map in place and returns that same map. A url entry is moved under "$url"
     * with its value encoded for use as a header.
     */
    private HashMap normalizeUrlParams(HashMap requestHeaders) {
        if (requestHeaders.containsKey("url")) {
            String url = AppUtils
                    .encodeHeader((String) requestHeaders.get("url"));
            requestHeaders.remove("url");
            requestHeaders.put("$url", url);
        }
        if (requestHeaders.containsKey("filename")) {
            String filename = AppUtils
                    .encodeHeader((String) requestHeaders.get("filename"));
            requestHeaders.remove("url");
            requestHeaders.put("$url", filename);
        }
        return requestHeaders;
    }
    
    /**
     * Handles replies to the push commands. A reply of unknown type (-1) that is not a fault page
     * is re-labelled type 1 and goes no further. An XML reply (6) is decoded as UTF-8 and, unless
     * it is a fault page, routed by request type: 19 to the channel list, 20 to push params, 21 to
     * subscribe status, and 22 to the client config. Replies of any other content type are
     * ignored.
     */
    private void handleClientRsp(HttpResponseEvent event,
            Context activityContext, String titleParam) {

        if (event.contentType == -1) {
            if (!AppUtils.isHtmlFault(new String(event.data),
                    new StringBuffer("-1"),
                    new StringBuffer(), new StringBuffer(),
                    new StringBuffer())) {
                if (event.contentType == -1)
                    event.contentType = 1;
            }
        } else if (event.contentType == 6) {
            // If UTF-8 decoding fails, xmlClient stays "" and that empty text is what the fault
            // check and the handlers see.
            String xmlClient = "";
            try {
                xmlClient = new String(event.data,
                        "utf-8");

            } catch (UnsupportedEncodingException e) {
                MobileClientLogUtil.error("recvQueryLatestClientComplete(): "
                        + e.getMessage());
            }
            boolean isFault = AppUtils.isHtmlFault(xmlClient,
                    new StringBuffer("-1"), new StringBuffer(),
                    new StringBuffer(), new StringBuffer());
            if (!isFault) {
                switch (event.requestType) {
                case 19:
                    handleChannelList(xmlClient, activityContext,
                            titleParam);
                    break;
                case 20:
                    handlePnsParams(xmlClient, activityContext,
                            titleParam);
                    break;
                case 21:
                	handlePushStatusRsp(xmlClient, activityContext,
                            titleParam);
                    break;
                case 22:
                    MobileClientLogUtil
                            .debug("devlog@@@@Command_QueryLatestUrl=Rsp=="
                                    + xmlClient);
                    // processHttpRequest copies the interfaceversion reply header into
                    // event.properties before dispatch; saveServerPushConfig needs it to parse the
                    // config.
                    String serverVersion = event.properties
                            .get("interfaceversion");
                    MobileClientLogUtil
                            .debug("devlog@@@@serVersion=Rsp===" + serverVersion);
                    saveServerPushConfig(serverVersion, xmlClient, activityContext);
                    break;
                }
            }
        }
    }
    
    /**
     * Only the fault code matters here: code 0 clears hasError, and any other code sets it.
     */
    private void handlePushStatusRsp(String responseXml,
            Context activityContext, String titleParam) {
    	FaultInfo faultMsg = FaultParser.parse(responseXml);
    	 if (faultMsg.code == 0) {
         	hasError = false;
         } else {
         	hasError = true;
         }
    }
    
    /**
     * Writes the push config only when parseClientConfig succeeds and reports a new server. It
     * turns APN push off, stores the BCS URL and reloads the push config, then rewrites the
     * per-APN URL entries in SharedPreferences. The later requests in processHttpRequest read that
     * stored BCS URL.
     */
    private void saveServerPushConfig(String serverVersion, String xmlClient,
            Context activityContext) {
        
        ClientConfigResponse config = new ClientConfigResponse();
        if (AppUtils.parseClientConfig(serverVersion, xmlClient, config)) {
                MobileClientLogUtil
                .debug("devlog@@@@serVersion=Rsp==respose.isNewServer=="+serverVersion+"==" + config.isNewServer);
                if (config.isNewServer) {
                    PreferenceUtil.put(
                            activityContext, "isApnPush",
                            "false");
                    
                    String bcsUrl = config.bcsUrl;
                    MobileClientLogUtil
                    .debug("devlog@@@@respose.bcsUrl=Rsp==" + config.bcsUrl);
                    PreferenceUtil.put(
                            activityContext, "pushBCSUrl",
                            bcsUrl);
                    
                    AppConfig.getInstance()
                            .reloadPushConfig(activityContext);

                    // This first pass clears the four per-APN keys for each listed name until it
                    // reaches the name equal to AppConfig.apnName, whose TCP URL it keeps. For
                    // example, names [a, b, c] with current APN b clear the keys for a and b, stop
                    // before c, and take apnTcpPushUrls[1].
                    String currentApnTcpUrl = "";
                    for (int i = 0; i < config.apnNames
                            .size(); i++) {
                        PreferenceUtil
                                .put(activityContext, "apnPnsUrl"
                                        + config.apnNames.get(i), "");
                        PreferenceUtil
                                .put(activityContext, "apnPnsSslUrl"
                                        + config.apnNames.get(i),
                                        "");
                        PreferenceUtil.put(
                        		activityContext, "apnName"
                                        + config.apnNames.get(i), "");
                        PreferenceUtil
                                .put(activityContext,
                                		"apnTcpPushUrl"
                                        + config.apnNames.get(i),
                                        "");
                        if (AppConfig.apnName != null
                                && AppConfig.apnName
                                        .equals(config.apnNames
                                                .get(i))) {
                            currentApnTcpUrl =
                            		(String) config.apnTcpPushUrls.get(i);
                            break;
                        }
                    }

                    // An empty result, from no matching APN or an empty entry, falls back to the
                    // global pnsTcpUrl. The preference written below always holds the global
                    // value.
                    Services.pnsTcpUrl = currentApnTcpUrl
                            .length() > 0 ? currentApnTcpUrl
								: config.pnsTcpUrl;
                	MobileClientLogUtil.debug("devlog@@@@respose.pnsTcpUrl=Rsp==" + config.pnsTcpUrl);
                   
                	PreferenceUtil.put(
                			activityContext,
                            "pushPnsTCPUrl",
                            config.pnsTcpUrl);

                    // The second pass writes all four keys for every listed APN. The URL lists are
                    // read with the same index as apnNames, so each must have at least as many
                    // entries as apnNames.
                    for (int i = 0; i < config.apnNames
                            .size(); i++) {

                        String apnname = (String) config.apnNames
                                .get(i);
                        MobileClientLogUtil.debug("devlog@@@@respose.apnName=Rsp==" + config.apnNames);
                        PreferenceUtil
                                .put(activityContext, "apnName"
                                        + apnname, apnname);

                        String apnPnsUrl = (String) config.apnPnsUrls
                                .get(i);
                        MobileClientLogUtil.debug("devlog@@@@respose.apnPnsUrl=Rsp==" + config.apnPnsUrls);
                        PreferenceUtil
                                .put(activityContext, "apnPnsUrl"
                                        + apnname, apnPnsUrl);

                        String apnPnsSslUrl = (String) config.apnPnsSslUrls
                                .get(i);
                        MobileClientLogUtil.debug("devlog@@@@respose.apnPnssslUrl=Rsp==" + config.apnPnsSslUrls);
                        PreferenceUtil
                                .put(activityContext,
                                        "apnPnsSslUrl"
                                                + apnname,
                                        apnPnsSslUrl);

                        String apnTcpPushUrl = (String) config.apnTcpPushUrls
                                .get(i);
                        MobileClientLogUtil.debug("devlog@@@@respose.apnTcpPushUrl=Rsp==" + config.apnTcpPushUrls);
                        PreferenceUtil
                                .put(activityContext,
                                		"apnTcpPushUrl"
                                                + apnname,
                                        apnTcpPushUrl);
                    }
                    
                    // When the reply lists no APNs, three of the entries keyed by the current APN
                    // name are blanked instead.
                    if (config.apnNames
                            .size() <= 0) {
                        PreferenceUtil.put(
                        		activityContext, "apnPnsUrl"
                                        + AppConfig.apnName, "");
                        PreferenceUtil.put(
                        		activityContext, "apnName"
                                        + AppConfig.apnName, "");
                        PreferenceUtil.put(
                        		activityContext,
                                "apnTcpPushUrl" + AppConfig.apnName, "");
                    }
                }
        }
    }
    
	/**
	 * Copies the pairs by position, so a key that appears twice keeps its later value. A null
	 * params argument throws NullPointerException at size().
	 */
	private void copyHeaderParams(HashMap headers, HeaderMap params){
		int count = params.size();
		for(int i=0 ; i<count ; i++){
			String key = params.getKey(i);
			String value = params.getValue(i);
			headers.put(key, value);
		}
	}
	
	/**
	 * Sends the follow-up requests listed on an alert page, one at a time in list order, and each
	 * send finishes before the next action starts. Actions with an empty URL or a scheme other
	 * than HTTP, FILE or LOCALRES are skipped, and only HTTP actions lead to a request.
	 */
	private void executeNextActions(boolean isCompleted, Context activityContext, 
		String appId, ArrayList nextActions, String charset, String titleParam, String cookieParam,
		String appNameParam, long pushIdParam, String appChannelParam, String appConfigURLParam, String pushIdentifierParam) {
		
		int num = nextActions.size();
		for (int i = 0; i < num; ++i) {
			NextAction nextAction = (NextAction) nextActions.get(i);
			
			if(nextAction.url.length()<=0){
				continue;
			}
			// Marks the action completed; since handleAlertHtml passes true, every request built
			// below becomes fire-and-forget.
			nextAction.completed = isCompleted;
			StringBuffer outURLReference = new StringBuffer();
			UrlScheme scheme = UrlParser
					.parseScheme(nextAction.url, outURLReference);
			if(scheme != UrlScheme.URL_HTTP
					&& scheme != UrlScheme.URL_FILE
					&& scheme != UrlScheme.URL_LOCALRES) {
				continue;
			}	
			if (scheme == UrlScheme.URL_HTTP) {
				// Once the home app id is replaced by an action's appId, appId keeps that
				// value, so later actions in the same list reuse it.
				if (appId.equalsIgnoreCase("home_exmobi@welmerex")) {
					appId = nextAction.appId;
				}
				UrlRequest urlRequest = new UrlRequest(appId,
						6);
				if (AppConfig.getInstance().noReturn || nextAction.completed) {// isNoReturn
					urlRequest.fireAndForget = true;// isFireAndForget
				}
				urlRequest.hasUi = false;
				urlRequest.saveToFav = true;// isSavetoFav
				urlRequest.dataRequest = false;// isDataREQ
				urlRequest.data = null;// data
				urlRequest.sourceHint = 3;// sourceHintNumber
				urlRequest.requestMethod = nextAction.requestMethod.shortValue();// requestMethod
				urlRequest.appName = appId;// appName
				urlRequest.sessionName = AppUtils.getSessionName(nextAction.url);// sessionName

				// The URL and charset travel in urlProperties, which sendAction turns into body
				// records. The charset defaults to "GB2312" when the alert gave none.
				urlRequest.urlProperties.put("url", nextAction.url);// url
				urlRequest.urlProperties
						.put(
								"charset",
								"".equals(charset) ? "GB2312"
										: charset);// charset
				
				// dataMethod is "1" or "2" when handleAlertHtml saw a data attribute on the
				// action, and it is only passed on when set.
				if (nextAction.dataMethod.length() > 0) {
					urlRequest.urlProperties.put("method",
							nextAction.dataMethod);
				}
				urlRequest.chainProperties.put("appid", urlRequest.appName);
				OutgoingRequest outreq = new OutgoingRequest(appId,
						6);
				// The outgoing request shares the urlRequest's property maps rather than copying
				// them, and it gets a fresh request id for each action.
				outreq.chainProperties = urlRequest.chainProperties;
				outreq.urlProperties = urlRequest.urlProperties;
				outreq.requestId = AppUtils.nextRequestId();
				outreq.sourceHint = urlRequest.sourceHint;
				outreq.fireAndForget = urlRequest.fireAndForget;
				outreq.pushIdentifier = pushIdentifierParam;

				MobileClientLogUtil
						.debug("ExMobiMessageManager----executeNextActions(): link = "
								+ nextAction.url);
				MobileClientLogUtil
						.debug("ExMobiMessageManager----executeNextActions(): cookie = "
								+ (cookieParam != null && cookieParam.length() > 0 ? "***" : cookieParam));
				// Each action runs on a new manager with its own client, header map and response
				// fields, so the nested request does not overwrite this instance's state.
				BackgroundConnectManager connectionManager 
						= new BackgroundConnectManager();
				connectionManager.sendAction(outreq,
						activityContext, titleParam, cookieParam,
						appNameParam, pushIdParam, appChannelParam,
						appConfigURLParam);
			}
		}
	}
	
	 /**
	  * Returns the fault code and message from faultcode and faultstring elements anywhere in the
	  * XML. It returns null when the XML does not parse, when either element is missing or has no
	  * child text, or when the code is not an integer. For example,
	  * "<r><faultcode>0</faultcode><faultstring>ok</faultstring></r>" gives code 0 with message
	  * "ok".
	  */
	 private FaultInfo parseFaultXml(String responseXml) {
	        String errorCode = "1";
	        ByteArrayInputStream inputStream = null;
	        DocumentBuilderFactory factory = null;
	        DocumentBuilder documentBuilder = null;
	        Document document = null;
	        Element element = null;
	        Element errElement = null;
	        Node node = null;
	        FaultInfo fault = new FaultInfo();
	        try {
	            //去掉xml头的空格
	            responseXml = responseXml.trim();
	            inputStream = new ByteArrayInputStream(responseXml.getBytes("UTF-8"));
	            factory = DocumentBuilderFactory.newInstance();
	            try {
	                // 禁止 DOCTYPE，避免解析外部实体
	                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	            } catch (ParserConfigurationException pce) {
	                // 解析器不支持该特性时沿用默认设置
	            }
	            factory.setIgnoringElementContentWhitespace(true);
	            documentBuilder = factory.newDocumentBuilder();
	            document = documentBuilder.parse(inputStream);
	            element = document.getDocumentElement();
	        } catch (Exception e) {
	            MobileClientLogUtil.debug("xmlParse xml fail:" + responseXml);
	            return null;
	        }
	        try {
	            // Only the first matching element in document order is used; its first child node
	            // must be the text node.
	            errElement = (Element) (element.getElementsByTagName("faultcode")
	                    .item(0));
	            node = errElement.getFirstChild();
	            errorCode = node.getNodeValue();
	            errElement = (Element) (element.getElementsByTagName("faultstring")
	                    .item(0));
	            node = errElement.getFirstChild();

	            fault.message = node.getNodeValue();
	            fault.code = Integer.parseInt(errorCode);
	        } catch (Exception e) {
	            MobileClientLogUtil.debug("xmlParse resultcode fail:" + errorCode);
	            fault = null;
	        }
	        return fault;
	    }
	 
	 /**
	  * Handles the reply to an open-URL request. It checks for a fault page, marks and removes the
	  * matching pending push, saves the body as a message and broadcasts it. If the body is XML,
	  * it then requests each http(s) file listed in its fileset items.
	  */
	 private void processOpenUrlRsp(HttpResponseEvent event,
			Context activityContext, String titleParam, String cookieParam,
			String appNameParam, long pushIdParam, String appChannelParam,
			String appConfigURLParam, String pushIdentifierParam) {

		int index = -1;
		// An unknown-type reply that is a fault page stops here; otherwise it is re-labelled type
		// 1 and continues. An XML fault page also stops. Replies of any other type continue
		// without a fault check.
		if (event.contentType == -1) {// EventObj.CT_UNKOWN
			boolean isFault = AppUtils.isHtmlFault(new String(event.data),
					new StringBuffer("-1"),
					new StringBuffer(),
					new StringBuffer(),
					new StringBuffer());
			MobileClientLogUtil
					.debug("ExMobiMessageManager----processOpenUrlRsp():EventObj.CT_UNKOWN,Utils.isHtmlFault return flag = "
							+ isFault);
			if (!isFault) {

				if (event.contentType == -1) {
					event.contentType = 1;
				}
			} else {
				return;
			}

		} else if (event.contentType == 6) {// EventObj.CT_XML
			boolean isFault = AppUtils.isHtmlFault(new String(event.data),
					new StringBuffer("-1"), 
					new StringBuffer(),
					new StringBuffer(),
					new StringBuffer());
			MobileClientLogUtil
					.debug("ExMobiMessageManager----processOpenUrlRsp():EventObj.CT_XML,Utils.isHtmlFault return flag = "
							+ isFault);
			if (!isFault) {
			} else {
				return;
			}
		}

		// A pending push matches when its pushId equals pushIdParam in decimal, for example 42L
		// matches "42". Each match gets state 5 and a fresh update time, but only the last
		// matching index is kept for removal.
		for (int i = 0; Services.pendingPushes != null
				&& i < Services.pendingPushes.size(); i++) {

			PushItem push = (PushItem) Services.pendingPushes
					.get(i);
			if (Long.toString(pushIdParam).equals(push.pushId)) {
				((PushItem) Services.pendingPushes.get(i)).updateTime = System
						.currentTimeMillis();
				((PushItem) Services.pendingPushes.get(i)).state = 5;
				index = i;
			}
		}
		
		// The message is saved before the pending entry is removed. A negative returned id skips
		// the broadcast below.
		int messageId = Services.messageStore
				.saveMessage(event.appId, new String(event.data),
						titleParam, cookieParam, appNameParam, pushIdParam,
						appChannelParam, appConfigURLParam, pushIdentifierParam,
						"", "", "");

		if (index > -1 && index < Services.pendingPushes.size()) {
			Services.pendingPushes.remove(index);
		}
		Bundle bundle = new Bundle();
		MobileClientLogUtil
				.debug("ExMobiMessageManager----processOpenUrlRsp(): tonoticfication = "
						+ messageId);
		if (messageId > -1) {
			bundle.putInt("maxid", messageId);
			bundle.putString("pushid", pushIdentifierParam);
			bundle.putCharSequence("title", titleParam);
			bundle.putCharSequence("cookie", cookieParam);
			bundle.putCharSequence("pushidentifier", pushIdentifierParam);
			// The action is the package name followed directly by the suffix, with no separator.
			// setPackage restricts delivery to receivers in this same app.
			Intent broadcast = new Intent(
					activityContext.getApplicationInfo().packageName
							+ "com.fh.xpush.tonotification");
			broadcast.setPackage(activityContext.getApplicationInfo().packageName);

			broadcast.putExtras(bundle);

			activityContext.sendBroadcast(broadcast);
			
		}
		ByteArrayInputStream inputStream = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder documentBuilder = null;
		Document document = null;
		Element element = null;
		Element fileset = null;
		NodeList nodeList = null;
		
		// The body is decoded with the platform default charset and re-encoded as UTF-8 for the
		// DOM parser.
		String content = new String(event.data);
		boolean success = true;
		try {
			inputStream = new ByteArrayInputStream(content
					.getBytes("UTF-8"));
			factory = DocumentBuilderFactory.newInstance();
			try {
				// 禁止 DOCTYPE，避免解析外部实体
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException pce) {
				// 解析器不支持该特性时沿用默认设置
			}
			factory.setIgnoringElementContentWhitespace(true);
			documentBuilder = factory.newDocumentBuilder();
			document = documentBuilder.parse(inputStream);
			element = document.getDocumentElement();
		} catch (ParserConfigurationException e) {
			success = false;
			MobileClientLogUtil
					.debug("ExMobiMessageManager----processOpenUrlRsp():parse doclist fail,ParserConfigurationException!");
		} catch (UnsupportedEncodingException e) {
			success = false;
			MobileClientLogUtil
					.debug("ExMobiMessageManager----processOpenUrlRsp():parse doclist fail,UnsupportedEncodingException!");
		} catch (SAXException e) {
			success = false;
			MobileClientLogUtil
					.debug("ExMobiMessageManager----processOpenUrlRsp():parse doclist fail,SAXException!");
		} catch (IOException e) {
			success = false;
			MobileClientLogUtil
					.debug("ExMobiMessageManager----processOpenUrlRsp():parse doclist fail,IOException!");
		}
		// A reply that is not well-formed XML, such as an HTML page, ends here, after the message
		// has already been saved and broadcast.
		if (!success) {
			return;
		}
		// Fileset elements are gathered from anywhere in the document, and each nested item's href
		// names one file to fetch.
		nodeList = element.getElementsByTagName("fileset");
		if (nodeList != null) {
			for (int i = 0; i < nodeList.getLength(); i++) {
				fileset = (Element) nodeList.item(i);
				NodeList items = fileset
						.getElementsByTagName("item");

				for (int j = 0; items != null && j < items.getLength(); j++) {
					String u = ((Element) items.item(j))
							.getAttribute("href");
					if (u == null) {
						continue;
					}
					// Since "https" also starts with "http", the check accepts any href that
					// begins with "http". getAttribute returns "" rather than null for a missing
					// attribute, so a missing href is rejected by this check.
					if (!u.startsWith("http") && !u.startsWith("https")) {
						continue;
					}
					String f = ((Element) items.item(j))
							.getAttribute("text");
					// Each file becomes a GET data request carrying the item's text as its
					// filename. ignoreResponse makes processHttpRequest read the reply but skip
					// decompression and dispatch.
					UrlRequest urlRequest = new UrlRequest(
							event.appId, 6);

					urlRequest.hasUi = false; // has UI
					urlRequest.dataRequest = true;// isDataRequest
					urlRequest.saveToFav = true; // isSavetoFav
					urlRequest.postData = null; // Data
					urlRequest.sourceHint = 0; // sourceHintNumber
					urlRequest.appName = event.appId; // app name
					urlRequest.requestMethod = 1; // RequestMethod get
					urlRequest.chainProperties.put("appid", event.appId);// app name
					urlRequest.urlProperties.put("url", u); // URL
					urlRequest.urlProperties
							.put("filename", f);
					OutgoingRequest outgoing = new OutgoingRequest(
							event.appId, 6);
					outgoing.chainProperties = urlRequest.chainProperties;
					outgoing.ignoreResponse = true;
					outgoing.urlProperties = urlRequest.urlProperties;
					outgoing.requestId = AppUtils.nextRequestId();
					outgoing.sourceHint = urlRequest.sourceHint;
					outgoing.fireAndForget = urlRequest.fireAndForget;

					// This call re-enters processHttpRequest on this same instance while the outer
					// call is still dispatching, so requestHeaders, response and the other
					// per-request fields are replaced by the download's.
					sendAction(outgoing,
							activityContext, titleParam, cookieParam,
							appNameParam, pushIdParam, appChannelParam,
							appConfigURLParam);
				}
			}
		} else {
			//释放 http 连接
			httpClient.getConnectionManager().shutdown();
			abortRequest();
		}
	}
	 
	 /**
	  * Only a fault whose message is empty shows the generic channel-list failure alert. Every
	  * other reply, including a null fault or a fault with a message, is parsed as a channel list.
	  */
	 private void handleChannelList(String xmlChannelList,
             Context activityContext, String titleParam){
			//去掉xml头的空格
			xmlChannelList = xmlChannelList.trim();
		
			FaultInfo faultMsg = FaultParser.parse(xmlChannelList);
	
			if( faultMsg != null && faultMsg.message!= null && faultMsg.message.length() == 0){
				if (faultMsg.message.length() == 0) {
					AppUtils
							.showAlert(
									AlertType.ALERT_INFO,
									StringResources.getString(
											"exmobi_res_msg_tip",
											activityContext),
                                            StringResources.getString(
                                                    "exmobi_exmobimessagemanager_getchannellistfail",
                                                    activityContext),
                                            "", null, 0, AppContext.getInstance());
                } else {
                    AppUtils
                            .showAlert(
                                    AlertType.ALERT_INFO,
                                    StringResources.getString(
                                            "exmobi_res_msg_tip",
                                            activityContext),
                                    faultMsg.message, "", null, 0,
                                    AppContext.getInstance());

                }
                
            } else {			
                    // channels is cleared before parsing, so a parse failure leaves it null rather
                    // than holding an earlier list.
                    channels = null;
                    try {
                        channels = ChannelParser.parse(xmlChannelList.getBytes("UTF-8"));
                    } catch (Exception e) {

                        Log.e("channel", "parse channel xml fail", e);
                        MobileClientLogUtil
                                .debug("xpush----从服务器下载频道列表失败，频道信息文件格式不正确。");
                    }
                    
            }
			
	 }
	 
	 /**
     * Cancels the repeating alarm broadcast.
     */
    final void cancelRepeatingAlarm(Context activityContext) {
        // The PendingIntent is rebuilt with the same action, request code 0 and no flags, so it
        // matches the one used when the alarm was set, and AlarmManager.cancel removes every alarm
        // that matches it.
        Intent intent = new Intent();
        intent.setAction("repeating");
        PendingIntent sender = PendingIntent.getBroadcast(activityContext, 0,
                intent, 0);

        long firstTime = SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager) activityContext
                .getSystemService(Context.ALARM_SERVICE);

        am.cancel(sender);
    }
	 
	/**
	 * A fault page stops processing. A page with a body-level alert is handled by handleAlertHtml,
	 * and any other page goes through the open-URL path, which stores and broadcasts it.
	 */
	private void processSubmitRsp(HttpResponseEvent event,
			Context activityContext, String titleParam, String cookieParam,
			String appNameParam, long pushIdParam, String appChannelParam,
			String appConfigURLParam, String pushIdentifierParam) {

		boolean isFault = AppUtils.isHtmlFault(
				new String(event.data), new StringBuffer(
						"-1"),new StringBuffer(),
				new StringBuffer(), new StringBuffer());
		MobileClientLogUtil
				.debug("ExMobiMessageManager----processSubmitRsp(): Utils.isHtmlFault return flag = "
						+ isFault);
		if (!isFault) {
			if (event.contentType == -1)
				event.contentType = 1;
		} else {
			return;

		}
		boolean isAlert = handleAlertHtml(event.appId, new String(
				event.data), activityContext, titleParam, cookieParam,
				appNameParam, pushIdParam, appChannelParam, appConfigURLParam, pushIdentifierParam);
		// handleAlertHtml returns true whenever the body has an alert element, whether or not any
		// action was run.
		if (isAlert) {
			// handle complete
		} else {
			MobileClientLogUtil
					.debug("ExMobiMessageManager----processSubmitRsp():isAleart goes successfully!");
			processOpenUrlRsp(event, activityContext, titleParam,
					cookieParam, appNameParam, pushIdParam, appChannelParam,
					appConfigURLParam, pushIdentifierParam);
		}
	}
	 
	/**
	 * Picks the PNS URLs after a push-params reply. A fault with an empty message only logs;
	 * anything else is parsed as params. Stored per-APN URLs are used when the stored APN name
	 * equals the current one; otherwise the pushserviceurl and pushservicesslurl params are used.
	 * dispatchResponse then saves these values to preferences.
	 */
	private void handlePnsParams(String pnsParams,
            Context activityContext, String titleParam) {
			
			FaultInfo faultMsg = parseFaultXml(pnsParams);
			if(faultMsg != null &&  faultMsg.message != null && faultMsg.message.length() == 0){
				MobileClientLogUtil.debug("xpush----获取PNS参数失败");
			}else{
				
	            try {
					HashMap pushParams = BackgroundConnectManager.parseParams(pnsParams);
					
					// parseParams never returns null, so this branch always runs. A missing param
					// simply sets the matching Services URL to null.
					if(pushParams != null){
						//更新url
						String apnPnsUrl = PreferenceUtil.getString(activityContext, "apnPnsUrl" + AppConfig.apnName, "");
						String apnSslPnsUrl = PreferenceUtil.getString(activityContext, "apnPnsSslUrl" + AppConfig.apnName, "");
						String apnname = PreferenceUtil.getString(activityContext,
							"apnName" + AppConfig.apnName,
							"");
						MobileClientLogUtil.debug("xpush----Global.apnname==currentApn==" + apnname);
						// For example, with current APN "x" and the preference "apnNamex" holding
						// "x", the stored apnPnsUrlx and apnPnsSslUrlx are used. An empty stored
						// name uses the params instead.
						if(AppConfig.apnName!=null&&AppConfig.apnName.length()>0
							&&apnname.length()>0
								&&AppConfig.apnName.equals(apnname)){
							Services.pushPNSUrl = apnPnsUrl;
				            Services.pushSslPNSUrl = apnSslPnsUrl;
						}else{
							
							String pushServiceUrl = (String)pushParams.get("pushserviceurl");
							String pushServiceSslUrl = (String)pushParams.get("pushservicesslurl");
							
							Services.pushPNSUrl = pushServiceUrl;
							Services.pushSslPNSUrl = pushServiceSslUrl;
						}
						MobileClientLogUtil.debug("xpush----Services.pushPNSUrl====" + Services.pushPNSUrl);
						// subscribed is true only when the param is exactly "true"; a missing
						// param counts as false.
						Services.subscribed = "true".equals(pushParams.get("subscribed"));
					}
					
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	           
			}

	 }
	 
	/**
	 * Returns 0 only for an HTTP 200 reply and -1 for any other status or an https setup failure.
	 * ClientProtocolException is always rethrown. Timeouts and other errors are rethrown when
	 * doubleClient is true and become -1 otherwise. The response field keeps a non-200 reply so
	 * that callers can inspect its status.
	 */
	public int sendRequest(String method, String url, Map headers,
			ByteArrayEntity entity, boolean doubleClient) throws IOException {
		response = null;

		HttpHost proxy = null;
		if (url.startsWith("https://")) {

			// 取出设备支持的https安全连接
			int httpsPort = AppConfig.getInstance().httpsPort;
			try {
				if (sslFactory == null) {
					sslFactory = new HttpsSocketFactory();
				}
				// The https scheme is registered again on every https call, replacing the previous
				// registration with the current port from AppConfig.
				Scheme https = new Scheme("https", sslFactory, httpsPort);
				httpClient.getConnectionManager().getSchemeRegistry()
						.register(https);

			} catch (Exception e) {
				MobileClientLogUtil
						.debug("ExMobiMessageManager----requestURL(): "
								+ e.getMessage());
				return -1;
			}
		} else {
			String proxyHost = AppConfig.getInstance().proxyHost;
            int proxyPort = AppConfig.getInstance().proxyPort;
            boolean useProxy = AppConfig.getInstance().useProxy;
			
			String userAgent = AppConfig.getInstance().userAgent;
            if ( "wap".equals(AppConfig.apnName )
                    && ((userAgent != null && userAgent.toUpperCase()
                            .contains("MT810")) || "OMS1_5"
                            .equalsIgnoreCase(userAgent))) {
                // wap 接入下 MT810 及 OMS1_5 机型不使用代理
            	useProxy = false;
            }
			
			// The proxy is set as the client's default route, and the finally block below removes
			// it again, so a proxy setting never carries over into the next request.
			if (useProxy) {
				proxy = new HttpHost(proxyHost, proxyPort, "http");
				HttpHost host = new HttpHost(proxyHost,
						proxyPort, "http");
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, host);

			}
		}
		currentPost = new HttpPost(url);
		
		
		MobileClientLogUtil
			.debug("ExMobiMessageManager----requestURL(): url = "
					+ url);
		MobileClientLogUtil
			.debug("ExMobiMessageManager----requestURL(): header = "
					+ requestHeaders.keySet().toString());

		// 设置用户头
		Iterator iter = CustomHeaders.getHeaders().entrySet()
				.iterator();
		
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			currentPost.addHeader((String) entry.getKey(),
					(String) entry.getValue());
		}

		// The url entry is encoded and renamed before the headers are copied, so the post carries
		// "$url" rather than the raw URL.
		requestHeaders = normalizeUrlParams(requestHeaders);
		iter = requestHeaders.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			currentPost.addHeader((String) entry.getKey(),
					(String) entry.getValue());
		}

		if (entity != null) {
			currentPost.setEntity(entity);
		}
		try {
			// Clearing the cookie store means the only Cookie sent is the explicit header from
			// addRequestHeaders, and cookies from earlier replies are not resent automatically.
			httpClient.setCookieStore(null);
			if (proxy != null) {
				response = httpClient.execute(proxy, currentPost);
			} else {
				response = httpClient.execute(currentPost);
			}

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				return -1;
			}
		} catch (ClientProtocolException e) {
			MobileClientLogUtil.debug("ExMobiMessageManager----requestURL(): "
					+ e.getMessage());
			throw e;
		} catch (SocketTimeoutException e) {
			MobileClientLogUtil.debug("ExMobiMessageManager----requestURL(): "
					+ e.getMessage());
			if (doubleClient) {
				throw e;
			}
			return -1;
		} catch (InterruptedIOException e) {
			MobileClientLogUtil.debug("ExMobiMessageManager----requestURL(): "
					+ e.getMessage());
			if (doubleClient) {
				throw e;
			}
			return -1;
		} catch (Exception e) {
			MobileClientLogUtil.debug("ExMobiMessageManager----requestURL(): "
					+ e.getMessage());
			if (doubleClient) {
				throw e;
			}
			return -1;
		} finally {
			// The post reference is dropped as soon as execute finishes or fails, so abortRequest
			// has nothing to abort once this method returns.
			currentPost = null;
			httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
		return 0;

	}
	
    /**
     * Header names are lowercased, so callers must look them up in lowercase; that is why lookups
     * use "Content-Encoding".toLowerCase(). A repeated header keeps only its last value.
     */
    public HashMap getResponseHeaders(HttpResponse response) {
        HashMap responseHeaders = new HashMap();
        Header[] allHeaders = response.getAllHeaders();
        int headerCount = allHeaders.length;

        for (int i = 0; i < headerCount; i++) {
            responseHeaders.put(allHeaders[i].getName().toLowerCase(),
                    allHeaders[i].getValue());
        }
        return responseHeaders;
    }
	/**
	 * Runs the type 19 channel-list request on the calling thread. The dispatch fills the channels
	 * field, which is then copied onto pushObject and returned; loading is cleared only when the
	 * list is non-empty. If the request fails, channels keeps whatever the last handled reply left
	 * there, possibly null.
	 */
	public List fetchChannelList(JsPushObject pushObject, 
			Context activityContext,
			Function callback,
			boolean isForce,
			String sessionId){
		channelListCallback = callback;
		forceFlag = isForce;
		RequestInfo info = new RequestInfo();
		info.requestType = 19; // GETCHANNELLIST
		info.ignoreResponse = false;
		info.appId = sessionId;
		processHttpRequest(info, activityContext, null, null, null, -1L,null,null);
		pushObject.channels = channels;
		if(channels!=null&&channels.size()>0){
			pushObject.loading = false;
		}
		// The callback gets the channels' ids on the main thread, or null when no list came.
		final NativeArray ids = channels == null ? null : new NativeArray(new ArrayList());
		for (int i = 0; ids != null && i < channels.size(); i++) {
			ids.arrayList_.add(((Channel) channels.get(i)).id);
		}
		if (callback != null) {
			AppUtils.handler.post(new Runnable() {
				public void run() {
					callback.call(new Object[] { ids });
				}
			});
		}
		return channels;
	}
	
	public HttpResponse getResponse() {
		return response;
	}

	/**
	 * Build http body for request,if the post is request picture,need to read
	 * the picture from local files or assets
	 */
	public ByteArrayEntity buildRequestEntity(RequestInfo info,
			Context activityContext) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		/***build request body,for some command***/
		//订阅频道
        if (info.requestType == 21) {

				try {
					out.write(info.body);
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else if (info.bodyParams != null && info.bodyParams.size() > 0) {
			/****pack contentTYpe in body *****/
			HeaderMap bodyParams = info.bodyParams;
			int paramCount = bodyParams.size();

			for (int i = 0; i < paramCount; i++) {
				String name = bodyParams.getKey(i);
				String value = null;
				try {
					try {
						out.write(name.getBytes("UTF-8"));
					} catch (Exception e) {
						MobileClientLogUtil
								.debug("ExMobiMessageManager----ByteArrayEntity(): "
										+ e.getMessage());
						out.write(name.getBytes());
					}
					out.write(':');
					try {
						value = info.bodyParams.getValue(i)
								.trim();
						out.write(value.getBytes("UTF-8"));
					} catch (Exception e) {
						MobileClientLogUtil
								.debug("ExMobiMessageManager----ByteArrayEntity(): "
										+ e.getMessage());
						out.write(info.bodyParams.getValue(i)
								.getBytes());
					}
					out.write('\0');
				} catch (IOException e) {
					MobileClientLogUtil
							.debug("ExMobiMessageManager----ByteArrayEntity(): "
									+ e.getMessage());
				}
			}
		}
		/*****build picture data to body******/
		if (info.bodyParams != null && info.bodyParams.size() > 0) {
			HeaderMap transmitParams = info.bodyParams;
			// When formParams is null, formParamCount stays -1 and both form loops run zero times.
			int formParamCount = -1;
			HeaderMap formParams = null;
			if (info.formParams != null) {
				formParams = info.formParams;
				formParamCount = formParams.size();
			}
			int totalSize = 0;
			if (info.requestType == 7
					&& info.skipSizeCheck == false) {
				for (int j = 0; j < formParamCount; ++j) {
					String key = formParams.getKey(j);
					if(key!=null){
						totalSize += key.getBytes().length; //.filename
						if(key.indexOf(".filename")>0){//form picture param
							String keyName = key.substring(0,
									key.indexOf(".filename"));
							// Query the data entries of the corresponding picture name
							for (int k = 0; k < formParamCount; ++k) {
								String dataKey = formParams.getKey(k);
								if (
										dataKey != null &&
												dataKey.toString().indexOf(".data") > 0){
									
									totalSize += dataKey.getBytes().length; //.data
									if(keyName.equals(dataKey.toString().substring(0, dataKey.toString().indexOf(".data"))) ){
										if( formParams.getValue(k) != null){
											
											InputStream fileIn = null;
											fileIn = BackgroundConnectManager.openLocalStream(formParams.getValue(k)
													.toString(), activityContext);
											try{
												if(fileIn != null){
													totalSize += fileIn.available();
													fileIn.close();
												}
											}catch(IOException e){
												MobileClientLogUtil
												.debug("ExMobiMessageManager----ByteArrayEntity(): "
														+ e.getMessage());
											}
										}
									}
								}
							}
						}
					}
				}
			}
			for (int j = 0; j < formParamCount; ++j) {
				String key = formParams.getKey(j);
				if(key==null)
					continue;
				// A key "p.filename" writes "p.filename:<value>\0". Then every key whose text
				// before ".data" is "p" writes "p.data:" followed by the bytes of the file its
				// value names, resolved through openLocalStream, and then "\0". indexOf must be
				// greater than 0, so a key that starts with ".filename" is skipped.
				if(key.indexOf(".filename")>0){//form picture param
					try {
						// write the line of file name.
						String keyName = key.substring(0,
								key.indexOf(".filename"));
						try{
							out.write(key.getBytes("UTF-8"));
						}catch (Exception e) {
							MobileClientLogUtil
							.debug("ExMobiMessageManager----ByteArrayEntity(): "
									+ e.getMessage());
							out.write(key.getBytes());
						}
						out.write(':');
						try{
							out.write(formParams.getValue(j).getBytes(
								"UTF-8"));
						}catch (Exception e) {
							MobileClientLogUtil
							.debug("ExMobiMessageManager----ByteArrayEntity(): "
									+ e.getMessage());
							out.write(formParams.getValue(j).getBytes());
						}
						out.write('\0');
						// Reading image data for multiple pictures(Query to the corresponding picture name)
						for (int k = 0; k < formParamCount; ++k) {
						    
							String dataKey = formParams.getKey(k);
							
							if(dataKey!=null){
								if (dataKey.toString().indexOf(".data")>0) {	
									
									if (keyName.equals(dataKey.toString().substring(0, dataKey.toString().indexOf(".data")))) {
										try{
											out.write(dataKey.toString().getBytes("UTF-8"));
										}catch (Exception e) {
											MobileClientLogUtil
											.debug("ExMobiMessageManager----ByteArrayEntity(): "
													+ e.getMessage());
											out.write(dataKey.toString().getBytes());
										}
										out.write(':');
										if( formParams.getValue(k) != null){
											InputStream fileIn = null;
											
											fileIn = BackgroundConnectManager.openLocalStream(
													formParams.getValue(k).toString(), activityContext);
											if (fileIn != null) {
												byte[] buf = new byte[1024];
												int n;
												// The copy loop stops at the first read that returns
												// 0 or -1.
												while ((n = fileIn.read(buf)) > 0) {
													out.write(buf, 0, n);
												}
												fileIn.close();
												out.write('\0');
											}
										}
									}
								}
							}
						}
					} catch (UnsupportedEncodingException e) {
						MobileClientLogUtil
						.debug("ExMobiMessageManager----ByteArrayEntity(): "
								+ e.getMessage());
					} catch (IOException e) {
						MobileClientLogUtil
						.debug("ExMobiMessageManager----ByteArrayEntity(): "
								+ e.getMessage());
					}
				}
			}
		}
		ByteArrayEntity entity = null;
        // A null entity means sendRequest sets no body on the post.
        if (out != null && out.size() > 0) {
            entity = new ByteArrayEntity(
                    out.toByteArray());
        }
        return entity;
	}

	/**
	 * Runs the type 20 request synchronously. Its reply updates the Services PNS fields, which
	 * dispatchResponse then saves to preferences.
	 */
	public void queryPushParams(Context activityContext) {
		RequestInfo info = new RequestInfo();
		info.requestType = 20; // GETPUSHPARAMS
        info.ignoreResponse = false;
        processHttpRequest(info, activityContext, null, null, null, -1L, null, null);
	}
	
	/**
	 * Routes a reply by request type. A non-200 status only runs the fault check and logs, and
	 * nothing else happens. Types 19 to 22 go through handleClientRsp, types 6 and 7 through the
	 * open-URL and submit handlers, and any other type is ignored.
	 */
	public void dispatchResponse(HttpResponseEvent event,
			Context activityContext, String titleParam, String cookieParam,
			String appNameParam, long pushIdParam, String appChannelParam,
			String appConfigURLParam, String pushIdentifierParam) {
		if(event.status != HttpStatus.SC_OK){
			boolean isFault = AppUtils
					.isHtmlFault(new String(event.data),
							new StringBuffer("-1"),new StringBuffer(), new StringBuffer(),
							new StringBuffer());
			if (!isFault) {

				MobileClientLogUtil
						.debug("ExMobiMessageManager----dispatchHttpRespEvent():Utils.isHtmlFault failed!");

			}
			
		}else{
			switch (event.requestType) {
			case 7:// for submit special
				MobileClientLogUtil
						.debug("ExMobiMessageManager----dispatchHttpRespEvent():processSubmitRsp");
				processSubmitRsp(event, activityContext, titleParam, cookieParam,
						appNameParam, pushIdParam, appChannelParam, appConfigURLParam, pushIdentifierParam);
				
				break;
			case 6:// URLREQ
				MobileClientLogUtil
						.debug("ExMobiMessageManager----dispatchHttpRespEvent():processOpenUrlRsp");
				processOpenUrlRsp(event,
						activityContext, titleParam, cookieParam,
						appNameParam, pushIdParam, appChannelParam, appConfigURLParam, pushIdentifierParam);
				break;
			case 19:// GETCHANNELLIST
				handleClientRsp(event, activityContext, cookieParam);
				break;
			case 20:// GETPUSHPARAMS
				// handleClientRsp runs first, so the Services URL and subscription fields saved
				// below already hold this reply's values.
				handleClientRsp(event, activityContext, cookieParam);
				// 更新服务器推送参数
				SharedPreferences preferences = activityContext
						.getSharedPreferences(activityContext.getPackageName(),
								Context.MODE_PRIVATE);// 默认模式
				String localServerVersion = preferences.getString(
						"pushServerVersion", "");
				// When the stored server version is blank or differs from the one in this reply,
				// the version, PNS URL and subscription keys are removed before being rewritten.
				// For example, stored "2" and reply "3" clear them, and a reply with no
				// interfaceversion header (null) also clears them.
				if (localServerVersion == null
						|| localServerVersion.trim().length() == 0
						||(localServerVersion != null && !localServerVersion
								.equals(Services.pushServerVersion))) {
					SharedPreferences.Editor editor = preferences.edit();
					//重置服务器的版本
					editor.remove("pushServerVersion");
					//清除手机PNS地址
					editor.remove("pushPNSUrl");
					//清除手机的订阅标记
					editor.remove("pushSubscribed");
					editor.commit();   
					MobileClientLogUtil
							.debug("xpush---- isStartPush()");
				}
				PreferenceUtil.put(activityContext, "pushServerVersion",
						Services.pushServerVersion);
				PreferenceUtil.put(activityContext, "pushPNSUrl",
						Services.pushPNSUrl);
				
				PreferenceUtil.put(activityContext, "pushPSslNSUrl",
						Services.pushSslPNSUrl);
				
				PreferenceUtil.put(activityContext, "pushSubscribed",
						Boolean.valueOf(Services.subscribed));
				MobileClientLogUtil
						.debug("xpush----Services.pushServerVersion======================" + Services.pushServerVersion);
				break;
			case 21:// SUBSCRIBE
				handleClientRsp(event, activityContext, cookieParam);
				
				break;
			case 22:// QUERYLATESTCLIENT
				//清除配置url缓存
				SharedPreferences.Editor editor = activityContext
						.getSharedPreferences(activityContext.getPackageName(),
								Context.MODE_PRIVATE).edit();
				editor.remove("pushBCSUrl");
				editor.commit();
				handleClientRsp(event, activityContext, cookieParam);
				
				break;
			}
			
		}
	
	}
	
	/**
	 * Runs one request from start to finish on the calling thread. Headers, then body, are built
	 * from info; the request is sent with retries, and the reply is read into an HttpResponseEvent
	 * and dispatched unless the request ignores its response. Every failure is logged and
	 * swallowed, so callers get no error signal.
	 */
	public void processHttpRequest(RequestInfo info,
			Context activityContext, String titleParam, String cookieParam,
			String appNameParam, long pushIdParam, String appChannelParam,
			String appConfigURLParam) {
		
		if (AppConfig.getInstance() == null
				|| AppConfig.getInstance().clientConfigUrl.trim().length() < 1) {
            AppConfig.getInstance().loadConfig(
            		activityContext, 0, true);
        }
        // Type 22 always clears the cached URL before reading it, so that query goes to
        // AppConfig.getBcsUrl() rather than a URL learned from an earlier reply.
        if (info.requestType == 22) {
            SharedPreferences.Editor editor = activityContext.getSharedPreferences(
                    activityContext.getPackageName(), Context.MODE_PRIVATE)
                    .edit();
            editor.remove("pushBCSUrl");
            editor.commit();
        }
        SharedPreferences preferences = activityContext.getSharedPreferences(
                activityContext.getPackageName(), Context.MODE_PRIVATE);// 默认模式
        // The server URL is the BCS URL stored from the last client-config reply when one exists,
        // and AppConfig's BCS URL otherwise.
        String urlBcs = preferences.getString("pushBCSUrl", "");
        if (urlBcs == null || urlBcs.length() <= 0) {
            MobileClientLogUtil.debug("devlog@@@@getSharedPreferences=="
                    + urlBcs);
            urlBcs = AppConfig.getInstance().getBcsUrl();
            MobileClientLogUtil.debug("devlog@@@@MNG==" + urlBcs);
        }
		
		MobileClientLogUtil
		.debug("devlog@@@@"+info.requestType);

		// Headers are built before the body, and both read info.requestType.
		addRequestHeaders(info, cookieParam, activityContext);
        requestEntity = null;
        requestEntity = buildRequestEntity(info, activityContext);
        String method = "post";
        if(info.requestType == 19 || info.requestType == 20
        		|| info.requestType == 22){
        	method = "get";
        }
		try {
			// A missing network is only logged; the request is still attempted.
			if (Services.appContext != null) {
                if (!NetworkUtil
                        .isNetworkAvailable(Services.appContext
                                .getApplicationContext())) {
                    MobileClientLogUtil
                            .debug("xpush----============> NetworkAvailable==false");
                }
            }
	        // Every type except 22 passes doubleClient true, so a timeout or I/O error on the
	        // first attempt jumps straight to the catches below. Type 22 gets -1 instead and
	        // enters the retry loop, and every retry passes false.
	        int res = sendRequest(method, urlBcs, null, requestEntity,
                    !(info.requestType == 22));
	        int retriesLeft = 4;
	        // Retry loop. Command 22 retries up to four times, sleeping 120 s before each retry
	        // unless the last reply was HTTP 500. Persistent failure gives 1 + 4 attempts and 4 ×
	        // 120 s = 480 s of blocking. Any other command, or a 500 on command 22, sets retriesLeft to 0
	        // and gets exactly one more immediate attempt.
	        while(retriesLeft>0&&res!=0){
	        	if(info.requestType == 22&&(getResponse()==null||getResponse().getStatusLine().getStatusCode()!=HttpStatus.SC_INTERNAL_SERVER_ERROR)){
	        		Thread.sleep(1000 * 120);
	        		retriesLeft--;
	        	}else{
	        		retriesLeft = 0;
	        	}
	
	        	MobileClientLogUtil
				.debug("xpush----Command_QueryLatestUrl== res =="+res);
	        	res = sendRequest(method, urlBcs, null, requestEntity,false);
	        	
	        }
		// Types 3 and 14 skip reading the reply altogether.
		if(info.requestType != 3 
				&& info.requestType != 14){
			lastResponse = this.getResponse();
			
			responseEntity = lastResponse.getEntity();
	        HashMap responseHeaders = getResponseHeaders(lastResponse);
	        // Content-Encoding is looked up in lowercase, matching the keys from
	        // getResponseHeaders, and only the exact value "gzip" enables decompression.
	        if ((String) responseHeaders.get("Content-Encoding"
	                .toLowerCase()) != null
	                && ((String) responseHeaders.get("Content-Encoding"
	                        .toLowerCase())).equals("gzip")) {
	            gzipState = 1;
	        } else {
	            gzipState = 0;
	        }
	        
	        // The interfaceversion header is stored globally on every reply read here; a reply
	        // without it sets the field to null.
	        Services.pushServerVersion = (String) responseHeaders
	                .get("interfaceversion");

	        String acceptFeature = (String) responseHeaders
                    .get("accept-feature");

	        // The Accept-Feature value is split on ';' and compared case-insensitively, so
	        // "a;TCPPush" enables TCP push. Nothing here ever sets the flag back to false.
	        if (acceptFeature != null && acceptFeature.length() > 0) {
	        	MobileClientLogUtil.debug("xpush----acceptFeature====" + acceptFeature);
                ArrayList features = AppUtils
                        .split(acceptFeature, ';');
                for (int index = 0; index < features.size(); index++) {
                    String feature = (String) features.get(index);
                    if (feature.equalsIgnoreCase("tcppush")) {
                    	MobileClientLogUtil.debug("xpush----acceptFeature====" + feature);
                        Services.tcpPushEnabled = true;
                        break;
                    }
                }
            }
  	        MobileClientLogUtil
  			.debug("xpush----Services.pushServerVersion====" + Services.pushServerVersion);
	        // res is 0 only after an HTTP 200. On this path event.status is always 200, and
	        // dispatchResponse takes its switch branch.
	        if (res == 0) {
	        	HttpResponseEvent event = null;
	            if (lastResponse != null) {
	                // The whole body is buffered into memory before dispatch; reading stops at the
	                // first read that returns 0 or -1.
	                responseStream = responseEntity.getContent();
	                byte[] chunk = new byte[1024];
	                int length = -1;
	                ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
	                while ((length = responseStream.read(chunk)) > 0) {
	                    buffer.append(chunk, 0, length);
	                }
					
	                byte[] body = buffer.toByteArray();
	                responseStream.close();
	                event = new HttpResponseEvent();
	                // The event carries the request's correlation fields so that the handlers can
	                // route by type and app id.
	                event.requestId = info.requestId;

                    event.requestType = info.requestType;
                    event.sourceHint = info.sourceHint;
                    event.sessionName = info.sessionName;
                    event.callerTag = info.callerTag;
                    event.userData = info.userData;

                    String contentType = (String) responseHeaders
                            .get("Content-Type".toLowerCase());
                    // The Content-Type header is mapped to a numeric code; the handlers treat -1
                    // as unknown and 6 as XML.
                    event.contentType = AppUtils
                            .parseContentType(contentType);
                    event.appId = info.appId;
                    event.properties.put(
                            "interfaceversion",
                            Services.pushServerVersion);

                    event.status = lastResponse.getStatusLine().getStatusCode();
                    event.ignoreResponse = info.ignoreResponse;
                    if (body != null) {
                        event.data = body;
                    }

	                /********Store SessionID,deal with cookies *********/
	                String cookie = (String) responseHeaders
                            .get("Set-Cookie".toLowerCase());
                    if (cookie != null && cookie.length() > 0) {
                        int cookieEnd = cookie.indexOf(";");
                        if (cookieEnd > 0) {
                            cookie = cookie.substring(0,
                                    cookieEnd);
                        }
						MobileClientLogUtil
								.debug("ExMobiMessageManager----processHttpClientReq(): cookie@@@@ = "
										+ "***");
                    } else {
                        cookie = cookieParam;
                    }
					String g = (String) responseHeaders
							.get("license");
					// A non-empty license header replaces the license in AppConfig.
					if(g != null && g.length() > 0) {
						AppConfig.getInstance().license = g;
					}
                    // Replies that are ignored are read and closed but not decompressed or
                    // dispatched; the file downloads started from processOpenUrlRsp take this
                    // path.
                    if (event.ignoreResponse) {
					} else {
						//gzip解压处理
						if (gzipState == 1 && event.data != null) {

							body = FileUtil.gunzip(event.data);
							event.data = body;
						}
						dispatchResponse(event, activityContext, titleParam, cookie,  
								appNameParam, pushIdParam, appChannelParam, appConfigURLParam, info.pushIdentifier);
					}
            	}
	        } 
		}
		} catch (ClientProtocolException e) {
			MobileClientLogUtil
					.debug("ExMobiMessageManager----BackGroundConnectManager.processHttpClientReq 3: http connect Failed "
							+ e.getMessage());
			return;
		} catch (SocketTimeoutException evpe) {
			MobileClientLogUtil
					.debug("ExMobiMessageManager----BackGroundConnectManager.processHttpClientReq 4: http connect Failed "
							+ evpe.getMessage());
			return;
		} catch (IOException e) {
			MobileClientLogUtil
					.debug("ExMobiMessageManager----BackGroundConnectManager.processHttpClientReq 5:"
							+ e.getMessage());
			return;
		} catch (Exception e) {
			MobileClientLogUtil
					.debug("ExMobiMessageManager----BackGroundConnectManager.processHttpClientReq 6:"
							+ e.getMessage());
		} finally {
			// Only the per-call response fields are cleared, and the response stream closed, here.
			// The response field read by getResponse() keeps the last reply until the next
			// sendRequest.
			try {
				if (responseStream != null)
					responseStream.close();
			} catch (IOException e) {
			}
			lastResponse = null;
			responseEntity = null;
		}
	}
	
	/**
	 * Fills requestHeaders for one request: the cookie, device and user identity headers, the gzip
	 * opt-in and a per-command cmd header with its extras. If the push manager is not ready, it
	 * returns before clearing, so the map keeps the headers from the previous request.
	 */
	public void addRequestHeaders(RequestInfo info, String cookie,Context activityContext){
		
		try{
			Services.pushManager
				.checkReady();
		}catch(Exception e){
			return;
		}
		
		int cmd = info.requestType;
		
		requestHeaders.clear();
		MobileClientLogUtil
				.debug("ExMobiMessageManager----addHttpHeader(): cookie = "
						+ (cookie != null && cookie.length() > 0 ? "***" : cookie));
		// A stored cookie saved within the last 30 minutes wins. Otherwise a non-empty caller
		// cookie is sent and saved with the current time. With no message store, no Cookie header
		// is added.
		String storedCookie = null;
		if (Services.messageStore != null) {
            storedCookie = Services.messageStore
                    .getCookie();
            long lastDate = AppUtils.parseLong(
                    Services.messageStore.getCookieTime(), 0);
            long currentDate = System.currentTimeMillis();
            boolean cookieIsRecent = AppUtils.isWithinMinutes(lastDate,
                    currentDate, 30);
            if (storedCookie != null && storedCookie.length() > 0 && cookieIsRecent) {
                requestHeaders.put("Cookie", storedCookie);
            } else if (cookie != null && cookie.length() > 0) {
                requestHeaders.put("Cookie", cookie);
                Services.messageStore.saveCookie(cookie,
                        currentDate);
            }
        }
		
		String msisdn = AppConfig.getInstance().msisdn;
        String userName =  AppConfig.getInstance().userName;
        String ec = AppConfig.getInstance().ec;
        
			try {
				// The UTF-8 bytes are reinterpreted as ISO-8859-1, so each byte becomes one char;
				// for example, a two-byte UTF-8 character becomes two chars in the header value.
				msisdn = new String(msisdn.getBytes("UTF-8"),"ISO-8859-1");
	    		ec = new String(ec.getBytes("UTF-8"),"ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        // When the user agent contains "sdk", missing msisdn and imsi values are replaced with
        // fixed values.
        if ((msisdn == null || msisdn.length() == 0) && AppConfig.getInstance().userAgent.toLowerCase().contains("sdk")){
        	msisdn = "13000000004";
        }
        String imsi = AppConfig.getInstance().imsi;
        if((imsi == null || imsi.length() == 0) && AppConfig.getInstance().userAgent.toLowerCase().contains("sdk") ){
        	imsi = "100000000000004";
        }
        requestHeaders.put(
                "Accept-Language",
                AppConfig.getInstance()
                        .getAcceptLanguage(activityContext));

        requestHeaders.put("imsi",
                imsi);
        requestHeaders.put("mac",
                AppConfig.getInstance()
                        .getMac(activityContext));
        requestHeaders.put("msisdn",
                msisdn);
        
        // info.pushIdentifier must be non-null here; an empty one simply omits the header.
        if(info.pushIdentifier.length() > 0){
			requestHeaders.put(
					"pushidentifier",
					info.pushIdentifier);
		}
        
        // A non-empty user name goes out encoded under "$name", the same "$" form used for "$url".
        // Otherwise an empty "name" header is sent. userName must be non-null.
        if(userName.length() > 0) {
            requestHeaders.put(
                    "$name",
                    AppUtils
                            .encodeHeader(userName));
		}else{
            requestHeaders.put(
                    "name",
                    "");
        }
        
        if(ec != null&&ec.length()>0){
        	requestHeaders.put("ec", ec);
        }
        
        //gzip压缩的请求头
		if(cmd!=2){
			requestHeaders.put("Accept-Encoding", "gzip");	
		}
			

		requestHeaders.put("os", "android");



    	// Sets the cmd header by request type. Type 6 also copies the request's header params, and
    	// type 14 overrides Cookie with an empty value. Types 7, 14, 19, 21 and 22 add appid,
    	// while 20 and 22 add clientconfigurl.
    	switch(cmd){
    	case 6:
    		requestHeaders.put("cmd", "URLREQ");
    		copyHeaderParams(requestHeaders,info.headerParams);
    		break;
    	case 7:
    		requestHeaders.put("cmd", "FORMSUBMIT");
    		requestHeaders.put(
                    "appid",
                    info.appId);
    		break;
    	case 14:
    		requestHeaders.put("cmd", "EXITAPP");
    		requestHeaders.put(
                    "appid",
                    info.appId);
    		//cookie置空
    		requestHeaders.put("Cookie", "");
    		break;
		case 19:
			requestHeaders.put("cmd", "GETCHANNELLIST");
			requestHeaders.put("appid", info.appId);
			break;
		case 20:
			requestHeaders.put("cmd", "GETPUSHPARAMS");
            requestHeaders.put(
                    "clientconfigurl",
                    AppConfig.getInstance().clientConfigUrl);
            requestHeaders.put(
                    "clientconfigurl",
                    AppConfig.getInstance().clientConfigUrl);
			break;
		case 21:
			requestHeaders.put("cmd", "SUBSCRIBE");
			requestHeaders.put(
                    "appid",
                    info.appId);
			break;
		case 22:
			requestHeaders.put("cmd", "QUERYLATESTCLIENT");
			requestHeaders.put(
                    "appid",
                    info.appId);
            requestHeaders.put(
                    "clientconfigurl",
                    AppConfig.getInstance().clientConfigUrl);
			break;
    	}
	}
	
	/**
	 * Returns at once; the subscription runs on a new SubscribeThread that is given this manager
	 * and the caller's arguments.
	 */
	public void startSubscribe(final List channels,
			final Context activityContext,
			final Function callback,
			final boolean isForce,
			final String sessionId,
			final JsPushObject pushObject,
			final ResultView view){
		
		new SubscribeThread(this, channels, callback, isForce,
				sessionId, activityContext, view, pushObject).start();

	}
	
	/**
	 * Turns a request object into a RequestInfo and runs it synchronously. A SubmitRequest becomes
	 * type 7 with its body and form params. An OutgoingRequest keeps its own type, its chain
	 * properties become header params, its URL properties become body records, and a body is
	 * copied only for type 8. The return value is always false.
	 */
	public boolean sendAction(BaseRequest request,
			Context activityContext, String titleParam,
			String cookieParam, String appNameParam, long pushIdParam,
			String appChannelParam, String appConfigURLParam) {
		RequestInfo info = new RequestInfo();
		if (request instanceof SubmitRequest) {
			SubmitRequest submitObj = (SubmitRequest) request;
			info.requestType = 7;

            info.appId = submitObj.appId;
            info.bodyParams = submitObj.bodyParams;
            info.formParams = submitObj.formParams;

            info.sourceHint = submitObj.sourceHint;
            info.requestId = submitObj.requestId;
            info.ignoreResponse = false;
            info.pushIdentifier = submitObj.pushIdentifier;
        } else if (request instanceof OutgoingRequest) {
        	OutgoingRequest outgoing = (OutgoingRequest) request;
            info.requestType = outgoing.requestType;
            info.requestId = outgoing.requestId;
            info.appId = outgoing.appId;
            info.headerParams = outgoing.chainProperties;
            info.bodyParams = outgoing.urlProperties;
            info.sourceHint = outgoing.sourceHint;
            info.sessionName = outgoing.sessionName;
            info.callerTag = outgoing.callerTag;
            info.ignoreResponse = outgoing.ignoreResponse;
            info.pushIdentifier = outgoing.pushIdentifier;
            if (outgoing.body != null&&outgoing.requestType==8) {

                info.body = outgoing.body;
            }
        }
        processHttpRequest(info, activityContext, titleParam, cookieParam,
				appNameParam, pushIdParam, appChannelParam, appConfigURLParam);
		return false;
	}
	
	/**
	 * Parses the page as HTML and looks for an alert element directly under a body element
	 * directly under the root, returning false if either is missing. It gathers the nextaction
	 * children and the last msg child, and when there is no msg or it is empty, runs the actions
	 * at once. The charset comes from the last nextaction seen.
	 */
	public boolean handleAlertHtml(String appId, String result,
	        Context activityContext, String titleParam, String cookieParam,
	        String appNameParam, long pushIdParam, String appChannelParam,
	        String appConfigURLParam, String pushIdentifierParam) {
	    DomElement root = null;
		HtmlParser htmlParser = new HtmlParser();
		DomDocument doc = new DomDocument(new HtmlPage());
		root = htmlParser.parse(result, doc);
		
		// <alert> 下的 msg / nextaction / input 节点
		DomElement body = findChildElement(
				root, "body");

		if (body != null) {
			DomElement alert = findChildElement(
					body, "alert");
			if (alert == null) {
				return false;
			}

			ArrayList nextActions = new ArrayList(0);
			DomElement msg = null;
			HashMap inputs = new HashMap(0);
			String charset = "";
			int num = alert.getChildCount();
			DomElement node = null;
			for (int i = 0; i < num; i++) {
				node = alert.getChild(i);
				if (node == null) {
					continue;
				}
				if (node.getTagName().equals(
						"msg")) {
					msg = node;
				} else if (node.getTagName().equals(
						"nextaction")) {
					NextAction action = new NextAction();
					action.url = node
							.getAttributes().getString(
									216,
									"").trim();
					action.requestMethod = AppUtils.parseRequestMethod(node
							.getAttributes().getString(
									234,
									""));
					String dataRequest = node
							.getAttributes().getString(
									224,
									"");

					// A data attribute of "get", in any case, gives dataMethod "1", and any other
					// non-empty value gives "2". An empty attribute leaves dataMethod unset.
					if (dataRequest.length() > 0) {
						if ("get".equals(dataRequest.toLowerCase())) {
							action.dataMethod = "1";
						} else {
							action.dataMethod = "2";
						}
					}
					charset = node
							.getAttributes().getString(
									226,
									"");
					nextActions.add(action);
				} else if (node.getTagName().equals(
						"input")) {
					String inputType = node
							.getAttributes().getString(
									204,
									"");
					if (inputType.equalsIgnoreCase("hidden")) {
						if (inputs == null) {
							inputs = new HashMap(0);
						}
						inputs.put(node.getAttributes().getString(
								200, ""), node.getAttributes()
								.getString(201, ""));
					}

				}
			}

			// An alert with a non-empty message runs no actions here, yet the method still returns
			// true.
			if (msg != null && msg.getChildCount() > 0) {
			} else {
				executeNextActions(true, activityContext, appId, nextActions, charset,
						titleParam, cookieParam, appNameParam, pushIdParam, appChannelParam,
						appConfigURLParam, pushIdentifierParam);
			}
		} else {
			return false;

		}
		return true;
	}

	
	/**
	 * sendRequest clears currentPost once execute returns, so this only has something to abort
	 * when it is called from another thread while a request is executing.
	 */
	public void abortRequest() {
		if (currentPost != null) {
			currentPost.abort();
		}
		currentPost = null;

	}
	
	/**
	 * Runs the type 22 client-config query on the calling thread. Because of its retry delays, the
	 * call can block for several minutes when the server keeps failing.
	 */
	public void queryLatestClient(Context activityContext) {
		RequestInfo info = new RequestInfo();
		info.requestType = 22; // QUERYLATESTCLIENT
        info.ignoreResponse = false;
        processHttpRequest(info, activityContext, null, null, null, -1L, null, null);
	}
}
