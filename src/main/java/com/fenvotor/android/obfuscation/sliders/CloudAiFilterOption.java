package com.fenvotor.android.obfuscation.sliders;

/**
 * One entry of the cloud AI classification list or of the hardware event colour list: the event
 * type and the colour it is drawn in. GalreRoManager fills TimelineActivity's lists with these.
 */
public class CloudAiFilterOption {
    public String type;
    public String color;

    public CloudAiFilterOption(String type, String color) {
        this.type = type;
        this.color = color;
    }
}
