/*
 * Queues outgoing HTTP requests for one shared Apache HttpClient, and turns page-script ajax,
 * download and form-submit calls into requests whose responses come back to script callbacks. The
 * send methods register an AjaxCallHolder in directRecords under a fresh event id and hand an
 * OutgoingRequest with that id to dispatcher module 2. addRequest and enqueueFormRequest turn
 * OutgoingRequests into RequestInfo entries in requestList, guarded by lock. sendPending later
 * starts one unstarted entry, either directly or through the worker LooperThread, and the
 * on*Response methods use the event id to find the holder, run its success or fail function and
 * drop the record. The static mode, set by getInstance, chooses the queue order in addRequest and
 * which types dispatchRequest and cancelRequests handle.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.net.Uri;
import android.os.Message;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.HeaderMap;
import com.welmerex.gaea.client.common.http.HttpRequest;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.util.AppUtils;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Logger;
import com.welmerex.gaea.client.core.event.BaseRequest;
import com.welmerex.gaea.client.core.event.CancelEvent;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.HttpResponseEvent;
import com.welmerex.gaea.client.core.event.OutgoingRequest;
import com.welmerex.gaea.client.core.event.ViewType;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.DirectFormSubmitInfo;
import com.welmerex.gaea.client.html.js.JSDirectAjaxValue;
import com.welmerex.gaea.client.html.js.JSDirectDownloadValue;
import com.welmerex.gaea.client.html.js.JSDirectFormSubmitValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.WebView;
import com.welmerex.gaea.client.net.RequestInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DirectConnectManager {

	public Context context;
	/**
	 * A zero-length array used only as a monitor; every add or remove on requestList in this class
	 * synchronizes on it.
	 */
	public Object lock[] = new Object[0];

	/**
	 * Static suffix for temporary upload file names; buildUploadFile cycles it through 0 to 100,
	 * so there are at most 101 distinct names and the 102nd upload reuses uploadfile0.
	 */
	private static int uploadFileCounter = 0;

	/**
	 * Holds RequestInfo entries in send order; sendPending only starts entries whose httpRequest
	 * is still null.
	 */
	public ArrayList requestList; //请求列表

	/**
	 * Background looper that receives message 101 carrying a RequestInfo; the constructor starts
	 * it and sendPending recreates it if it is null.
	 */
	public LooperThread workerThread;
	
	/**
	 * Static, and overwritten by every getInstance call, so the last caller's value governs all
	 * users: 2 turns on grouped ordering in addRequest, and 3 turns on dispatchRequest and the
	 * abort path in cancelRequests.
	 */
	public static int mode;//网络处理模式
	/**
	 * Shared by every HttpRequest that sendPending builds; its ThreadSafeClientConnManager lets
	 * the worker thread and calling threads use it at the same time.
	 */
	public DefaultHttpClient httpClient = null;//httpclient

	/**
	 * One static params object for all instances; the static block sets its timeouts and the
	 * constructor sets HTTP/1.1 on it.
	 */
	public static HttpParams httpParams =new BasicHttpParams();
	
	/**
	 * While true, sendPending still purges finished entries but sends nothing; cancelRequests sets
	 * it back to false.
	 */
	public static boolean suspended = false;//是否挂起，此标志位用来判断发送请求队列状态
	
	/**
	 * Created lazily by getInstance; the constructor does not assign it.
	 */
	public static DirectConnectManager instance = null;
	
	/**
	 * OS_VESION and PHONE_MODEL are placeholders replaced in setDefaultHeaders; the rest of the
	 * text is sent unchanged.
	 */
	public static String userAgentTemplate = "Mozilla/5.0 (Linux; U; OS_VESION; zh-cn; PHONE_MODEL Build/GINGERBREAD) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

	
	RequestInfo pendingInfo = null;

	/**
	 * Dispatcher module 3, which supplies request ids through nextId.
	 */
	public ConnectionManager idGenerator;

	/**
	 * AjaxCallHolder records for pending script calls, matched to responses by eventId and removed
	 * once a response is handled.
	 */
	public ArrayList directRecords;

	static {
		//用来连接和数据等待的超时设置
		HttpConnectionParams.setConnectionTimeout(
	             httpParams, 15000);
		// Connecting gives up after 15000 ms and waiting for data after 45000 ms; both limits
		// apply to every request because httpParams is shared.
		HttpConnectionParams.setSoTimeout(
				httpParams, 45000);
	}
	
	public DirectConnectManager() {
		// Only the http scheme on port 80 is registered, so the client has no scheme registered
		// for https URLs.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);
		// Applies to the static params that the client built next also uses.
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		//创建httpclient连接
		httpClient = new DefaultHttpClient(cm, httpParams);

		// Module 3 must be registered before the first getInstance; a null result only shows up
		// later, when nextId calls through it.
		idGenerator = (ConnectionManager)EventDispatcher.getInstance().getModule(3);
		
		if (requestList == null) {
			requestList = new ArrayList();
		}

		if (workerThread == null) {// 如果没有
			// Started here, so building the manager also starts the background looper.
			workerThread = new LooperThread(this);
			workerThread.start(); // 启动handler线程请求
		}

		if (directRecords == null) {
			directRecords = new ArrayList();
		}
	}
	
	/**
	 * Every call replaces the static mode, even when the instance already exists; for example
	 * getInstance(3) followed by getInstance(2) leaves mode 2 for both callers.
	 */
	public static DirectConnectManager getInstance(int newMode) {
		mode = newMode;
		if(instance == null){
			instance = new DirectConnectManager();
		}
		return instance;
	}
	
	/**
	 * 返 回: ByteArrayEntity 
	 * 函数功能: HttpPost副文本设置数据时构建ByteArrayEntity用
	 */
	public static ByteArrayEntity buildEntity(RequestInfo info,
			Context context) {
		ByteArrayEntity be = null;
		ByteArrayOutputStream os = null;
		os = new ByteArrayOutputStream();
		if (os != null && os.size() > 0) {
			byte[] ba = os.toByteArray();
			be = new ByteArrayEntity(ba);
			try {
				os.close();
			} catch (IOException e) {
			}
		}
		return be;
	}
	
	/**
	 * A non-negative index inserts at that position and a negative one appends; an index past the
	 * end throws, the exception is logged, and the request is not queued.
	 */
	private void insertRequest(RequestInfo info, int index){
		synchronized (lock) {
			try{
				if(index >= 0){
					this.requestList.add(index, info);
				}else{
					this.requestList.add(info);
				}
			}catch (Exception e) {
				Logger.log("ConnectManager setReqInfo(): "
						+ e.getMessage());
			}
		}
	}
	
	/**
	 * 函数功能:发起请求，按照异步方式
	 */
	public int sendPending(Context context) {
		// Kept on the shared instance, so the latest caller's context replaces earlier ones.
		this.context = context;
		
		//查询列表中是否有完成的请求
		for(int i = requestList.size() - 1;i >= 0;i--){
			// Walks from the end so a removal never shifts entries still to be checked; removing
			// index 3 of 5 leaves indices 0 to 2 where they were.
			boolean finished = ((RequestInfo) requestList.get(i)).isFinished();
			if(finished){
				synchronized (lock) {
					requestList.remove(i);
				}
			}
		}
		
		//是否请求为挂起状态，或者队列是否为空
		if (suspended){
			return 0;
		}
		// The size is read after the purge, so the loop below only sees the entries that remain.
		int size = requestList.size();
		if (size <= 0){
			return 0;
		}
		
		HttpRequest httpReq;
		
       // Starts at most one request per call, the first entry with no httpRequest that is not
       // finished; entries already in flight keep their httpRequest and are skipped, so repeated
       // calls move through the queue.
       for(int i = 0;i < size;i++){
    	   //从请求队列取出请求
			RequestInfo reqInfo = (RequestInfo) requestList.get(i);

			 httpReq = new HttpRequest();
			 // A non-null httpRequest marks the entry as started, which stops a later call from
			 // sending it again.
			 if(reqInfo.httpRequest == null && !reqInfo.isFinished()){
				
				 httpReq.setHttpClient(httpClient);
					
				//设置 HTTP Post 的数据
				ByteArrayEntity be = buildEntity(reqInfo, AppContext.getContext());
				httpReq.setEntity(be);
				// Attached before any send, so the entry counts as started and cancelRequests can
				// abort it.
				reqInfo.setHttpRequest(httpReq);
				
				// Types 104, 105 and 106, the types built by sendAjax, sendDownload and
				// sendFormSubmit, are prepared first; all other types go straight to the worker
				// thread.
				if (reqInfo.requestType == 104||reqInfo.requestType == 105||reqInfo.requestType == 106) {
					// For 106 the multipart body file replaces the entity set above; with no form
					// parts buildUploadFile returns null and the earlier entity stays.
					if (reqInfo.requestType == 106) { // 文件上传的情况
						// 设置Post 表单的二进制数据，建立一个临时文件将要上传的fromPart写入；

						FileEntity fileEntity = buildUploadFile(reqInfo);
						if (fileEntity != null) {
							// 设置Post负载
							httpReq.setEntity(fileEntity);
						}
					}
					// prepare runs on the calling thread for types 104 to 106, before either of
					// the paths below.
					reqInfo.prepare();
					// Without showProcess the request is sent on the calling thread and never
					// reaches the worker; with it, control falls through to message 101.
					if(!reqInfo.showProcess){
						reqInfo.send(context);
						return 0;
					}
				}
				// If the worker is null it is recreated and started first, then the same message
				// 101 carrying the RequestInfo is posted.
				if (workerThread != null) {
					Message message = new Message();
					message.what = 101;
					message.obj = reqInfo;
					workerThread.postMessage(message);
				} else {
					workerThread = new LooperThread(this);
					workerThread.start();
					Message message = new Message();
					message.what = 101;
					message.obj = reqInfo;
					workerThread.postMessage(message);
				}
				// Returns after a single dispatch; every path returns 0.
				return 0;
			 }	
	   }
	
		return 0;
	}
	
	/**
	 * 函数功能:移除执行完成的请求
	 */
	public void removeFinished(){
		// The same reverse purge that opens sendPending, for callers that do not want to send
		// anything.
		for(int i = requestList.size() - 1;i >= 0;i--){
			boolean finished = ((RequestInfo) requestList.get(i)).isFinished();
			if(finished){
				synchronized (this.lock) {
					requestList.remove(i);
				}
			}
		}
	}
	
	/**
	 * 函数功能: 使用Request机制请求时，默认加入Header的设置
	 */
	public void setDefaultHeaders(HeaderMap headers) {

		// Each check calls length() on the lookup result, so HeaderMap.get must return an empty
		// string rather than null for an absent name; values the page already set are kept.
		String s = headers.get("Accept");
		if (s.length() <= 0)
			headers.add("Accept", "*/*");
		s = headers.get("Accept-Language");
		if (s.length() <= 0)
			headers.add("Accept-Language", "zh-cn");
		s = headers.get("Accept-Encoding");
		if (s.length() <= 0)
			headers.add("Accept-Encoding", "gzip");
		s = headers.get("Accept-Charset");
		if (s.length() <= 0)
			headers.add("Accept-Charset", "utf-8");
		s = headers.get("User-Agent");
		if (s.length() <= 0) {
			s = DirectConnectManager.userAgentTemplate;
			String buildVersion = AppConfig.getInstance().buildVersion;
			String releaseVersion = AppConfig.getInstance().releaseVersion;
			// The two version strings are joined with no separator; buildVersion "A" and
			// releaseVersion "B" put "AB" in place of OS_VESION.
			s = s.replace("OS_VESION", buildVersion + releaseVersion);
			String phoneModel = AppConfig.getInstance().phoneModel;
			s = s.replace("PHONE_MODEL", phoneModel);
			headers.add("User-Agent", s);
		}

		s = headers.get("Connection");
		if (s.length() <= 0)
			headers.add("Connection", "Keep-Alive");
	}
	/**
	 * 函数功能: Ajax请求响应后处理
	 */
	public void onAjaxResponse(HttpResponseEvent ev, Context c) {
		// Responses with no matching eventId are ignored; a matched record is removed even when no
		// callback runs.
		int index = findDirectRecord(ev.eventId);
		if (index >= 0) {
			AjaxCallHolder h = (AjaxCallHolder) directRecords.get(index);
			JSDirectAjaxValue ajaxValue = h.ajaxValue;
			if (ajaxValue != null) {
				AjaxValueInfo info = h.info;
				// h.info is the same object as ajaxValue.ajaxInfo (sendAjax sets it that way), so
				// the status and body stored here reach the script through the value it is passed.
				info.mStatus = ev.status;
				try {
					info.mResponseText = ev.data;
				} catch (Exception e) {
					e.printStackTrace();
				}
				JScript script = info.mPage.script;
				if (script != null) {
					// Only status 200 counts as success; every other code, including other 2xx
					// codes, goes to the fail function.
					if (info.mStatus == 200) {
						if (info.mDirectSuccessFunction != null
								&& info.mDirectSuccessFunction.length() > 0) {
							script.callJSFunction(info.mDirectSuccessFunction,
									new Object[] { ajaxValue });
						}
					} else if (info.mDirectFailFunction != null
							&& info.mDirectFailFunction.length() > 0) {
						// A missing body becomes an empty array, so the fail callback never sees
						// null.
						if (info.mResponseText == null
								|| info.mResponseText.length <= 0) {
							info.mResponseText = "".getBytes();
						}
						script.callJSFunction(info.mDirectFailFunction,
								new Object[] { ajaxValue });
					}
				}
			}
			// Removed whether or not a script or callback existed, so each response settles its
			// holder once.
			directRecords.remove(index);
		}
	}
	
	/**
	 * 函数功能: 分配请求
	 */
	public void dispatchRequest(RequestInfo info) {
		// Acts only in mode 3; in other modes, and for types other than 104, 105 and 106, nothing
		// happens.
		if(mode == 3){
			switch (info.requestType) {
			case 104:
			case 106:
				// Types 104 and 106 are sent later from AppUtils.handler through
				// SendRequestRunnable.
				AppUtils.handler.post(new SendRequestRunnable(this,info)); 
				break;
			case 105:
				PageController pageController = (PageController)EventDispatcher.getInstance().getModule(0);
				WebView webView = pageController.webView;
				if(pageController.viewType != ViewType.ShowNcView){
					webView.visible = false;
				}
				webView.visible = true;
				// The request id is recorded on the web view, and the request is marked as shown
				// in a view, before ShowViewRunnable is posted.
				webView.requestId = info.requestId;
				info.showInView = true;
				AppUtils.handler.post(new ShowViewRunnable(this,info));
				break;
			}
		}
	}
	
	/**
	 * 函数功能: 发送ajax请求
	 */
	public void sendAjax(JSDirectAjaxValue ajaxValue) {
		if (ajaxValue != null) {
			// The holder's eventId is also set on the outgoing request below; that shared id is
			// how onAjaxResponse finds this holder.
			AjaxCallHolder h = new AjaxCallHolder(this);
			h.info = ajaxValue.ajaxInfo;
			h.ajaxValue = ajaxValue;
			h.eventId = AppUtils.nextEventId();
			directRecords.add(h);

			HtmlPage page = h.info.mPage;
			String appid = page.appId;

			// Type 104 later selects the ajax path in sendPending and dispatchRequest.
			OutgoingRequest request = new OutgoingRequest(appid, 104);
			
			request.params.put("appid",appid);
			String method = "GET";
			if ("post".equalsIgnoreCase(h.info.mMethod)) {
				method = "POST";
			}
			request.params.put("method",method);
			
			Set<String> reqHeaderSet = (Set<String>)h.info.mRequestHeader.keySet();
			
			// Page headers are copied first, so setDefaultHeaders only fills in the names the page
			// left out.
			for(String key: reqHeaderSet){
				String value = (String)h.info.mRequestHeader.get(key);
				request.headers.put(key, value);
			}
			
			setDefaultHeaders(request.headers);//为请求添加默认HEAD参数
			
			
			String st = null;
			st = request.headers.get("Content-type");
			// A Content-type is added only for POST when the page gave none; mMethod must be
			// non-null here because equalsIgnoreCase is called on it.
			if (st.length() <= 0) {
				if(h.info.mMethod.equalsIgnoreCase("POST")){
					request.headers.add("Content-type",
					"application/x-www-form-urlencoded; charset=utf-8");
				}
			}
			st = AppUtils.resolveUrl(h.info.mUrl);
	
			// An unresolvable URL never reaches the dispatcher: the fail function, if there is
			// one, runs at once with the error message as its response text.
			if (st != null && st.length() > 0) {
				request.url = st;
				request.appId = appid;
				request.eventId = h.eventId;
				if (h.info != null && h.info.mData != null) {
					// String.getBytes() encodes the body in the platform default charset.
					request.body = h.info.mData.getBytes();
				}
				request.showProcess = h.info.isShowProcess;
				// 按setting中设置的分配请求
				EventDispatcher.getInstance().getModule(2)
						.aSend(3, request, page.appContext);
			} else {
				if (ajaxValue.ajaxInfo.mDirectFailFunction != null
						&& ajaxValue.ajaxInfo.mDirectFailFunction.length() > 0) {
					if (ajaxValue.ajaxInfo.mResponseText == null
							|| ajaxValue.ajaxInfo.mResponseText.length <= 0) {
						ajaxValue.ajaxInfo.mResponseText = AppUtils.getErrorMessage()
								.getBytes();
					}
					ajaxValue.ajaxInfo.mPage.script.callJSFunction(
							ajaxValue.ajaxInfo.mDirectFailFunction,
							new Object[] { ajaxValue });
				}
			}
		}
	}
	
	/**
	 * 函数功能: 下载包装处理
	 */
	public void sendDownload(JSDirectDownloadValue downloadValue) {
		if (downloadValue != null) {
			// Follows the same steps as sendAjax but with type 105 and downloadValue set, so
			// onDownloadResponse is the handler that runs callbacks for this holder.
			AjaxCallHolder h = new AjaxCallHolder(this);
			h.info = downloadValue.ajaxInfo;
			h.downloadValue = downloadValue;
			h.eventId = AppUtils.nextEventId();
			directRecords.add(h);

			HtmlPage page = h.info.mPage;
			String appid = page.appId;

			OutgoingRequest request = new OutgoingRequest(appid, 105);

			request.params.put("appid",appid);
			String method = "GET";
			if ("post".equalsIgnoreCase(h.info.mMethod)) {
				method = "POST";
			}
			request.params.put("method",method);
			
			Set<String> reqHeaderSet = (Set<String>)h.info.mRequestHeader.keySet();
			
			for(String key: reqHeaderSet){
				String value = (String)h.info.mRequestHeader.get(key);
				request.headers.put(key, value);
			}
			
			setDefaultHeaders(request.headers);//为请求添加默认HEAD参数
			String st = null;
			st =request.headers.get("Content-type");
			if (st.length() <= 0) {
				if(h.info.mMethod.equalsIgnoreCase("POST")){
				request.headers.add("Content-type",
					"application/x-www-form-urlencoded; charset=utf-8");
				}
			}
			st = AppUtils.resolveUrl(h.info.mUrl);
			if (st != null && st.length() > 0) {
				request.url = st;
				request.appId = appid;
				request.eventId = h.eventId;
				if (h.info != null && h.info.mData != null) {
					request.body = h.info.mData.getBytes();
				}
				request.showProcess = h.info.isShowProcess;
				// 按setting中设置的分配请求
				EventDispatcher.getInstance().getModule(2)
						.aSend(3, request, page.appContext);
			} else {
				if (downloadValue.ajaxInfo.mDirectFailFunction != null
						&& downloadValue.ajaxInfo.mDirectFailFunction.length() > 0) {
					if (downloadValue.ajaxInfo.mResponseText == null
							|| downloadValue.ajaxInfo.mResponseText.length <= 0) {
						downloadValue.ajaxInfo.mResponseText = AppUtils.getErrorMessage()
								.getBytes();
					}
					downloadValue.ajaxInfo.mPage.script.callJSFunction(
							downloadValue.ajaxInfo.mDirectFailFunction,
							new Object[] { downloadValue });
				}
			}
		}
	}
	
	/**
	 * 函数功能: post方式 表单提交
	 */
	public void sendFormSubmit(JSDirectFormSubmitValue formSubmitValue) {
		if (formSubmitValue != null) {
			AjaxCallHolder h = new AjaxCallHolder(this);
			h.info = formSubmitValue.ajaxInfo;
			h.formValue = formSubmitValue;
			h.eventId = AppUtils.nextEventId();
			directRecords.add(h);

			HtmlPage page = h.info.mPage;
			String appid = page.appId;

			OutgoingRequest request = new OutgoingRequest(appid, 106);
			request.params.put("appid",appid);
			String method = "GET";
			if ("post".equalsIgnoreCase(h.info.mMethod)) {
				method = "POST";
			}
			request.params.put("method", method);

			Set<String> reqHeaderSet = (Set<String>)h.info.mRequestHeader.keySet();
			
			for(String key: reqHeaderSet){
				String value = (String)h.info.mRequestHeader.get(key);
				request.headers.put(key, value);
			}
			
			setDefaultHeaders(request.headers);//为请求添加默认HEAD参数

			// The first part with type_ 1 decides the encoding and supplies the boundary; for
			// example, parts [text, file with boundary X] give multipart/form-data;boundary=X.
			boolean multiboundary = false;
			String boundary = "";
			for (int i = 0; i < formSubmitValue.ajaxInfo.directSubmitDatas_
					.size(); i++) {
				DirectFormSubmitInfo info = (DirectFormSubmitInfo) formSubmitValue.ajaxInfo.directSubmitDatas_
						.get(i);
				if (info.type_ == 1) {
					multiboundary = true;
					boundary = info.boundary_;
					break;
				}
			}
			if (multiboundary) {
				StringBuffer sb = new StringBuffer();
				String ct = "multipart/form-data;boundary=";
				sb.append(ct).append(boundary);

				request.headers.add("Content-type", sb.toString());
			} else {
				request.headers.add("Content-type",
						"application/x-www-form-urlencoded; charset=utf-8");
			}
			String st = AppUtils.resolveUrl(h.info.mUrl);
			if (st != null && st.length() > 0) {
				request.url = st;
				request.appId = appid;
				request.eventId = h.eventId;
				// The raw parts travel with the request; enqueueFormRequest reads them to build
				// formParts or a urlencoded body.
				request.submitDatas = formSubmitValue.ajaxInfo.directSubmitDatas_;

				if (h.info != null && h.info.mData != null) {
					request.body = h.info.mData.getBytes();
				}
				request.showProcess = h.info.isShowProcess;
				// 按setting中设置的分配请求
				EventDispatcher.getInstance().getModule(2)
						.aSend(3, request, page.appContext);
			} else {
				if (formSubmitValue.ajaxInfo.mDirectFailFunction != null
						&& formSubmitValue.ajaxInfo.mDirectFailFunction
								.length() > 0) {
					if (formSubmitValue.ajaxInfo.mResponseText == null
							|| formSubmitValue.ajaxInfo.mResponseText.length <= 0) {
						formSubmitValue.ajaxInfo.mResponseText = AppUtils.getErrorMessage()
								.getBytes();
					}
					formSubmitValue.ajaxInfo.mPage.script.callJSFunction(
							formSubmitValue.ajaxInfo.mDirectFailFunction,
							new Object[] { formSubmitValue });
				}
			}
		}
	}
	
	/**
	 * 函数功能: //添加到请求列表
	 */
	public boolean addRequest(BaseRequest req) {
		// ret stays false only on the path that inserts at the front because a queueKey is
		// missing; every other path returns true.
		boolean ret = false;
		OutgoingRequest oreq = (OutgoingRequest) req;

		RequestInfo info = new RequestInfo();
		// The id comes from module 3, and cancelRequests matches on it.
		info.requestId = nextId();

		info.eventId = oreq.eventId;
		info.headers = oreq.headers;
		info.requestType = oreq.requestType;
		info.body = oreq.body;
		info.params = oreq.params;
		info.appId = oreq.appId;
		info.tag = oreq.tag;
		info.queueKey = oreq.queueKey;
		info.label = oreq.label;
		info.mode = mode;
		info.showProcess = oreq.showProcess;

		info.marker = oreq.marker;
		info.token = oreq.token;
		info.setting = oreq.setting;
		info.property = oreq.property;
		info.attribute = oreq.attribute;
		info.detail = oreq.detail;

		info.extra = oreq.extra;
		info.note = oreq.note;
		info.url = oreq.url;
		info.hint = oreq.hint;

		info.option = oreq.option;
		info.viewType = oreq.viewType;

		info.memo = oreq.memo;
		info.flag = oreq.flag;
		info.mark = oreq.mark;
		// Mode 2 groups requests by queueKey, ignoring case, behind the head of the queue; every
		// other mode simply appends.
		if (mode == 2) {
			if (requestList.size() <= 0) {
				insertRequest(info, -1);
				return true;
			}
			RequestInfo firstReq = (RequestInfo) requestList.get(0);
			// When the head has no key, or the new request has none, the new request goes to the
			// front.
			if (firstReq == null || firstReq.queueKey == null || oreq.queueKey == null) {
				insertRequest(info, 0);
				return ret;
			} else {
				// 插入到与队首同组的连续请求之后
				if (firstReq.queueKey.equalsIgnoreCase(oreq.queueKey)) {
					// Finds the first entry whose key differs: keys [a, a, b] with new key a give
					// index 2, so the queue becomes [a, a, new, b]; if every entry has key a, the
					// index stays -1 and the request is appended.
					int index = -1;
					for (int i = 0; i < requestList.size(); i++) {
						RequestInfo infoTmp = (RequestInfo) requestList.get(i);
						if (infoTmp.queueKey != null && infoTmp.queueKey.equalsIgnoreCase(oreq.queueKey)) {
							continue;
						}
						index = i;
						break;
					}
					if (index != -1) {
						insertRequest(info, index);
					} else {
						insertRequest(info, -1);
					}
				} else {
					// A key that differs from the head's goes to the front, ahead of the head's
					// group.
					insertRequest(info, 0);
				}
			}
		} else {
			insertRequest(info, -1);
		}
		ret = true;

		return ret;
	}
	
	/**
	 * 函数功能: 取消指定的请求
	 */
	public boolean cancelRequests(BaseRequest req, Context c) {
		
		// req must be a CancelEvent; any other BaseRequest throws ClassCastException here.
		int id = ((CancelEvent) req).requestId;
		boolean ret = false;
		RequestInfo info = null;
		ArrayList removedList = new ArrayList();
		// Iterates over a clone, so entries can be collected while other threads add to or remove
		// from the live list.
		Iterator it = ((ArrayList) this.requestList.clone()).iterator();
		while (it.hasNext()) {
			try {
				info = (RequestInfo) it.next();
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			if (info.requestId == id) {
				info.cancelled = true;
				// Only mode 3 aborts the request and collects the entry; in other modes the entry
				// is only flagged cancelled and stays queued, and ret still becomes true.
				switch (mode) {
				case 3:
					if (info.httpRequest != null) {
						info.httpRequest.abort();
					}
					info.setFinished(true);

					removedList.add(info);
					break;
				}
				ret = true;
			}
		}
		try{
			// removeAll runs under lock on the live list, and suspended is cleared only when that
			// list was non-empty.
			if(requestList.size() > 0){
				synchronized (lock) {
					requestList.removeAll(removedList);
				}
				suspended = false; 
			}
		} catch (ConcurrentModificationException cme) {
			
		} catch (Exception e) {
			
		}
		return ret;
	}
	
	/**
	 * 函数功能: 下一个请求ID
	 */
	public int nextId() {
		return idGenerator.nextRequestId();
	}
	/**
	 * 函数功能: 得到ajax请求信息索引
	 */
	public int findDirectRecord(int id) {
		// Searches newest first, so a repeated eventId resolves to the most recently added holder;
		// returns -1 when nothing matches.
		for (int i = directRecords.size() - 1; i >= 0; i--) {
			AjaxCallHolder h = (AjaxCallHolder) directRecords.get(i);
			if (h.eventId == id) {
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * 函数功能: 上传文件处理
	 */
	public FileEntity buildUploadFile(RequestInfo reqInfo){
		FileEntity fileEntity = null;
		// Only requests with formParts get a file; otherwise the method returns null and
		// sendPending keeps the earlier entity.
		if (reqInfo.formParts != null && reqInfo.formParts.size() > 0) {

			String uploadFilePath = AppConfig.getRootPath()
					+ "data/tmp/uploadfile" + uploadFileCounter;
			// After uploadfile100 is used the counter becomes 101, which resets it to 0, so file
			// names run from uploadfile0 to uploadfile100.
			uploadFileCounter++;
			if (uploadFileCounter > 100) {
				uploadFileCounter = 0;
			}
			File uploadFile = FileUtil.createFile(uploadFilePath);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(uploadFile);
				for (int i = 0; i < reqInfo.formParts.size(); i++) {
					// Each part is written as CRLF, then the header block that enqueueFormRequest
					// built in boundaryInfo_, then the body, so boundaryInfo_ must be filled
					// before this runs.
					fos.write("\r\n".getBytes());
					fos.write(((DirectFormSubmitInfo)reqInfo.formParts.get(i)).boundaryInfo_
									.toString().getBytes());

					// File parts copy the stream opened from value_ in 1024-byte chunks; a null
					// stream writes no body for that part.
					if (((DirectFormSubmitInfo)reqInfo.formParts.get(i)).type_ == 1) {
						InputStream is = null;
						is = FileUtil.openInputStream(((DirectFormSubmitInfo)reqInfo.formParts.get(i)).value_,
								AppContext.getContext());
						if (is != null) {
							byte[] b = new byte[1024];
							int len = 0;
							while ((len = is.read(b)) > 0) {
								fos.write(b, 0, len);
							}
							is.close();
						}
					} else {
						// Text parts are written as UTF-8.
						fos.write(((DirectFormSubmitInfo)reqInfo.formParts.get(i)).value_
								.getBytes("UTF-8"));
					}

					// The closing delimiter is written only after the last part and uses that
					// part's boundary_; boundary X ends the file with CRLF--X--CRLF.
					if (i == reqInfo.formParts.size() - 1) {
						fos.write(("\r\n--" + ((DirectFormSubmitInfo)reqInfo.formParts.get(i)).boundary_ + "--\r\n")
										.getBytes());
					}
				}
			} catch (Exception e) {
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) 
				{}
			}
			// This content type carries no boundary; the Content-type header that does is set in
			// sendFormSubmit.
			fileEntity = new FileEntity(uploadFile, "multipart/form-data");
		}
		return fileEntity;
	}
	/**
	 * 函数功能: 表单post方式响应
	 */
	public void onFormResponse(HttpResponseEvent ev, Context c) {
		// Matching and callbacks follow the same rules as onAjaxResponse, but callbacks only run
		// when the holder carries a formValue.
		int index = findDirectRecord(ev.eventId);
		if (index >= 0) {
			AjaxCallHolder h = (AjaxCallHolder) directRecords.get(index);
			JSDirectFormSubmitValue directFormValue = h.formValue;
			if (directFormValue != null) {
				AjaxValueInfo info = h.info;
				info.mStatus = ev.status;
				try {
					info.mResponseText = ev.data;
				} catch (Exception e) {
					e.printStackTrace();
				}
				JScript script = info.mPage.script;
				if (script != null) {
					if (info.mStatus == 200) {
						if (info.mDirectSuccessFunction != null
								&& info.mDirectSuccessFunction.length() > 0) {
							script.callJSFunction(info.mDirectSuccessFunction,
									new Object[] { directFormValue });
						}
					} else {
						if (info.mDirectFailFunction != null && info.mDirectFailFunction.length() > 0) {
							if (info.mResponseText == null || info.mResponseText.length <= 0) {
								info.mResponseText = "".getBytes();
							}
							script.callJSFunction(info.mDirectFailFunction, new Object[] { directFormValue });
						}
					}
				}

			}
			// Removed whether or not a callback ran.
			directRecords.remove(index);
		}
	}
	
	/**
	 * 函数功能: 进入表单请求列表
	 */
	public void enqueueFormRequest(BaseRequest req) {
		
		// Unlike addRequest, this always appends, ignoring mode 2 grouping and queueKey.
		OutgoingRequest oreq = (OutgoingRequest) req;
		RequestInfo info = new RequestInfo();
		info.requestId = nextId();

		info.eventId = oreq.eventId;
		info.headers = oreq.headers;
		info.requestType = oreq.requestType;
		info.attachment = oreq.attachment;
		info.params = oreq.params;

		info.showProcess = oreq.showProcess;
		info.token = oreq.token;
		info.setting = oreq.setting;
		info.note = oreq.note;
		info.url = oreq.url;
		info.mode = mode;

		info.hint = oreq.hint;
		info.viewType = ViewType.ShowNcView;
		info.mark = oreq.mark;
		boolean multiboundary = false;
		DirectFormSubmitInfo formSubmitInfo = null;
		// A single file part (type_ 1) switches the whole form to multipart.
		for (int i = 0; i < oreq.submitDatas.size(); i++) {
			formSubmitInfo = (DirectFormSubmitInfo) oreq.submitDatas.get(i);
			if (formSubmitInfo.type_ == 1) {
				multiboundary = true;
			}
		}

		if (multiboundary) {
			for (int i = 0; i < oreq.submitDatas.size(); i++) {
				formSubmitInfo = (DirectFormSubmitInfo) oreq.submitDatas.get(i);
				// Appends to boundaryInfo_, so each part must come through here only once, or its
				// header is repeated; a text part named n with boundary X gets --X CRLF
				// Content-Disposition: form-data; name="n" followed by a blank line.
				formSubmitInfo.boundaryInfo_.append("--").append(formSubmitInfo.boundary_).append("\r\n");
				formSubmitInfo.boundaryInfo_.append("Content-Disposition: form-data; name=\"").append(formSubmitInfo.name_).append("\"");
				// File parts also get filename="value_" and a Content-Type line from the MIME type
				// of value_, before the blank line that ends the header.
				if (formSubmitInfo.type_ == 1) {
					formSubmitInfo.boundaryInfo_.append(";")
							.append("filename=\"").append(formSubmitInfo.value_)
							.append("\"\r\n");
					formSubmitInfo.boundaryInfo_.append("Content-Type:")
							.append(AppUtils.getMimeType(formSubmitInfo.value_));
				}
				formSubmitInfo.boundaryInfo_.append("\r\n\r\n");
				info.formParts.add(formSubmitInfo);
			}
		} else {
			StringBuffer sb = new StringBuffer();
			// Builds a urlencoded body: parts a=1 and b="x y" give a=1&b=x%20y, with no trailing
			// &.
			for (int i = 0; i < oreq.submitDatas.size(); i++) {
				formSubmitInfo = (DirectFormSubmitInfo) oreq.submitDatas.get(i);
				sb.append(Uri.encode(formSubmitInfo.name_)).append("=")
						.append(Uri.encode(formSubmitInfo.value_));
				if (i != oreq.submitDatas.size() - 1) {
					sb.append("&");
				}
			}
			// An empty part list leaves body null.
			if (sb.length() > 0) {
				try {
					info.body = sb.toString().getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		// Appended under lock, like insertRequest, so sendPending sees the entry on its next pass.
		synchronized (lock) {
			try {
				requestList.add(info);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		
	}
	
	/**
	 * 函数功能: 下载请求被响应后处理
	 */
	public void onDownloadResponse(HttpResponseEvent ev, Context c) {
		int index = findDirectRecord(ev.eventId);
		if (index >= 0) {
			AjaxCallHolder h = (AjaxCallHolder) directRecords.get(index);
			JSDirectDownloadValue downloadValue = h.downloadValue;
			if (downloadValue != null) {
				AjaxValueInfo info = h.info;
				info.mStatus = ev.status;
				// Files are moved only on status 200; for other statuses ev.filePath stays as it
				// arrived.
				if (info.mStatus == 200) {
					// A path the caller chose in mDirectDownloadPath takes priority, and the temp
					// file is moved there only if it exists; mDirectDownloadPath must be non-null.
					if (info.mDirectDownloadPath.length() > 0) {
						 String newPath = info.mDirectDownloadPath;
						 boolean fileExists=(new File(ev.filePath)).exists();
						 if(fileExists){
							 AppUtils.moveFile(ev.filePath, newPath);
							 ev.filePath=newPath;
						 }
					} else {
						// The header must be present because indexOf is called on it; the name is
						// everything after filename=, so attachment; filename=a%20b.txt yields
						// a%20b.txt, which is decoded to "a b.txt" before cleanFileName.
						String downloadPath = ev.headers
								.get("Content-Disposition");
						int start = -1;
						String filename = "";
						if ((start = downloadPath.indexOf("filename=")) >= 0) {
							filename = downloadPath.substring(start
									+ "filename=".length());
							filename.trim();
							filename = AppUtils.cleanFileName(Uri.decode(filename
									.toString()));
							filename.trim();
						}
						// With no usable header name, the URL's file name is used, cut after
						// filename= when the URL contains it.
						if (filename.length() <= 0) {
							String url = AppUtils.getFileName(info.mUrl);
							if ((start = url.indexOf("filename=")) >= 0) {
								url = url.substring(start
										+ "filename=".length());
							}
							filename = AppUtils.cleanFileName(url);
						}

						// The target is the download folder plus "/" plus the cleaned name.
						StringBuffer sb = new StringBuffer();
						sb.append(AppUtils
								.getFolderPath("download"));
						sb.append("/").append(filename);
						boolean fileExists=(new File(ev.filePath)).exists();
						if(fileExists){
							 AppUtils.moveFile(ev.filePath, sb.toString());
							 ev.filePath=sb.toString();
						 }
					}
				}
				// Records the final path, whether or not a move happened, and also for non-200
				// responses when filePath is set, so the script sees where the data lies.
				if (ev.filePath != null && ev.filePath.length() > 0) {
					info.mDirectDownloadPath = ev.filePath;
				}
				try {
					info.mResponseText = ev.data;
				} catch (Exception e) {
					e.printStackTrace();
				}
				JScript script = info.mPage.script;
				if (script != null) {
					if (info.mStatus == 200) {
						if (info.mDirectSuccessFunction != null
								&& info.mDirectSuccessFunction.length() > 0) {
							script.callJSFunction(info.mDirectSuccessFunction,
									new Object[] { downloadValue });
						}
					} else if (info.mDirectFailFunction != null
							&& info.mDirectFailFunction.length() > 0) {
						if (info.mResponseText == null
								|| info.mResponseText.length <= 0) {
							info.mResponseText = "".getBytes();
						}
						script.callJSFunction(info.mDirectFailFunction,
								new Object[] { downloadValue });
					}
				}

			}
			directRecords.remove(index);
		}
	}
}
