/*
 * Holds the visible options and the current selection for one camera setting field. setField
 * copies the field's properties and calls refreshOptions, which rebuilds visibleOptions from the
 * field's options. It applies a comma-separated filter read from the settings and a per-option
 * capability check against the user, then appends any extra options. A leading no-value entry is
 * added for multi-select fields when add-ons are allowed. Selections are stored as indices into
 * visibleOptions, so refreshOptions remaps them by option after each rebuild, and the getters skip
 * indices past the end of the list.
 */
package app.ui.dialog.field;

import android.content.Context;
import android.util.Log;

import app.R;
import app.camera.settings2.CameraSetupModel;
import app.camera.settings2.CameraSettings;
import app.util.AppUtils;

import com.fenvotor.android.model.camera.field.CameraCapability;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Manages the state of a selector for a CameraField
 */
public class CameraFieldSelector {
    /**
     * Marks "no selection". It matches the -1 that List.indexOf returns for a missing element.
     */
    public static final Integer NO_INDEX = -1;

    public Context context;
    /**
     * Indices into visibleOptions. The first entry is treated as the primary selection by
     * getSelectedOption and getSelectedIndex.
     */
    public List<Integer> selectedIndices = new ArrayList<>();
    public CameraField field;

    public String name;
    public String defaultValue;
    public String identifier;
    public List<CameraFieldOption> options;
    public List<CameraFieldOption> visibleOptions;
    public boolean required;
    public List<CameraFieldOption> extraOptions;
    public CameraFieldOption noValueOption;
    /**
     * Allowed option values taken from the field's filter setting. Null means no filtering; an
     * empty array lets through only options whose value is empty.
     */
    public String[] filterValues;
    public boolean addonAllowed;

    public CameraFieldSelector(Context context) {
        this.context = context;
    }

    /**
     * Counts visible options, so refreshOptions must already have run through setField.
     */
    public int getCount() {
        return visibleOptions.size();
    }

    public CameraFieldOption getSelectedOption() {
        if(selectedIndices.size() > 0) {
            Integer index = selectedIndices.get(0);
            // An index past the end yields null rather than throwing. setSelection and
            // refreshOptions only ever store non-negative indices.
            if(visibleOptions.size() > index) {
                return visibleOptions.get(index);
            }
        }
        return null;
    }

    public Integer getSelectedIndex() {
        // Returns NO_INDEX when nothing is selected.
        return (selectedIndices.size() > 0? selectedIndices.get(0): NO_INDEX);
    }

    /**
     * Keeps the selection order and drops indices that no longer fit the list.
     */
    public List<CameraFieldOption> getSelectedOptions() {
        List<CameraFieldOption> selectedOptions = new ArrayList<>();
        for(Integer i: selectedIndices) {
            if(visibleOptions.size() > i) {
                selectedOptions.add(visibleOptions.get(i));
            }
        }
        return selectedOptions;
    }

    public boolean isIndexSelected(Integer index) {
        return selectedIndices.contains(index);
    }

    public boolean isMultiSelect() {
        return field.isMultiSelectList();
    }

    public boolean isScheduleList() {
        return field.isMdScheduleList();
    }

    /**
     * An option is available only if the user holds all of its capabilities and the settings meet
     * its requirements.
     */
    public boolean isOptionAvailable(CameraFieldOption option, CameraSettings settings, User user) {
        return CameraSetupModel.hasAllCapabilities(option.getCapabilities(), user) &&
                CameraSetupModel.requirementsMet(option.getRequirements(), settings);
    }

