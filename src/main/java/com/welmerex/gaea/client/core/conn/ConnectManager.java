/*
 * Keeps a queue of outgoing request records, turns each into an HTTP body and hands it to a
 * background worker thread. The add methods copy fields from incoming request events into a new
 * RequestInfo and insert it into requestList; under connType 2 the insert position groups requests
 * by queueAppId. processQueue first re-sends one request flagged for redispatch, then, unless the
 * static busy flag is set, builds the body for the first unconnected, uncanceled entry and posts
 * it to the worker. handleEvent, cancelByAppId and completeRequests set cancel flags, abort
 * connections and save partial download progress through DownloadRecordManager. Changes to the
 * list itself are made while holding lock; the body format is key:value records, each ended by a
 * NUL byte.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.os.Message;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.StringResources;
import com.welmerex.gaea.client.common.entity.EntityHolder;
import com.welmerex.gaea.client.core.event.AlertEvent;
import com.welmerex.gaea.client.core.event.BaseRequest;
import com.welmerex.gaea.client.core.event.CancelEvent;
import com.welmerex.gaea.client.core.event.DownloadRequest;
import com.welmerex.gaea.client.core.event.Event;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.JsonRequest;
import com.welmerex.gaea.client.core.event.OutgoingRequest;
import com.welmerex.gaea.client.core.event.TaskRequest;
import com.welmerex.gaea.client.core.event.UploadRequest;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.model.AppInfo;
import com.welmerex.gaea.client.net.DownloadRecord;
import com.welmerex.gaea.client.net.DownloadRecordManager;
import com.welmerex.gaea.client.net.RequestInfo;
import com.welmerex.gaea.client.util.AppUtils;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录并管理所有的请求队列管理单元
 */
public class ConnectManager {
	
	/**
	 * Raw list of RequestInfo; index 0 is the head, and connType 2 inserts use positions in it.
	 */
	public ArrayList requestList;
	/**
	 * Zero-length array used only as the monitor for structural changes to requestList.
	 */
	public Object[] lock = new Object[0];
	/**
	 * Created on first use in processQueue and quit and cleared in shutdown; each message it
	 * receives has what = 2 and a RequestInfo as obj.
	 */
	public ConnectThread worker;
	public boolean closed;
	protected DefaultHttpClient httpClient = null;
	/**
	 * Shared by all instances; temp names run uploadfile0 through uploadfile100. At 100 the name
	 * uses 100, the counter steps to 101, passes the check and resets to 0.
	 */
	private static int fileNameCounter = 0;
	public Context context;
	/**
	 * Timeouts are set once in the static block; every constructor call also sets HTTP/1.1 on this
	 * shared object.
	 */
	public static HttpParams httpParams = new BasicHttpParams();
	/**
	 * Selects behaviour elsewhere: 2 controls insert order, 3 enables cache rules and
	 * download-size refresh, 1 and 3 control what a cancel does.
	 */
	public int connType;
	/**
	 * Static, so shared across instances; set when a requestType 12 entry is reached in
	 * processQueue, and while true no new request is posted to the worker. Cleared by
	 * completeRequests and by the list-clearing branches of handleEvent.
	 */
	public static boolean busy = false;
	RequestInfo currentRequest = null;
	
	/**
	 * Module 3 from the dispatcher; nextRequestId depends on it, so that module must be registered
	 * before this constructor runs.
	 */
	public ConnectionManager requestHandler;
	
	static {
		// 連接超時
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
		// 傳送超時
		HttpConnectionParams.setSoTimeout(httpParams, 45000);
	}
	
	public ConnectManager(int connType) {
		// A field initializer has not run for requestList, so this test is true on every
		// construction and a fresh list is made.
		if (requestList == null) {
			requestList = new ArrayList();
		}
		this.connType = connType;
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		// The client shares the static params, so both timeouts and the protocol version apply to
		// it.
		httpClient = new DefaultHttpClient(httpParams);
		requestHandler = (ConnectionManager)EventDispatcher.getInstance().getModule(3);  
	}
	
