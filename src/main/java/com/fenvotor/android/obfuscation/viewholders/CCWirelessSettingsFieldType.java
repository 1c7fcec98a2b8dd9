package com.fenvotor.android.obfuscation.viewholders;

/** The kinds of row on the camera Wi-Fi settings form. */
public enum CCWirelessSettingsFieldType {
    TEXTFIELD,
    TEXTFIELD_PASSWORD,
    SELECTOR
}
