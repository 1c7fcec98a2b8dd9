/*
 * Turns camera field definitions into rows on a settings edit screen, and cleans and compares the
 * parameter maps that the rows read and produce. renderField finds a field's current value in the
 * camera parameters or else the step data, and builds a CameraFieldSelector with matching
 * selections for list-like fields. For read-only specs it then either inflates a row into the
 * container or appends a FieldSpec to the caller's list. Hidden fields get no row; their default
 * is written into the step data instead. cleanParams edits a parameter map in place, and
 * changedKeys reports which keys differ between two maps. State is shared through the inherited
 * stepData, setupSession and context.
 */
package app.camera.settings2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldListSelectionLabel;
import com.fenvotor.android.view.camera.CCFieldPasswordField;
import com.fenvotor.android.view.camera.CCFieldSlider;
import com.fenvotor.android.view.camera.CCFieldSwitch;
import com.fenvotor.android.view.camera.CCFieldTextField;

import app.camera.config.ActionType;
import app.camera.config.CameraSessionController;
import app.media.timeline.RecordingConfig;
import app.data.schedule.Schedule;
import app.camera.details.CameraDetailsAdapter.FieldSpec;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.camera.task2.EditCameraTask;
import app.ui.dialog.field.CameraFieldSelector;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraSettingsEditor extends CameraSetupModel
{
    public EditCameraTask loadTask = null;

    /**
     * Names of hidden fields whose default values renderField has written into the step data; each
     * name is added only once.
     */
    public List<String> hiddenFieldNames = new ArrayList();

    public final void renderField(CameraField field, LayoutInflater inflater, ViewGroup container,
        HashMap<String, Object> cameraParams, int step, List<FieldSpec> specs)
    {
        boolean isVisible;
        CameraField f;
        // Fields whose capabilities the user lacks are skipped entirely: no row, no spec, and
        // stepNumber keeps its old value.
        if (!userMeetsCapabilities(field.getCapabilities())) { return; }
        // stepNumber is the step under which hidden-field defaults are stored below.
        stepNumber = step;
        // customdatalist is handled only for camera_labels, and only when the user has at least
        // one label. The field is cloned so the replacement attributes stay off the original
        // definition, and it becomes a multilist whose options are built from each label's id and
        // text.
        if ("customdatalist".equals(field.getType()))
        {
            if (!"camera_labels".equals(field.getName())) { return; }
            if (setupSession.user.getUser().getCameraLabels().size() == 0) { return; }
            f = field.clone();
            HashMap<String, Object> attrs = new HashMap<>();
            attrs.put("type", "multilist");
            ArrayList<CameraFieldOption> options = new ArrayList<>();
            for(CameraLabel label : setupSession.user.getUser().getCameraLabels()) {
                options.add(new CameraFieldOption(label.getLabelId(), label.getLabel()));
            }
            attrs.put("options", options);
            f.setAttributes(attrs);
        } else {
            f = field;
        }

        // A field that fails its requirements still becomes a spec, marked invisible; list fields
        // can also be made invisible further down.
        isVisible = this.meetsRequirements(f.getRequirements());

        // A hidden field never produces a row or spec. When it is visible and has a wifi regex,
        // the camera_token parameter must match that regex before the default is stored in the
        // step data under the current step; an invisible hidden field is simply dropped.
        if ("hidden".equals(f.getType()))
        {
            if (isVisible)
            {
                String camToken = (String)cameraParams.get("camera_token");
                String reStr = f.getWifiRegexStr();
                if (reStr != null)
                {
                    if (!this.matchesRegex(camToken, reStr)) { return; }
                }

                stepData.putSetting(f.getName(), f.getDefaultValue(), stepNumber);

                if (!hiddenFieldNames.contains(f.getName())) { hiddenFieldNames.add(f.getName()); }
            }
            return;
        }

        User user = setupSession.user.getUser();

        // The value is looked up in three places: the camera's own parameter, then the latest
        // value any step stored for that name, then the empty string. This lets later code call
        // length() and split() without null checks. The casts need String values; any other type
        // throws ClassCastException.
        String value = (String)cameraParams.get(f.getName());
        if (value == null)
        {
            value = (String)stepData.findLatest(f.getName());
        }
        if (value == null)
        {
            value = "";
        }

        // The recording configuration is kept in the step data as JSON under cloud_event, and is
        // always parsed with the cloud storage location.
        String recordingKey = "cloud_event";

        RecordingConfig.StorageLocation location = RecordingConfig.StorageLocation.STORAGE_CLOUD;

        FieldSpec spec;

        if ("list".equals(f.getType())
         || "md_schedules".equals(f.getType())
         || "multilist".equals(f.getType()))
        {
            // sel holds indexes into the selector's visibleOptions, not into the field's raw
            // options.
            ArrayList<Integer> sel = new ArrayList<>();
            CameraFieldSelector selector = new CameraFieldSelector(context);
            ArrayList<CameraFieldOption> datasource;

            // With scheduling enabled, the schedule list depends on the recording config. If none
            // is stored yet, a default built from the step data is saved first, so later fields
            // read the same config. A disabled config forces camera_status to DISABLED at step 0
            // and leaves no datasource. An enabled one offers the user's schedules and uses the
            // stored schedule hash, if any, as the value.
            if ("md_schedules".equals(f.getType()) && CameraSessionController.instance.userUpdateListener.schedulingEnabled)
            {
                RecordingConfig recordConfig;
                if (stepData.findLatest(recordingKey) == null)
                {
                    recordConfig = new RecordingConfig(location, true, stepData);
                    String json = recordConfig.toJson().toString();
                    this.putStepValue(recordingKey, json);
                } else {
                    recordConfig = new RecordingConfig((String)stepData.findLatest(recordingKey), location);
                }

                if (!recordConfig.enabled)
                {
                    stepData.putSetting("camera_status", "DISABLED", 0);
                }

                if (recordConfig.enabled)
                {
                    datasource = new ArrayList<>();
                    for (Schedule s : CameraSessionController.instance.userUpdateListener.getSchedules())
                    {
                        datasource.add(new CameraFieldOption(s.id, s.name));
                    }
                    String hash = (String)stepData.findLatest(context.getResources().getString(StringRes.json_field_schedule_hash));
                    if (hash != null)
                    {
                        value = hash;
                    }
                } else {
                    datasource = null;
                }
            } else {
                // For camera_quality, a stored recording config replaces the parameter value with
                // its quality in API form.
                if ("camera_quality".equalsIgnoreCase(f.getName()) && stepData.findLatest(recordingKey) != null)
                {
                    value = new RecordingConfig((String) stepData.findLatest(recordingKey), location).quality.toApiValue();
                }
                datasource = null;
            }

            // record_mode makes sure a config exists, using the same default-saving path as above.
            // It shows the config's record mode, or OFF when recording is disabled. A value of
            // MOTION also selects an option whose value is TRIGGERED, so MOTION against visible
            // options [A, TRIGGERED] gives sel [1].
            if ("record_mode".equalsIgnoreCase(f.getName()))
            {
                RecordingConfig recordConfig;
                if (stepData.findLatest(recordingKey) == null)
                {
                    recordConfig = new RecordingConfig(location, true, stepData);
                    String json = recordConfig.toJson().toString();
                    this.putStepValue(recordingKey, json);
                } else {
                    recordConfig = new RecordingConfig((String)stepData.findLatest(recordingKey), location);
                }

                if (recordConfig.enabled)
                {
                    value = recordConfig.recordMode.toApiValue();
                } else {
                    value = "OFF";
                }

                selector.setField(f, datasource, stepData, user, true);
                selector.select(0);
                List<CameraFieldOption> options = selector.visibleOptions;

                String[] values;

                // A comma-separated value maps to several selections: "a,c" against visible
                // options [a, b, c] gives sel [0, 2]. A value listed twice adds its index twice,
                // and an empty value selects nothing.
                if (value.length() < 1)
                {
                    values = null;
                } else {
                    values = value.split(",");
                }

                // Matching is skipped whenever the field definition has no options, even if
                // visibleOptions is not empty.
                if ((f.getOptions() != null) && (values != null) && (values.length > 0))
                {
                    for (String v : values)
                    {
                        for (int i = 0; i < options.size(); i++)
                        {
                            if (v.equals(options.get(i).getValue()))
                            {
                                sel.add(i);

                            } else if (v.equals("MOTION") && (options.get(i).getValue().equals("TRIGGERED")))
                            {
                                sel.add(i);
                            }
                        }
                    }
                }
            }
            else if ("event_triggers".equalsIgnoreCase(f.getName()))
            {
                // event_triggers takes its values from the stored config's media triggers when a
                // config exists, ignoring the parameter value. Only enabled options can be
                // selected.
                selector.setField(f, datasource, stepData, user, true);
                selector.select(0);
                List<CameraFieldOption> options = selector.visibleOptions;

                String[] values;

                if (value.length() < 1)
                {
                    values = null;
                } else {
                    values = value.split(",");
                }

                if (stepData.findLatest(recordingKey) != null)
                {
                    RecordingConfig recordConfig = new RecordingConfig((String) stepData.findLatest(recordingKey), location);
                    values = recordConfig.mediaTriggers.toArray(new String[0]);
                }

                if ((f.getOptions() != null) && (values != null) && (values.length > 0))
                {
                    for (String v : values)
                    {
                        for (int i = 0; i < options.size(); i++)
                        {
                            if (v.equals(options.get(i).getValue()) && options.get(i).isEnabled())
                            {
                                sel.add(i);
                            }
                        }
                    }
                }
            }
            else if ("camera_status".equalsIgnoreCase(f.getName()))
            {
                // camera_status is forced to DISABLED at step 0 when the stored config is
                // disabled. value was read before this write, so the write affects later lookups,
                // not this field's selection.
                if (stepData.findLatest(recordingKey) != null
                        && !new RecordingConfig((String) stepData.findLatest(recordingKey), location).enabled)
                {
                    stepData.putSetting("camera_status", "DISABLED", 0);
                }

                selector.setField(f, datasource, stepData, user, true);
                selector.select(0);
                List<CameraFieldOption> options = selector.visibleOptions;

                String[] values;

                if (value.length() < 1)
                {
                    values = null;
                } else {
                    values = value.split(",");
                }

                if ((f.getOptions() != null) && (values != null) && (values.length > 0))
                {
                    for (String v : values)
                    {
                        for (int i = 0; i < options.size(); i++)
                        {
                            if (v.equals(options.get(i).getValue()))
                            {
                                sel.add(i);
                            }
                        }
                    }
                }
            } else {
                // Every other list field uses plain exact matching of each comma-separated value.
                selector.setField(f, datasource, stepData, user, true);
                selector.select(0);
                List<CameraFieldOption> options = selector.visibleOptions;

                String[] values;

                if (value.length() < 1)
                {
                    values = null;
                } else {
                    values = value.split(",");
                }

                if ((f.getOptions() != null) && (values != null) && (values.length > 0))
                {
                    for (String v : values)
                    {
                        for (int i = 0; i < options.size(); i++)
                        {
                            if (v.equals(options.get(i).getValue()))
                            {
                                sel.add(i);
                            }
                        }
                    }
                }
            }

            // A list with no options to show is hidden unless it has a datasource or holds schedules
            boolean visible = true;
            // A null visibleOptions leaves the field visible.
            if (selector.visibleOptions != null && selector.visibleOptions.size() < 1
                    && !"md_schedules".equals(f.getType())
                    && f.getDatasource() == null)
            {
                visible = false;
            }

            if (!visible)
            {
                isVisible = false;
            }

            selector.setSelections(sel);

            // The filter names another setting. If no step has stored a value under that name,
            // this field is hidden; the stored value's contents are not compared.
            String requirement = f.getFilter();
            if (requirement != null)
            {
                String filterValue = (String) stepData.findLatest(requirement);
                String[] filterValues = null;
                if (filterValue != null)
                {
                    filterValues = filterValue.split(",");
                }
                if (filterValues == null)
                {
                    isVisible = false;
                }
            }

            // The resolved value is read back later as spec.key; only list-like fields carry a
            // selector, and other fields carry null.
            spec = new FieldSpec(f, value, selector, isVisible);
        } else {
            spec = new FieldSpec(f, value, null, isVisible);
        }

        FieldRow row = null;
        // Only read-only specs go further. With a null specs list, a row is inflated and added to
        // the container; otherwise the spec is appended for the caller and no view is created
        // here.
        if (spec.readOnly)
        {
            if (specs == null)
            {
                // A type not matched by any branch below leaves row null, and nothing is added.
                if ("text".equals(spec.field.getType()))
                {
                    View view = inflater.inflate(LayoutRes.row_camera_settings_text_field, container, false);
                    View theLabel = view.findViewById(ViewIds.row_camera_settings_text_field_label);
                    CCFieldTextField theField = view.findViewById(ViewIds.row_camera_settings_text_field_field);
                    theField.setAttributes(spec.field);
                    // The current value is used as both the text and the hint.
                    theField.setText(spec.key);
                    theField.setHint(spec.key);

                    row = new FieldRow(view, theLabel);
                }
                else if ("password".equals(spec.field.getType()))
                {
                    View view = inflater.inflate(LayoutRes.row_camera_settings_password_field, container, false);
                    View theLabel = view.findViewById(ViewIds.row_camera_settings_password_field_label);
                    CCFieldPasswordField theField = view.findViewById(ViewIds.row_camera_settings_password_field_field);
                    theField.setAttributes(spec.field);
                    theField.setText(spec.key);
                    String hintStr = this.context.getResources().getString(StringRes.camera_password_hint);
                    theField.setHint(hintStr);

                    row = new FieldRow(view, theLabel);
                }
                else if ("list".equals(spec.field.getType())
                 || "md_schedules".equals(spec.field.getType())
                 || "multilist".equals(spec.field.getType()))
                {
                    View view = inflater.inflate(LayoutRes.row_camera_settings_list_field, container, false);
                    View theLabel = view.findViewById(ViewIds.row_camera_settings_list_field_label);
                    CCFieldListSelectionLabel theField = view.findViewById(ViewIds.row_camera_settings_list_field_selection_label);
                    // The selector built above becomes the wrapper whose selection the label
                    // summarizes.
                    theField.setWrapper(spec.group);

                    // Summarize the current selection as the label text
                    ArrayList<CameraFieldOption> selected = (ArrayList<CameraFieldOption>) theField.wrapper.getSelectedOptions();
                    String text;
                    // Take a multi-select wrapper with getCount() of 5. No selection gives the
                    // empty-value label, one gives that option's label, 2, 3 or 5 give the count
                    // text, and exactly 4 give the ALL label. A single-select wrapper always uses
                    // the first selected option.
                    if (selected.size() < 1)
                    {
                        text = AppUtils.fieldValueLabel(theField.getContext(), theField.wrapper.name, "", null);
                    }
                    else if (selected.size() == 1 || !theField.wrapper.isMultiSelect())
                    {
                        text = AppUtils.fieldValueLabel(theField.getContext(), theField.wrapper.name,
                                selected.get(0).getValue(), selected.get(0).getIdentifier());
                    }
                    else if (!theField.wrapper.isMultiSelect() || selected.size() != theField.wrapper.getCount() - 1)
                    {
                        text = String.format(theField.getContext().getResources()
                                .getString(StringRes.cc_field_selection_count), Integer.valueOf(selected.size()));
                    }
                    else
                    {
                        text = AppUtils.fieldValueLabel(theField.getContext(), theField.wrapper.name, "ALL", null);
                    }
                    theField.setText(text);

                    // Tapping the row passes the spec to ListFieldClickListener.
                    view.setOnClickListener(new ListFieldClickListener(this, spec));
                    row = new FieldRow(view, theLabel);
                }
                else if ("switch".equals(spec.field.getType()))
                {
                    View view = inflater.inflate(LayoutRes.row_camera_settings_switch_field, container, false);
                    View theLabel = view.findViewById(ViewIds.row_camera_settings_switch_field_label);
                    CCFieldSwitch theField = view.findViewById(ViewIds.row_camera_settings_switch_field_switch);

                    this.bindSwitch(theField, spec.field, spec.key);
                    row = new FieldRow(view, theLabel);
                }
                else if ("slider".equals(spec.field.getType()))
                {
                    View view = inflater.inflate(LayoutRes.row_camera_settings_slider_field, container, false);
                    View theLabel = view.findViewById(ViewIds.row_camera_settings_slider_field_label);
                    CCFieldSlider theField = view.findViewById(ViewIds.row_camera_settings_switch_field_slider);

                    theField.setAttributes(spec.field);
                    theField.setValue(spec.key);
                    // The change listener is attached in a posted runnable, so it is installed
                    // only after setValue has run; setting the initial value does not go through
                    // it.
                    theField.post(new SliderListenerBinder(this, theField));
                    row = new FieldRow(view, theLabel);
                }

                if (row != null)
                {
                    // The label is cast to CCFieldLabel, so every row layout's label view must be
                    // one. It is localized from the field's name and identifier.
                    if (row.label != null)
                    {
                        ((CCFieldLabel)row.label).setFieldLabelLocalized(f.getName(), f.getIdentifier(), true);
                        ((CCFieldLabel)row.label).setField(f);
                    }

                    if (row.view != null)
                    {
                        // Rows are appended as renderField is called, so the container order
                        // follows the call order.
                        container.addView(row.view);
                    }
                }
            } else {
                specs.add(spec);
            }
        }
    }

    /**
     * Edits the map in place. The recording entries cloud_event, nas_event and sd_event are parsed
     * and rewritten as JSON, and a notifications list with more than one entry is sorted. Entries
     * that are null, empty strings or empty lists are removed, except that notifications is
     * removed only when null.
     */
    public final void cleanParams(HashMap<String, Object> params)
    {
        ArrayList<String> removeList = new ArrayList();
        // Putting a new value for a key that already exists is not a structural change to a
        // HashMap, so it is allowed inside this keySet loop. Removals are gathered and applied
        // after the loop, because removing during it would throw ConcurrentModificationException.
        for (String key : params.keySet())
        {
            Object value = params.get(key);
            boolean removeParam = false;
            boolean isRecordingParam = (key.equals("cloud_event")) || (key.equals("nas_event"));
            boolean isLocalRecordingParam = (key.equals("sd_event"));
            if (isRecordingParam || isLocalRecordingParam)
            {
                value = params.get(key);
                if (value != null) {
                    // All three recording keys are parsed with the cloud location, and each value
                    // must be a String or the cast throws.
                    RecordingConfig recordingConfig = new RecordingConfig((String) value, RecordingConfig.StorageLocation.STORAGE_CLOUD);
                    params.put(key, recordingConfig.toJson().toString());
                }
            }
            else if (key.equals("notifications"))
            {
                value = params.get(key);
                if (value != null) {
                    // Sorting makes the same entries in any order produce one string:
                    // "sms,email,push" becomes "email,push,sms". A single entry is left unchanged.
                    ArrayList<String> vals = new ArrayList<String>(Arrays.asList(((String) value).split(",")));
                    if (vals.size() > 1) {
                        Collections.sort(vals);
                        String joined = "";
                        for (String s : vals) {
                            if (joined.length() > 0) {
                                joined += ",";
                            }
                            joined += s;
                        }

                        params.put(key, joined);
                    }
                }
            }

            // Emptiness is judged on the value from before the rewrite, so an empty recording
            // string is removed even though a JSON form was written for it.
            if ((value == null)
            || (!key.equals("notifications") && (((value instanceof String) && (((String)value).length() <= 0))
                    || ((value instanceof List) && (((List)value).size() <= 0)))))
            {
                removeParam = true;
            }

            if (removeParam)
            {
                removeList.add(key);
            }
        }
        for (String key : removeList)
        {
            params.remove(key);
        }
    }

    public CameraSettingsEditor(CameraSessionController setupSession, Context context)
    {
        super(setupSession, context);
    }

    /**
     * Returns each key that differs between the maps, once. A key differs when it is found in only
     * one map, or when it is shared and the values are unequal or exactly one is null. Keys from
     * mapA's pass come first, then keys found only in mapB. Example: A {x:1, y:null} and B {x:2,
     * z:3} give [x, y, z]; y counts because it is missing from B, even though its value is null.
     */
    public static List<Object> changedKeys(HashMap<String, Object> mapA, HashMap<String, Object> mapB)
    {
        ArrayList<Object> result = new ArrayList();
        for (Object key : mapA.keySet()) {
            if (mapB.containsKey(key))
            {
                Object valA = mapA.get(key);
                Object valB = mapB.get(key);

                // video_quality is compared by string form, so Integer 720 and "720" count as
                // equal.
                if (key.equals("video_quality"))
                {
                    valA = (valA == null) ? null : valA.toString();
                    valB = (valB == null) ? null : valB.toString();
                }

                if ((valA != null) && (valB != null)) {
                    if (!valA.equals(valB) && !result.contains(key))
                    {
                        result.add(key);
                    }
                } else if ((!(valA == null)) || (!(valB == null))) {
                    if (!result.contains(key))
                    {
                        result.add(key);
                    }
                }
            } else if (!result.contains(key)) {
                result.add(key);
            }
        }

        // This pass adds the keys found only in mapB; its shared-key checks repeat the first pass,
        // and result.contains stops them adding duplicates.
        for (Object key : mapB.keySet()) {
            if (mapA.containsKey(key))
            {
                Object valA = mapA.get(key);
                Object valB = mapB.get(key);

                if (key.equals("video_quality"))
                {
                    valA = (valA == null) ? null : valA.toString();
                    valB = (valB == null) ? null : valB.toString();
                }

                if ((valA != null) && (valB != null)) {
                    if (!valA.equals(valB) && !result.contains(key))
                    {
                        result.add(key);
                    }
                } else if ((!(valA == null)) || (!(valB == null))) {
                    if (!result.contains(key))
                    {
                        result.add(key);
                    }
                }
            } else if (!result.contains(key)) {
                result.add(key);
            }
        }
        return result;
    }

    /**
     * Adds nothing to the container and always returns false.
     */
    @Override
    public boolean createView(LayoutInflater inflater, ViewGroup container, HashMap<String, Object> cameraParams)
    {
        return false;
    }

    /**
     * Returns the first entry of cameraTypes whose name equals type exactly, or null for a null,
     * empty or unknown type.
     */
    public CameraType findCameraType(String type)
    {
        if ((type == null) || (type.length() <= 0))
        {
            return null;
        }
        for (CameraType cType : this.cameraTypes)
        {
            if (type.equals(cType.getName()))
            {
                return cType;
            }
        }
        return null;
    }

    @Override
    public ActionType getMode()
    {
        return ActionType.EDIT;
    }

    /**
     * Pairs an inflated settings row with its label view, so renderField can localize the label
     * before adding the row.
     */
    public class FieldRow
    {
        public View label = null;
        public View view = null;

        public FieldRow(View view, View label)
        {
            this.view = view;
            this.label = label;
        }
    }

}
