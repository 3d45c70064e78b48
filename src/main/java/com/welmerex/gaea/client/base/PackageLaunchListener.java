package com.welmerex.gaea.client.base;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * Opens the tapped package's launch activity if it has one, then always finishes the list, even
 * when nothing launched.
 */
final class PackageLaunchListener implements AdapterView.OnItemClickListener 
{
	MailListActivity activity;
	PackageLaunchListener(MailListActivity act)
	{
		this.activity = act;
	}
	
	 public void onItemClick(AdapterView av, View vw, int index, long number) 
     {
		 	HashMap item = (HashMap)this.activity.packageList.get(index);
	        String currentPkgName = item.get("packageName").toString();
	        Intent intent = this.activity.getPackageManager().getLaunchIntentForPackage(currentPkgName);
	        if(intent != null)
	         {
	        	 this.activity.startActivity(intent);
	         } 
	        this.activity.finish();
	 }
}
