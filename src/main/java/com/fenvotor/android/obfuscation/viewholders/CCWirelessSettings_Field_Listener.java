/*
 * Contract between settings rows and their owner: rows pull each field's display value and push
 * edited values back.
 */
package com.fenvotor.android.obfuscation.viewholders;

public interface CCWirelessSettings_Field_Listener {

    String fieldValueForSetting(CCWirelessSettingsField field);

    void onFieldValueChanged(CCWirelessSettingsField field, String value);

    /**
     * Static fallbacks that take the listener explicitly: an empty string as the value, and
     * changes that are ignored.
     */
    final class DefaultImpls {
        public static String fieldValueForSetting(CCWirelessSettings_Field_Listener listener, CCWirelessSettingsField field) {
            return "";
        }

        public static void onFieldValueChanged(CCWirelessSettings_Field_Listener listener, CCWirelessSettingsField field, String value) {
            // no default action
        }
    }
}
