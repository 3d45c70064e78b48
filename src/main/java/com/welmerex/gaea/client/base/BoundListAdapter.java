/*
 * Binds each row's map of values to the row's child views, reusing recycled rows. getView inflates
 * a row only when none is recycled and stores the views found for each target id as a View array
 * in its tag. bindItemView then reads that array to fill each view, giving an optional view binder
 * the first chance at every value.
 */
package com.welmerex.gaea.client.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

class BoundListAdapter extends SimpleAdapter
{
	  /**
	   * Row data indexed by position; every element is cast to Map when bound.
	   */
	  private List items;
	  private String[] fromKeys;
	  private int[] toIds;
	  private SimpleAdapter.ViewBinder viewBinder;
	  private LayoutInflater inflater;
	  private int layoutResId;

	  public BoundListAdapter(Context context, List items, int resource, String[] from, int[] to)
	  {
	    super(context, items, resource, from, to);
	    this.items = items;

	    this.layoutResId = resource;
	    this.fromKeys = from;
	    this.toIds = to;

	    this.inflater = ((LayoutInflater)context.getSystemService("layout_inflater"));
	  }

	  private View inflateItemView(int position, View convertView, ViewGroup parent, int layoutResId)
	  {
	    if (convertView == null) {
	      convertView = this.inflater.inflate(layoutResId, parent, false);

	      int[] toIds = this.toIds;
	      int count = toIds.length;
	      View[] holder = new View[count];

	      for (int i = 0; i < count; i++) {
	        View v = convertView.findViewById(toIds[i]);
	        holder[i] = v;
	      }

	      // The tag array follows the order of toIds, so a recycled view must come from this
	      // adapter, because bindItemView casts the tag back to View[].
	      convertView.setTag(holder);
	    }

	    bindItemView(position, convertView);
	    return convertView;
	  }

	  private void bindItemView(int position, View view)
	  {
	    // A null map returns early and leaves the row's earlier contents in place, so a recycled
	    // row keeps showing its old values.
	    Map dataSet = (Map)this.items.get(position);
	    if (dataSet == null) {
	      return;
	    }

	    SimpleAdapter.ViewBinder binder = getViewBinder();
	    View[] holder = (View[])view.getTag();
	    String[] from = this.fromKeys;
	    int[] to = this.toIds;
	    int count = to.length;

	    for (int i = 0; i < count; i++) {
	      View v = holder[i];
	      if (v != null) {
	        // fromKeys[i] supplies the value for toIds[i], so from must be at least as long as to.
	        Object data = dataSet.get(from[i]);
	        String text = data == null ? "" : data.toString();
	        if (text == null) {
	          text = "";
	        }

	        boolean bound = false;
	        if (binder != null) {
	          bound = binder.setViewValue(v, data, text);
	        }

	        // When no binder exists or it returns false, a TextView gets the text and an ImageView
	        // gets the raw value cast to Drawable. Any other view type throws.
	        if (!bound) {
	          if ((v instanceof TextView)) {
	            setViewText((TextView)v, text);
	          } else {
	            if (!(v instanceof ImageView)) {
	              throw new IllegalStateException(v.getClass().getName()
	                  + " is not a view that can be bounds by this SimpleAdapter");
	            }
	            setViewImage((ImageView)v, (Drawable)data);
	          }
	        }
	      }
	    }
	  }

	  /**
	   * Sets the drawable directly; a null value clears the image.
	   */
	  public void setViewImage(ImageView v, Drawable value)
	  {
	    v.setImageDrawable(value);
	  }

	  public View getView(int position, View convertView, ViewGroup parent) {
	    return inflateItemView(position, convertView, parent, this.layoutResId);
	  }

}
