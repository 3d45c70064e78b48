/*
 * Singleton connector of kind 1 that turns queued RequestInfo objects into HTTP requests and sends
 * them. processQueue first removes finished requests, then builds an HttpRequest for each
 * remaining request that has none, choosing by request type. Type 9 and the default case use a
 * per-type URL and are tracked. Types 15, 26 and 27 use the default URL, type 16 builds its own
 * parameters, and type 18 either sends EXITCLIENT at once or passes the request to the worker
 * thread. Several types also switch the page controller's web view to ShowNcView before sending.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.os.Message;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.http.HttpRequest;
import com.welmerex.gaea.client.core.event.BackKeyEvent;
import com.welmerex.gaea.client.core.event.BaseRequest;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.LoadingState;
import com.welmerex.gaea.client.core.event.ViewType;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.html.view.WebView;
import com.welmerex.gaea.client.net.RequestInfo;
import com.welmerex.gaea.client.net.RequestTracker;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;

public class RequestConnector extends ConnectManager {

	private static RequestConnector instance;
	public RequestConnector() {		
		super(1);
		
		// The page controller is looked up once, at construction. Later changes to module 0 are
		// not seen by processQueue.
		pageController = (PageController)EventDispatcher.getInstance().getModule((short) 0);
		
		// Only the worker is started here. The request list is expected to come from the base
		// class.
		if(worker==null){
			worker = new ConnectThread(this);
			worker.start();
		}
	}
	public static RequestConnector getInstance() {
		if(instance==null){
			instance = new RequestConnector();
		}
		return instance;
	}

	
	private PageController pageController=null;
	@Override
	public int processQueue(Context context) {
		// The loop runs backwards so that removing index r does not shift the entries still to be
		// visited. For example, with three requests where index 2 is finished, removing it leaves
		// indices 0 and 1 where they were.
		for(int r = requestList.size()-1; r>=0; r--) {
			RequestInfo request = (RequestInfo)requestList.get(r);						
			if(request.isFinished()){
				synchronized(lock) {
					requestList.remove(r);
				}
			}
		}
				
		// Requests are visited in list order.
		for(int r=0; r<requestList.size(); r++) {
			RequestInfo request = (RequestInfo)requestList.get(r);
			
			// A non-null httpRequest marks a request that an earlier pass already built and sent,
			// so skipping it keeps the request from being sent twice.
			if(request.httpRequest!=null) continue;
			
			switch(request.requestType) {
				case 9:
					// show the loading view before sending
					if(request.actionType == 5) {
						// For action type 5 with the NC view wanted and enabled, the web view is
						// hidden and set to the RevcData loading state, unless it is already
						// showing that view. It is then pointed at the request page.
						if(request.viewType == ViewType.ShowNcView && request.ncViewEnabled) {
							WebView webView = pageController.webView;
							if (pageController.viewType!=ViewType.ShowNcView) {
								webView.visible = false;
								webView.setState(0, 0, LoadingState.RevcData, context);
							}
							webView.currentUrl = request.pageUrl;
							request.handled = true;
							webView.cached = false;
							pageController.viewType = ViewType.ShowNcView;
							BackKeyEvent event = new BackKeyEvent();
							event.data = null;
							// After the switch, a BackKeyEvent with null data is posted through
							// the app context.
							AppContext.getInstance().postEvent(event);
						}
					}
				
					request.httpRequest = new HttpRequest();
					request.httpRequest.requestInfo = request;
					request.httpRequest.setConnType(connType);
					
					// The URL is chosen by request type from AppConfig. The timeout is 45000 ms,
					// that is 45 seconds, the same value every branch uses.
					String url = AppConfig.getInstance().getRequestUrl(request.httpRequest.requestInfo.requestType);
					request.httpRequest.setUrl(url);
					request.httpRequest.setTimeout(45000);
							
					//fill the data to httpEntity
					int size = 0;
					// A file entity is used only when an upload file reports a positive size. A
					// null file or a size of 0 falls back to a byte-array entity.
					if(request.uploadFile!=null) {
						size = request.uploadFile.getSize();
					}
					if(size>0) { // files inside
						FileEntity httpEntity = ConnectManager.buildFileEntity(request, AppContext.getContext());
						request.httpRequest.setEntity(httpEntity);
					}else{
						ByteArrayEntity httpEntity = ConnectManager.buildByteEntity(request, AppContext.getContext());
						request.httpRequest.setEntity(httpEntity);
					}
					
					// prepare runs after the entity is set and before the request is tracked and
					// sent.
					request.prepare();
					
					RequestTracker.getInstance(null).track(request.appId, request.pageUrl, request.requestUrl, context);
					request.send(context);
					break;
					
			
				case 15:
				case 26:
				case 27:
					// When showLoading is set, the web view always ends up visible and on the
					// request page, and both the request and the page controller are marked for
					// the NC view.
					if(request.showLoading) {
						WebView webView = pageController.webView;
						if (pageController.viewType!=ViewType.ShowNcView) {
							webView.visible = true;
						}
						webView.visible = true;
						webView.currentUrl = request.pageUrl;				
						request.handled = true;
						webView.cached = false;
						pageController.viewType =ViewType.ShowNcView;						
						request.setNcView(true);
					}
					
					request.httpRequest = new HttpRequest();
					request.httpRequest.requestInfo = request;
					// These types use AppConfig's default URL instead of a per-type URL, and the
					// URL is stored back on the request. No connection type is set, and no
					// tracking is done.
					request.requestUrl = AppConfig.getInstance().getDefaultUrl();					
					request.httpRequest.setUrl(request.requestUrl);
					request.httpRequest.setTimeout(45000);
							
					//fill the data to httpEntity
					int fileSize = 0;
					// For type 27 with no upload file, the size of the Ajax payload decides which
					// entity is used. A null ajaxValue leaves the size at 0, which gives a byte
					// entity.
					if(request.uploadFile!=null) {
						fileSize = request.uploadFile.getSize();
					}else if(request.requestType == 27){
						if(request.ajaxValue!=null)
							fileSize = request.ajaxValue.ajaxInfo.getSize();
					}
					if(fileSize>0) { // files inside
						FileEntity httpEntity = ConnectManager.buildFileEntity(request, AppContext.getContext());
						request.httpRequest.setEntity(httpEntity);
					}else{
						ByteArrayEntity httpEntity = ConnectManager.buildByteEntity(request, AppContext.getContext());
						request.httpRequest.setEntity(httpEntity);
					}
					
					request.prepare();
					
					request.send(context);
					break;
					
				case 16:
					
					request.httpRequest = new HttpRequest();
					request.httpRequest.requestInfo = request;
					
					// Type 16 sets neither a URL nor an entity here. It only calls buildParams and
					// sets the timeout before sending.
					request.buildParams();
					request.httpRequest.setTimeout(45000);
										
					request.send(context);
					break;
					
				case 18:
					// The NC view switch happens only when that view is requested and
					// showNcViewLater is set. Otherwise the web view is left as it is.
					if(request.viewType == ViewType.ShowNcView && request.showNcViewLater) {
						WebView webView = pageController.webView;
						if (pageController.viewType!=ViewType.ShowNcView) {
							webView.visible = true;
						}
						webView.visible = true;
						webView.currentUrl = request.pageUrl;
						request.handled = true;
						webView.cached = false;
						pageController.viewType = ViewType.ShowNcView;
						request.setNcView(true);						
					
					}
					request.httpRequest = new HttpRequest();
					request.httpRequest.requestInfo = request;
					
					request.httpRequest.setUrl(request.requestUrl);
					request.httpRequest.setTimeout(45000);
					
					// The session id is passed as the HttpRequest's extra value. parse is called
					// before params is read for the command.
					request.httpRequest.setExtra(request.sessionId);
					request.parse();
					// Only the EXITCLIENT command is sent directly on this thread. Every other
					// command goes to the worker as message 2, which ConnHandler handles by
					// calling request.execute.
					if("EXITCLIENT".equals(request.params.get("cmd"))) {
						request.send(context);
					}
					else{
						if(worker!=null) {
							Message msg = new Message();
			                msg.what = 2;
			                msg.obj = request;
			                worker.postMessage(msg);											
						}
						else{
							// When no worker exists, a new ConnectThread is started so that the
							// request is still posted as message 2.
							worker = new ConnectThread(this);
							worker.start();
							Message msg = new Message();
			                msg.what = 2;
			                msg.obj = request;
			                worker.postMessage(msg);	
						}
					}
					break;
					
				default:
								
					// This is the same build as type 9 but without the view switch: a connection
					// type, a per-type URL, a file or byte entity, then prepare, track and send.
					request.httpRequest = new HttpRequest();
					request.httpRequest.requestInfo = request;
					request.httpRequest.setConnType(connType);
					url = AppConfig.getInstance().getRequestUrl(request.httpRequest.requestInfo.requestType);
					request.httpRequest.setUrl(url);
					request.httpRequest.setTimeout(45000);
					
					//fill the data to httpEntity
					size = 0;
					if(request.uploadFile!=null) {
						size = request.uploadFile.getSize();
					}
					
					if(size>0) { // files inside
						FileEntity httpEntity = ConnectManager.buildFileEntity(request, AppContext.getContext());
						request.httpRequest.setEntity(httpEntity);
					}else{
						ByteArrayEntity httpEntity = ConnectManager.buildByteEntity(request, AppContext.getContext());
						request.httpRequest.setEntity(httpEntity);
					}
					
					request.prepare();
					
					RequestTracker.getInstance(null).track(request.appId, request.pageUrl, request.requestUrl, context);					
					request.send(context);
					break;
			}
		}
		// The result is 0 however many requests were sent.
		return 0;
	}
	

	
	@Override
	public boolean addPostRequest(BaseRequest request) {
		return super.addPostRequest(request);
	}

	public int getQueueSize() {
		return requestList.size();
	}
}
