/*
 * Builds the wireless settings form as one section of three fields, SSID, password and encryption,
 * and keeps their current values as strings in settingValues under the companion keys. Text fields
 * report edits through onFieldValueChanged and read values back through fieldValueForSetting.
 * Tapping the encryption selector stores it as currentField and opens a dialog that lists the
 * encryption options in a SettingsListAdapter. Committing a choice there writes its value for
 * currentField and reloads the form. WirelessListAdapter also writes into settingValues when a
 * scanned network is picked.
 */
package app.ui.wireless

import androidx.recyclerview.widget.RecyclerView
import app.cache.model.ItemListener
import app.cache.model.SettingsListAdapter
import app.cache.model.ValueKind
import app.cache.model.ValueRecord
import app.dialog.TableViewDialog
import app.pager.EntryGroupList
import app.pager.RecyclerPageAdapter
import app.view.ids.StringRes
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettingsField
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettingsFieldType
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettings_Field_Listener
import com.fenvotor.android.obfuscation.viewholders.getCCWirelessSettingsCellSelector
import com.fenvotor.android.obfuscation.viewholders.getCCWirelessSettingsCellTextField

class WirelessSettingsPresenter(recyclerView: RecyclerView, private val activity: WirelessSettingsActivity?, private val encryptionOptions: Array<String>?) :
    RecyclerPageAdapter(recyclerView, *arrayOf(getCCWirelessSettingsCellTextField(), getCCWirelessSettingsCellSelector())),
    CCWirelessSettings_Field_Listener, ItemListener {

    val settingValues = HashMap<String, String>()
    private var currentField: CCWirelessSettingsField? = null

    init {
        // All three keys are seeded here because fieldValueForSetting throws on a missing key.
        settingValues.put(SSID_KEY, "")
        settingValues.put(PASSWORD_KEY, "")
        settingValues.put(ENCRYPTION_KEY, "NONE")

        val sectionList = EntryGroupList()

        val section = WirelessSettingsSection(this, activity)

        /// Setup SSID setting entry.
        val ssidEntryDict = HashMap<String, Any>()
        ssidEntryDict["Hint"] = getStringResource(StringRes.WirelessScreen_SSID_Hint)
        val ssidEntry = CCWirelessSettingsField(CCWirelessSettingsFieldType.TEXTFIELD, SSID_KEY,
                getStringResource(StringRes.WirelessScreen_SSID_Title), ssidEntryDict, this)
        section.addEntry(ssidEntry)

        /// Setup password setting entry.
        val pwdEntryDict = HashMap<String, Any>()
        pwdEntryDict["Hint"] = getStringResource(StringRes.WirelessScreen_Password_Hint)
        val pwdEntry = CCWirelessSettingsField(CCWirelessSettingsFieldType.TEXTFIELD_PASSWORD, PASSWORD_KEY,
                getStringResource(StringRes.WirelessScreen_Password_Title), pwdEntryDict, this)
        section.addEntry(pwdEntry)

        /// Setup encryption setting entry.
        val encrEntryDict = HashMap<String, Any>()
        // Each option string becomes one immutable-text ValueRecord; a null options array leaves
        // the selector with an empty list.
        val encrValues = ArrayList<ValueRecord>()
        encryptionOptions?.also {
            it.forEach { encrValue ->
                encrValues.add(ValueRecord(ValueKind.IMMUTABLE_TEXT, encrValue, encrValue, encrValue, null, false, false ))
            }
        }
        encrEntryDict["Values"] = encrValues
        val encrEntry = CCWirelessSettingsField(CCWirelessSettingsFieldType.SELECTOR, ENCRYPTION_KEY,
                getStringResource(StringRes.WirelessScreen_Encryption_Title), encrEntryDict, this)
        section.addEntry(encrEntry)

        sectionList.add(SectionWrapper(section))

        reloadSections(sectionList)
    }

    /*
     * RecyclerPageAdapter implementation
     */
    override fun didSelectItem(item: Any?, indexPath: CCIndexPath) {
        (item as? CCWirelessSettingsField)?.takeIf {
            // Only selector fields that carry data open the dialog; a field with a null type
            // throws here.
            it.type!! == CCWirelessSettingsFieldType.SELECTOR && it.data != null
        }?.apply {
            this@WirelessSettingsPresenter.currentField = this
            val list = data?.get("Values") as List<ValueRecord>
            val value = this.listener?.fieldValueForSetting(this)
            var index = 0

            // Position of the current value, or the first entry when it is not listed.
            var position = 0
            // Example: options NONE, WEP, WPA2 with WPA2 stored give index 2; a stored value
            // missing from the list leaves index 0.
            for (entry in list) {
                if (entry.value == value) {
                    index = position
                    break
                }

                position++
            }

            // With an empty list, SettingsListAdapter's init would index out of range, so no
            // dialog is shown.
            if (list.count() > 0) {
                TableViewDialog.show(this@WirelessSettingsPresenter.activity, true,
                    true, true, false, this.title!!, null, null).also {
                    // Null selected and available lists make the dialog only commit the tapped
                    // value, with no multi-select handling.
                    SettingsListAdapter(it, list, null, null, index, this@WirelessSettingsPresenter)

                }
            }

        }
    }

    /*
     * CCWirelessSettings_Field_Listener implementation
     */
    override fun onFieldValueChanged(field: CCWirelessSettingsField, value: String) {
        settingValues.put(field.key!!, value)
    }

    override fun fieldValueForSetting(field: CCWirelessSettingsField): String? =
        settingValues[field.key]!!


    /*
     *ItemListener Implementation
     */

    override fun onItemChanged(adapter: SettingsListAdapter, item: ValueRecord?) {
    }

    override fun onItemCommitted(adapter: SettingsListAdapter, item: ValueRecord?) {
        // currentField is set in didSelectItem before the dialog opens, so a commit without a
        // prior selector tap throws; a null item or a value that is not a String also throws.
        currentField!!.apply {
            this@WirelessSettingsPresenter.onFieldValueChanged(this, item?.value as String)
            this@WirelessSettingsPresenter.reloadData()
        }
    }

    override fun onItemCancelled(adapter: SettingsListAdapter) {
    }

    override fun onItemStarted(adapter: SettingsListAdapter, item: ValueRecord?) {
    }

    /*
     * WirelessSettingsPresenter implementation
     */

    fun setSsid(ssid: String) {
        // Does not reload the form; the caller reloads after setting the other values.
        settingValues.put(SSID_KEY, ssid)
    }


    companion object {
        val SSID_KEY = "SSID"
        val PASSWORD_KEY = "Password"
        val ENCRYPTION_KEY = "Encryption"
    }
}
