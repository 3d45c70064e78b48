/*
 * Shows a full-screen pattern-drawing lock screen that at most one caller can open at a time.
 * openPattern sets the static isShown flag and posts a StartPatternTask to the shared handler.
 * onCreate picks the pad or phone layout, wires the pattern and "forget" listeners, registers with
 * AppContext, and applies colours and background from the current page's CSS. close and onDestroy
 * reset the static state, and onDestroy also releases a page handle when needRelease is set.
 */
package com.selrelio.locus;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.core.page.PageWindow;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.CellStyle;
import com.welmerex.gaea.client.html.view.ImageLoader;
import com.welmerex.gaea.client.html.view.ResourceScope;
import com.welmerex.gaea.client.util.AppUtils;
import com.welmerex.gaea.client.util.ColorUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.StyleNode;

import org.mozilla.javascript.Function;

public class DrawPatternActivity extends Activity{
	
	/**
	 * Shared with the task and listener code: close clears its patternListener, and onDestroy
	 * releases its handle, falling back to the current window's page when it is null.
	 */
	public static HtmlPage page;
	
	LocusPassWordView passwordView;
	
	TextView tipView;
	private TextView forgetView;
	
	/**
	 * Defaults used only until applyStyle finds a non-zero CSS colour to replace them.
	 */
	int normalColor = Color.parseColor("#484848");
	int errorColor = Color.parseColor("#e21e25");
	
	public static Function jsCallback;
	
	/**
	 * Stays true from openPattern until close or onDestroy, so further open requests in between
	 * are ignored.
	 */
	public static boolean isShown = false;
	
	public static void openPattern(Context context)
	{
		// The activity is started by a task posted to the handler rather than inline, so it can be
		// called from off the UI thread.
		if (isShown) return;
		isShown = true;
		AppUtils.handler.post(new StartPatternTask(context));
	}
	
	/**
	 * Must run after onCreate has looked up forgetView, or the click-listener call below fails on
	 * null.
	 */
	void bindViews() {
		passwordView = (LocusPassWordView)findViewById(AppUtils.getResourceId(this, "R.id.mLocusPassWordView"));
		passwordView.setOnCompleteListener(new PatternCompleteListener(this));
		
		forgetView.setOnClickListener(new ForgetClickListener(this));
	}
	
	int count = 0;
	
	
	/**
	 * Stays false unless other code sets it; only then does onDestroy release a page handle.
	 */
	boolean needRelease = false;
	void close() {
		isShown = false;
        // The listener is cleared before the activity goes, so the page stops calling back into a
        // closing screen.
        if(page != null)
        	page.patternListener = null;
        
		AppContext.removeActivity(this);
		AppUtils.handler.post(new ClosePatternTask(this));
	}
	
	/**
	 * Returns early when there is no window, leaving the layout's default background and colours
	 * in place.
	 */
	void applyStyle() {
		PageController controller = (PageController)EventDispatcher.getInstance().getModule(0);
		PageWindow window = controller.getWindow();
		
		if (window == null) {
			return;
		}
		
		HtmlPage windowPage = window.getPage();
		
		StyleManager styleManager = StyleManager.getInstance();
		StyleNode pageCss = styleManager.getStyle(145, window.id, "");
		
		String bgImg = pageCss.css.getBackgroundImage(null);
		// The background is replaced only when the CSS names an image and the loader returns a
		// drawable; otherwise the layout keeps its own (on pads, the one set in onCreate).
		if(bgImg != null) {
			CellStyle bgStyle = new CellStyle();
	        ImageLoader imgLoader = AppContext.imageLoader;
	        AppUtils.parseImageUrl(bgImg, bgStyle, windowPage.baseUrl, ResourceScope.SYSTEM_COMMON_OVERLAY);
	        bgStyle.drawable = imgLoader.load(bgStyle.path, windowPage);
	        if(bgStyle.drawable != null) {
	        	RelativeLayout windowLayout = (RelativeLayout)findViewById(AppUtils.getResourceId(this, "R.id.exmobi_pattern_layout"));
	        	windowLayout.setBackgroundDrawable(bgStyle.drawable);
	        }
		}
		
		int tipColor = pageCss.css.getColor(0, false);
		// Zero means "no colour given", so a CSS value that parses to 0 (fully transparent black)
		// cannot override the default.
		if(tipColor != 0) {
			tipView.setTextColor(tipColor);
			// Stored as well, so code that later resets the tip to its normal colour uses the
			// styled one.
			normalColor = tipColor;
		}
		
		int tipErrorColor = ColorUtil.parseColor(pageCss.css.getProperty("tip-error-color"), 0, false);
		if(tipErrorColor != 0) {
			errorColor = tipErrorColor;
		}
		
		int forgetColor = ColorUtil.parseColor(pageCss.css.getProperty("forget-color"), 0, false);
		if(forgetColor != 0) {
			forgetView.setTextColor(forgetColor);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppContext.setCurrentContext(this);
		if (AppConfig.isPad) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		    this.setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_drawpattern_activity_pad"));
		    RelativeLayout windowLayout = (RelativeLayout)findViewById(AppUtils.getResourceId(this, "R.id.exmobi_pattern_layout"));
		    windowLayout.setBackgroundResource(AppUtils.getResourceId(this, "R.drawable.exmobi_pattern_bg_pad"));
		} else {
			this.setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_drawpattern_activity"));
		}
		tipView = (TextView)this.findViewById(AppUtils.getResourceId(this, "R.id.exmobi_tip"));
		forgetView = (TextView)this.findViewById(AppUtils.getResourceId(this, "R.id.exmobi_tip_forget"));
		bindViews();
		AppContext.addActivity(this);
		// Runs last because it styles tipView, forgetView and the layout, which exist only after
		// setContentView and the lookups.
		applyStyle();
		
		
		
		// Zero resources turn off the enter animation.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		// The static state is reset here too, so a destroy that does not go through close still
		// allows the next openPattern.
		isShown = false;
		jsCallback = null;
		
		super.onDestroy();
		
		if (needRelease) {
			// This path assumes the controller currently has a window with a page.
			if (page == null) {
		        PageController controller = (PageController)EventDispatcher.getInstance().getModule(0);
				PageWindow window = controller.getWindow();
				AppUtils.release(window.getPage().getHandle());
			} else {
				AppUtils.release(page.getHandle());
			}
		}

	}

	

	// 屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Both key down and key up are consumed, so neither half of a back press reaches the
        // default handling; other keys go to the superclass.
        switch (keyCode) {
        case android.view.KeyEvent.KEYCODE_BACK:
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        switch (keyCode) {
        case android.view.KeyEvent.KEYCODE_BACK:
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}
