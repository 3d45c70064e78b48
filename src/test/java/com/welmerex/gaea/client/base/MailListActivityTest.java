/*
 * Checks that the app list opened from the start page shows launchable packages as named rows and
 * starts the tapped one. A package is installed with a launcher activity through the shadow
 * package manager, and the start page's menu bar is tapped. The list activity is then built from
 * the intent that the tap queued. The test finds that package's row, checks that a view binder set
 * on the adapter takes over row binding, and clicks the row to see the launch intent and the list
 * finishing.
 */
package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MailListActivityTest {

	@Test
	public void listsLaunchablePackagesAndATapLaunchesOne() {
		// Installs the package and gives its activity a MAIN/LAUNCHER filter, so the shadow
		// package manager treats it as launchable.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Main");
		PackageInfo info = new PackageInfo();
		info.packageName = mail.getPackageName();
		pm.installPackage(info);
		pm.addActivityIfNotPresent(mail);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(mail, filter);

		// the start page's "Apps" cell, the middle of its menu bar, opens the list
		GaeaActivity launcher = Robolectric.buildActivity(GaeaActivity.class).setup().get();
		// The page must be drawn first so the tap at half the page width and y 10 hits the middle
		// menu cell.
		GaeaActivityTest.draw(launcher);
		HtmlPage start = GaeaActivityTest.window().getPage();
		GaeaActivityTest.tap(launcher, start.width / 2, 10);
		// Robolectric only queues started intents, so the test builds MailListActivity from the
		// queued intent itself.
		Intent list = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MailListActivity.class.getName(), list.getComponent().getClassName());
		MailListActivity activity = Robolectric.buildActivity(MailListActivity.class, list).setup().get();
		ListAdapter adapter = activity.listView.getAdapter();
		// Stays -1 unless a packageList entry's text names the installed package; the entry's
		// index is taken as its row.
		int row = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, activity.listView);
			String name = ((TextView) view.findViewById(android.R.id.text1)).getText().toString();
			if (activity.packageList.get(i).toString().contains("packageName=com.example.mail"))
				row = i;
			// Every row, not only the installed package's row, must render a non-empty label.
			assertTrue(name.length() > 0);
		}
		assertTrue(row >= 0);
		// a binder set on the adapter binds the rows
		((SimpleAdapter) adapter).setViewBinder((view, data, text) -> view instanceof ImageView);
		View bound = adapter.getView(row, null, activity.listView);
		assertNull(((ImageView) bound.findViewById(android.R.id.icon)).getDrawable());

		// Position and id are both the row index; the click must start the package's activity and
		// finish the list.
		activity.listView.performItemClick(adapter.getView(row, null, activity.listView), row, row);
		Intent launched = shadowOf(activity).getNextStartedActivity();
		assertEquals(mail, launched.getComponent());
		assertTrue(activity.isFinishing());
	}
}
