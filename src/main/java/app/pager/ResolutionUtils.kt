/*
 * Picks and describes display resolutions from a JSON capabilities array; only element 0 of that
 * array is read, for its "resolutions" map, its "fields" list of control keys, a "default"
 * resolution key and a "schema" fallback config. The current config names its resolution through
 * resolution.width and resolution.height, which are joined as "WxH" and looked up as a key in
 * "resolutions". Each entry can list requirements that must match a caller-supplied conditions
 * map. From these pieces the functions build ValueRecord lists sorted largest resolution first,
 * and range or list control records with clamped values. They also return new config objects with
 * the chosen dimensions and field values written in.
 */
package app.pager

import app.cache.model.ValueKind
import app.cache.model.ValueRecord
import app.util.AppUtils
import org.json.JSONArray
import org.json.JSONObject
import shared.json.ext.kt.getArray
import shared.ranges.RangeUtils
import java.util.concurrent.atomic.AtomicInteger

object ResolutionUtils {
    /**
     * Returns the current setting plus every other setting whose string value differs from it and
     * whose label contains "(", sorted largest first, and stores the current setting's sorted
     * position in index.
     */
    fun buildSortedSettings(settings: List<ValueRecord>, currentSetting: ValueRecord, index: AtomicInteger): MutableList<ValueRecord> {
        var rez = mutableListOf<ValueRecord>()
        rez.add(currentSetting)
        for (other in settings) {
            val currentValue = currentSetting.value as? String
            val otherValue = other.value as? String
            // Only records with string values qualify. The label is read only after the value test
            // passes, and such a record must have a non-null label.
            if (currentValue != null && otherValue != null && currentValue != otherValue && other.label!!.contains("(")) {
                rez.add(other)
            }
        }
        rez = ArrayList(sortSettings(rez))
        // The current setting is always in the list, so indexOf finds it here unless sorting moves
        // an equal record ahead of it.
        index.set(rez.indexOf(currentSetting))
        return rez
    }

    /**
     * Keeps the settings whose string value differs from the current one and whose label has no
     * "(", sorted largest first.
     */
    fun filterOtherSettings(settings: List<ValueRecord>, currentSetting: ValueRecord?): List<ValueRecord>? {
        var rez = mutableListOf<ValueRecord>()
        for (other in settings) {
            // With a null current setting, or one whose value is not a String, the left side is
            // null. Records whose value is also not a String then compare equal and are dropped.
            if (currentSetting?.value as? String != other.value as? String &&
                    !other.label!!.contains("(")
            ) {
                rez.add(other)
            }
        }
        rez = ArrayList(sortSettings(rez))
        // An empty result is reported as null, not as an empty list.
        return if (rez.size > 0) rez else null
    }

    /**
     * Builds a config for the first capability's "default" resolution key. If that result fails
     * isResolutionSupported, it rebuilds the config with the largest resolution that passes the
     * requirements. It returns null when there is no capability, no default key, or no usable
     * fallback.
     */
    @JvmStatic fun findMatchingResolution(config: JSONObject?, arCapabilities: JSONArray, map: HashMap<String, Any>): JSONObject? {
        val index = 0
        if (arCapabilities.length() > 0) {
            val c = AppUtils.getObjectAt(arCapabilities, index)
            if (c != null) {
                val r = AppUtils.optString(c, "default")
                if (r != null) {
                    val s = AppUtils.optObject(c, "schema")
                    // With no config the schema is used. Field values are then reset to their
                    // defaults, because the identity check is true only when the schema object
                    // itself was chosen.
                    val resolved = config ?: s
                    val f = buildResolutionObject(resolved, arCapabilities, r, resolved === s)
                    return if (isResolutionSupported(arCapabilities, f, map) == false) {
                        // listResolutionSettings sorts largest first, so element 0 is the biggest
                        // resolution whose requirements are met.
                        val c = listResolutionSettings(arCapabilities, null, null, map)
                        if (c.size > 0) buildResolutionObject(resolved, arCapabilities, c[0].value as String, resolved === s) else null
                    } else f
                }
            }
        }
        return null
    }

