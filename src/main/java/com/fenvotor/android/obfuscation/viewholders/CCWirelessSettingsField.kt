/*
 * Holds one wireless settings field's type, key, title, data map and listener; toString prints all
 * five, and data-class equality compares the listener too.
 */
package com.fenvotor.android.obfuscation.viewholders

data class CCWirelessSettingsField(var type: CCWirelessSettingsFieldType, var key: String?, var title: String?, var data: Map<String, Any>?, var listener: CCWirelessSettings_Field_Listener?) {

    override fun toString(): String {
        return "CCWirelessSettingsField(" +
                "type=$type, " +
                "key=$key, " +
                "title=$title, " +
                "data=$data, " +
                "listener=$listener)"
    }
}
