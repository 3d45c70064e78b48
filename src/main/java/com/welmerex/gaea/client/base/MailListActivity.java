/*
 * Builds a list screen of every launchable app: it asks the package manager for activities that
 * answer a launcher intent, turns each one into a row map, and binds its icon and label into a
 * standard list item.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the installed packages that have a launcher entry, one row each with icon and name;
 * tapping a row launches that package and closes the list.
 */
public class MailListActivity extends Activity {
	/** The address of a page link that opens the list. */
	public static final String URL = "gaea://apps";

	/** One HashMap per row: "packageName", "appName" and "appIcon". */
	ArrayList packageList = new ArrayList();
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackageManager pm = getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		// A package with several launcher activities appears once per activity, since every match
		// becomes a row.
		List apps = pm.queryIntentActivities(main, 0);
		for (int i = 0; i < apps.size(); i++) {
			ResolveInfo info = (ResolveInfo) apps.get(i);
			HashMap item = new HashMap();
			item.put("packageName", info.activityInfo.packageName);
			item.put("appName", info.loadLabel(pm).toString());
			item.put("appIcon", info.loadIcon(pm));
			packageList.add(item);
		}
		listView = new ListView(this);
		// The key and view-id arrays are paired by position: "appIcon" fills android.R.id.icon and
		// "appName" fills text1, while "packageName" is bound to no view.
		listView.setAdapter(new BoundListAdapter(this, packageList,
				android.R.layout.activity_list_item, new String[] { "appIcon", "appName" },
				new int[] { android.R.id.icon, android.R.id.text1 }));
		listView.setOnItemClickListener(new PackageLaunchListener(this));
		setContentView(listView);
	}
}