    /**
     * Builds one record for each resolution entry whose requirements pass, sorted largest first.
     * If index is given, it receives the sorted position of the config's current resolution, or 0
     * when that resolution is absent or filtered out.
     */
    fun listResolutionSettings(arCapabilities: JSONArray, config: JSONObject?, index: AtomicInteger?, map: HashMap<String, Any>): MutableList<ValueRecord> {
        var rez = mutableListOf<ValueRecord>()
        var current: ValueRecord? = null
        index?.set(0)
        if (arCapabilities.length() > 0) {
            val c = AppUtils.getObjectAt(arCapabilities, 0)
            // This is "WxH" from the config, for example "1920x1080". It is matched against each
            // entry's key to find the current one.
            val itemId = formatResolution(config)
            val resolutions = AppUtils.optObject(c, "resolutions")
            if (resolutions != null) {
                val itKeys = resolutions.keys()
                while (itKeys.hasNext()) {
                    val key = itKeys.next() as String
                    val t = AppUtils.optObject(resolutions, key)
                    if (t != null && requirementsMet(t, map)) {
                        // Marks entries that define at least one of the capability's fields, so
                        // callers can tell which resolutions carry adjustable controls.
                        val hasSettings = buildFieldSettings(arCapabilities, key, config, false).size > 0
                        val r = ValueRecord(ValueKind.IMMUTABLE_TEXT, t.opt("label") as? String, key, key,
                                t, false, hasSettings)
                        rez.add(r)
                        if (itemId == r.value) {
                            current = r
                        }
                    }
                }
                rez = ArrayList(sortSettings(rez))
                if (itemId != null && current != null) {
                    val _index = rez.indexOf(current)
                    index?.set(_index)
                }
            }
        }
        return rez
    }

    fun getFieldSettings(arCapabilities: JSONArray, resolutionKey: String, config: JSONObject?): List<ValueRecord> {
        return buildFieldSettings(arCapabilities, resolutionKey, config, false)
    }

