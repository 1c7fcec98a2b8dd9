/*
 * Builds and updates the Android views for one step of the add-camera wizard. The step comes from
 * step definitions (CameraType, Step, CameraField, CameraButton), and the values live per step in
 * the inherited stepData. populateStep finds the step to show with findStep and clears the content
 * pane. It adds any step-specific header views, then calls addFields for the step's fields,
 * inflates its buttons and adds its post-button fields, storing each visible field's starting
 * value in stepData. createView later walks the same view tree, re-checks requirements against
 * current stepData, hides or restores fields with their captions and applies passed-in values.
 * buildStepFields produces FieldSpec entries for an adapter instead of views. Writes land in the
 * bucket chosen by stepNumber, which populateStep and setCurrentStep set.
 */
package app.camera.settings2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.R;
import app.camera.config.ActionType;
import app.camera.config.CameraSessionController;
import app.data.schedule.Schedule;
import app.camera.task2.AddCameraTask;
import app.pager.ResolutionUtils;
import app.camera.details.CameraDetailsAdapter.FieldSpec;
import app.ui.dialog.field.CameraFieldSelector;
import app.ui.dialog.field.FieldKeyButton;
import app.util.AppUtils;

import com.fenvotor.android.controller.activity.add_camera_scan.AddCameraScanActivity;
import com.fenvotor.android.model.camera.field.CameraButton;
import com.fenvotor.android.model.camera.field.CameraButtonAction;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.CameraTypeField;
import com.fenvotor.android.model.camera.field.CameraTypeFieldOption;
import com.fenvotor.android.model.camera.field.Step;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCEditText;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.camera.CCFieldButton;
import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldListView;
import com.fenvotor.android.view.camera.CCFieldPasswordField;
import com.fenvotor.android.view.camera.CCFieldSlider;
import com.fenvotor.android.view.camera.CCFieldSwitch;
import com.fenvotor.android.view.camera.CCFieldTextField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class CameraFieldForm extends CameraSetupModel {

    /**
     * Callback run by CameraTypeListener after the user picks an item in the list named
     * camera_type and that choice has been written into stepData.
     */
    public interface CameraTypeChangeListener {
        void onCameraTypeChanged();
    }

    /**
     * Held in a HashSet, so registering the same listener twice has no extra effect and the order
     * of notification is unspecified.
     */
    public HashSet<CameraTypeChangeListener> cameraTypeListeners = new HashSet<>();
    public AddCameraTask loadTask = null;

    public CameraFieldForm(CameraSessionController sessionController, Context ctx) {
        super(sessionController, ctx);
    }

    /**
     * Posted to the camera type selector built in populateStep. fieldForm.super(listView) invokes
     * the constructor of the inner ListViewBinder bound to that form instance, which a static
     * nested class has to name explicitly.
     */
    private static class FieldListPost extends ListViewBinder {
        private final CameraFieldForm form;

        FieldListPost(CameraFieldForm fieldForm, CCFieldListView listView) {
            fieldForm.super(listView);
            form = fieldForm;
        }

        @Override
        public void run() {
            // run is overridden without calling super.run, so when the posted runnable executes,
            // its only work is installing CameraTypeListener on the list.
            CCFieldListView clv = listView;
            clv.setOnListViewItemSelectedListener(new CameraTypeListener(this));
        }
    }

    /**
     * post.form.super() builds the inner ListSelectionListener against the form reached through
     * the FieldListPost, because this static class has no enclosing instance of its own.
     */
    private static class CameraTypeListener extends ListSelectionListener {
        private final FieldListPost fieldListPost;

        CameraTypeListener(FieldListPost post) {
            post.form.super();
            fieldListPost = post;
        }

        @Override
        public void onItemSelected(CCFieldListView view, CameraFieldOption selectedItem) {
            // Only a non-null pick in the list named camera_type updates stepData and fires the
            // listeners. Selections in any other list reach only the inherited handling below.
            if ("camera_type".equals(view.getName()) && selectedItem != null) {
                // The value goes into the bucket for the form's current stepNumber. populateStep
                // had set that to 1 when it built this selector. It is written before the
                // listeners run, so any listener reading stepData sees the new type.
                fieldListPost.form.stepData.putSetting("camera_type", selectedItem.getValue(), fieldListPost.form.stepNumber);
                for (CameraTypeChangeListener list : fieldListPost.form.cameraTypeListeners) {
                    list.onCameraTypeChanged();
                }
            }
            // The inherited handler runs for every selection, including camera_type, after the
            // type listeners have been notified.
            super.onItemSelected(view, selectedItem);
        }
    }

    /**
     * Inflates one view per applicable field and appends it to parent in list order; every type
     * except label also gets a caption label placed directly before it. Fields failing the user's
     * capabilities are skipped outright. Fields failing requirements are still inflated but left
     * GONE and disabled, with no value stored. The step argument is used only for hidden fields;
     * every other value is stored at stepNumber. fieldKeyButton, when not null, receives the name
     * of a qr_text field through setFieldKey.
     */
    public final void addFields(List<CameraField> fields, Integer step, HashMap<String, Object> parameters, LayoutInflater inflater, ViewGroup parent, FieldKeyButton fieldKeyButton, User user) {
        for (CameraField field : fields) {
            if (!userMeetsCapabilities(field.getCapabilities())) {
                continue;
            }

            // convert custom data list field to multi-list field
            if ("customdatalist".equals(field.getType())) {
                // only camera labels are supported; skip the field when there are no labels
                if (!"camera_labels".equals(field.getName()) || setupSession.user.getUser().getCameraLabels().size() == 0) {
                    continue;
                }

                // The field is cloned and only the clone gets the new attributes. That clone
                // becomes a multilist whose option values are label ids and whose option texts are
                // the label names.
                CameraField customDataListField = field.clone();
                HashMap<String, Object> attributes = new HashMap<>();
                attributes.put("type", "multilist");
                ArrayList<CameraFieldOption> options = new ArrayList<>();
                for (CameraLabel label : setupSession.user.getUser().getCameraLabels()) {
                    options.add(new CameraFieldOption(label.getLabelId(), label.getLabel()));
                }
                attributes.put("options", options);
                customDataListField.setAttributes(attributes);
                field = customDataListField;
            }

            // Requirements decide only visibility from here on; capability failures were already
            // skipped above.
            boolean isVisible = meetsRequirements(field.getRequirements());

            // Hidden fields get no view. Their default is stored in the bucket for the step
            // argument, and only while their requirements hold.
            if ("hidden".equals(field.getType())) {
                if (isVisible) {
                    stepData.putSetting(field.getName(), field.getDefaultValue(), step);
                }
                continue;
            }

            View view = null;

            // For switches, the starting value is the field's value for the on or off state,
            // chosen by whether the default is on; for other types it is the raw default. A
            // parameter under the field's name overrides it. Only when neither exists is the
            // latest stored value looked up. Null then becomes an empty string, so the later split
            // and equality checks never see null.
            String valueText = "switch".equals(field.getType()) ?
                    field.getValue("on".equals(field.getDefaultValue())) : field.getDefaultValue();

            if (parameters.get(field.getName()) != null) {
                valueText = (String) parameters.get(field.getName());
            } else if (valueText == null) {
                valueText = (String) stepData.findLatest(field.getName());
            }
            valueText = valueText == null ? "" : valueText;

            if ("qr_text".equals(field.getType())) {
                view = inflater.inflate(R.layout.view_ccfieldtextfield, parent, false);
                CCFieldTextField field2 = (CCFieldTextField) view;
                // Upper-case text input. When a scan button was created for this step, the field's
                // name is also given to it through setFieldKey.
                field2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                field2.setAttributes(field);
                field2.setText(valueText);
                if (fieldKeyButton != null && "qr_text".equals(field.getType())) {
                    fieldKeyButton.setFieldKey(field.getName());
                }
            } else if ("text".equals(field.getType())) {
                view = inflater.inflate(R.layout.view_ccfieldtextfield, parent, false);
                CCFieldTextField field2 = (CCFieldTextField) view;
                field2.setAttributes(field);
                field2.setText(valueText);
            } else if ("label".equals(field.getType())) {
                view = inflater.inflate(R.layout.view_ccfieldlabel, parent, false);
                CCFieldLabel field2 = (CCFieldLabel) view;
                // The label shows its identifier when one is set and falls back to the field's
                // value. setField attaches the field, which createView checks through getField to
                // tell label fields from plain captions.
                field2.setFieldLabel(field.getName(), field.getIdentifier() == null ? field.getValue() : field.getIdentifier());
                field2.setField(field);
            } else if ("password".equals(field.getType())) {
                view = inflater.inflate(R.layout.view_ccfieldpasswordfield, parent, false);
                CCFieldPasswordField field2 = (CCFieldPasswordField) view;
                field2.setAttributes(field);
                field2.setText(valueText);
            } else if ("list".equals(field.getType()) ||
                    "md_schedules".equals(field.getType()) ||
                    "multilist".equals(field.getType())) {

                view = inflater.inflate(R.layout.view_ccfieldlistview, parent, false);

                CCFieldListView field2 = (CCFieldListView) view;
                ArrayList<CameraFieldOption> schedules = null;
                // Schedule options are built only for md_schedules while scheduling is enabled;
                // otherwise null is passed and the wrapper gets no schedule list.
                if ("md_schedules".equals(field.getType()) && CameraSessionController.instance.userUpdateListener.schedulingEnabled) {
                    // prepare schedule data
                    schedules = new ArrayList<>();
                    for (Schedule sc : CameraSessionController.instance.userUpdateListener.getSchedules()) {
                        schedules.add(new CameraFieldOption(sc.id, sc.name));
                    }
                }
                // Only a field named event_triggers, compared case-insensitively, is set up with
                // allowNone false.
                Boolean allowNone = !field.getName().equalsIgnoreCase("event_triggers");
                field2.wrapper.setField(field, schedules, stepData, user, allowNone);
                field2.addRows(inflater, parent);

                // Item 0 is selected before stored values are matched, giving the list a selection
                // when nothing below matches. post queues the binder to run later on the view's
                // message queue.
                field2.selectItem(0, true);
                field2.post(new ListViewBinder(field2));

                String[] values = null;
                // An empty starting value yields no array, so no stored item is matched.
                if (valueText.length() >= 1) {
                    values = valueText.split(",");
                }

                // mark and highlight any selected items
                ArrayList<Integer> selectedIndexes = new ArrayList<>();

                // Indexes are positions within the wrapper's selectable options. Each stored value
                // adds every index whose option value equals it, in the order the values appear.
                List<CameraFieldOption> selectableOptions = field2.getSelectableOptions();

                if (field.getOptions() != null && values != null && values.length > 0) {
                    for (String value : values) {
                        for (int i = 0; i < selectableOptions.size(); i++) {
                            if (value.equals(selectableOptions.get(i).getValue())) {
                                selectedIndexes.add(i);
                            }
                        }
                    }
                }

                // The first selectItem call passes true as its second argument and every later
                // call passes false. The loop stops after a failed selection or after index 0.
                // Example: options a,b,c with value b,c give indexes 1,2, so selectItem(1, true)
                // runs and then selectItem(2, false). Value a,c gives 0,2 and stops after
                // selectItem(0, true).
                boolean selectionSuccess = false;
                for (Integer index : selectedIndexes) {
                    selectionSuccess = field2.selectItem(index, !selectionSuccess || index == 0);
                    if (!selectionSuccess || index == 0) break;
                }

                // A list with fewer than two selectable options offers no choice. It is treated
                // like a field failing requirements: added but hidden, with no value stored.
                if (field2.getSelectableOptions().size() < 2) {
                    isVisible = false;
                }

                // camera_status is derived from the current selection and stored at stepNumber:
                // OFF in any case gives DISABLED, anything else ENABLED.
                if (field.getName().equals("record_mode")) {
                    String cameraStatus = (field2.getSelectedItem().getValue().equalsIgnoreCase("OFF")) ? "DISABLED" : "ENABLED";
                    stepData.putSetting("camera_status", cameraStatus, stepNumber);
                }

            } else if ("switch".equals(field.getType())) {
                CCFieldSwitch field2 = (CCFieldSwitch) inflater.inflate(R.layout.view_ccfieldswitch, parent, false);
                view = field2;
                field2.setAttributes(field);
                // The switch starts checked only when its on-value equals the starting value. If
                // the field has no on-value, setChecked is not called at all.
                if (field.getValue(true) != null) {
                    field2.setChecked(field.getValue(true).equals(valueText));
                }
                // Like the list binder, the switch and slider binders are queued with post, and
                // they also receive this form.
                field2.post(new FieldSwitchBinder(this, field2));
            } else if ("slider".equals(field.getType())) {
                CCFieldSlider field2 = (CCFieldSlider) inflater.inflate(R.layout.view_ccfieldslider, parent, false);
                view = field2;
                field2.setAttributes(field);
                field2.setValue(valueText);
                field2.post(new FieldSliderBinder(this, field2));
            }

            if (view != null) {
                // Label fields are added alone, and are skinned when their dialogBG attribute is
                // the string true. Other types get their caption added directly before the view.
                // createView relies on that order to hide a field together with its caption.
                if ("label".equals(field.getType())) {
                    if (field.getDialogBG() != null && field.getDialogBG().equals("true")) {
                        CCView.skin(view);
                    }
                    parent.addView(view);
                    if (!isVisible) {
                        view.setVisibility(View.GONE);
                        view.setEnabled(false);
                        continue;
                    }
                } else {
                    CCFieldLabel label = (CCFieldLabel) inflater.inflate(R.layout.view_ccfieldlabel, parent, false);
                    label.setFieldLabel(field.getName(), field.getIdentifier());
                    parent.addView(label);
                    parent.addView(view);
                    // A hidden field and its caption stay in parent, GONE and disabled, and the
                    // continue skips storing its value. A field failing requirements therefore
                    // adds nothing to stepData here.
                    if (!isVisible) {
                        label.setVisibility(View.GONE);
                        label.setEnabled(false);
                        view.setVisibility(View.GONE);
                        view.setEnabled(false);
                        continue;
                    }
                }
                // store default value
                stepData.putSetting(field.getName(), valueText, stepNumber);
            }
        }
    }

    /**
     * Re-evaluates an already built view tree rather than creating one. It walks parent's children
     * in order and re-checks requirements against current stepData. Fields that fail are hidden,
     * hidden ones that now pass are restored, and values passed in parameters are applied.
     * thisLabel remembers the latest CCFieldLabel seen, so a field that gets disabled also hides
     * the caption added before it. Other ViewGroups are walked recursively and their result is
     * ORed in. Returns true when any branch here set changesApplied.
     */
    @Override
    public boolean createView(LayoutInflater inflater, ViewGroup parent, HashMap<String, Object> parameters) {
        CCFieldLabel thisLabel = null;
        boolean changesApplied = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);

            boolean restoreView = false;
            boolean disableView = false;
            // A CCFieldLabel with a field is a label field and is checked like the other fields.
            // One without a field is only a caption, remembered for the view that follows. Either
            // way it becomes thisLabel, so a failing label field is hidden through the thisLabel
            // step below.
            if (view instanceof CCFieldLabel) {
                thisLabel = (CCFieldLabel) view;
                if (thisLabel.getField() != null) {
                    restoreView = true;
                    if (!meetsRequirements(thisLabel.getField().getRequirements())) {
                        disableView = true;
                    }
                }
            } else if (view instanceof CCFieldSwitch) {
                CCFieldSwitch switchView = (CCFieldSwitch) view;
                restoreView = true;
                if (!meetsRequirements(switchView.getField().getRequirements())) {
                    view.setVisibility(View.GONE);
                    view.setEnabled(false);
                    changesApplied = true;
                    disableView = true;
                }

                // A parameter for the switch sets its checked state by comparing it with the
                // switch's on-state value. The option data for the resulting state, if any, is
                // then merged into stepData at stepNumber.
                if (parameters != null && parameters.get(switchView.getName()) != null) {
                    // update checked value if passed in parameters
                    switchView.setChecked(parameters.get(switchView.getName()).equals(switchView.getStateValue(true)));
                    HashMap<String, Object> switchOptionData = switchView.findOptionData(switchView.isChecked(), stepData, setupSession.user.getUser());
                    if (switchOptionData != null) {
                        stepData.putAllSettings(switchOptionData, stepNumber);
                    }
                }

            } else if (view instanceof CCFieldListView) {
                CCFieldListView listView = (CCFieldListView) view;
                restoreView = true;
                // replace list contents with filtered options
                listView.wrapper.refreshOptions(stepData, setupSession.user.getUser());

                // Every old row and header view is detached from its own parent, and both lists
                // are emptied, before addRows builds rows again from the refreshed options.
                for (View option : listView.rows) {
                    ((ViewGroup) option.getParent()).removeView(option);
                }
                for (View option : listView.headerRows) {
                    ((ViewGroup) option.getParent()).removeView(option);
                }

                listView.rows.clear();
                listView.headerRows.clear();
                listView.addRows(inflater, parent);

                // Zero or one selectable option, or failed requirements, hides the list; this is
                // the same threshold addFields uses.
                if (listView.getSelectableOptions().size() <= 1 || !meetsRequirements(listView.getField().getRequirements())) {
                    view.setVisibility(View.GONE);
                    view.setEnabled(false);
                    changesApplied = true;
                    disableView = true;
                }

                // record_mode becomes CONTINUOUS when any selected item is CONTINUOUS (any case).
                // It becomes TRIGGERED when items are selected but none is, and stays unchanged
                // when nothing is selected. Example: selections TRIGGERED then CONTINUOUS write
                // TRIGGERED first, then CONTINUOUS, and stop.
                if (listView.getName().equals("record_mode")) {
                    for (CameraFieldOption option : listView.getSelectedItems()) {
                        if (option.getValue().equalsIgnoreCase("CONTINUOUS")) {
                            stepData.putSetting("record_mode", "CONTINUOUS", stepNumber);
                            break;
                        }

                        stepData.putSetting("record_mode", "TRIGGERED", stepNumber);

                    }
                    // Unlike record_mode, camera_status follows the single selected item: OFF in
                    // any case gives DISABLED.
                    String cameraStatus = (!listView.getSelectedItem().getValue().equalsIgnoreCase("OFF")) ? "ENABLED" : "DISABLED";
                    stepData.putSetting("camera_status", cameraStatus, stepNumber);
                }

                // The parameter value is looked up among the wrapper's visible options and
                // selected by its position there; with no match, the selection is left as it was.
                // Whatever is selected afterwards has its data map merged into stepData at
                // stepNumber.
                if (parameters != null && parameters.get(listView.getName()) != null) {
                    String value = (String) parameters.get(listView.getName());
                    // update selected item if passed in parameters
                    int index = 0;
                    CameraFieldSelector selector = listView.wrapper;
                    for (CameraFieldOption option : selector.visibleOptions) {
                        if (option.getValue().equals(value)) {
                            selector.setSelection(index, true);
                            break;
                        }
                        index++;
                    }

                    CameraFieldOption option = listView.getSelectedItem();
                    if (option != null) {
                        HashMap<String, Object> optionData = option.getDataMap();
                        if (optionData != null) {
                            stepData.putAllSettings(optionData, stepNumber);
                        }
                    }
                }
            } else if (view instanceof CCFieldTextField) {
                CCFieldTextField textView = (CCFieldTextField) view;
                restoreView = true;
                if (!meetsRequirements(textView.getField().getRequirements())) {
                    view.setVisibility(View.GONE);
                    view.setEnabled(false);
                    changesApplied = true;
                    disableView = true;
                }

                // A parameter only replaces the text; nothing is written to stepData here.
                if (parameters != null && parameters.get(textView.getName()) != null) {
                    // update field if passed in parameters
                    textView.setText((String) parameters.get(textView.getName()));
                }
            } else if (view instanceof CCFieldSlider) {
                CCFieldSlider slider = (CCFieldSlider) view;
                restoreView = true;
                if (!meetsRequirements(slider.getField().getRequirements())) {
                    view.setVisibility(View.GONE);
                    view.setEnabled(false);
                    changesApplied = true;
                    disableView = true;
                }
            } else if (view instanceof CCFieldButton) {
                CCFieldButton button = (CCFieldButton) view;
                if (!meetsRequirements(button.getButtonField().getRequirements())) {
                    view.setVisibility(View.GONE);
                    view.setEnabled(false);
                    changesApplied = true;
                    disableView = true;
                }
            } else if (view instanceof ViewGroup) {
                changesApplied |= createView(inflater, (ViewGroup) view, parameters);
            }

            // A disabled view hides the remembered caption and clears thisLabel, so that caption
            // is not touched again by later views.
            if (disableView && thisLabel != null) {
                thisLabel.setVisibility(View.GONE);
                thisLabel.setEnabled(false);
                thisLabel = null;
            }

            // Restores a view that passes now but was hidden, together with its remembered
            // caption. A view that is already visible counts as no change.
            if (restoreView && view.getVisibility() != View.VISIBLE && !disableView) {
                if (thisLabel != null) {
                    thisLabel.setVisibility(View.VISIBLE);
                    thisLabel.setEnabled(true);
                }
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
                changesApplied = true;
            }
        }
        return changesApplied;
    }

    /**
     * Returns the step reported by getNextStep for the first camera type with this value whose
     * next step has fields; types sharing the value are tried in order. Unlike findStep, it checks
     * no capabilities or requirements. Returns null when nothing matches.
     */
    public Step findNextStep(String type, Integer currentStep, boolean includeOptional) {
        for (CameraType cameraType : cameraTypes) {
            if (cameraType.getValue().equals(type)) {
                Step n = cameraType.getNextStep(currentStep, includeOptional);
                if (n != null && n.getFields() != null) {
                    // success
                    return n;
                }
            }
        }
        return null;
    }

    /**
     * For each camera type with the given value, starts at currentStep and moves forward one index
     * at a time. It stops at the first step that has fields and passes the user's capabilities and
     * the requirements, or when getStep returns null. Example: from currentStep 3, with step 3
     * failing requirements and step 4 passing, step 4 is returned. Only the local currentStep
     * advances, and the found step's index is not returned to the caller.
     */
    public Step findStep(String type, Integer currentStep, boolean includeOptional) {
        for (CameraType cameraType : cameraTypes) {
            if (cameraType.getValue().equals(type)) {
                Step thisStep = cameraType.getStep(currentStep, includeOptional);
                while (thisStep != null) {
                    if (thisStep.getFields() != null &&
                            userMeetsCapabilities(thisStep.getCapabilities()) &&
                            meetsRequirements(thisStep.getRequirements())) {
                        // success
                        return thisStep;
                    }
                    thisStep = cameraType.getStep(currentStep + 1, includeOptional);
                    currentStep += 1;
                }
            }
        }
        return null;
    }

    @Override
    public ActionType getMode() {
        return ActionType.ADD;
    }

    /**
     * Reads the latest stored auto_config value. 1, yes, true and on, in any case, count as
     * enabled; any other value, or none at all, counts as disabled.
     */
    public boolean isAutoConfigEnabled() {
        // determine if AUTO_CONFIG is set to yes
        String autoConfigValue = (String) stepData.findLatest("auto_config");
        return (autoConfigValue != null && (autoConfigValue.equalsIgnoreCase("1") || autoConfigValue.equalsIgnoreCase("yes") || autoConfigValue.equalsIgnoreCase("true") || autoConfigValue.equalsIgnoreCase("on")));
    }

    /**
     * Writes into the bucket for stepNumber + 1, not the current step. An empty key does nothing.
     * An empty value removes the key from that bucket when the bucket exists. A null key or value
     * throws NullPointerException at length().
     */
    public void putFieldValue(String key, String value) {
        if (key.length() > 0) {
            if (value.length() > 0) {
                stepData.putSetting(key, value, stepNumber + 1);
            } else {
                HashMap<String, Object> data = stepData.get(stepNumber + 1);
                if (data != null) {
                    data.remove(key);
                }
            }
        }
    }

    /**
     * Pending tasks are cancelled before stepNumber changes, and only then is stepData.removeAbove
     * applied with the new step.
     */
    public void setCurrentStep(Integer step) {
        cancelPendingTasks();
        stepNumber = step;
        stepData.removeAbove(step);
    }

    /**
     * Depth-first search for a qr_text CCFieldTextField with the given name, setting its text on a
     * match. Views that are not VISIBLE are skipped along with their whole subtree. A null parent
     * returns at once.
     */
    public void setQrFieldText(ViewGroup parent, Context context, String name, String value) {
        if (parent == null) return;

        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);

            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (view instanceof CCFieldTextField && ((CCFieldTextField) view).field.getType().equals("qr_text") && ((CCFieldTextField) view).getName().equals(name)) {
                CCFieldTextField field = (CCFieldTextField) view;
                field.setText(value);
                return;
            }
            if (view instanceof ViewGroup) {
                // search nested groups
                setQrFieldText((ViewGroup) view, context, name, value);
            }
        }
    }

    /**
     * Builds adapter entries instead of views: one FieldSpec per applicable field, then one per
     * applicable button, with buttons always after the fields. Each field's resolved value is
     * written through putStepValue, including fields that produce no entry. Hidden fields store
     * their resolved value, and schedule or label lists with nothing to offer store null. A null
     * step returns an empty list.
     */
    public List<FieldSpec> buildStepFields(final Step step, boolean includeOptional) {

        List<FieldSpec> fields = new ArrayList<>();

        if (step != null) {
            List<CameraField> allFields = step.getFields();

            for (CameraField fetchedField : allFields) {
                if (fetchedField != null &&
                        userMeetsCapabilities(fetchedField.getCapabilities()) &&
                        meetsRequirements(fetchedField.getRequirements())) {

                    String fieldName = fetchedField.getName();
                    String fieldType = fetchedField.getType();
                    CameraField field = fetchedField;

                    // create schedule option list
                    if ("md_schedules".equals(fetchedField.getType()) && CameraSessionController.instance.userUpdateListener.schedulingEnabled) {
                        // With scheduling on, the choices are On (value ENABLED) followed by one
                        // option per schedule. With no schedules only On remains, and the field is
                        // dropped. With scheduling off, the field passes through unchanged.
                        ArrayList<CameraFieldOption> scheduleOptions = new ArrayList<>();
                        scheduleOptions.add(new CameraFieldOption("ENABLED", "On"));

                        for (Schedule sc : CameraSessionController.instance.userUpdateListener.getSchedules()) {
                            scheduleOptions.add(new CameraFieldOption(sc.id, sc.name));
                        }

                        CameraField thisField = fetchedField.clone();
                        HashMap<String, Object> attributes = new HashMap<>();
                        attributes.put("options", scheduleOptions);
                        thisField.setAttributes(attributes);
                        thisField.setValue("ENABLED");

                        if (scheduleOptions.size() > 1) {
                            field = thisField;
                        } else {
                            field = null;
                        }
                    } else if ("customdatalist".equals(fetchedField.getType())) {
                        // only camera labels are supported
                        if ("camera_labels".equals(fetchedField.getName())) {
                            // prepare label data
                            ArrayList<CameraFieldOption> labels = new ArrayList<>();

                            // Only camera_labels with at least one label becomes a multilist of
                            // label ids and names. fieldType is switched to multilist so the
                            // fallback rules below treat it that way. Any other customdatalist
                            // field, or one with no labels, is dropped.
                            List<CameraLabel> availableLabels = setupSession.user.getUser().getCameraLabels();
                            if (availableLabels.size() > 0) {
                                for (CameraLabel label : availableLabels) {
                                    labels.add(new CameraFieldOption(label.getLabelId(), label.getLabel()));
                                }

                                CameraField thisField = fetchedField.clone();
                                HashMap<String, Object> attributes = new HashMap<>();
                                attributes.put("type", "multilist");
                                attributes.put("options", labels);
                                thisField.setAttributes(attributes);

                                field = thisField;
                                fieldType = "multilist";
                            } else {
                                field = null;
                            }

                        } else {
                            field = null;
                        }
                    }

                    FieldSpec fieldSpec = null;

                    if (fieldType.equals("md_schedules")) {
                        // schedules are stored under 'schedule_hash'
                        fieldName = "schedule_hash";
                    }

                    // A dropped field clears its stored value by writing null under its storage
                    // name, for example schedule_hash.
                    if (field == null) {
                        putStepValue(fieldName, null);
                    } else {
                        String key = field.getValue();
                        // create field spec
                        fieldSpec = new FieldSpec(field, key, true, true);

                        // The latest stored value wins. Without one, non-switch fields, hidden
                        // included, use the field's value. Switches use their on or off value,
                        // chosen by whether the field's value is ENABLED.
                        String savedValue = (String) stepData.findLatest(fieldName);
                        if (savedValue == null) {
                            if ("hidden".equals(fieldType) || !"switch".equals(fieldType)) {
                                savedValue = key;
                            } else {
                                savedValue = field.getValue(key.equals("ENABLED"));
                            }
                        }

                        // For md_schedules, ENABLED is the value of the On choice built above
                        // rather than a schedule id, so it is stored as null.
                        if (fieldType.equals("md_schedules") && savedValue.equals("ENABLED")) {
                            savedValue = null;
                        }

                        // The saved value is trimmed to the values present in getFilteredOptions,
                        // kept in saved order. Example: saved a,x with options a,b leaves a.
                        if ("list".equals(field.getType()) || "multilist".equals(field.getType())) {
                            String[] values = null;
                            if (savedValue != null && savedValue.length() >= 1) {
                                values = savedValue.split(",");
                            }

                            List<String> selectedOptions = new ArrayList<>();

                            List<CameraFieldOption> options = getFilteredOptions(field);
                            if (field.getOptions() != null && values != null && values.length > 0) {
                                for (String value : values) {
                                    for (int i = 0; i < options.size(); i++) {
                                        if (value.equals(options.get(i).getValue())) {
                                            selectedOptions.add(value);
                                        }
                                    }
                                }
                            }
                            savedValue = TextUtils.join(",", selectedOptions);

                            // ensure a value
                            if (savedValue == null || savedValue.length() <= 0) {
                                // A plain list falls back whenever nothing valid was saved. Other
                                // list types fall back only when some option is flagged alt, and
                                // otherwise keep the empty value. The fallback keeps the field's
                                // own value if it is still an option, else takes the first option,
                                // else the empty string. Example: a list with value HD and options
                                // SD,FHD resolves to SD.
                                boolean useDefault = fieldType.equals("list");
                                if (!useDefault) {
                                    // other list types only fall back when an alternative option exists
                                    for (CameraFieldOption opt : options) {
                                        if (opt.isAlt()) {
                                            useDefault = true;
                                            break;
                                        }
                                    }
                                }
                                if (useDefault) {
                                    boolean found = false;
                                    // scan current options for value
                                    for (CameraFieldOption opt : options) {
                                        if (opt.getValue().equals(key)) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        key = options.size() > 0 ? options.get(0).getValue() : null;
                                    }
                                    key = key == null ? "" : key;
                                    savedValue = key;
                                }
                            }

                            // calculate camera quality if needed
                            String datasource = fieldSpec.field.getDatasource();
                            // For customQuality lists, video_quality is taken from stepData. When
                            // none is stored, ResolutionUtils derives it from the stored
                            // capabilities and the flattened step values. The result passes
                            // through resolveOrDefault and is written into the bucket at index
                            // stepData.size() - 1.
                            if (datasource != null && datasource.equals("customQuality")) {

                                HashMap<String, Object> params = stepData.flatten();
                                org.json.JSONArray qualityCapabilities = (org.json.JSONArray) stepData.findLatest("video_quality_capabilities");
                                org.json.JSONObject targetCapability = (org.json.JSONObject) stepData.findLatest("video_quality");

                                if (targetCapability == null) {
                                    // no capability stored yet, derive one from the available capabilities
                                    targetCapability = ResolutionUtils.findMatchingResolution(null, qualityCapabilities, params);
                                }

                                targetCapability = ResolutionUtils.resolveOrDefault(targetCapability, qualityCapabilities, params);

                                stepData.putSetting("video_quality", targetCapability, stepData.size() - 1);
                            }

                            // a field without options is dropped when it has no datasource and optional fields are included
                            boolean viable = datasource != null || !includeOptional;

                            // Example: with includeOptional true, no datasource and zero filtered
                            // options, the entry is dropped, but its value is still stored below.
                            if (!viable && options.size() <= 0) {
                                fieldSpec = null;
                            }
                        } else if (fieldType.equals("hidden")) {
                            fieldSpec = null;
                        }

                        // record_mode also sets camera_status, both in bucket 0 of stepData and
                        // through putStepValue. Exactly OFF gives DISABLED and anything else
                        // ENABLED; this comparison is case-sensitive, unlike the view code.
                        if (fieldName.equals("record_mode")) {
                            String cameraStatus = (!savedValue.equals("OFF")) ? "ENABLED" : "DISABLED";
                            stepData.putSetting("camera_status", cameraStatus, 0);
                            putStepValue("camera_status", cameraStatus);
                        }

                        // The resolved value, which for lists can differ from what was saved, is
                        // stored and also becomes the entry's key.
                        putStepValue(fieldName, savedValue);
                        if (fieldSpec != null) {
                            fieldSpec.key = savedValue;
                        }
                    }

                    if (fieldSpec != null) {
                        // camera_quality is dropped when the step also offers camera_resolution
                        boolean allowed = true;
                        // The check uses hasAllCapabilities and requirementsMet directly on every
                        // field of the step. That includes camera_resolution fields listed after
                        // camera_quality, so order in the step does not matter.
                        if (fetchedField.getName().equals("camera_quality")) {

                            for (CameraField requestField : allFields) {
                                if (hasAllCapabilities(requestField.getCapabilities(), setupSession.user.getUser()) &&
                                        requirementsMet(requestField.getRequirements(), stepData)) {

                                    if (requestField.getName().equals("camera_resolution")) {
                                        allowed = false;
                                        break;
                                    }
                                }
                            }
                        }
                        if (allowed) {
                            fields.add(fieldSpec);
                        }
                    }
                }
            }
        }

        // parse any buttons
        List<FieldSpec> buttons = new ArrayList<>();

        // A button needs both capabilities and requirements to get an entry. Its actions are
        // filtered the same way, and only the types of passing actions are kept, in order. A
        // button with no passing actions still gets an entry with an empty list.
        for (CameraButton button : step != null ? step.getButtons() : new ArrayList<CameraButton>()) {
            if (!userMeetsCapabilities(button.getCapabilities())) continue;
            if (!meetsRequirements(button.getRequirements())) continue;

            String description = AppUtils.getButtonLabel(context, button.getName(), button.getIdentifier());

            ArrayList<String> actions = new ArrayList<>();
            if (button.getActions() != null) {
                for (CameraButtonAction action : button.getActions()) {
                    if (!userMeetsCapabilities(action.getCapabilities())) continue;
                    if (!meetsRequirements(action.getRequirements())) continue;

                    actions.add(action.getType());
                }
            }

            FieldSpec fs = new FieldSpec(description, actions, true);
            buttons.add(fs);
        }

        fields.addAll(buttons);

        return fields;
    }

    /**
     * Rebuilds contentPane for the first step at or after step that has fields, passes its checks
     * and is marked for the mobile platform. Both containers are cleared first, so an early return
     * leaves them empty. Views are appended in a fixed order: step-specific header views, fields,
     * buttons, post-button fields, then the scan offer on step 1. stepNumber is set to step once
     * the platform loop has advanced it.
     */
    public void populateStep(String cameraType, Integer step, boolean includeOptional, ViewGroup contentPane, Context context, HashMap<String, Object> parameters, LinearLayout buttonBar) {

        if (contentPane == null) {
            return;
        }

        contentPane.removeAllViews();

        // clear the button bar
        if (buttonBar != null) {
            buttonBar.removeAllViews();
        }

        // No camera types, or an empty type string, leaves both containers empty.
        if (cameraTypes == null || cameraType.length() < 1) {
            return;
        }

        Step n = findStep(cameraType, step, includeOptional);
        boolean hasPlatform = false;
        // skip any fields without platforms
        while (n != null && !hasPlatform) {
            if (n.isMobilePlatform()) {
                hasPlatform = true;
                break;
            }
            step += 1;
            n = findStep(cameraType, step, includeOptional);
        }

        if (n == null) {
            return;
        }

        stepNumber = step;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        User user = setupSession.user.getUser();

        FieldKeyButton fieldKeyButton = null;

        // On step 1, camera_type is recorded in bucket 1 whenever any types exist. The selector
        // itself is shown only when there are two or more types to choose from.
        if (step == 1) {
            if (cameraTypes.size() > 0) {
                stepData.putSetting("camera_type", cameraType, 1);
            }
            if (cameraTypes.size() > 1) {

                // show camera type selector
                ArrayList<CameraFieldOption> options = new ArrayList<>();
                for (CameraType type : cameraTypes) {
                    options.add(new CameraTypeFieldOption(type.getValue(), type.getIdentifier()));
                }

                // The selector is a CameraTypeField built from cameraType and one option per type,
                // value and identifier. FieldListPost wires it so that picking a type notifies
                // cameraTypeListeners.
                CameraField typeField = new CameraTypeField(cameraType, options);

                CCFieldListView field = (CCFieldListView) inflater.inflate(R.layout.view_ccfieldlistview, contentPane, false);
                field.wrapper.setField(typeField, null, null, user, true);
                field.addRows(inflater, contentPane);
                field.post(new FieldListPost(this, field));

                // Highlights the option whose value equals the field's default; a null default or
                // no match leaves the selection to addRows.
                if (typeField.getOptions() != null) {
                    for (int i = 0; i < typeField.getOptions().size(); i++) {
                        if (typeField.getDefaultValue() != null && typeField.getDefaultValue().equals(typeField.getOptions().get(i).getValue())) {
                            // mark and highlight the default item as selected
                            field.selectItem(i, true);
                            break;
                        }
                    }
                }

                CCFieldLabel label = (CCFieldLabel) inflater.inflate(R.layout.view_ccfieldlabel, contentPane, false);
                label.setFieldLabel(typeField.getName(), typeField.getIdentifier());
                // create label and add it before the field
                contentPane.addView(label);
                contentPane.addView(field);

                // The type field's default is stored under the field's own name in bucket 1, since
                // this branch runs only for step 1.
                stepData.putSetting(typeField.getName(), typeField.getDefaultValue(), step);
            }

        } else if ("ftp_optional_fields".equals(n.getType())) {
            // A skip notice comes first when the value stored under the key from the
            // json_field_cloud_storage_only resource is 1. It is followed by three caption and
            // selectable-text pairs: the server text from resources, then the latest stored
            // ftp_user and ftp_pass. Padding is 16 pixels on each side.
            if ("1".equals(stepData.findLatest(this.context.getResources().getString(R.string.json_field_cloud_storage_only)))) {
                CCFieldLabel label = (CCFieldLabel) inflater.inflate(R.layout.view_ccfieldlabel, contentPane, false);
                label.setText(this.context.getResources().getString(R.string.label_add_camera_skip_notice));
                contentPane.addView(label);
            }

            CCFieldLabel label = (CCFieldLabel) inflater.inflate(R.layout.view_ccfieldlabel, contentPane, false);
            label.setFieldLabelText("ftp_server");
            contentPane.addView(label);
            CCEditText text = (CCEditText) inflater.inflate(R.layout.view_ccedittext, contentPane, false);
            text.setText(this.context.getResources().getString(R.string.ftp_server));
            text.setTextIsSelectable(true);
            text.setPadding(16, 16, 16, 16);
            contentPane.addView(text);

            label = (CCFieldLabel) inflater.inflate(R.layout.view_ccfieldlabel, contentPane, false);
            label.setFieldLabelText("ftp_user");
            contentPane.addView(label);
            text = (CCEditText) inflater.inflate(R.layout.view_ccedittext, contentPane, false);
            text.setText((String) stepData.findLatest("ftp_user"));
            text.setTextIsSelectable(true);
            text.setPadding(16, 16, 16, 16);
            contentPane.addView(text);

            label = (CCFieldLabel) inflater.inflate(R.layout.view_ccfieldlabel, contentPane, false);
            label.setFieldLabelText("ftp_pass");
            contentPane.addView(label);
            text = (CCEditText) inflater.inflate(R.layout.view_ccedittext, contentPane, false);
            text.setText((String) stepData.findLatest("ftp_pass"));
            text.setTextIsSelectable(true);
            text.setPadding(16, 16, 16, 16);
            contentPane.addView(text);

        } else if (this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                "qr_code_reader".equals(n.getType())) {

            // Only devices reporting a camera feature get this scan button. It is 300 by 300
            // pixels, horizontally centered, and handed to addFields so a qr_text field can set
            // its key on it.
            int pad = 16;
            fieldKeyButton = new FieldKeyButton(context);
            fieldKeyButton.setTextColor(AppUtils.getColor(this.context, R.color.main_app_button_text_color_normal));

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(300, 300);
            p.gravity = Gravity.CENTER_HORIZONTAL;
            fieldKeyButton.setLayoutParams(p);

            fieldKeyButton.setPadding(pad, pad, pad, pad);

            fieldKeyButton.setPadding(pad, pad, pad, pad);
            fieldKeyButton.setText(this.context.getResources().getString(R.string.label_scan_qr_code));

            fieldKeyButton.post(new ButtonBinder(fieldKeyButton));

            contentPane.addView(fieldKeyButton);
        }

        // The same fieldKeyButton, or null, goes to both addFields calls, so a qr_text field in
        // either list can set its key.
        addFields(n.getFields(), step, parameters, inflater, contentPane, fieldKeyButton, user);

        // A capability failure skips a button entirely. A requirement failure still adds it, but
        // GONE and disabled. On model_select steps, buttons go into buttonBar when one was given.
        for (CameraButton button : n.getButtons()) {
            if (!userMeetsCapabilities(button.getCapabilities())) continue;

            boolean isVisible = meetsRequirements(button.getRequirements());

            CCFieldButton fieldButton = (CCFieldButton) inflater.inflate(R.layout.view_ccfieldbutton, contentPane, false);
            fieldButton.setAttributes(button);

            fieldButton.post(new ButtonBinder(fieldButton));

            if ("model_select".equals(n.getType()) && buttonBar != null) {
                // model selection buttons go into the button bar
                buttonBar.addView(fieldButton);
            } else {
                contentPane.addView(fieldButton);
            }

            if (!isVisible) {
                fieldButton.setVisibility(View.GONE);
                fieldButton.setEnabled(false);
            }
        }

        // Post-button fields follow the same rules as the main fields and land after the buttons
        // in contentPane.
        addFields(n.getPostButtonFields(), step, parameters, inflater, contentPane, fieldKeyButton, user);

        // only offer the scan on the first step
        if (step == 1) {
            //check capabilities
            if (user.isCapabilityMet(this.context.getResources().getString(R.string.json_field_camc_supported), "1") &&
                    user.isCapabilityMet(this.context.getResources().getString(R.string.json_field_bulk_add_supported), "1")) {

                //cameras that support scan
                if ("SAMSUNG".equals(cameraType) || "HANWHATECHWIN".equals(cameraType)) {

                    //add label then button
                    CCFieldLabel label = (CCFieldLabel) inflater.inflate(R.layout.view_ccfieldlabel, contentPane, false);
                    label.setText(this.context.getResources().getString(R.string.label_add_camera_or_udp_scan));
                    contentPane.addView(label);

                    // The scan button carries AddCameraScanActivity's class as its tag and is
                    // bound by ButtonBinder like the other buttons. It appears only for the two
                    // listed types, and only when both capability flags are met with 1.
                    CCButton ccButton = (CCButton) inflater.inflate(R.layout.view_ccbutton, contentPane, false);
                    ccButton.setTag(AddCameraScanActivity.class);
                    ccButton.setText(this.context.getResources().getString(R.string.udp_scan_title));
                    ccButton.post(new ButtonBinder(ccButton));
                    contentPane.addView(ccButton);
                }
            }
        }
    }

    /**
     * Returns the field's options that pass its filter, the user's capabilities and the step
     * requirements, in their original order. When the field names a filter key, the latest value
     * stored under that key is split on commas. An option passes if its value is empty or equals
     * one of those parts; with nothing stored, only empty-valued options pass. Example: a filter
     * value A,B keeps options A, B and any with an empty value. Fields without a filter skip this
     * test.
     */
    public List<CameraFieldOption> getFilteredOptions(CameraField field) {
        List<CameraFieldOption> options = new ArrayList<>();
        User user = setupSession.user.getUser();

        String[] compareValues = null;
        if (field.getFilter() != null && field.getFilter().length() > 0) {
            compareValues = new String[]{};

            String filterValue = (String) stepData.findLatest(field.getFilter());
            if (filterValue != null && filterValue.length() > 0) {
                compareValues = filterValue.split(",");
            }
        }
        for (CameraFieldOption option : field.getOptions()) {

            boolean meetsFilter = true;
            if (compareValues != null) {
                meetsFilter = option.getValue().length() == 0;
                for (String compare : compareValues) {
                    if (option.getValue().length() == 0 || compare.equals(option.getValue())) {
                        meetsFilter = true;
                        break;
                    }
                }
            }
            if (meetsFilter &&
                    hasAllCapabilities(option.getCapabilities(), user) &&
                    requirementsMet(option.getRequirements(), stepData)) {
                options.add(option);
            }
        }
        return options;
    }
}
