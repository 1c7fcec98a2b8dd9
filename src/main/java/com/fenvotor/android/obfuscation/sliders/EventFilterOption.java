package com.fenvotor.android.obfuscation.sliders;

/**
 * One event name of an event filter group from the cloud, and whether the filter shows it.
 */
public class EventFilterOption {
    public String name;
    public boolean enabled;

    public EventFilterOption(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
