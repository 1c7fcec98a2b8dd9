package com.fenvotor.android.obfuscation.viewholders;

/**
 * What a scanned camera's cell shows for its add sub state: the info text, the button text (none
 * hides the button), the busy spinner and the cog.
 */
public class UpgradeCenterItem_Add_Cell_Configuration {
    public String info;
    public String buttonText;
    public boolean showSpinner;
    public boolean showCog;
}