	// 支持续传
    public static FileEntity buildFileEntity(RequestInfo requestInfo, Context context) {
        FileEntity entity = null;
        
        //创建临时文件并写入字节
        String path = "";
        // With no extraParams, path stays empty and the counter name below is used.
        if(requestInfo.extraParams != null)
            path = requestInfo.extraParams.get("formsubmitid");
        File file;
        if (path != null && path.length() > 0) {
            path = AppConfig.getRootPath() + "data/tmp/" + path;
            file = FileUtil.createFile(path);
        } else {
            path = AppConfig.getRootPath() + "data/tmp/uploadfile" + fileNameCounter++;
            if (fileNameCounter > 100) {
                fileNameCounter = 0;
            }
            file = FileUtil.createFile(path);
        }
        
        FileOutputStream  bodyOut = null;
        // Failures while writing are swallowed, so the file may hold a partial or empty body and
        // the entity is still built.
        try {
        	bodyOut = new FileOutputStream(file);
        	writeRequestBody(bodyOut, requestInfo, context);
		} catch (Exception e) {
		}
        
        if (bodyOut != null) {
		    try {
                bodyOut.close();
            } catch (IOException e) {
            }
		}
        
        // 获取已下载的文件的range头
        String range = "";
        if(requestInfo.extraParams != null)
            range = requestInfo.extraParams.get("Range");
        // Missing or unparsable Range gives 0 here, and any value of 0 or less sends the whole
        // body file.
        long rangenum = AppUtils.parseLong(range, 0);
        Logger.log("lihua@@@###!!~~~======range====" + rangenum);
        if (rangenum > 0)
        {
            // The tail file draws from the same shared counter, so it never reuses the name just
            // taken for the body file in this call.
            String tailPath = AppConfig.getRootPath() + "data/tmp/uploadfile" + fileNameCounter++;
            if (fileNameCounter > 100) {
                fileNameCounter = 0;
            }
            File tailFile = FileUtil.createFile(tailPath);
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(tailFile);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            InputStream instream;
            // Reopens the body file just written, by path, to copy its tail.
            instream = FileUtil.openInputStream(path, AppContext.getContext());
            if(instream != null)
            {
                try {
                    // skip may move past fewer bytes than asked; the returned count is only
                    // logged, and copying starts wherever the stream now stands.
                    long byteCount = instream.skip(rangenum);
                    Logger.log("lihua@@@@===skip===byteconut===" +byteCount);
                    byte[] buf = new byte[4096];
                    int byteRead = -1;
                    
                    
                    while ((byteRead = instream.read(buf)) > 0) {  
                        // 将读取的字节数写入到输出流
                        outputStream.write(buf, 0, byteRead);             
                    }
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } 
            }
            else
            {
                // When the body file cannot be opened, the tail file holds one zero byte.
                try {
                    outputStream.write(0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            if (outputStream != null)
            {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            // Both branches label the entity multipart/form-data whatever the body layout.
            entity = new FileEntity(tailFile, "multipart/form-data");
        }
        else
        {
            entity = new FileEntity(file, "multipart/form-data");
        }
        
        return entity;
	}
    
	/**
	 * index >= 0 inserts at that position and shifts later entries back; any negative index
	 * appends. An out-of-range index throws inside the try, is logged, and the request is not
	 * queued.
	 */
	private void addRequest(RequestInfo reqInfo, int index) {

		synchronized (lock) {
			try {
				if (index >= 0) {
					requestList.add(index, reqInfo);
				} else {
					requestList.add(reqInfo);
				}
			} catch (Exception e) {
				Logger.log("ConnectManager setReqInfo(): " + e.getMessage());
			}
		}
		
	}
	
	@SuppressWarnings("unchecked")
	private static void writeRequestBody(OutputStream os, RequestInfo info, Context context) {
		try{
			// Type 8 with data sends the raw bytes followed by one NUL separator.
			if(info.data != null && info.requestType==8){
				os.write(info.data);
				os.write('\0');
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		StringBuffer content = new StringBuffer();
		try {
			if(info.requestType==15 || info.requestType==26 ||info.requestType==27 ||info.requestType==9){

				String value = "";
				
				
					// url is appended even when absent; StringBuffer.append of a null String
					// writes "null", giving "url:null\0".
					String url = info.params.get("url");
					content.append("url");
					content.append(":").append(url).append('\0');
				
					value = info.params.get("pagenum");
					if(null!=value && value.length()>0){
						content.append("pagenum");
						content.append(":").append(value).append('\0');
					}
				
					value = info.params.get("md5");
					if(null!=value && value.length()>0){
						content.append("md5");
						content.append(":").append(value).append('\0');
					}
				
					value = info.params.get("type");
					if(null!=value && value.length()>0){
						content.append("type");
						content.append(":").append(value).append('\0');
					}
				
					value = info.params.get("path");
					if(null!=value && value.length()>0){
						content.append("path");
						content.append(":").append(value).append('\0');
					}
				
					value = info.params.get("datatype");
					if(null!=value && value.length()>0){
						content.append("datatype");
						content.append(":").append(value).append('\0');
					}
					
					value = info.params.get("srcfilemd5");
					if(null!=value && value.length()>0){
						content.append("srcfilemd5");
						content.append(":").append(value).append('\0');
					}
					
					value = info.params.get("srcfileurl");
					if(null!=value && value.length()>0){
						content.append("srcfileurl");
						content.append(":").append(value).append('\0');
					}
				
				// With formData, its fields and files form the body; without it, method, charset
				// and filename records are buffered instead.
				if(info.formData  != null){
					
					String valueKey="";
					String valueObj="";
					if( ( info.formData.fields!=null && info.formData.fields.size() > 0 ) ){
						int count = info.formData.fields.size();
						for(int i=0; i < count; i++){
							valueKey = info.formData.fields.keyAt(i);
							valueKey = valueKey.replace("$", "$dollar");
							valueKey = valueKey.replace(":", "$colon");
							try {
								try{
									os.write(valueKey.getBytes("UTF-8"));
								}catch(Exception e){
									os.write(valueKey.getBytes());
								}
								
								os.write(':');
								try{
									valueObj = info.formData.fields.valueAt(i).trim();
									// appid values other than one fixed id, compared ignoring
									// case, are sent lower-cased: "MyApp" becomes "myapp". Values
									// are trimmed first.
									if(valueKey.equals("appid") && null!=valueObj&&!valueObj.equalsIgnoreCase("home_exmobi@welmerex")){
										os.write(valueObj.toLowerCase().getBytes("UTF-8"));
									}else{
										os.write(valueObj.getBytes("UTF-8"));
									}
									
								}catch(Exception e){
									if(info.formData.fields.valueAt(i) != null)
										os.write(info.formData.fields.valueAt(i).getBytes());
								}
								
								os.write('\0');
							} catch (IOException e) {
								// An I/O failure ends the whole body here, so the buffered params
								// and any formFields are never written.
								return;
							}
						}
					}
					// Files are walked when fields exist, or when type 27 has files even with no
					// fields.
					if((info.formData.fields!=null && info.formData.fields.size() > 0)||(info.requestType==27 && info.formData.files!=null && info.formData.files.size()>0)){
						int count=info.formData.files.size();
						String fileKey = "";
						for(int i = 0; i< count; i++){
							fileKey = info.formData.files.keyAt(i);
							// Only keys with ".filename" after the first character start a file
							// part. Its name record is written, then every key is scanned for the
							// ".data" key with the same prefix, e.g. "photo.filename" pairs with
							// "photo.data", whose file contents are streamed as the value.
							if(null!= fileKey && fileKey.indexOf(".filename")>0){
								//this is a file part
								try {
									fileKey=fileKey.replace("$", "$dollar");
						            fileKey=fileKey.replace(":", "$colon");
                                    try{
                                        os.write(fileKey.getBytes("UTF-8"));
                                    }catch(Exception e){
                                        os.write(fileKey.getBytes());
                                    }
						            
									os.write(':');
									try{
										os.write(info.formData.files.valueAt(i).getBytes("UTF-8"));
									}catch(Exception e){
										os.write(info.formData.files.valueAt(i).getBytes());
									}
									os.write('\0');
									//read file stream and write;
									for(int j=0;j < count; j++){
										 String dataKey = info.formData.files.keyAt(j);
										 // The data key is escaped before the prefix test,
										 // matching the already escaped fileKey, so both prefixes
										 // are compared in escaped form.
										 dataKey=dataKey.replace("$", "$dollar");
				                         dataKey=dataKey.replace(":", "$colon");
										 if( null != dataKey && dataKey.toString().indexOf(".data") > 0 
												 && fileKey.substring(0, fileKey.indexOf(".filename")).equals(dataKey.substring(0,dataKey.indexOf(".data")))){
											 try{
					                             os.write(dataKey.getBytes("UTF-8"));
											 }catch(Exception e){
						                          os.write(dataKey.getBytes());
						                     }
					                         os.write(':');
											 if(info.formData.files.valueAt(j)!=null){
												 // The value is a path opened through FileUtil; if it
												 // cannot be opened, the record is empty, as in
												 // "photo.data:\0".
												 InputStream instream = FileUtil.openInputStream(info.formData.files.valueAt(j).toString(), AppContext.getContext());
												 if(instream != null){
													 byte[] buf=new byte[1024];
													 int retlen = -1;
													 while((retlen = instream.read(buf))>0){
														 os.write(buf, 0, retlen);
													 }
													 instream.close();
													 os.write('\0');
												 }else{
													 os.write('\0');
												 } 
											 }
										 }
									}
								} catch (UnsupportedEncodingException e) {
									return;
								} catch (IOException e) {
									return;
								}
							}
						}
					}	
				}else{
					// Defaults fill the gaps: method becomes "1" and charset "GB2312" when the
					// param is missing or empty; filename is added only when present.
					String value2 = info.params.get("method");
					if(null!=value2 && value2.length()>0){
						content.append("method");
						content.append(":").append(value2).append('\0');
					}else{
						content.append("method");
						content.append(":").append(1).append('\0');
					}
					
					value2 = info.params.get("charset");
					if(null!=value2 && value2.length()>0){
						content.append("charset");
						content.append(":").append(value2).append('\0');
					}else{
						content.append("charset");
						content.append(":").append("GB2312").append('\0');
					}
					
					value2 = info.params.get("filename");
					if(null!=value2 && value2.length()>0){
						content.append("filename");
						content.append(":").append(value2).append('\0');
					}
				}
				// The buffered params land after any formData bytes already written to os, not
				// before them.
				os.write(content.toString().getBytes("UTF-8"));
			}
		}catch(Exception e){
			try{
				os.write(content.toString().getBytes());
			}catch(Exception e2){
			}
			
		}
		// Runs for every request type, with the same key escaping, trimming and appid lower-casing
		// as the formData fields.
		if(info.formFields !=null && info.formFields.size()>0){
			String valueKey = "";
			String valueObj = "";
			int count = info.formFields.size();
			for(int i=0;i< count;i++){
				valueKey = info.formFields.getKey(i);
				valueKey = valueKey.replace("$", "$dollar");
				valueKey = valueKey.replace(":", "$colon");
				try {
					try{
						os.write(valueKey.getBytes("UTF-8"));
					}catch(Exception e){
						os.write(valueKey.getBytes());
					}
				
					os.write(':');
					try{
						valueObj = info.formFields.getValue(i).trim();
						if(valueKey.equals("appid") && null!=valueObj&&!valueObj.equalsIgnoreCase("home_exmobi@welmerex")){
							os.write(valueObj.toLowerCase().getBytes("UTF-8"));
						}else{
							os.write(valueObj.getBytes("UTF-8"));
						}
						
					}catch(Exception e){
						if(info.formFields.getValue(i) != null)
							os.write(info.formFields.getValue(i).getBytes());
					}
					
					os.write('\0');
				} catch (IOException e) {
					return;
				}
			}
		}
		// fileParts are sent only when formFields is non-empty and the type is not 24; fileParts
		// with no formFields are left out of the body.
		if(info.formFields !=null && info.formFields.size()>0&&info.requestType!=24){
			int count = 0;
			if(null != info.fileParts)
				count=info.fileParts.size();
			String currentFilePartValue = "";
			String currentFilePartName = "";
			String filePartPrefix = "";
			for(int i=0;i<count;i++){
				currentFilePartName = info.fileParts.getKey(i);
				currentFilePartName = currentFilePartName.replace("$", "$dollar");
	            currentFilePartName = currentFilePartName.replace(":", "$colon");
				filePartPrefix = "";
				//get current file part name
				if(currentFilePartName.indexOf(".filename")>=0){
					filePartPrefix = currentFilePartName.substring(0, currentFilePartName.indexOf(".filename"));
				}else if(currentFilePartName.indexOf(".description")>=0){
					filePartPrefix = currentFilePartName.substring(0, currentFilePartName.indexOf(".description"));
				}else if(currentFilePartName.indexOf(".data")>=0){
					filePartPrefix = currentFilePartName.toString().substring(0,
							currentFilePartName.toString().indexOf(".data"));
				}
				try {
					currentFilePartValue = info.fileParts.getValue(i);
					// Name and description entries are written as text records; unlike the prefix
					// test above, these need the marker after the first character.
					if(null!= currentFilePartName && ( currentFilePartName.indexOf(".filename")>0 ||
							currentFilePartName.indexOf(".description")>0)){
						try{
							os.write(currentFilePartName.getBytes("UTF-8"));
						}catch(Exception e){
							os.write(currentFilePartName.getBytes());
						}
						os.write(':');
						try{
							os.write(currentFilePartValue.getBytes("UTF-8"));
						}catch(Exception e){
							os.write(currentFilePartValue.getBytes());
						}
						os.write('\0');
					}
					
					
		                       
					// A ".data" entry is streamed as file contents. Name and value both come from
					// entry i, so for an ordinary "photo.data" entry the prefix and contains
					// checks compare the entry with itself and pass whenever its value is
					// non-null.
					if(null!= currentFilePartName  && currentFilePartName.indexOf(".data")>0){
						String curFilePartValue = "";
						String curFilePartName = "";
						curFilePartName = info.fileParts.getKey(i);
						 curFilePartName=curFilePartName.replace("$", "$dollar");
		                 curFilePartName=curFilePartName.replace(":", "$colon");
						if(null!= curFilePartName  
	                                && curFilePartName.toString().indexOf(".data")>0){
	                        
	                        String curFilePartPrefix = curFilePartName.toString().substring(0,
	                        		curFilePartName.toString().indexOf(".data"));
	                       
	                        curFilePartValue = info.fileParts.getValue(i);
	                        if(filePartPrefix.equals(curFilePartPrefix)&&null!= curFilePartValue 
	                               && curFilePartValue.contains(currentFilePartValue)){
	                            InputStream instream = null;
	                            try{
									try {
										os.write(curFilePartName.toString().getBytes("UTF-8"));
									} catch (Exception e) {
										os.write(curFilePartName.toString().getBytes());
									}
								}catch(IOException e){
									e.printStackTrace();
								}
	                            
	                            os.write(':');
	                            try{
	                            	instream = FileUtil.openInputStream(curFilePartValue, context);
	                            }catch(Exception e ){
	                            }
	                            if(instream != null){
	                                byte[] buf=new byte[1024];
	                                int retlen = -1;
	                                while((retlen = instream.read(buf))!= -1){
	                                    os.write(buf, 0, retlen);
	                                }
	                                instream.close();
	                                os.write('\0');
	                            }else{
	                                os.write('\0');
	                            }
	                        }
					}
				}
				} catch (UnsupportedEncodingException e) {
					return;
				} catch (IOException e) {
					return;
				}
			}
		}
	}
	
	
	/**
	 * Builds the same body in memory; returns null when nothing was written, e.g. a type 7 upload
	 * with no formFields and no data.
	 */
	public static ByteArrayEntity buildByteEntity(RequestInfo requestInfo, Context context){
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		writeRequestBody(os, requestInfo, context);
		ByteArrayEntity entity = null;
		if(null!= os && os.size()>0){
			entity = new ByteArrayEntity(os.toByteArray());
		}
		if(os !=null){
			try {
				os.close();
			} catch (IOException e) {
				
			}
		}
		return entity;
	}
	
	/**
	 * Works in two phases and always returns 0. Phase one walks from the tail toward the head. It
	 * drops canceled entries that are not flagged for redispatch, and re-sends the first flagged
	 * one it meets as a new type 9 event to module 3, then stops. Phase two, unless busy, posts at
	 * most one request to the worker.
	 */
	public int processQueue(Context context) {
		int i = 0;
		this.context = context;		
		i = requestList.size() - 1;
		// Walking backwards lets remove(i) shift only entries that were already visited, so no
		// entry is skipped.
		while (i >= 0) {
			RequestInfo reqInfo = null;
			reqInfo = (RequestInfo) requestList.get(i);
			
			if(!reqInfo.redispatch){
				if(reqInfo.isCanceled()){
					synchronized (lock) {
						requestList.remove(i);
					}
				}
				i--;
				continue;
			} 
			
			// The re-sent request carries only appid, url, charset and filename from the old
			// record, and destination 0; the old record is then removed.
			OutgoingRequest req = new OutgoingRequest(reqInfo.appId, 9);
		    EventDispatcher dispatcher = EventDispatcher.getInstance();
		    String url = reqInfo.params.get("url");
		    String strCharset = reqInfo.params.get("charset");
		    String strFilePath = reqInfo.params.get("filename");
		    req.params.put("appid", reqInfo.appId);
		    req.params.put("url", url);
		    if(strFilePath != null && strFilePath.length()>0){
		    	req.fileName = strFilePath;
		    }
		    if(strCharset !=null && strCharset.length()>0){
		    	req.params.put("charset", strCharset);
		    }
		    req.destination = 0;
		                    
			// Upload records are expected to carry a cancel prompt here, since it is dismissed
			// without a null check.
			if (reqInfo.isUpload) {
			    // 如果是上传,关闭Cancel提示
			    reqInfo.cancelPrompt.dismiss();
	        }
			dispatcher.sendEvent(3, req, context);
			synchronized (lock) {
				requestList.remove(i);
			}
			break;
		}
		
		// Picks the first entry, from the head, with no connection that is not canceled; entries
		// already connected or canceled are passed over.
		if(!busy){
			int size = requestList.size();
			if (size > 0) {
				
				for(int j = 0;j<size;j++){
					RequestInfo requestInfo = (RequestInfo)requestList.get(j);
					// busy is set as soon as a type 12 entry is reached, even if that entry is
					// then skipped for having a connection or being canceled.
					if(requestInfo.requestType==12){
						busy=true;
					}

					EntityHolder entity=new EntityHolder();
					if(requestInfo.connection == null && !requestInfo.isCanceled()){
						int filePartCount = 0;
						// A file entity is used when there are file parts and the type is not 24;
						// type 24 and part-less requests get the in-memory body. Example: a type 7
						// upload with two file parts goes through buildFileEntity.
						if(requestInfo.fileParts != null && requestInfo.requestType != 24)
							filePartCount=requestInfo.fileParts.size();
						if(filePartCount > 0){
							entity.setEntity(buildFileEntity(requestInfo, AppContext.getContext()));
						}else{
							entity.setEntity(buildByteEntity(requestInfo, AppContext.getContext()));
						}
						requestInfo.setEntity(entity);
						requestInfo.prepare();
						// Cache rules apply only to connType 3. Types 4, 7 and 9 are uncacheable;
						// type 5 is uncacheable unless downloadMode is 1; types 6, 8, 10, 24, 101
						// and 102 are cacheable; type 12 is cacheable only when resendAuth is set.
						// Other types keep what prepare left.
						if(connType == 3){
							switch(requestInfo.requestType){
								case 4:
								case 7:
								case 9:
									requestInfo.setCacheable(false);
									break;
								case 5:
									if(requestInfo.downloadMode != 1){
										requestInfo.setCacheable(false);
									}
									
									break;
								case 6:
								case 10:
								case 24:
								case 101:
								case 102:
									requestInfo.setCacheable(true);
									break;
								case 8:
									requestInfo.setCacheable(true);
									break;
								case 12:
									if(requestInfo.resendAuth){
										requestInfo.setCacheable(true);
									}
									break;
							}
						}
						// The worker thread is started on first use; either way the same message
						// is posted.
						if(worker != null){
							Message msg = new Message();
							msg.what = 2;
							msg.obj = requestInfo;
							worker.postMessage(msg);
						}else{
							worker = new ConnectThread(this);
							worker.start();
							Message msg = new Message();
							msg.what = 2;
							msg.obj = requestInfo;
							worker.postMessage(msg);
						}
						
						// Only one request is handed to the worker per call.
						break;
					}
					
				}
			}
		}

		return 0;
	}
	
	/**
	 * Both branches abort every open connection before the list is cleared, while the records are
	 * still reachable.
	 */
	public void clearRequests() {
		if(connType == 1){
			for(int i=0;i<requestList.size();i++){
				RequestInfo info = (RequestInfo)requestList.get(i);
				if(info.connection != null){
					info.connection.abort();
				}
			}
		}else{
			for(int i=0;i<requestList.size();i++){
				RequestInfo info = (RequestInfo)requestList.get(i);
				if(info.connection != null){
					info.connection.abort();
				}
			}
		}
		
		if (requestList != null) {
			synchronized (lock) {
				requestList.clear();
			}
		}
	}
	
	/**
	 * By event type: 17 cancels the matching request, and 9 does too but also raises an info
	 * alert. Type 18 marks the request for redispatch by processQueue. Types 19 and 20 cancel it
	 * unless connType is 1. Types 17, 9 and 18 return once a match is found; if no match is found,
	 * the checks below still run.
	 */
	public void handleEvent(Event event, Context context) {
		int i = 0;
		
		if(event.type==17){
			for(i=0;i<requestList.size();i++){
				RequestInfo tmpReqInfo  = (RequestInfo)requestList.get(i);
				if(tmpReqInfo.requestId==event.requestId){
					tmpReqInfo.setCanceled(true);
					return;
				}
			}
		}else if(event.type==9){
			for(i=0;i<requestList.size();i++){
				RequestInfo tmpReqInfo  = (RequestInfo)requestList.get(i);
				if(tmpReqInfo.requestId==event.requestId){
					tmpReqInfo.setCanceled(true);
					AlertEvent alert=new AlertEvent(AlertType.ALERT_INFO, StringResources.getString("EXMOBI_RES_MSG_TIP",context), 
							StringResources.getString("EXMOBI_RES_WMM_NOSUPPORT",context), "", "", null);
					EventDispatcher.getInstance().sendEvent(0, alert, context);
					return;
				}
			}
		}else if(event.type==18){
			for(i=0;i<requestList.size();i++){
				RequestInfo tmpReqInfo  = (RequestInfo)requestList.get(i);
				if(tmpReqInfo.requestId==event.requestId){
					tmpReqInfo.redispatch=true;
					return;
				}
			}

		}else if(event.type==19
				|| event.type==20){
			for(i=0;i<requestList.size();i++){
				RequestInfo tmpReqInfo  = (RequestInfo)requestList.get(i);
				if(tmpReqInfo.requestId==event.requestId){
					if(connType == 1){
						break;
					}else{
						tmpReqInfo.setCanceled(true);
						break;
					}
					
				}
			}
		}
		
		if(connType == 1 && event.type==19){
			for(i=0;i<requestList.size();i++){
				RequestInfo tmpReqInfo  = (RequestInfo)requestList.get(i);
				if(tmpReqInfo.requestId==event.requestId){
					break;
				}
			}
		}else if(connType == 3 
				&&(event.type==19
						|| event.type==23 || event.type==10)){
			// For connType 3 on types 19, 23 or 10, a matched partial download refreshes
			// downloadedSize from the file on disk, so a later resume starts at the real length.
			// This applies to type 5 with downloadMode 2, to type 4, and to type 9 with
			// fileDownMode 2, each only when downloadedSize is already above 0.
			for(i=0;i<requestList.size();i++){
				RequestInfo tmpReqInfo  = (RequestInfo)requestList.get(i);
				if(tmpReqInfo.requestId==event.requestId && tmpReqInfo.requestType== 5){
					if(tmpReqInfo.downloadMode==2 && tmpReqInfo.downloadedSize > 0){
						File file = new File(tmpReqInfo.filePath);
						if(file.exists()){
							// The int cast keeps meaningful sizes below 2^31 bytes.
							tmpReqInfo.downloadedSize = (int)file.length();
						}
						
					}
				}else if(tmpReqInfo.requestId==event.requestId && tmpReqInfo.requestType== 4){
					if(tmpReqInfo.downloadedSize > 0){
						File file = new File(tmpReqInfo.filePath);
						if(file.exists()){
							tmpReqInfo.downloadedSize = (int)file.length();
						}
						
					}
				}else if(tmpReqInfo.requestId==event.requestId && tmpReqInfo.requestType == 9){
	                if(tmpReqInfo.fileDownMode == 2 && tmpReqInfo.downloadedSize > 0){
	                    File file = new File(tmpReqInfo.filePath);
	                    if(file.exists()){
	                        tmpReqInfo.downloadedSize = (int)file.length();
	                    }
	                    
	                }
	            }else if(tmpReqInfo.requestType == 12){
					if(requestList.size() > 0) {
						synchronized (lock) {
							requestList.clear();
						}
						busy=false;
					}
				}
			}
		}else if(connType == 2 
				&&event.destination==12
				&&(event.type==19
						|| event.type==23 || event.type==10)){
			// For connType 2, an event aimed at destination 12 with type 19, 23 or 10 empties the
			// whole queue and clears busy.
			if(requestList.size() > 0) {
				synchronized (lock) {
					requestList.clear();
				}
				busy=false;
			}
		}
	}
	
	
	/**
	 * Aborts connections only for entries whose appId matches, ignoring case, but then clears the
	 * whole list, including other apps' entries. Any exception is logged and leaves the list as it
	 * stands.
	 */
	public void cancelByAppId(String appId, Context context) {
		try{
			RequestInfo reqInfo = null;
			Iterator it = requestList.iterator();
			while (it.hasNext()) {
				reqInfo = (RequestInfo) it.next();
				if(null != reqInfo.appId && reqInfo.appId.equalsIgnoreCase(appId)){
					if(null != reqInfo.connection){
						switch(connType){
							case 1:
								reqInfo.connection.abort();
								break;
							case 2:
							case 3:
								reqInfo.connection.abort();
								break;
						}
					}
				}
			}
			synchronized (lock) {
				requestList.clear();
			}
		}catch(Exception e){
			Logger.log("exit application error!");
		}
		
	}
	
	/**
	 * Copies a TaskRequest into a new record. Under connType 2: an empty queue appends. If the
	 * head or the new request has no queueAppId, the record goes to the front and false is
	 * returned. If the head shares the new queueAppId, the record goes before the first entry with
	 * a different one, or at the end. Otherwise it goes to the front. Example: [A,A,B] plus A
	 * gives [A,A,A,B]; plus C gives [C,A,A,B].
	 */
	public boolean addRequestFromTask(BaseRequest request){
	    TaskRequest req = (TaskRequest)request;
	    RequestInfo reqInfo = new RequestInfo();
	    reqInfo.requestId = nextRequestId();
	    reqInfo.jsonCache = req.jsonCache;
	    reqInfo.ownerId = req.ownerId;
	    reqInfo.requestType = req.requestType;
	    reqInfo.tag = req.tag;
	    reqInfo.destination = req.destination;
	    reqInfo.params = req.params;
	    reqInfo.appId = req.appId;
	    reqInfo.queueAppId = req.queueAppId;
	    reqInfo.data = req.data;
	    reqInfo.connType = connType;
	    reqInfo.mode = req.mode;
	    reqInfo.taskMode = req.mode;
	    reqInfo.resourceUrl = req.resourceUrl;
	    reqInfo.signHeader = req.signHeader;
	    reqInfo.extraHeaders = req.extraHeaders;
	    
	    if (connType == 2) {
            if (requestList.size() <= 0) {
                addRequest(reqInfo, -1);
            } else {
                RequestInfo firstReq = (RequestInfo) requestList.get(0);
                if (firstReq == null || firstReq.queueAppId == null
                        || req.queueAppId == null) {
                    addRequest(reqInfo, 0);
                    return false;
                } else {
                    if (firstReq.queueAppId
                            .equalsIgnoreCase(req.queueAppId)) {
                        int index = -1;
                        // 先找到appid不等于目标jsonobject的appid的jsonobject
                        for (int i = 0; i < requestList.size(); i++) {
                            RequestInfo queuedReq = (RequestInfo) requestList
                                    .get(i);
                            if (queuedReq.queueAppId.equalsIgnoreCase(req.queueAppId)) {
                                continue;
                            } else {
                                index = i;
                                break;
                            }
                        }
                        if (index == -1) {
                            addRequest(reqInfo, -1);
                        } else {
                            // 如果找到不相等的，插队到不相等的前面，如果都相等则到尾
                            addRequest(reqInfo, index);
                        }
                    } else {
                        addRequest(reqInfo, 0);
                    }

                }

            }
        }else{
            addRequest(reqInfo, -1);
        }
	    return true;
	}

	/**
	 * Cancels one request by id and returns whether it was found. It iterates a clone, so later
	 * changes to the list do not disturb the walk. Under connType 1 and 3 it aborts the
	 * connection, records partial download progress by type, and collects the records for removal
	 * after the loop. Other connTypes only report whether the id exists.
	 */
	public boolean completeRequests(BaseRequest req, Context context) {
		// 取消某一个具体的请求
		CancelEvent cancelEvent = (CancelEvent) req;
		int requestId = cancelEvent.requestId;
		boolean reqFound = false;
		ArrayList removedReqList = new ArrayList();   // 用来把已经完成的request从列表中移除
		
		Iterator it = ((ArrayList) requestList.clone()).iterator();
		while (it.hasNext()) {
			RequestInfo reqInfo;
			try{
				reqInfo = (RequestInfo) it.next();
			}catch(Exception e){
				continue;
			}
			if (reqInfo.requestId == requestId) {
				reqFound = true;
				reqInfo.cancelRequested=true;	//取消标志
				switch(connType){
					case 1:
						if(null != reqInfo.connection){
							reqInfo.connection.abort();
						}
						// Types other than 15 and 18 sync a file record keyed by resourceUrl. An
						// existing record takes the on-disk length as progress, or is removed if
						// the file is gone. Without a record, one is added when a non-empty
						// partial file exists; otherwise any record for the id is removed.
						if(reqInfo.requestType != 15 && reqInfo.requestType != 18){
							DownloadRecord record = null;
                            String url =reqInfo.resourceUrl;
                            String type = new String(DownloadRecordManager.TYPE_FILE);
                            int offset = 0;
                            record = DownloadRecordManager.getInstance(null).findRecord(url, type);
                            if(null != record){
                            	File file = new File(record.filePath);
                            	if(file.exists()){
                            		offset = (int)file.length();
                            		DownloadRecordManager.getInstance(null).updateProgress(reqInfo.resourceUrl, (long)offset, record.totalSize);
                            		DownloadRecordManager.getInstance(null).notifyChanged(requestId, context);
                            	}else{
                            		DownloadRecordManager.getInstance(null).removeRecord(requestId, context);
                            	}
                            }else{
                            	File file = new File(reqInfo.filePath);
                        	    if(file.exists() && file.length()>0){
                                  	String recordType = DownloadRecordManager.TYPE_FILE;
                                  	DownloadRecordManager.getInstance(null).addRecord(reqInfo.requestId, reqInfo.resourceUrl, recordType, 
                    				reqInfo.filePath, reqInfo.totalSize);
                                  	DownloadRecordManager.getInstance(null).notifyChanged(requestId, context);
                        	    }else{
                        	    	DownloadRecordManager.getInstance(null).removeRecord(requestId, context);
                        	    }
                            }
						}else{
							if(reqInfo.isUpload && reqInfo.cancelPrompt != null){
								// 如果是上传,关闭Cancel提示
								reqInfo.cancelPrompt.dismiss();
							}
						}
						reqInfo.setCanceled(true);
						removedReqList.add(reqInfo);
						break;
					case 3:
						if(null != reqInfo.connection){
							reqInfo.connection.abort();
						}
						// Type 9 keeps resume state under the request's url. An existing record
						// gets progress from the file length; with no record, a non-empty partial
						// file is recorded and an empty one is deleted.
						if(reqInfo.requestType == 9){
							
							String url = reqInfo.params.get("url");
							String type = new String(DownloadRecordManager.TYPE_DOWNLOAD);
							DownloadRecord record = null;
							record = DownloadRecordManager.getInstance(null).findRecord(url, type);
							if(null != record){
								File file = new File(reqInfo.filePath);
								if(file.exists()){
									int offset = (int)file.length();
									DownloadRecordManager.getInstance(null).updateProgress(url, (long)offset, record.totalSize);
								}
								
							} else{
								File file = new File(reqInfo.filePath);
								if(file.exists() && file.length()>0){
									String recordType = DownloadRecordManager.TYPE_DOWNLOAD;
									DownloadRecordManager.getInstance(null).addRecord(reqInfo.requestId, url, recordType, reqInfo.filePath, reqInfo.totalSize);
								}else{ //删除生成的损坏文件
									file.delete();
								}
							}
						}else if(reqInfo.requestType == 12 && reqInfo.chained){
							// A chained type 12 request also cancels every entry after it in the
							// clone. requestId is overwritten with each id, which matters only to
							// the connType 1 notify below, not reached here.
							while (it.hasNext()) {
								RequestInfo nextReqInfo;
								try{
									nextReqInfo =(RequestInfo) it.next();
								}catch(Exception e){
									continue;
								}
								requestId = nextReqInfo.requestId;
								nextReqInfo.setCanceled(true);
								removedReqList.add(nextReqInfo);
							}
						}else if(reqInfo.requestType == 5  && reqInfo.downloadMode == 2){
							String version = reqInfo.params.get("version");
							String appid = reqInfo.params.get("appid");
							String nativeParam= reqInfo.params.get("native");
							String type = new String(DownloadRecordManager.TYPE_APP);
							DownloadRecord record = null;
							PageController controller = (PageController) EventDispatcher.getInstance().getModule(0);
							// The window's download is cancelled only when the "native" param is
							// missing or empty.
							if((nativeParam == null ||nativeParam.length()<=0)&& controller != null  && controller.getWindow()!=null){
								controller.getWindow().cancelDownload(context, version);
							}
							// Record key is platform + '_' + account + appid + '_' + version; e.g.
							// platform "p", account "acc", appid "app1", version "2" give
							// "p_accapp1_2".
							StringBuffer url2Save = new StringBuffer();
							AppInfo appInfo = AppConfig.getAppInfo();
							url2Save.append(appInfo.platform);
							url2Save.append('_');
							url2Save.append(appInfo.account);
							url2Save.append(appid);
							url2Save.append('_');
							url2Save.append(version);
							String url = url2Save.toString();
							record = DownloadRecordManager.getInstance(null).findRecord(url, type);
							if(null != record){
								File file = new File(reqInfo.filePath);
								if(file.exists()){
									int offset = (int)file.length();
									DownloadRecordManager.getInstance(null).updateProgress(url, (long)offset, record.totalSize);
								}
								
							} else{
								File file = new File(reqInfo.filePath);
								if(file.exists() && file.length()>0){
									String recordType = DownloadRecordManager.TYPE_APP;
									DownloadRecordManager.getInstance(null).addRecord(reqInfo.requestId, url2Save.toString(), recordType, reqInfo.filePath, reqInfo.totalSize);
								}else{ //删除生成的损坏文件
									file.delete();
								}
							}
						}else if(reqInfo.requestType == 4){
							String version = reqInfo.params.get("version");
							String type = new String(DownloadRecordManager.TYPE_CLIENT);
							DownloadRecord record = null;
							StringBuffer url2Save = new StringBuffer();
							AppInfo appInfo = AppConfig.getAppInfo();
							url2Save.append(appInfo.platform);
							url2Save.append('_');
							url2Save.append(appInfo.account);
							// Same key scheme as above with a fixed literal in place of the appid.
							url2Save.append("gaeaclientdownload");
							url2Save.append('_');
							url2Save.append(version);
							String url = url2Save.toString();
							record = DownloadRecordManager.getInstance(null).findRecord(url, type);
							if(null != record){
								File file = new File(reqInfo.filePath);
								if(file.exists()){
									int offset = (int)file.length();
									DownloadRecordManager.getInstance(null).updateProgress(url, (long)offset, record.totalSize);
								}
								
							} else{
								File file = new File(reqInfo.filePath);
								if(file.exists() && file.length()>0){
									String recordType = DownloadRecordManager.TYPE_CLIENT;
									DownloadRecordManager.getInstance(null).addRecord(reqInfo.requestId, url, recordType, reqInfo.filePath, reqInfo.totalSize);
								}else{ //删除生成的损坏文件
									file.delete();
								}
							}
							// After a client download is cancelled, a non-empty local update path
							// is handed to AppUtils.
							if(AppConfig.getUpdateState().localPath.length()>0){
								AppUtils.handleLocalFile(AppConfig.getUpdateState().localPath, context);
							}
						}
						reqInfo.setCanceled(true);
						removedReqList.add(reqInfo);	
					break;
				}
			}
		}
		
		/*不应该在iterator的时候删除 */

		try{
			// Records are removed only after the walk over the clone. busy is reset only if the
			// list was non-empty at this point.
			if(requestList.size()>0){
				synchronized (lock){
					requestList.removeAll(removedReqList);									
				}
				busy = false;
			}
		}catch(ConcurrentModificationException e){
		}catch(Exception e){
		}
		
		for(int i=0;i<requestList.size();i++){
		}
		
		if(connType ==1){
			
			// Under connType 1, listeners are notified for the last id handled, which here is the
			// cancelled request's id.
			DownloadRecordManager.getInstance(null).notifyChanged(requestId, context);
			
		}
		
		return reqFound;
		
	}

	/**
	 * Unlike shutdown, this leaves the worker thread running.
	 */
	public void reset() {
		// 初始化queue值
		clearRequests();
	}

	/**
	 * Copies an OutgoingRequest into a new RequestInfo and queues it.
	 */
	public boolean addPostRequest(BaseRequest request) {
		// 增加一个请求post记录
		OutgoingRequest req = (OutgoingRequest) request;
		// Queues with the same connType 2 ordering and return values as addRequestFromTask.
		RequestInfo reqInfo = new RequestInfo();
		reqInfo.requestId = nextRequestId();
		reqInfo.ownerId = req.ownerId;
		reqInfo.content = req.content;
		reqInfo.requestType = req.requestType;
		reqInfo.tag = req.tag;
		reqInfo.destination = req.destination;
		reqInfo.params = req.params;
		reqInfo.formFields = req.formFields;
		reqInfo.appId = req.appId;
		reqInfo.cookie = req.cookie;
		reqInfo.headers = req.headers;
		reqInfo.keepAlive = req.keepAlive;
		reqInfo.referer = req.referer;
		reqInfo.fileName = req.fileName;
		reqInfo.queueAppId = req.queueAppId;
		reqInfo.data = req.data;
		reqInfo.connType = connType;
		reqInfo.mode = req.mode;
		reqInfo.fileDownMode = req.fileDownMode;
		reqInfo.callback = req.callback;
		reqInfo.scriptName = req.scriptName;
		reqInfo.responseHandler = req.responseHandler;
		reqInfo.loginUser = req.loginUser;
		reqInfo.loginPassword = req.loginPassword;
		reqInfo.qrCode = req.qrCode;
		reqInfo.encryptType = req.encryptType;
		reqInfo.encryptKey = req.encryptKey;
		reqInfo.commonParams = req.commonParams;
		reqInfo.resourceUrl = req.resourceUrl;
		reqInfo.omcHeader = req.omcHeader;
		reqInfo.pageParams = req.pageParams;
		reqInfo.chained = req.chained;
		reqInfo.webViewParams = req.webViewParams;
		reqInfo.subRequests = req.subRequests;
		reqInfo.requestCount = req.requestCount;
		reqInfo.verifyResult = req.verifyResult;
		reqInfo.interfaceStream = req.interfaceStream;
		reqInfo.customStream = req.customStream;
        reqInfo.jsonCache = req.jsonCache;
        reqInfo.scanFlow = req.scanFlow;
        reqInfo.resendAuth = req.resendAuth;
		reqInfo.tokenRefresh = req.tokenRefresh;
		reqInfo.authRefresh = req.authRefresh;
		
		// formData moves to the record and the event loses its reference, so only the queued
		// record holds it afterwards.
		if(req.formData!=null){
			reqInfo.formData = req.formData;
			req.formData = null;
		}
			
		if (connType == 2) {
			if (requestList.size() <= 0) {
				addRequest(reqInfo, -1);
			} else {
				RequestInfo firstReq = (RequestInfo) requestList.get(0);
				if (firstReq == null || firstReq.queueAppId == null
						|| req.queueAppId == null) {
					addRequest(reqInfo, 0);
					return false;
				} else {
					if (firstReq.queueAppId
							.equalsIgnoreCase(req.queueAppId)) {
						int index = -1;
						// 先找到appid不等于目标jsonobject的appid的jsonobject
						for (int i = 0; i < requestList.size(); i++) {
							RequestInfo queuedReq = (RequestInfo) requestList
									.get(i);
							if (queuedReq.queueAppId.equalsIgnoreCase(req.queueAppId)) {
								continue;
							} else {
								index = i;
								break;
							}
						}
						if (index == -1) {
							addRequest(reqInfo, -1);
						} else {
							// 如果找到不相等的，插队到不相等的前面，如果都相等则到尾
							addRequest(reqInfo, index);
						}
					} else {
						addRequest(reqInfo, 0);
					}

				}

			}
		}else{
			addRequest(reqInfo, -1);
		}
		
		return true;
	}

	/**
	 * Clears and aborts first, then stops the worker; a later processQueue call would start a new
	 * thread.
	 */
	public void shutdown() {
		clearRequests();
		if(worker != null){
			worker.quit();
			worker = null;
		}
		

	}

	/**
	 * Uploads are always type 7 and always appended at the tail, whatever connType is; no
	 * queueAppId ordering applies.
	 */
	public boolean addUploadRequest(BaseRequest request) {
		UploadRequest req = (UploadRequest)request;
	    RequestInfo reqInfo = new RequestInfo();
	    reqInfo.requestType = 7;
	    reqInfo.appId = req.appId;
	    reqInfo.destination = req.destination;
	    reqInfo.ownerId = req.ownerId;
	    reqInfo.requestId = nextRequestId();
	    reqInfo.formFields = req.formFields;
	    reqInfo.fileParts = req.fileParts;
	    reqInfo.connType = connType;
	    
	    reqInfo.extraParams = req.extraParams;
	    reqInfo.highPriority = req.highPriority;
	    reqInfo.persistent = req.persistent;
	    synchronized (lock) {
			try {
				requestList.add(reqInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Ids come from the module fetched in the constructor.
	 */
	public int nextRequestId(){
		return requestHandler.nextRequestId();
	}

	/**
	 * Downloads are type 24 with ownerId -1 and are appended at the tail. extraParams must be
	 * non-null, because the appId is read from it.
	 */
	public boolean addDownloadRequest(BaseRequest request) {
		DownloadRequest req = (DownloadRequest)request;
	    RequestInfo reqInfo = new RequestInfo();
	    reqInfo.requestType = 24;
	    reqInfo.destination = req.destination;
	    reqInfo.ownerId = -1;
	    reqInfo.requestId = nextRequestId();
	    reqInfo.formFields = req.formFields;
	    reqInfo.fileParts = req.fileParts;
	    reqInfo.extraParams = req.extraParams;
	    reqInfo.persistent = req.persistent;
	    reqInfo.connType = connType;
	    reqInfo.highPriority = req.highPriority;
	    reqInfo.appId = req.extraParams.get("appid");
	    synchronized (lock) {
			try {
				requestList.add(reqInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	
	public boolean addJsonRequest(BaseRequest request){
		JsonRequest req = (JsonRequest)request;
		RequestInfo reqInfo = new RequestInfo();
		reqInfo.requestId = nextRequestId();
		try {
			// Re-parsing the text gives the record its own JSONObject; if parsing fails, jsonCache
			// stays unset and the request is still queued.
			reqInfo.jsonCache = new JSONObject(req.json.toString());
		} catch (JSONException e) {}
		reqInfo.ownerId = req.ownerId;
		reqInfo.requestType = req.requestType;
		reqInfo.tag = req.tag;
		reqInfo.destination = req.destination;
		reqInfo.params = req.params;
		reqInfo.appId = req.appId;
		// The connType 2 ordering is the same as in addRequestFromTask.
		reqInfo.queueAppId = req.queueAppId;
		reqInfo.data = req.data;
		reqInfo.connType = connType;
		reqInfo.mode = req.mode;
		reqInfo.taskMode = req.mode;
		reqInfo.resourceUrl = req.resourceUrl;
		
		reqInfo.extraHeaders = req.extraHeaders;
		
	    reqInfo.signHeader=req.signHeader;
	    
		if (connType == 2) {
			if (requestList.size() <= 0) {
				addRequest(reqInfo, -1);
			} else {
				RequestInfo firstReq = (RequestInfo) requestList.get(0);
				if (firstReq == null || firstReq.queueAppId == null
						|| req.queueAppId == null) {
					addRequest(reqInfo, 0);
					return false;
				} else {
					if (firstReq.queueAppId
							.equalsIgnoreCase(req.queueAppId)) {
						int index = -1;
						// 先找到appid不等于目标jsonobject的appid的jsonobject
						for (int i = 0; i < requestList.size(); i++) {
							RequestInfo queuedReq = (RequestInfo) requestList
									.get(i);
							if (queuedReq.queueAppId.equalsIgnoreCase(req.queueAppId)) {
								continue;
							} else {
								index = i;
								break;
							}
						}
						if (index == -1) {
							addRequest(reqInfo, -1);
						} else {
							// 如果找到不相等的，插队到不相等的前面，如果都相等则到尾
							addRequest(reqInfo, index);
						}
					} else {
						addRequest(reqInfo, 0);
					}

				}

			}
		}else{
			addRequest(reqInfo, -1);
		}
		
		return true;
	}
}
