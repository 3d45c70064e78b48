/*
 * Checks that FrontiaStatistics forwards events, durations, page views and send settings to
 * StatService, taking the list of calls StatService records as the output. Each test clears that
 * list first, so every expected list holds only the calls made in that test, in order.
 */
package com.baidu.frontia.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.baidu.frontia.api.FrontiaStatistics.Event;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrontiaStatisticsTest {
	private FrontiaStatistics stats;

	@Before
	public void setUp() {
		// Without this clear, calls from an earlier test would stay at the front of the recorded
		// list and break the expected lists.
		StatService.recorded().clear();
		stats = FrontiaStatistics.newInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void eventsAndPageViewsReachTheServiceAndBlankIdsAreDropped() {
		Event login = new Event("login", "home");
		stats.logEvent(login);
		// The expected output shows the first log as the three-argument form ending in 1, and the
		// log after setting weight 0 as the two-argument form without a weight.
		login.setWeight(0);
		stats.logEvent(login);
		// An id that is blank or only whitespace yields no recorded call, both here and for
		// eventStart below.
		stats.logEvent(new Event("   ", "blank"));
		stats.eventStart(new Event(" ", "blank"));
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		stats.pageviewStart(activity, "main");
		stats.pageviewEnd(activity, "main");
		// An Activity pair is recorded as onResume/onPause with the class name, while a View start
		// and a Fragment end are recorded as onPageStart/onPageEnd with the page name.
		stats.pageviewStart(new View(RuntimeEnvironment.getApplication()), "detail");
		stats.pageviewEnd(new Fragment(), "list");

		assertEquals(Arrays.asList("onEvent[login, home, 1]", "onEvent[login, home]",
				"onResume[android.app.Activity]", "onPause[android.app.Activity]",
				"onPageStart[detail]", "onPageEnd[list]"), StatService.recorded());
	}

	@Test
	public void negativeDurationIsSentAsZeroAndAppStartSetsTheDelay() {
		Event load = new Event("load", null);
		// A duration of -5 is sent as 0, as the first expected entry shows.
		load.setDuration(-5);
		stats.logEventDuration(load);
		// Only the APP_START call also records setLogSenderDelayed with 30. ONCE_A_DAY records
		// just the strategy, and a null strategy records nothing.
		stats.start(SendStrategyEnum.APP_START, 30, 1, true);
		stats.start(SendStrategyEnum.ONCE_A_DAY, 30, 1, false);
		stats.start(null, 30, 1, false);

		assertEquals(Arrays.asList("onEventDuration[load, null, 0]", "setLogSenderDelayed[30]",
				"setSendLogStrategy[APP_START, 1, true]", "setSendLogStrategy[ONCE_A_DAY, 1, false]"),
				StatService.recorded());
	}
}
