/*
 * Tests FrontiaComponent, made by name through ComponentFactory, against the Frontia share
 * service. Keys set on the component read back and reach Frontia once getView() runs. The
 * sharedata call fills share content from JSON and opens the share panel on the view. Panel
 * results turn into script calls named by onsuccess and onfailure. setUp gives each test a fresh
 * activity and component with all four keys set, and share() runs the getView, call and looper
 * steps in the order the component needs.
 */
package com.zenvinex.FrontiaComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.android.silentupdate.SilentManager;
import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.zenvinex.FrontiaComponent.social.SocialActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrontiaComponentTest {

	private Activity mActivity;
	private FrontiaComponent mCom;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// The factory matches the exact name FrontiaComponent; the lower-case form gives null, as
		// the last test shows.
		mCom = (FrontiaComponent) new ComponentFactory().createComponent("FrontiaComponent");
		mCom.setAndroidContext(mActivity);
		mCom.set("baiduapikey", "ak1");
		mCom.set("weixinappid", "wx1");
		mCom.set("onsuccess", "done");
		mCom.set("onfailure", "failed");
	}

	private Button button(View view, String name) {
		// Ids are looked up by resource name at run time, from the id names the layout uses.
		return (Button) view.findViewById(mActivity.getResources().getIdentifier(name, "id", mActivity.getPackageName()));
	}

	private FrontiaSocialShare share(String json) {
		// getView() comes first because it is the step that hands the keys to Frontia.
		mCom.getView();
		mCom.call("sharedata", json, null, null, null, null, null, null);
		// Idling 100 ms of main-looper time lets the posted share work run before the share object
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return Frontia.getSocialShare();
	}

	@Test
	public void setKeysAreReadBackAndReachTheShareService() {
		assertEquals("ak1", mCom.get("baiduapikey"));
		assertEquals("wx1", mCom.get("weixinappid"));
		assertEquals("done", mCom.get("onsuccess"));
		// An unset key reads as an empty string, not null.
		assertEquals("", mCom.get("nosuchkey"));

		mCom.getView();
		assertEquals("ak1", Frontia.getApiKey());
		assertEquals("wx1", Frontia.getSocialShare().getClientId("WEIXIN"));
		// QQFRIEND gets a fixed client name rather than any key set here.
		assertEquals("我的应用", Frontia.getSocialShare().getClientName("QQFRIEND"));
	}

	@Test
	public void getViewGivesTheLayoutWithItsButtons() {
		View view = mCom.getView();
		// The view is built once, and the same object is returned after that.
		assertSame(view, mCom.getView());
		assertEquals("Sign in", button(view, "frontia_authBtn").getText().toString());
		assertEquals("Share", button(view, "frontia_share_share").getText().toString());
		assertEquals("Show", button(view, "frontia_share_show").getText().toString());
	}

	@Test
	public void sharedataFillsTheContentAndOpensThePanel() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		// The image field names a file in the files folder and is loaded as a bitmap, so its
		// 4-pixel width shows up in the content.
		FileOutputStream out = new FileOutputStream(new File(mActivity.getFilesDir(), "pic.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		FrontiaSocialShare share = share("{\"title\":\"T\",\"content\":\"C\",\"linkurl\":\"http://example.org/a\",\"image\":\"pic.png\"}");

		assertEquals(1, share.getShowCount());
		// The panel is shown on the component's own view.
		assertSame(mCom.getView(), share.getShownParent());
		FrontiaSocialShareContent content = share.getShownContent();
		assertEquals("T", content.getTitle());
		assertEquals("C", content.getContent());
		assertEquals("http://example.org/a", content.getLinkUrl());
		assertEquals(4, content.getImageData().getWidth());
	}

	@Test
	public void shareResultReachesThePage() {
		FrontiaSocialShare share = share("{\"title\":\"T\"}");
		share.panelSucceeded();
		share.panelFailed(3, "denied");
		// Each result becomes a script call to the configured name with a message. A failure
		// carries its error code, here 3.
		assertEquals(Arrays.asList("done('share success'); ", "failed('share errCode 3'); "), mCom.getCalledScripts());
	}

	@Test
	public void malformedJsonOpensNothing() {
		// A truncated JSON object opens no panel.
		assertEquals(0, share("{\"title\":").getShowCount());
	}

	@Test
	public void showsocialAndSignInButtonStartSocialActivity() {
		View view = mCom.getView();
		// showsocial and the sign-in button both start SocialActivity, and each started intent is
		// taken off the queue in turn.
		mCom.call("showsocial", "", null, null, null, null, null, null);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(SocialActivity.class.getName(), intent.getComponent().getClassName());

		button(view, "frontia_authBtn").performClick();
		intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(SocialActivity.class.getName(), intent.getComponent().getClassName());

		SocialActivity social = Robolectric.buildActivity(SocialActivity.class, intent).setup().get();
		TextView page = (TextView) ((ViewGroup) social.findViewById(android.R.id.content)).getChildAt(0);
		// The activity's content is a single TextView reading Sign in.
		assertEquals("Sign in", page.getText().toString());
	}

	@Test
	public void withoutAKeyFileNoPluginIsLoadedAndSharingRunsOn() {
		FrontiaSocialShare share = share("{\"title\":\"T\"}");
		// With no key file present, nothing is decrypted or loaded, yet the share still opens.
		assertEquals(0, SilentManager.getDecryptCount());
		assertTrue(SilentManager.getLoadRequests().isEmpty());
		assertEquals(1, share.getShowCount());
	}

	@Test
	public void laterShareKeepsTheLinkAndClearsAnOmittedTitle() {
		share("{\"title\":\"T\",\"linkurl\":\"http://example.org/a\"}");
		// A later share keeps the earlier link, sets an omitted title to an empty string and takes
		// the new content.
		FrontiaSocialShareContent content = share("{\"content\":\"C2\"}").getShownContent();
		assertEquals("", content.getTitle());
		assertEquals("C2", content.getContent());
		assertEquals("http://example.org/a", content.getLinkUrl());
	}

	@Test
	public void cancelOrUnsetCallbacksSendNothingAndOtherNamesGiveNoComponent() {
		FrontiaSocialShare share = share("{}");
		share.panelCancelled();
		// Empty or null callback names, like a cancel, send no script.
		mCom.set("onsuccess", "");
		mCom.set("onfailure", null);
		share.panelSucceeded();
		share.panelFailed(1, "x");
		assertTrue(mCom.getCalledScripts().isEmpty());
		assertNull(new ComponentFactory().createComponent("frontiacomponent"));
	}
}
