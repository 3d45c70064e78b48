package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.BackKeyEvent;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.core.page.PageWindow;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.CssStyle;
import com.welmerex.gaea.client.ui.ColorConstants;
import com.welmerex.gaea.client.ui.GraphicsContext;
import com.welmerex.gaea.client.ui.Rectangle;
import com.welmerex.gaea.client.ui.Size;
import com.welmerex.gaea.client.common.StringResources;
import com.welmerex.gaea.client.util.AppUtils;
import com.welmerex.gaea.client.util.ImageUtil;

/**
 * Small text bubble that keeps its text and a cached size. measure recomputes the size only after
 * the text changes.
 */
public class BubbleView
{
    public String text;
    
    public boolean needsUpdate;
    
    public Size size;
    
    
    BubbleView()
    {
        text = "";
        needsUpdate = false;
        size = new Size();
    }
    
    /**
     * Fills fstyle from the CSS. Defaults where the CSS gives none: border width 1, radius 4,
     * padding 2dip top and bottom and 4dip left and right, font size 16 (scaled). Existing
     * background and overlay CellStyle objects are reused, not replaced.
     */
    public static void parseStyle(CssStyle ca, FrameStyle fstyle, ElementView owner)
    {
        ImageCache bs = AppContext.imageCache;
        String s;
        fstyle.backgroundColor = ca.getBackgroundColor(ColorConstants.DEFAULT_BACKGROUND, true);
        fstyle.borderColor = ca.getBorderColor(ColorConstants.DEFAULT_FOREGROUND, false);
        fstyle.borderWidth = ca.getBorderWidth(1);
        fstyle.borderRadius = ca.getBorderRadius(4);
        fstyle.textColor = ca.getColor(ColorConstants.DEFAULT_FOREGROUND, false);
        s = ca.getBackgroundImage();
        if (fstyle.background == null){
            fstyle.background = new CellStyle();
        }
        AppUtils.parseImage(s, fstyle.background, owner, null);
        if (fstyle.background.path != null && fstyle.background.path.length() > 0)
        {
            fstyle.background.drawable = bs.getDrawable(fstyle.background.path, HtmlPage.getScreenMode());
            // Rounding the bitmap bakes the border radius into the image, so its corners match the
            // rounded fill and stroke drawn in draw.
            if (fstyle.background.drawable != null && fstyle.borderRadius > 0)
            {
                Bitmap bitmap = ImageUtil.roundCorners(ImageUtil.toBitmap(
                        fstyle.background.drawable), fstyle.borderRadius);
                fstyle.background.drawable = new BitmapDrawable(
                        bitmap);
            }
        }
        
        s = ca.getOverlayImage();
        fstyle.owner = owner;
        if (fstyle.overlay == null){
            fstyle.overlay = new CellStyle();
        }
        // When the CSS names no overlay, the small-bubbles system image is used.
        AppUtils.parseImage(s, fstyle.overlay, owner,
                HtmlConst.SYSTEM_IMAGE_SMALLBUBBLES_OVERLAY);
        if (fstyle.overlay.path != null && fstyle.overlay.path.length() > 0)
        {
            fstyle.overlay.drawable = bs.getDrawable(fstyle.overlay.path, HtmlPage.getScreenMode());
        }
        else if (!fstyle.overlay.none)
        {
            fstyle.overlay.drawable = AppContext.imageCache.getDrawable(fstyle.overlay.path, HtmlPage.getScreenMode());
        }
        
        float f = 0;
        fstyle.width = (int) ca.getFixedWidth(f);
        fstyle.paddingTop = ca.getPaddingTop(AppUtils.dip(2));
        fstyle.paddingBottom = ca.getPaddingBottom(AppUtils.dip(2));
        fstyle.paddingLeft = ca.getPaddingLeft(AppUtils.dip(4));
        fstyle.paddingRight = ca.getPaddingRight(AppUtils.dip(4));
        String t;
        int i = StringResources.instance.scaleFontSize(16);
        t = ca.getFontWeight();
        // x stays 8 unless font-weight is "bold" (case-insensitive), which gives 16. Other weights
        // such as "700" keep 8.
        int x = 8;
        if (t != null)
        {
            if (t.equalsIgnoreCase("bold"))
            {
                x = 16;
            }
        }
        i = ca.getFontSize(i, true);
        fstyle.font = StringResources.instance.getFont(x, i);
    }
    
