/*
 * Holds the drawables of one image for its normal, pressed, selected, left and right states, with
 * a type, an enabled flag and bounds. New objects start with type 6, disabled, and empty bounds.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.ui.Rectangle;

public class ImageState
{
    public int type;
    
    public Drawable normalImage;
    
    public Drawable pressedImage;
    
    public Drawable selectedImage;
    
    public Drawable leftImage;
    
    public Drawable rightImage;
    
    public boolean enabled;
    
    public Rectangle bounds;
    
    public ImageState()
    {
        type = 6;
        normalImage = null;
        pressedImage = null;
        selectedImage = null;
        enabled = false;
        bounds = new Rectangle();
        
        leftImage = null;
        rightImage = null;
    }
    
    /**
     * Leaves type and enabled unchanged, and leaves bounds null rather than empty as after
     * construction.
     */
    public void reset()
    {
        normalImage = null;
        pressedImage = null;
        selectedImage = null;
        bounds = null;
        
        leftImage = null;
        rightImage = null;
    }
}
