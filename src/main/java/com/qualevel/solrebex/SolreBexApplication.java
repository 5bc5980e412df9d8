package com.qualevel.solrebex;

import android.app.Application;

import com.qualevel.solrebex.model.solrebex.channel.LiveEvent;
import com.qualevel.solrebex.util.Constants;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

/**
 * The app: RoboGuice injection without annotation databases, the device kind (Constants.isTablet,
 * for pages opened without the splash, as from the widget), and the live events the screens
 * share while it runs (the one chosen, all of them, and whether the user has seen them).
 */
public class SolreBexApplication extends Application {
    private LiveEvent liveEvent;
    private List<LiveEvent> liveEvents = new ArrayList<>();
    private boolean liveEventVisited;

    @Override
    public void onCreate() {
        RoboGuice.setUseAnnotationDatabases(false);
        super.onCreate();
        Constants.isTablet = getResources().getBoolean(R.bool.isTab);
    }

    public LiveEvent getLiveEvent() {
        return liveEvent;
    }

    public void setLiveEvent(LiveEvent liveEvent) {
        this.liveEvent = liveEvent;
    }

    public List<LiveEvent> getLiveEvents() {
        return liveEvents;
    }

    public void setLiveEvents(List<LiveEvent> liveEvents) {
        this.liveEvents = liveEvents;
    }

    public boolean getLiveEventVisited() {
        return liveEventVisited;
    }

    public void setLiveEventVisited(boolean liveEventVisited) {
        this.liveEventVisited = liveEventVisited;
    }
}
