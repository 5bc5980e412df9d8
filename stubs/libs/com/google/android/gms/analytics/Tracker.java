// Stand-in for Google Analytics (play-services-analytics, not served here): it records nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void setScreenName(String screenName) {
    }

    public void set(String key, String value) {
    }

    public void send(Map<String, String> hit) {
    }
}
