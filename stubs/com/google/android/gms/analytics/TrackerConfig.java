// Stand-in for Google Analytics' tracker configuration (Play services, not served here): the
// values read from a tracker XML resource by TrackerConfigParser.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class TrackerConfig {
    public String trackingId;
    public boolean autoActivityTracking;
    /** Activity class name to screen name. */
    public final Map<String, String> screenNames = new HashMap<>();
}
