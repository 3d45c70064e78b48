/*
 * Exposes analytics and update checks through an instance that forwards each call to the static
 * StatService and StatUpdateAgent APIs. The Context held by the instance is passed to every
 * forwarded call that takes one; the other setters forward their argument alone. Event objects
 * carry an id, label, weight and duration, and every event-logging method silently drops events
 * whose id is null or blank. The page-view methods pick the StatService call from the runtime type
 * of the object they are given.
 */
package com.baidu.frontia.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.baidu.kirin.CheckUpdateListener;
import com.baidu.kirin.PostChoiceListener;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

public class FrontiaStatistics {
    private static final String TAG = "FrontiaStatistics";

    /**
     * Set once in the constructor and never null, because newInstance refuses a null context.
     */
    private Context context;

    /**
     * Returns null instead of throwing for a null context, so callers must check the result; each
     * call builds a new wrapper, with no caching.
     */
    public static FrontiaStatistics newInstance(Context context) {
        if (context == null) {
            return null;
        }
        return new FrontiaStatistics(context);
    }

    private FrontiaStatistics(Context context) {
        this.context = context;
    }

    /**
     * The setters from here down to setDebugOn call static StatService methods without the
     * context, so the setting does not depend on which instance is used.
     */
    public void setReportId(String reportId) {
        StatService.setAppKey(reportId);
    }

    public void setAppDistributionChannel(String channelName) {
        StatService.setAppChannel(channelName);
    }

    public void setSessionTimeout(int second) {
        StatService.setSessionTimeOut(second);
    }

    public void setDebugOn(boolean isOn) {
        StatService.setDebugOn(isOn);
    }

    public void enableExceptionLog() {
        // 1 switches on exception logging
        StatService.setOn(context, 1);
    }

    /**
     * Does nothing when strategy is null. frequency is used as the sender delay only for APP_START;
     * interval and onlyWifi are passed on for every strategy.
     */
    public void start(SendStrategyEnum strategy, int frequency, int interval, boolean onlyWifi) {
        if (strategy == null) {
            return;
        }
        // Enum constants are singletons, so the reference comparison is enough; the null check
        // above has already returned for a null strategy.
        if (SendStrategyEnum.APP_START == strategy) {
            StatService.setLogSenderDelayed(frequency);
        }
        StatService.setSendLogStrategy(context, strategy, interval, onlyWifi);
    }

    public void init(String appKey) {

    }

    /**
     * A new Event starts with weight 1 and duration 0, so logEvent uses the weighted call unless
     * setWeight lowers it to 0 or less.
     */
    public static class Event {
        private String id;

        private String label;

        private int weight;

        private long duration;

        public Event(String id, String label) {
            this.id = id;
            this.label = label;
            this.weight = 1;
            this.duration = 0;
        }

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public int getWeight() {
            return weight;
        }

        public long getDuration() {
            return duration;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }

    /**
     * Choice of call by weight: weight 0 or -2 goes to onEvent(context, id, label), while weight 3
     * goes to the four-argument onEvent with 3. An id of "  " trims to length 0 and the event is
     * dropped.
     */
    public void logEvent(Event event) {
    	String id = event.getId();
        if ((id == null) || (id.trim().length() == 0)) {
            return;
        }

        String label = event.getLabel();
        int weight = event.getWeight();

        if (weight <= 0) {
            StatService.onEvent(context, id, label);
        } else {
            StatService.onEvent(context, id, label, weight);
        }
    }

    public void logEventDuration(Event event) {
    	String id = event.getId();
        if ((id == null) || (id.trim().length() == 0)) {
            return;
        }

        String label = event.getLabel();
        long duration = event.getDuration();

        // Negative durations are clamped, so a duration of -5 is sent as 0.
        if (duration < 0) {
            duration = 0;
        }

        StatService.onEventDuration(context, id, label, duration);
    }

    /**
     * eventStart and eventEnd both read id and label from the Event, so passing the same Event to
     * both gives matching arguments.
     */
    public void eventStart(Event event) {
    	String id = event.getId();
        if ((id == null) || (id.trim().length() == 0)) {
            return;
        }

        String label = event.getLabel();
        StatService.onEventStart(context, id, label);
    }

    public void eventEnd(Event event) {
    	String id = event.getId();
        if ((id == null) || (id.trim().length() == 0)) {
            return;
        }

        String label = event.getLabel();
        StatService.onEventEnd(context, id, label);
    }

    /**
     * Types are tested in order: Activity, support Fragment, platform Fragment, then View. An
     * Activity goes to onResume and the label is ignored. A fragment reports against its host
     * activity, and a View against its context. Any other type is ignored silently. The lint
     * suppression covers the platform Fragment API.
     */
    @SuppressLint("NewApi")
	public void pageviewStart(Object object, String label) {
        if (object == null) {
            return;
        }

        if (object instanceof Activity) {
            StatService.onResume((Activity) object);
        } else if(object instanceof Fragment) {
            StatService.onPageStart(((Fragment) object).getActivity(), label);
        } else if (object instanceof android.app.Fragment) {
            StatService.onPageStart(((android.app.Fragment) object).getActivity(), label);
        } else if (object instanceof View) {
            StatService.onPageStart(((View) object).getContext(), label);
        }
    }

    @SuppressLint("NewApi")
	public void pageviewEnd(Object object, String label) {
        if (object == null) {
            return;
        }

        if (object instanceof Activity) {
            StatService.onPause((Activity) object);
        } else if(object instanceof Fragment) {
            StatService.onPageEnd(((Fragment) object).getActivity(), label);
        } else if (object instanceof android.app.Fragment) {
            StatService.onPageEnd(((android.app.Fragment) object).getActivity(), label);
        } else if (object instanceof View) {
            StatService.onPageEnd(((View) object).getContext(), label);
        }
    }

    /**
     * Combines both update callback interfaces, so a single object can be handed to both
     * checkUpdate and postUserChoice.
     */
    public static interface UpdateListener extends CheckUpdateListener,
            PostChoiceListener{
    }

    public void checkUpdate(boolean useDefaultUI,
            final UpdateListener listener) {
        StatUpdateAgent.checkUpdate(context,useDefaultUI,listener);
    }

    public void postUserChoice(int choice,final UpdateListener listener) {
        StatUpdateAgent.postUserChoice(context, choice,listener);
    }

    public void setUpdateTestMode() {
        StatUpdateAgent.setTestMode();
    }

    /**
     * Unlike the one-argument overload, this passes the context and the multi flag through to
     * StatService.
     */
    public void setAppDistributionChannel(String channel, boolean multi) {
        StatService.setAppChannel(context, channel, multi);
    }
}
