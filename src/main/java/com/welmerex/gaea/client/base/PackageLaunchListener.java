/*
 * Launches the app whose package name is stored under "packageName" in the clicked row's map in
 * the activity's packageList. It then finishes the activity whether or not a launch intent was
 * found.
 */
package com.welmerex.gaea.client.base;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class PackageLaunchListener implements AdapterView.OnItemClickListener 
{
	MailListActivity activity;
	PackageLaunchListener(MailListActivity activity)
	{
		this.activity = activity;
	}
	
	 public void onItemClick(AdapterView parent, View view, int position, long id) 
     {
		 	HashMap item = (HashMap)this.activity.packageList.get(position);
	        String packageName = item.get("packageName").toString();
	        Intent intent = this.activity.getPackageManager().getLaunchIntentForPackage(packageName);
	        if(intent != null)
	         {
	        	 this.activity.startActivity(intent);
	         } 
	        this.activity.finish();
	 }
}