    public void refreshOptions(CameraSettings settings, User user) {
        // Captures the selected option objects before visibleOptions is replaced, so they can be
        // found again after the rebuild.
        List<CameraFieldOption> selectedOptions = getSelectedOptions();

        // A field without a filter leaves filterValues as it was before, which is null at first.
        if(field.getFilter() != null) {
            String filterStr = (String)settings.findLatest(field.getFilter());
            if(filterStr == null) {
                filterValues = new String[0];
            } else {
                // For example, a stored "a,b" yields ["a","b"], while an empty string yields a
                // single empty value.
                filterValues = filterStr.split(",");
            }
        }
        //
        // Filter the options
        //
        visibleOptions = new ArrayList<>();
        List<String> optionIdentifiers = new ArrayList<>();
        // The no-value entry is created once and reused, so the same object sits at index 0 after
        // every refresh and keeps its selection.
        if(isMultiSelect()&& addonAllowed) {
            if(noValueOption == null) {
                noValueOption = new CameraFieldOption("", context.getResources().getString(R.string.Field_Option_no_value));
            }
            visibleOptions.add(noValueOption);
            optionIdentifiers.add("");
        }

        if (identifier != null && identifier.equals("Recording Mode")) {
        }
        for(CameraFieldOption option: options) {
            boolean passesFilter = true;
            if (filterValues != null) {
                passesFilter = false;
                // Options with an empty value always pass. Any other option's value must equal one
                // of the filter entries exactly.
                for(String value: filterValues) {
                    if (option.getValue().length() == 0 || value.equals(option.getValue()))
                    {
                        passesFilter = true;
                        break;
                    }
                }
            }
            if(passesFilter) {
                boolean foundData = false;
                HashMap<String, Object> dataMap = option.getDataMap();
                if (dataMap != null) {
                    // String.valueOf turns a missing status into the text "null", which makes
                    // foundData false. foundData only feeds the log line below.
                    String statusValue = String.valueOf(dataMap.get("camera_status"));
                    Log.e("statusValue=>", statusValue);
                    foundData = statusValue.equalsIgnoreCase("ENABLED");
                }

                Log.e("foundData=>", option.getIdentifier() + "=>" + foundData+"==>"+isOptionAvailable(option, settings, user)+"");
                // The enabled state is set apart from visibility, so an option can be listed yet
                // disabled when it has a disabled marker or fails isOptionAvailable.
                option.setEnabled(option.getDisabled() == null && isOptionAvailable(option, settings, user));
                boolean optionAvailable = true;

                    // Options without capabilities are always shown. Otherwise each capability is
                    // checked in turn, and a later media_retention result overrides an earlier
                    // one.
                    if (option.getCapabilities() != null && !option.getCapabilities().isEmpty()) {
                        optionAvailable = false;
                        for (CameraCapability capability : option.getCapabilities()) {
                            if ("media_retention".equals(capability.getName())) {
                                if (capability.getValue().length() > 0) {
                                    Log.e("mediaRetention=>", option.getIdentifier()+"=>" + user.getMediaRetention() + "=>" + capability.getValue() + "=>" + AppUtils.INSTANCE.parseRetentionMillis(capability.getValue()));
                                    // With a value, the option is shown only when the user's
                                    // retention equals the parsed value. Without a value, it is
                                    // hidden only for one fixed retention amount.
                                    if (user.getMediaRetention() == AppUtils.INSTANCE.parseRetentionMillis(capability.getValue())) {
                                        optionAvailable = true;
                                    } else {
                                        optionAvailable = false;
                                    }
                                } else {
                                    if (user.getMediaRetention() == 14400000000L) {
                                        Log.e("mediaRetention2=>", option.getIdentifier()+"=>" + user.getMediaRetention() + "=>" + capability.getValue() + "=>" + AppUtils.INSTANCE.parseRetentionMillis(capability.getValue()));
                                        optionAvailable = false;
                                    } else {
                                        Log.e("mediaRetention1=>","14400000=>" + option.getIdentifier() + "=>" + user.getMediaRetention() + "=>" + capability.getValue() + "=>" + AppUtils.INSTANCE.parseRetentionMillis(capability.getValue()));
                                        optionAvailable = true;
                                    }
                                }
                            } else if ("app_version".equals(capability.getName())) {
                                // app_version and cr_supported mark the option visible whatever
                                // their value. Unrecognised capability names leave the flag as it
                                // was.
                                optionAvailable = true;
                            } else if ("cr_supported".equals(capability.getName())) {
                                optionAvailable = true;
                            } else if ("cr_supported".equalsIgnoreCase(capability.getName())) {
                                if (capability.getValue().equalsIgnoreCase("1")) {
                                    optionAvailable = true;
                                }
                            }
                        }
                    }

                if (optionAvailable) {
                    visibleOptions.add(option);
                    optionIdentifiers.add(option.getIdentifier());
                }
            }
        }
        // Extra options are appended after filtering and skip both the filter and the capability
        // checks.
        if(extraOptions != null) {
            visibleOptions.addAll(extraOptions);
        }
        //
        // Remap current selections
        //
        selectedIndices.clear();
        for(CameraFieldOption option: selectedOptions) {
            Integer index =  visibleOptions.indexOf(option);
            if(!NO_INDEX.equals(index)) {
                selectedIndices.add(index);
            }
        }
    }

    /**
     * Must be called before any method that reads options or visibleOptions. A name equal to
     * event_triggers, or one containing "addon", forces addonAllowed off whatever the caller
     * passed, so those fields get no leading no-value entry.
     */
    public void setField(CameraField field, List<CameraFieldOption> extraOptions, CameraSettings settings, User user, boolean isAddonAllowed) {
        this.field = field;
        this.name = field.getName();
        this.defaultValue = field.getDefaultValue();
        this.required = field.isRequired();
        this.options = field.getOptions();
        this.identifier = field.getIdentifier();
        this.extraOptions = extraOptions;
        this.addonAllowed = isAddonAllowed;
        if(name != null) {
            if (name.equals("event_triggers") || name.contains("addon")) {
                Log.e("addonStatus=>", "enter");
                addonAllowed = false;
            }
        }
        refreshOptions(settings, user);

    }

    public boolean select(Integer index) {
        return setSelection(index, true);
    }

    /**
     * Rejects an index outside visibleOptions without changing the selection. Otherwise it adds
     * the index, clearing earlier ones first when asked. Duplicate indices are not filtered out.
     */
    public boolean setSelection(Integer index, boolean clearExisting) {
        // check for out-of-bounds
        if((index < 0) || (index >= visibleOptions.size())) {
            return false;
        }
        if(clearExisting) {
            selectedIndices.clear();
        }
        selectedIndices.add(index);
        return true;
    }

    /**
     * Applies a list of indices and reports whether the last one applied was valid. On a
     * multi-select field, null or empty input becomes [0], which selects the no-value entry when
     * present. Null on a single-select field is rejected. The first index clears the previous
     * selection and later ones add to it. Index 0 clears again and, unless the field is
     * event_triggers, ends processing. An invalid index stops the loop.
     */
    public boolean setSelections(List<Integer> indices) {
        if((indices == null) && !isMultiSelect()) {
            return false;
        }
        boolean changed = false;
        if(((indices == null) || (indices.size() == 0)) && isMultiSelect()) {
            indices = new ArrayList<>();
            indices.add(0);
        }
        if(indices != null) {
            for(Integer index: indices) {
                // For example, [2,3] gives {2,3}, and [2,0,3] gives {0} outside event_triggers.
                // With five visible options, [2,9] stops at 9 and returns false, leaving {2}.
                changed = setSelection(index, (!changed || (index == 0))); // change resets if index==0
                if(!changed) {
                    break;
                }
                if (index == 0 && (name == null || !name.equals("event_triggers"))) {
                    break;
                }
            }
        }
        return changed;
    }
}
