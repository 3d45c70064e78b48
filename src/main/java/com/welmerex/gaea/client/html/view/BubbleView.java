/*
 * Draws a rounded bubble label that shows short text. parseStyle fills a FrameStyle from CSS with
 * colors, border, background and overlay images from the image cache, padding and a font. measure
 * and draw then read that FrameStyle. setText and setTextAndNavigate store the text and set
 * needsUpdate, which makes the next measure recompute the cached size. setTextAndNavigate can also
 * post a back-key event.
 */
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

public class BubbleView
{
    /**
     * Text shown in the bubble. It stays empty until a setter gets a non-empty string, because
     * null or empty input is ignored.
     */
    public String text;
    
    /**
     * Set by both text setters and cleared by measure. While it is false, measure returns the last
     * size unchanged, so a new FrameStyle alone does not resize the bubble.
     */
    public boolean needsUpdate;
    
    /**
     * Result of measure, changed in place and returned on every call, so a caller that holds it
     * sees later updates.
     */
    public Size size;
    
    
    BubbleView()
    {
        text = "";
        needsUpdate = false;
        size = new Size();
    }
    
    public static void parseStyle(CssStyle css, FrameStyle fstyle, ElementView owner)
    {
        ImageCache cache = AppContext.imageCache;
        String s;
        // Defaults apply when the CSS gives no value: border width 1 and corner radius 4.
        fstyle.backgroundColor = css.getBackgroundColor(ColorConstants.DEFAULT_BACKGROUND, true);
        fstyle.borderColor = css.getBorderColor(ColorConstants.DEFAULT_FOREGROUND, false);
        fstyle.borderWidth = css.getBorderWidth(1);
        fstyle.borderRadius = css.getBorderRadius(4);
        fstyle.textColor = css.getColor(ColorConstants.DEFAULT_FOREGROUND, false);
        s = css.getBackgroundImage();
        if (fstyle.background == null){
            fstyle.background = new CellStyle();
        }
        // parseImage fills the background CellStyle from the background-image value. An existing
        // CellStyle is reused, so repeated calls update the same object.
        AppUtils.parseImage(s, fstyle.background, owner, null);
        if (fstyle.background.path != null && fstyle.background.path.length() > 0)
        {
            fstyle.background.drawable = cache.getDrawable(fstyle.background.path, HtmlPage.getScreenMode());
            // A found background image with a positive radius is turned into a bitmap whose
            // corners are rounded by that same radius, matching the rounded fill and border drawn
            // in draw.
            if (fstyle.background.drawable != null && fstyle.borderRadius > 0)
            {
                Bitmap bitmap = ImageUtil.roundCorners(ImageUtil.toBitmap(
                        fstyle.background.drawable), fstyle.borderRadius);
                fstyle.background.drawable = new BitmapDrawable(
                        bitmap);
            }
        }
        
        s = css.getOverlayImage();
        fstyle.owner = owner;
        if (fstyle.overlay == null){
            fstyle.overlay = new CellStyle();
        }
        // For the overlay, a system overlay image is passed as the default, unlike the background,
        // which gets null.
        AppUtils.parseImage(s, fstyle.overlay, owner,
                HtmlConst.SYSTEM_IMAGE_SMALLBUBBLES_OVERLAY);
        if (fstyle.overlay.path != null && fstyle.overlay.path.length() > 0)
        {
            fstyle.overlay.drawable = cache.getDrawable(fstyle.overlay.path, HtmlPage.getScreenMode());
        }
        else if (!fstyle.overlay.none)
        {
            fstyle.overlay.drawable = AppContext.imageCache.getDrawable(fstyle.overlay.path, HtmlPage.getScreenMode());
        }
        
        // measure uses this width in place of the text width unless it is -1.
        fstyle.width = (int) css.getFixedWidth(0);
        // Padding defaults are 2 dip at top and bottom and 4 dip at left and right, converted to
        // pixels by AppUtils.dip.
        fstyle.paddingTop = css.getPaddingTop(AppUtils.dip(2));
        fstyle.paddingBottom = css.getPaddingBottom(AppUtils.dip(2));
        fstyle.paddingLeft = css.getPaddingLeft(AppUtils.dip(4));
        fstyle.paddingRight = css.getPaddingRight(AppUtils.dip(4));
        String weight;
        // Base size 16 is scaled by StringResources first, then replaced by the CSS font-size when
        // one is given.
        int fontSize = StringResources.instance.scaleFontSize(16);
        weight = css.getFontWeight();
        // fontStyle stays 8 unless font-weight is "bold" (case-insensitive), which gives 16. Other
        // weights such as "700" keep 8.
        int fontStyle = 8;
        if (weight != null)
        {
            if (weight.equalsIgnoreCase("bold"))
            {
                fontStyle = 16;
            }
        }
        fontSize = css.getFontSize(fontSize, true);
        fstyle.font = StringResources.instance.getFont(fontStyle, fontSize);
    }
    
    /**
     * Recomputes only after the text changed. The width is the fixed style width, or else the text
     * width plus left and right padding. The height is the font height plus top and bottom
     * padding. Example: text width 20 with padding 4 and 4 gives width 28, and font height 16 with
     * padding 2 and 2 gives height 20.
     */
    public Size measure(FrameStyle style)
    {
        if (needsUpdate)
        {
            needsUpdate = false;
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
     * Paints in layers: the rounded fill, the background image, the overlay image, the text, and
     * finally the border stroke over all of them. The text comes from content, not from this
     * object.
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
        // The text area is the copy of area inset by the padding. Example: a 40x24 area with left
        // and right padding 4 and top and bottom padding 2 gives a 32x20 box moved 4 right and 2
        // down.
        Rectangle textArea = new Rectangle(
                area);
        textArea.width -= (style.paddingLeft + style.paddingRight);
        textArea.x += style.paddingLeft;
        textArea.height -= (style.paddingTop + style.paddingBottom);
        textArea.y += style.paddingTop;
        String str = content.text;
        // Only the first three characters are drawn, so "1234" shows as "123".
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
     * Null or empty text is ignored, so this method cannot clear the bubble, and needsUpdate keeps
     * its value.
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
    public void setTextAndNavigate(String text, HtmlPage page)
    {
        if (text != null && text.length() > 0)
        {
            needsUpdate = true;
            this.text = text;
            if (page != null)
            {
                // Pages in these three frames are swapped for the matching page that the page
                // manager finds in the window of dispatcher module 0.
                if (page.frameName != null && (page.frameName.equals("main")
                        || page.frameName.equals("right") || page.frameName
                            .equals("left")))
                {
                    PageWindow window = ((PageController) EventDispatcher
                            .getInstance().getModule(0)).getWindow();
                    page = window.getPageManager().findPage(page);
                }
            }
            // The event is posted when there is no page, or when the page can go back and back is
            // not already handled. Otherwise nothing is posted, although the text was still
            // updated.
            if (page == null || (page != null && page.canGoBack
                    && !page.backHandled))
            {
                BackKeyEvent event = new BackKeyEvent();
                event.source = null;
                event.page = page;
                AppContext.getInstance().postEvent(event);
            }
        }
    }
}
