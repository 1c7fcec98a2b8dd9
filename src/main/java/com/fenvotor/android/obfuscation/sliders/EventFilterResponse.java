package com.fenvotor.android.obfuscation.sliders;

import java.util.ArrayList;

/**
 * One group of the cloud's event filters: its name and the event names in it.
 */
public class EventFilterResponse {
    public String group;
    public ArrayList<EventFilterOption> options;

    public EventFilterResponse(String group, ArrayList<EventFilterOption> options) {
        this.group = group;
        this.options = options;
    }
}
