/*
 * Builds the share panel for FrontiaComponent and drives the Frontia social-share API.
 * initFrontiaComponentRelayout must run once after construction. It runs the static plugin setup,
 * copies the component's settings, inflates the layout, initialises Frontia and wires the buttons.
 * sharedata fills the one shared content object from a JSON string and then opens the share
 * dialog; results flow back through ShareListener to the component's script callbacks. showsocial
 * and the auth button start SocialActivity, which requires the context to be an Activity.
 */
package com.zenvinex.FrontiaComponent;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zenvinex.FrontiaComponent.social.SocialActivity;
import com.zenvinex.FrontiaComponent.stub.ResManager;
import com.baidu.android.silentupdate.SilentManager;
import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FrontiaComponentRelayout extends RelativeLayout{

	/**
	 * Context given at construction, reused for plugin setup, inflation, Frontia and starting
	 * SocialActivity, where it is cast to Activity.
	 */
	private Context context_;

	public FrontiaComponentRelayout(Context context) {
		super(context);
		context_ = context;
	}

	/**
	 * Later methods rely on mCom, the inflated views and mSocialShare, all of which are set here.
	 */
	public void initFrontiaComponentRelayout(FrontiaComponent component) {
		FrontiaComponentRelayout.initFrontiaApplication(context_);
		mCom = component;

		// Settings are copied at this moment, so later set calls on the component do not reach
		// this layout.
		baiduapikey = mCom.get("baiduapikey");
		weixinappid = mCom.get("weixinappid");
		qqfriendappid = mCom.get("qqfriendappid");
		qqfriendappname = mCom.get("qqfriendappname");
		Log.e("weixinappid", weixinappid);
		Log.e("qqfriendappid", qqfriendappid);
		Log.e("qqfriendappname", qqfriendappname);

		LayoutInflater inflater = LayoutInflater.from(context_);
		// The layout id is resolved by name through ResManager, and the root view is added to fill
		// this layout.
		View rootView = inflater.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.frontia_main"),	null);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		this.addView(rootView, lp1);

		// Frontia is initialised with the API key before setupViews asks it for the social-share
		// object.
		Frontia.init(context_, baiduapikey);

		setupViews();
	}

	private FrontiaComponent mCom;

	/**
	 * Class name matched against the app's declared services to find the push service's process
	 * name.
	 */
	private static final String pushServiceClassName = "com.baidu.android.pushservice.PushService";

	/**
	 * Passed to SilentManager both to decrypt the key asset and as the key for loading the plugin
	 * jar.
	 */
	private static final String rsaPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCYAFbG0oYmKgh6o7BhZIHf1njBpZXqyWBnYz2ip3Wp+s97OeA/pTe8xebuGJHwq4xbsGQrJWepIbUVrdjm6JRmdvuJhar7/hC/UNnUkJgYdYl10OZKlvcFFgK3V7XGBPplXldDnhbgscna3JG8U3025WSxZCP5vy/8cfxsEoVx5QIDAQAB";

	// 插件密钥文件解密后 flag 字段应有的值
	private static final String expectedFlag = "f5de4bda49c00a19757289cd02a60f5d";

	/**
	 * The key asset is checked first, and only if it passes is the process examined. loadPluginLib
	 * runs here only when isPluginProcessReady returns false, which happens only after an
	 * exception.
	 */
	public static void initFrontiaApplication(Context context) {
		boolean ret = false;
		if (verifyPluginKey(context)) {
			ret = isPluginProcessReady(context);
			if (!ret) {
				ret = loadPluginLib(context);
			}
		}
	}

	private static boolean isPluginProcessReady(Context contxt) {
		// Returns true unless an exception occurs. In the process whose name matches the push
		// service's declared process, it loads the plugin library and kills that process if
		// loading fails; other processes load nothing.
		boolean ret;
		try {
			ret = true;

			// 若当前进程是PushService进程，则在其中加载插件库
			ActivityManager manager = (ActivityManager) contxt.getSystemService(Context.ACTIVITY_SERVICE);
			// myPid identifies this process among the running app processes.
			int pid = android.os.Process.myPid();
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : manager
					.getRunningAppProcesses()) {
				if (runningAppProcessInfo.pid == pid) {
					// 获取PushService进程名字
					String pushProcessName = getPushServiceProcessName(contxt);
					// pushProcessName is null when no matching service is declared, and
					// equalsIgnoreCase(null) is false, so nothing loads in that case.
					if (runningAppProcessInfo.processName
							.equalsIgnoreCase(pushProcessName)) {
						// 当前进程是PushService进程，初始化插件库
						boolean loadSuccess = loadPluginLib(contxt
								.getApplicationContext());
						// 加载失败则结束当前进程
						if (!loadSuccess) {
							android.os.Process.killProcess(pid);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	private static boolean loadPluginLib(Context contxt) {
		try {
			// 设置校验插件用的公钥
			SilentManager.setKey(rsaPublicKey);
			// setKey and enableRSA are called before loadLib so that loading uses the RSA check
			// with that key. The method returns loadLib's result, or false on any exception.
			SilentManager.enableRSA(true);
			boolean isIniSuccess = SilentManager.loadLib(contxt.getApplicationContext(), "frontia_plugin", "plugin-deploy.jar");
			return isIniSuccess;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取PushService进程名字
	 *
	 * @param ctx
	 * @return 返回PushService进程名字
	 */
	private static String getPushServiceProcessName(Context ctx) {
		String pushProcessName = null;
		PackageManager packageManager = ctx.getPackageManager();
		ServiceInfo[] pushServiceinfo = null;
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SERVICES);
			pushServiceinfo = packageInfo.services;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// pushServiceinfo stays null if the package lookup failed; the first service whose class
		// name matches supplies the process name, otherwise null is returned.
		if (pushServiceinfo != null) {
			for (int i = 0; i < pushServiceinfo.length; i++) {
				// 按服务类名查找PushService
				String serviceName = pushServiceinfo[i].name;
				if (pushServiceClassName.equals(serviceName)) {
					pushProcessName = pushServiceinfo[i].processName;
					break;
				}
			}
		}
		return pushProcessName;
	}

	/**
	 * 校验插件密钥文件中的标记
	 *
	 * @param context
	 * @return 是否校验通过
	 */
	private static boolean verifyPluginKey(Context context) {
		// Accepts only when the decrypted text is JSON whose flag equals expectedFlag; an empty
		// result or any exception leaves false.
		boolean status = false;

		try {
			AssetManager mAssetManager = context.getAssets();
			InputStream is = mAssetManager.open("frontia_plugin/plugin-deploy.key");
			InputStreamReader reader = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(reader);
			String line;
			String conents = "";
			while ((line = br.readLine()) != null) {
				// Every line, the last one included, gets \r\n appended, so decrypt receives the
				// file with uniform line endings.
				conents += line + "\r\n";
			}

			String result = SilentManager.decrypt(rsaPublicKey, conents);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jo = new JSONObject(result);
				// A missing flag yields the string "null", which does not equal expectedFlag.
				String flag = jo.optString("flag", "null");
				if (flag.equals(expectedFlag)) {
					status = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	private FrontiaSocialShare mSocialShare;
	/**
	 * One content object shared by every share; sharedata overwrites its fields and each dialog
	 * shows whatever it holds.
	 */
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
	private Button authBtn;
	private Button mShareButton;
	private Button mShowButton;

	private String baiduapikey;
	private String weixinappid;
	private String qqfriendappid;
	private String qqfriendappname;

	/**
	 * Looks up the buttons inside the inflated layout by resource name, so rootView must already
	 * be added when this runs.
	 */
	private void setupViews() {

		authBtn = (Button) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.frontia_authBtn"));
		mShareButton = (Button) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.frontia_share_share"));
		mShowButton = (Button) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.frontia_share_show"));

		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(context_);
		Log.e("微信", FrontiaAuthorization.MediaType.WEIXIN.toString());
		Log.e("QQWEIBO", FrontiaAuthorization.MediaType.QQWEIBO.toString());
		Log.e("KAIXIN", FrontiaAuthorization.MediaType.KAIXIN.toString());
		Log.e("QZONE", FrontiaAuthorization.MediaType.QZONE.toString());
		Log.e("SINAWEIBO", FrontiaAuthorization.MediaType.SINAWEIBO.toString());
		Log.e("微信", FrontiaAuthorization.MediaType.BATCHSHARE.toString());
		// Only QQFRIEND and WEIXIN get client ids, and only QQFRIEND gets a client name, all taken
		// from the values copied from the component.
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), qqfriendappid);
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), weixinappid);
		mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), qqfriendappname);

		mShowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		});

		authBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The cast requires context_ to be an Activity.
				Intent intent = new Intent(context_,SocialActivity.class);
				((Activity) context_).startActivity(intent);
			}
		});

	}

	/**
	 * Bridges share outcomes to the component: success and failure reach its script callbacks,
	 * while cancel is only logged.
	 */
	private class ShareListener implements FrontiaSocialShareListener {

		@Override
		public void onSuccess() {
			Log.d("Test", "share success");
			mCom.reportSuccess("share success");
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			Log.d("Test", "share errCode " + errCode);
			// For errCode 5, the failure callback receives 'share errCode 5'.
			mCom.reportFailure("share errCode " + errCode);
		}

		@Override
		public void onCancel() {
			Log.d("Test", "cancel ");
		}
	}

	public void showShareDialog() {
		// Shows the current shared content with this layout as the view argument, the light theme
		// and a fresh listener for each show.
		mSocialShare.show(this, mImageContent, FrontiaSocialShare.FrontiaTheme.LIGHT, new ShareListener());
	}

	/**
	 * Expects a JSON object string with optional title, content, linkurl and image keys; invalid
	 * JSON is only printed, and no dialog is shown.
	 */
	public void sharedata(String data) {
		String title;
		String content;
		try {
			JSONObject jsonObjectInfo = new JSONObject(data);
			// isNull is true for a missing key or a JSON null, and either case gives an empty
			// title; content below works the same way.
			if (jsonObjectInfo.isNull("title")) {
				title = "";
			} else {
				title = jsonObjectInfo.getString("title");
				Log.e("title", title);
			}
			if (jsonObjectInfo.isNull("content")) {
				content = "";
			} else {
				content = jsonObjectInfo.getString("content");
				Log.e("content", content);
			}

			// linkurl and image are set only when present, so values from an earlier call stay on
			// the shared content otherwise.
			if (!jsonObjectInfo.isNull("linkurl")) {
				String linkurlString = jsonObjectInfo.getString("linkurl");
				Log.e("linkurl", linkurlString);
				mImageContent.setLinkUrl(linkurlString);
			}

			if (!jsonObjectInfo.isNull("image")) {
				String imageString = jsonObjectInfo.getString("image");
				// The image value is resolved through the component's path helper before it is
				// decoded.
				imageString = mCom.helper_getAbsolutePath(imageString);
				Log.e("image", imageString);
				// decodeFile returns null when the path cannot be decoded, and that null is passed
				// on as the image.
				Bitmap image = BitmapFactory.decodeFile(imageString);
				mImageContent.setImageData(image);
			}

			mImageContent.setTitle(title);
			mImageContent.setContent(content);

			// 稍后在主线程弹出分享面板
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 0:
							showShareDialog();
						break;
						default:
							break;
					}
				}
			};

			// new Handler() binds to the calling thread's looper, so sharedata must run on a
			// looper thread. Message 0 makes handleMessage open the dialog about 100 ms later.
			handler.sendEmptyMessageDelayed(0, 100);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The data argument is ignored; this only starts SocialActivity, casting context_ to Activity.
	 */
	public void showsocial(String data) {

		Intent intent = new Intent(context_,SocialActivity.class);
		((Activity) context_).startActivity(intent);

	}

}