    /**
     * Recomputes only when needsUpdate is set. Otherwise it returns the same Size instance, so
     * callers share it.
     */
    public Size measure(FrameStyle style)
    {
        if (needsUpdate)
        {
            needsUpdate = false;
            // Width is the fixed style width unless that is -1; otherwise it is text width plus
            // horizontal padding. For example, 40px of text with 4+4 padding gives 48.
            if (style.width != -1)
            {
                size.width = style.width;
            }
            else
            {
                GraphicsContext painter = AppContext.getGraphics();
                size.width = painter.getTextWidth(style.font, text);
                size.width += style.paddingLeft + style.paddingRight;
            }
            size.height = style.font.height;
            size.height += style.paddingBottom + style.paddingTop;
        }
        return size;
    }
    
    /**
     * Paint order is fill colour, background image, overlay, text, then the border stroke last so
     * it stays on top of the images.
     */
    public void draw(GraphicsContext g, Rectangle area, BubbleView content,
            FrameStyle style)
    {
        g.drawRoundRect(area, style.backgroundColor, style.borderRadius, 1,
                Paint.Style.FILL);
        if (style.background.drawable != null)
        {
            g.drawDrawable(style.background.drawable, g.getCanvas(),
                    area, 0);
        }
        
        if (style.overlay.drawable != null)
        {
            g.drawDrawable(style.overlay.drawable, g.getCanvas(),
                    area, 0);
        }
        // The text box is the bubble shrunk by padding on every side. For example, 48x24 with
        // padding 4/4/2/2 gives 40x20 at offset (4,2).
        Rectangle textArea = new Rectangle(
                area);
        textArea.width -= (style.paddingLeft + style.paddingRight);
        textArea.x += style.paddingLeft;
        textArea.height -= (style.paddingTop + style.paddingBottom);
        textArea.y += style.paddingTop;
        String str = content.text;
        if (str.length() > 3)
        {
            str = str.substring(0, 3);
        }
        g.drawText(
                str, style.textColor, textArea, 50, 50,
                style.font, -1);
        g.drawRoundRect(area, style.borderColor, style.borderRadius, style.borderWidth,
                Paint.Style.STROKE);
    }
    
    /**
     * Null or empty text is ignored: the old text stays and no remeasure is triggered.
     */
    public void setText(String text)
    {
        if (text != null && text.length() > 0)
        {
            needsUpdate = true;
            this.text = text;
        }
    }
    
    /**
     * Sets the text as setText does, then posts a back-key event. Pages in the main, right or left
     * frames are first resolved through the page controller's window.
     */
    public void setTextAndNavigate(String text, HtmlPage main)
    {
        if (text != null && text.length() > 0)
        {
            needsUpdate = true;
            this.text = text;
            if (main != null)
            {
                if (main.frameName != null && (main.frameName.equals("main")
                        || main.frameName.equals("right") || main.frameName
                            .equals("left")))
                {
                    PageWindow pmc = ((PageController) EventDispatcher
                            .getInstance().getModule(0)).getWindow();
                    main = pmc.getPageManager().findPage(main);
                }
            }
            // The event is posted when no page is found, or when the page can go back and has not
            // already handled back.
            if (main == null || (main != null && main.canGoBack
                    && !main.backHandled))
            {
                BackKeyEvent event = new BackKeyEvent();
                event.source = null;
                event.page = main;
                AppContext.getInstance().postEvent(event);
            }
        }
    }
}