    /**
     * For the given resolution key, emits one RANGE or LIST record for each name in the
     * capability's "fields" array that the resolution entry defines, in that array's order. Each
     * record holds a value clamped into the control's bounds and a target object describing those
     * bounds or options.
     */
    fun buildFieldSettings(arCapabilities: JSONArray, resolutionKey: String, config: JSONObject?, resetValue: Boolean): MutableList<ValueRecord> {
        val rez = mutableListOf<ValueRecord>()
        val c = findResolutionEntry(arCapabilities, resolutionKey)
        if (c != null) {
            val capability = AppUtils.getObjectAt(arCapabilities, 0)
            if (capability != null) {
                val arFields = AppUtils.optArray(capability, "fields")
                if (arFields != null) {
                    // Field names that are not strings, or that are absent from this resolution
                    // entry, are skipped. Types other than "range" and "list" produce no record.
                    for (contoller in 0 until arFields.length()) {
                        val controllerKey = AppUtils.arrayItemAt(arFields, contoller) as? String
                        if (controllerKey != null) {
                            val controllerSettings = AppUtils.optObject(c, controllerKey)
                            if (controllerSettings != null) {
                                var controllerValue: Int? = null
                                if (AppUtils.optString(controllerSettings, "type") == "range") {
                                    val range = AppUtils.optObject(controllerSettings, "range")
                                    if (range != null) {
                                        val min = range.opt("min") as? Int
                                        val max = range.opt("max") as? Int
                                        if (min != null && max != null) {
                                            // resetValue ignores the config's stored value, so the
                                            // default (or its midpoint fallback) is used.
                                            val value = if (resetValue) null else AppUtils.optIntOrNull(config, controllerKey)
                                            val defaultValue = AppUtils.optIntOrNull(controllerSettings, "default")
                                            // An out-of-range or missing default becomes the
                                            // midpoint min + (max - min) / 2. For example,
                                            // min 10 and max 30 give 20; min 0, max 100 and
                                            // default 150 give 50.
                                            val evalue =
                                                    if (defaultValue == null || defaultValue < min || defaultValue > max)
                                                        min + (max - min) / 2
                                                    else defaultValue
                                            controllerValue = RangeUtils.clamp(value ?: evalue, min, max)
                                        }
                                    }
                                } else if (AppUtils.optString(controllerSettings, "type") == "list") {
                                    val list = AppUtils.optObject(controllerSettings, "list")
                                    if (list != null) {
                                        val values = list.getArray("values")
                                        val value = if (resetValue) null else AppUtils.optIntOrNull(config, controllerKey)
                                        val defaultValue = AppUtils.optIntOrNull(controllerSettings, "default")
                                        // A default that is not one of the listed values falls back to the middle entry
                                        val evalue = if (defaultValue != null) {
                                            var found = false
                                            for (i in 0 until values.length()) {
                                                val e = try {
                                                    values.get(i)
                                                } catch (ex: Exception) {
                                                    AppUtils.logError(false, ex.message)
                                                    null
                                                }
                                                if (e as? Int == defaultValue) {
                                                    found = true
                                                    break
                                                }
                                            }
                                            if (found) defaultValue else values.get(values.length() / 2) as Int
                                        } else {
                                            val index = values.length() / 2
                                            values.get(index) as Int
                                        }
                                        // The bounds are the first and last entries, so the clamp
                                        // assumes the values array is ascending.
                                        val min = values.get(0) as Int
                                        val max = values.get(values.length() - 1) as Int
                                        controllerValue = RangeUtils.clamp(value ?: evalue, min, max)
                                    }
                                }
                                if (controllerValue != null) {
                                    // Describes the control: "min-value" and "max-value" for a
                                    // range, or an "option" array of {"value": v} objects for a
                                    // list.
                                    val controllerSettingsExt = JSONObject()
                                    if (AppUtils.optString(controllerSettings, "type") == "range") {
                                        val range = AppUtils.optObject(controllerSettings, "range")
                                        if (range != null) {
                                            val min = range.opt("min") as? Int
                                            val max = range.opt("max") as? Int
                                            if (min != null && max != null) {
                                                controllerSettingsExt.put("min-value", min)
                                                controllerSettingsExt.put("max-value", max)
                                            }
                                        }
                                    } else if (AppUtils.optString(controllerSettings, "type") == "list") {
                                        val list = AppUtils.optObject(controllerSettings, "list")
                                        if (list != null) {
                                            val values = list.getArray("values")
                                            val array = JSONArray()
                                            for (ii in 0 until values.length()) {
                                                val jsonObjWithValue = JSONObject()
                                                jsonObjWithValue.put("value", values.opt(ii))
                                                array.put(jsonObjWithValue)
                                            }
                                            controllerSettingsExt.putOpt("option", array)
                                        }
                                    }
                                    val rec = when (AppUtils.optString(controllerSettings, "type")) {
                                        "range" -> ValueRecord(ValueKind.RANGE, controllerKey, controllerKey, controllerValue,
                                                controllerSettingsExt, true, false)
                                        "list" -> ValueRecord(ValueKind.LIST, controllerKey, controllerKey, controllerValue,
                                                controllerSettingsExt, true, false)
                                        else -> null
                                    }
                                    if (rec != null) {
                                        rez.add(rec)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return rez
    }

    // Ordered by width, then height, largest first
    fun sortSettings(settings: List<ValueRecord>) = settings.sortedWith(compareBy(SizeSelector.WIDTH, SizeSelector.HEIGHT)).asReversed()

    /**
     * Builds the config for a resolution key while keeping the field values already stored in the
     * config.
     */
    fun buildResolution(config: JSONObject?, arCapabilities: JSONArray, resolutionKey: String): JSONObject =
            buildResolutionObject(config, arCapabilities, resolutionKey, false)

    /**
     * Returns a copy of config with the chosen resolution's width and height and its recalculated
     * field values. A null config yields an empty object. The string round trip gives a deep copy,
     * so the caller's object is never changed.
     */
    fun buildResolutionObject(config: JSONObject?, arCapabilities: JSONArray, resolutionKey: String, resetValue: Boolean): JSONObject {
        var rez = if (config != null) JSONObject(config.toString()) else JSONObject()
        if (config != null) {
            // Field values are computed from the caller's config, so stored values survive unless
            // resetValue is set.
            val fieldValues = buildFieldSettings(arCapabilities, resolutionKey, config, resetValue)
            val base = JSONObject(rez.toString())
            val jsonResolutionEntry = findResolutionEntry(arCapabilities, resolutionKey)
            if (jsonResolutionEntry != null) {
                val width = AppUtils.optIntOrNull(jsonResolutionEntry, "width")
                val height = AppUtils.optIntOrNull(jsonResolutionEntry, "height")
                if (width != null && height != null) {
                    val c = AppUtils.optObject(base, "resolution")
                    // Dimensions are written only into an existing "resolution" object; one is not
                    // created when missing.
                    if (c != null) {
                        c.put("width", width)
                        c.put("height", height)
                        base.putOpt("resolution", c)
                    }
                }
            }
            rez = applyFieldValues(base, fieldValues)
        }
        return rez
    }

    /**
     * Returns a copy of config in which each record's extra replaces the entry named by its value.
     * Keys not already present in config are not added.
     */
    fun applyFieldValues(config: JSONObject, fieldValues: MutableList<ValueRecord>): JSONObject {
        val c = JSONObject(config.toString())
        for (ff in fieldValues) {
            val fkey = ff.value as String
            if (c.has(fkey)) {
                c.putOpt(ff.value as String, ff.extra)
            }
        }
        return c
    }

    /**
     * Returns a copy of config when its resolution is supported. Otherwise it returns the result
     * of findMatchingResolution, and if that is null, the unchanged copy.
     */
    @JvmStatic fun resolveOrDefault(config: JSONObject?, arCapabilities: JSONArray, map: HashMap<String, Any>): JSONObject {
        var rez = if (config != null) JSONObject(config.toString()) else JSONObject()
        if (!isResolutionSupported(arCapabilities, config, map)) {
            val mr = findMatchingResolution(config, arCapabilities, map)
            if (mr != null) {
                rez = mr
            }
        }
        return rez
    }

    /**
     * Looks up a resolution key in the first capability's "resolutions" object. The result is null
     * when the array is empty or the key or map is missing.
     */
    fun findResolutionEntry(arCapabilities: JSONArray, resolutionKey: String): JSONObject? {
        if (arCapabilities.length() > 0) {
            var c = AppUtils.optObject(AppUtils.getObjectAt(arCapabilities, 0), "resolutions")
            if (c != null) {
                return AppUtils.optObject(c, resolutionKey)
            }
        }
        return null
    }

    /**
     * Gives "WxH", for example width 1280 and height 720 give "1280x720". The result is null
     * unless both are Ints.
     */
    fun formatResolution(config: JSONObject?): String? {
        var rez: String? = null
        val c = AppUtils.optObject(config, "resolution")
        if (c != null) {
            val w = c.opt("width") as? Int
            val h = c.opt("height") as? Int
            if (w != null && h != null) {
                rez = "${w}x${h}"
            }
        }
        return rez
    }

    /**
     * Each requirement key holding an array passes only if the map contains that key with a value
     * equal to one of the array items. Example: {"hdr": [true]} fails for map {"hdr": false} and
     * for a map without "hdr". Non-array requirements are ignored, and a missing "requirements"
     * object passes.
     */
    fun requirementsMet(entry: JSONObject, map: HashMap<String, Any>): Boolean {
        var rez = true
        val requirements = AppUtils.optObject(entry, "requirements")
        if (requirements != null) {
            val itKeys = requirements.keys()
            while (itKeys.hasNext()) {
                val key = itKeys.next() as String
                val ar = AppUtils.optArray(requirements, key)
                if (ar != null) {
                    // The first unmet requirement stops the loop, so the result is false.
                    rez = false
                    if (map.containsKey(key)) {
                        for (index in 0 until ar.length()) {
                            if (map.get(key) == AppUtils.arrayItemAt(ar, index)) {
                                rez = true
                                break
                            }
                        }
                    }
                    if (!rez) {
                        break
                    }
                }
            }
        }
        return rez
    }

    /**
     * True only when config has integer width and height, a "WxH" entry exists for them and that
     * entry's requirements are met.
     */
    fun isResolutionSupported(arCapabilities: JSONArray, config: JSONObject?, map: HashMap<String, Any>): Boolean {
        var rez = 0
        val rName = formatResolution(config)
        if (rName != null) {
            val target = findResolutionEntry(arCapabilities, rName!!)
            if (target != null) {
                rez = if (requirementsMet(target, map)) 1 else 0
            }
        }
        return rez == 1
    }

    /**
     * Sort key that reads width (dimension 0) or height (any other value) from a record's target.
     * Each sorted record needs a target with an Int in that field, or the cast fails.
     */
    class SizeSelector private constructor(private val dimension: Int) : (ValueRecord) -> Int {
        override fun invoke(record: ValueRecord): Int {
            val target = record.target
            return target?.opt(if (dimension == 0) "width" else "height") as Int
        }

        companion object {
            val WIDTH = SizeSelector(0)
            val HEIGHT = SizeSelector(1)
        }
    }
}
