/*
 * Builds and binds the rows of a camera details list shown in a RecyclerView. buildSections turns
 * each FieldSpec into one entry (section header, action, button or field), puts it in a
 * SectionGroup chosen by the section name the entry reports, and, when titles are used, keeps only
 * known sections in a fixed order. SectionGroup picks a cell type for each entry, and on binding
 * fills the cell's views and wires taps and value edits to the CameraSetupModel presenter, which
 * it reaches through the adapter held in its weak reference. The cell-type choice and the binding
 * must agree, because each bound holder is cast to the entry class its type was chosen for.
 * Several steps compare text with localized strings read through
 * CameraSessionController.instance.context, so that context has to be available whenever sections
 * are built or bound.
 */
package app.camera.details;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraSetupModel;
import app.camera.settings2.SliderListenerBinder;
import app.camera.settings2.TextFieldWatcherBinder;
import app.cell.CellType;
import app.pager.EntryGroup;
import app.pager.EntryGroupList;
import app.pager.RecyclerPageAdapter;
import app.ui.dialog.field.CameraFieldSelector;
import app.util.AppUtils;
import app.R;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_CameraDetails;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldSlider;
import com.fenvotor.android.view.camera.CCFieldTextField;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that holds the presenter and builds the section list. Its SectionGroup rows reach the
 * presenter back through this adapter when they are bound or tapped.
 */
public class CameraDetailsAdapter extends RecyclerPageAdapter {

    // section label cell
    public static CellType sectionCellType =
            new CellType(ViewHolder_CameraDetails.ViewHolder_CameraSectionCell.class, R.layout.camera_details_section_cell);

    // action row cell
    public static CellType actionCellType =
            new CellType(ViewHolder_CameraDetails.ViewHolder_CameraActionCell.class, R.layout.camera_details_action_cell);

    // selector row cell
    public static CellType selectorCellType =
            new CellType(ViewHolder_CameraDetails.ViewHolder_CameraDetailsSelectorCell.class, R.layout.camera_details_selector_cell);

    // switch row cell
    public static CellType switchCellType =
            new CellType(ViewHolder_CameraDetails.ViewHolder_CameraDetailsSwitchCell.class, R.layout.camera_details_switch_cell);

    // slider row cell
    public static CellType sliderCellType =
            new CellType(ViewHolder_CameraDetails.ViewHolder_CameraDetailsSliderCell.class, R.layout.camera_details_slider_cell);

    // text field row cell
    public static CellType textFieldCellType =
            new CellType(ViewHolder_CameraDetails.ViewHolder_CameraDetailsTextFieldCell.class, R.layout.camera_details_text_field_cell);

    // immutable text field row cell
    public static CellType immutableTextFieldCellType =
            new CellType(ViewHolder_CameraDetails.ViewHolder_CameraDetailsImmutableTextFieldCell.class, R.layout.camera_details_text_field_cell);

    // password field row cell
    public static CellType passwordCellType =
            new CellType(ViewHolder_CameraDetails.ViewHolder_CameraDetailsPasswordFieldCell.class, R.layout.camera_details_password_field_cell);

    // wireless settings row cell
    public static CellType wirelessSettingsCellType =
            new CellType(ViewHolder_CameraDetails.ViewHolder_CameraWirelessSettingsCell.class, R.layout.camera_details_wireless_settings_cell);

    // network settings row cell
    public static CellType networkSettingsCellType =
            new CellType(ViewHolder_CameraDetails.ViewHolder_CameraNetworkSettingsCell.class, R.layout.camera_details_network_settings_cell);

    // delete all cell
    public static CellType deleteAllCellType =
            new CellType(ViewHolder_CameraDetails.ViewHolder_CameraDeleteAllCell.class, R.layout.camera_details_delete_all_cell);

    // test connection cell
    public static CellType testConnectionCellType =
            new CellType(ViewHolder_CameraDetails.ViewHolder_CameraTestConnectionCell.class, R.layout.camera_details_test_connection_cell);

    // reconfigure camera cell
    public static CellType reconfigureCellType =
            new CellType(ViewHolder_CameraDetails.ViewHolder_CameraReconfigureCameraCell.class, R.layout.camera_details_reconfigure_camera_cell);

    // delete camera cell
    public static CellType deleteCameraCellType =
            new CellType(ViewHolder_CameraDetails.ViewHolder_CameraDeleteCameraCell.class, R.layout.camera_details_delete_camera_cell);

    // simple text cell
    public static CellType textCellType =
            new CellType(ViewHolder_CameraDetails.ViewHolder_CameraTextCell.class, R.layout.camera_details_text_cell);

    // simple button cell
    public static CellType buttonCellType =
            new CellType(ViewHolder_CameraDetails.ViewHolder_CameraButtonCell.class, R.layout.camera_details_button_cell);

    // presenter object (CameraSetupModel)
    public CameraSetupModel presenter;

    public CameraDetailsAdapter(RecyclerView recyclerView, CameraSetupModel presenter)
    {
        // Registers every cell type with the base adapter, so each type that
        // getCustomViewTypeAtPosition can return is known to it. immutableTextFieldCellType uses
        // the same layout as textFieldCellType but its own holder class, so the two remain
        // separate types.
        super(recyclerView, sectionCellType, actionCellType, selectorCellType, switchCellType,
            sliderCellType, textFieldCellType, passwordCellType, wirelessSettingsCellType,
            networkSettingsCellType, deleteAllCellType, testConnectionCellType, reconfigureCellType,
            deleteCameraCellType, textCellType, buttonCellType, immutableTextFieldCellType);

        // The field is public, and most click listeners read adapter.presenter only when tapped,
        // so assigning a new presenter later affects rows already bound. Slider and text field
        // binders instead capture the presenter at bind time.
        this.presenter = presenter;
    }

    /**
     * SectionGroup - specialized section group (based on TitledSection) with custom cell implementation
     */
    public static class SectionGroup extends TitledSection
    {
        /**
         * The title is what buildSections uses to merge and filter sections; it is null when
         * titles are not used.
         */
        public SectionGroup(RecyclerPageAdapter adapter, String title) {
            super(adapter, title);
        }

        @Override
        public BaseSection makeCopy()
        {
            // The copy carries over only the adapter, read back from the weak reference, and the
            // title.
            return new SectionGroup((RecyclerPageAdapter)weakReferenceAdapter.get(), title);
        }

        @Override
        public boolean shouldShowFooter() {
            // The footer is shown for every section of this kind, whatever its contents.
            return true;
        }

        /**
         * Chooses a cell type from the entry's class and, for fields, from displayType or the
         * field's type string. Returns null for a null entry or an unmatched kind, such as a
         * FieldEntry with displayType "x" or a field of type "date".
         */
        @Override
        public CellType getCustomViewTypeAtPosition(int position)
        {
            BaseEntry entry = (BaseEntry) entries.get(position);

            if (entry != null) {
                if (entry instanceof SectionEntry) {
                    return sectionCellType;
                } else if (entry instanceof ButtonEntry) {
                    // ButtonEntry is tested before ActionEntry because it is a subclass and would
                    // otherwise get the action cell.
                    return buttonCellType;
                } else if (entry instanceof ActionEntry) {
                    // The delete-camera action is recognized by its text against the localized
                    // label, the same comparison ActionEntry.getSectionName uses, so both depend
                    // on that string resource.
                    if (((ActionEntry) entry).actionName.equals(CameraSessionController.instance.context.getResources().getString(R.string.label_camera_delete_camera))) {
                        return deleteCameraCellType;
                    }
                    return actionCellType;
                } else if (entry instanceof FieldEntry) {
                    FieldEntry fieldEntry = (FieldEntry)entry;

                    // Entries built from immutable specs have a displayType and no field, so
                    // field.getType() is only called in the branch where displayType is null.
                    if (fieldEntry.displayType != null) {
                        if (fieldEntry.displayType.equals("label")) {
                            return textCellType;
                        } else if (fieldEntry.displayType.equals("immutable_text")) {
                            return immutableTextFieldCellType;
                        }
                    } else {
                        if ("text".equals(fieldEntry.field.getType())) {
                            return textFieldCellType;
                        } else if ("password".equals(fieldEntry.field.getType())) {
                            return passwordCellType;
                        } else if ("list".equals(fieldEntry.field.getType()) || "md_schedules".equals(fieldEntry.field.getType()) || "multilist".equals(fieldEntry.field.getType())) {
                            return selectorCellType;
                        } else if ("switch".equals(fieldEntry.field.getType())) {
                            return switchCellType;
                        } else if ("slider".equals(fieldEntry.field.getType())) {
                            return sliderCellType;
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Base binding runs first, then the branch matching the holder's cell type sets texts and
         * listeners. Each branch casts the entry to the class getCustomViewTypeAtPosition paired
         * with that cell type, so the two methods must be changed together.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindItemViewHolder(holder, position);

            final BaseEntry entry = (BaseEntry) entries.get(position);
            // The adapter is read once from the weak reference and captured by the listeners
            // below.
            final CameraDetailsAdapter adapter = (CameraDetailsAdapter)weakReferenceAdapter.get();

            // Any exception during binding, such as a failed cast or a text size that is not a
            // number, is logged and the rest of this row's binding is skipped instead of
            // propagating.
            try {
                if (actionCellType.matches(holder)) {
                    ViewHolder_CameraDetails.ViewHolder_CameraActionCell actionCell = (ViewHolder_CameraDetails.ViewHolder_CameraActionCell)holder;
                    final ActionEntry actionEntry = (ActionEntry)entry;

                    actionCell.title.setText(actionEntry.actionName);
                    actionCell.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Resources r = CameraSessionController.instance.context.getResources();

                            // Delete-all-media is recognized by comparing the name with its
                            // localized label and is sent as the "delete_all_media" info. Every
                            // other action passes its parameters list to notifyActionsReady with
                            // null as the second argument.
                            if (actionEntry.actionName.equals(r.getString(R.string.label_camera_delete_all_media))) {
                                adapter.presenter.notifyCameraInfo("delete_all_media");
                            } else {
                                adapter.presenter.notifyActionsReady(actionEntry.parameters, null);
                            }
                        }
                    });

                } else if (sectionCellType.matches(holder)) {

                    ViewHolder_CameraDetails.ViewHolder_CameraSectionCell titleCell = (ViewHolder_CameraDetails.ViewHolder_CameraSectionCell)holder;
                    final SectionEntry sectionEntry = (SectionEntry)entry;

                    titleCell.title.setSection(sectionEntry.section);
                    titleCell.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping a section header reports the section's type and identifier
                            // to the presenter.
                            adapter.presenter.notifyFieldChanged(sectionEntry.section.getType(), sectionEntry.section.getIdentifier());
                        }
                    });

                } else if (deleteCameraCellType.matches(holder)) {

                    ViewHolder_CameraDetails.ViewHolder_CameraDeleteCameraCell deleteCameraCell = (ViewHolder_CameraDetails.ViewHolder_CameraDeleteCameraCell)holder;

                    // The listener goes on the delete button inside the cell, not on the whole
                    // row. A tap calls onReset on every registered view listener in list order.
                    deleteCameraCell.action_delete_camera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // notify callbacks
                            for (CameraSetupModel.CameraSetupCallback callback : adapter.presenter.viewListeners) {
                                callback.onReset();
                            }
                        }
                    });

                } else if (buttonCellType.matches(holder)) {

                    // set button text
                    final ActionEntry actionEntry = (ActionEntry)entry;
                    // ButtonEntry extends ActionEntry, so the ActionEntry cast above covers button
                    // rows.
                    ViewHolder_CameraDetails.ViewHolder_CameraButtonCell buttonCell = (ViewHolder_CameraDetails.ViewHolder_CameraButtonCell)holder;
                    buttonCell.button.setText(actionEntry.actionName);

                    // set button click listener
                    buttonCell.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same call as a plain action row, but without the delete-all-media
                            // check.
                            adapter.presenter.notifyActionsReady(actionEntry.parameters, null);
                        }
                    });

                    // view skinning
                    CCView.skin(buttonCell.button, CCView.BorderColor(), CCView.CornerRadius(), 0, 0);

                } else if (textCellType.matches(holder)) {

                    final FieldEntry fieldEntry = (FieldEntry)entry;

                    // textCellType is chosen only for displayType "label", so this condition holds
                    // for every row that reaches here.
                    if (fieldEntry.displayType.equals("label")) {
                        ViewHolder_CameraDetails.ViewHolder_CameraTextCell textCell = (ViewHolder_CameraDetails.ViewHolder_CameraTextCell) holder;
                        textCell.title.setText(fieldEntry.title);
                        CCView.skin(textCell.title);
                    }

                } else {

                    // Every remaining cell type is a field row. label collects the title view that
                    // receives the field label after the branch, and stays null for the immutable
                    // branch.
                    FieldEntry fieldEntry = (FieldEntry)entry;
                    CCFieldLabel label = null;

                    if (selectorCellType.matches(holder)) {

                        ViewHolder_CameraDetails.ViewHolder_CameraDetailsSelectorCell selectorCell = (ViewHolder_CameraDetails.ViewHolder_CameraDetailsSelectorCell)holder;
                        label = selectorCell.title;

                        final FieldEntry selectFieldEntry = fieldEntry;

                        selectorCell.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A field group takes precedence: when set, it is handed to the
                                // presenter and useFieldSection is ignored. Without a group, only
                                // entries made with useFieldSection true react, by passing the
                                // field to each listener's onFieldAvailable; other rows do nothing
                                // when tapped.
                                if (selectFieldEntry.fieldGroup != null) {
                                    adapter.presenter.notifyWrapperChanged(selectFieldEntry.fieldGroup);
                                } else {
                                    if (selectFieldEntry.useFieldSection) {
                                        // notify callbacks with the selected field
                                        for (CameraSetupModel.CameraSetupCallback callback : adapter.presenter.viewListeners) {
                                            callback.onFieldAvailable(selectFieldEntry.field);
                                        }
                                    }
                                }
                            }
                        });

                    } else if (switchCellType.matches(holder)) {

                        ViewHolder_CameraDetails.ViewHolder_CameraDetailsSwitchCell switchCell = (ViewHolder_CameraDetails.ViewHolder_CameraDetailsSwitchCell)holder;
                        label = switchCell.title;
                        // Switch state and its changes are handled by the presenter, which
                        // receives the switch view, the field and the entry title.
                        adapter.presenter.bindSwitch(switchCell.ccFieldSwitch, fieldEntry.field, fieldEntry.title);

                    } else if (sliderCellType.matches(holder)) {

                        ViewHolder_CameraDetails.ViewHolder_CameraDetailsSliderCell sliderCell = (ViewHolder_CameraDetails.ViewHolder_CameraDetailsSliderCell)holder;
                        label = sliderCell.title;

                        // bind slider with presenter
                        CameraSetupModel presenter = adapter.presenter;
                        CCFieldSlider slider = sliderCell.ccFieldSlider;
                        // Attributes are set from the field first, then the entry title is given
                        // as the slider value.
                        slider.setAttributes(fieldEntry.field);
                        slider.setValue(fieldEntry.title);
                        // post() queues the binder on the slider's message queue, so it runs after
                        // this bind call has finished setting attributes and value.
                        slider.post(new SliderListenerBinder(presenter, slider));

                    } else if (textFieldCellType.matches(holder)) {

                        ViewHolder_CameraDetails.ViewHolder_CameraDetailsTextFieldCell textFieldCell = (ViewHolder_CameraDetails.ViewHolder_CameraDetailsTextFieldCell)holder;

                        // apply custom skin to the text field
                        CCView.skin(textFieldCell.value);

                        label = textFieldCell.title;

                        // set text size
                        if (fieldEntry.field.getValueTextSize() != null) {
                            // The size arrives as a string: "18" becomes 18f, while a non-numeric
                            // value throws and, through the catch, leaves the rest of this row
                            // unbound.
                            textFieldCell.value.setTextSize(Float.parseFloat(fieldEntry.field.getValueTextSize()));
                        }

                        // set input enabled
                        if (fieldEntry.field.getInputEnabled() != null) {
                            // Boolean.parseBoolean treats only "true", in any case, as true, so
                            // values like "yes" or "1" disable input.
                            textFieldCell.value.setEnabled(Boolean.parseBoolean(fieldEntry.field.getInputEnabled()));
                        }

                        // bind field with presenter
                        CameraSetupModel presenter = adapter.presenter;
                        CCFieldTextField value = textFieldCell.value;
                        String hint = fieldEntry.field.getHint();
                        // Attributes are applied, then the entry title becomes the text, then the
                        // hint is set only when the field has one; a null hint leaves the view's
                        // current hint as it is.
                        value.setAttributes(fieldEntry.field);
                        value.setText(fieldEntry.title);
                        if (hint != null) {
                            value.setHint(hint);
                        }
                        // Posted like the slider binder, so it runs only after the text above has
                        // been set.
                        value.post(new TextFieldWatcherBinder(presenter, value));

                    } else if (immutableTextFieldCellType.matches(holder)) {

                        // Immutable rows set their title view directly from labelText and skip the
                        // shared label step below.
                        ViewHolder_CameraDetails.ViewHolder_CameraDetailsImmutableTextFieldCell immutableTextFieldCell = (ViewHolder_CameraDetails.ViewHolder_CameraDetailsImmutableTextFieldCell)holder;

                        // apply custom skin to the text field
                        CCView.skin(immutableTextFieldCell.value);

                        // set immutable label text
                        immutableTextFieldCell.title.setText(fieldEntry.labelText);
                        // Disabled on every bind, since these entries have no field whose input
                        // setting could apply.
                        immutableTextFieldCell.value.setEnabled(false);
                        immutableTextFieldCell.value.setText(fieldEntry.title);

                    } else if (passwordCellType.matches(holder)) {

                        ViewHolder_CameraDetails.ViewHolder_CameraDetailsPasswordFieldCell passwordFieldCell = (ViewHolder_CameraDetails.ViewHolder_CameraDetailsPasswordFieldCell)holder;

                        // apply custom skin to the text field
                        CCView.skin(passwordFieldCell.value);

                        label = passwordFieldCell.title;

                        // set text size
                        if (fieldEntry.field.getValueTextSize() != null)
                            passwordFieldCell.value.setTextSize(Float.parseFloat(fieldEntry.field.getValueTextSize()));

                        // set input enabled
                        if (fieldEntry.field.getInputEnabled() != null) {
                            passwordFieldCell.value.setEnabled(Boolean.parseBoolean(fieldEntry.field.getInputEnabled()));
                        }

                        // bind password field with presenter
                        CameraSetupModel presenter = adapter.presenter;
                        CCFieldTextField value = passwordFieldCell.value;
                        String hint = fieldEntry.field.getHint();
                        value.setAttributes(fieldEntry.field);
                        // The password view is cleared on every bind and never filled from the
                        // entry title.
                        value.setText("");
                        if (hint != null) {
                            value.setHint(hint);
                        }
                        value.post(new TextFieldWatcherBinder(presenter, value));
                    }

                    // Reached with a label for selector, switch, slider, text and password rows;
                    // the label text comes from the field's name and identifier.
                    if (label != null) {
                        // set label
                        label.setFieldLabelLocalized(fieldEntry.field.getName(), fieldEntry.field.getIdentifier(), true);

                        // save CameraField object into the label, for later use
                        label.setField(fieldEntry.field);
                    }
                }
            } catch (Exception e) {
                // Logged under the SectionGroup class name with the method name, so the failing
                // row's binding stops here.
                AppUtils.logException(SectionGroup.class.getSimpleName(), "onBindItemViewHolder", e);
            }
        }
    }

    /**
     * Base Section Entry
     */
    public static class BaseEntry
    {
        /**
         * The default section is the localized Settings title; subclasses override this.
         */
        public String getSectionName(Context context) { return context.getResources().getString(R.string.SECTION_SETTINGS); }
    }

    /**
     * Section Entry
     */
    public static class SectionEntry extends BaseEntry
    {
        public Section section;

        public SectionEntry(Section section) { this.section = section; }

        @Override
        public String getSectionName(Context context) {

            // The section's own name is used when non-empty; null or "" falls back to Settings.
            String section = this.section.getSection();

            if (section != null && section.length() > 0) {
                return section;
            }

            return super.getSectionName(context);
        }
    }

    /**
     * Field Entry
     */
    public static class FieldEntry extends BaseEntry
    {
        public CameraField field = null;
        public CameraFieldSelector fieldGroup = null;
        public boolean useFieldSection = false;
        public String displayType = null;
        public String labelText = null;
        public String sectionTitle = null;
        public String title;

        public FieldEntry(CameraField field, String title, CameraFieldSelector fieldGroup)
        {
            this.field = field;
            this.fieldGroup = fieldGroup;
            this.title = title;
        }

        public FieldEntry(CameraField field, String title, boolean useFieldSection)
        {
            this.field = field;
            this.useFieldSection = useFieldSection;
            this.title = title;
        }

        public FieldEntry(String displayType, String sectionTitle, String labelText, String title)
        {
            this.displayType = displayType;
            this.sectionTitle = sectionTitle;
            this.labelText = labelText;
            this.title = title;
        }

        /**
         * Field entries use the field's section or fall back to Settings. Display-type entries
         * return sectionTitle even when it is null, and entries with neither return null, which
         * buildSections replaces with Settings.
         */
        @Override
        public String getSectionName(Context context)
        {
            if (field != null) {
                String section = field.getSection();

                if (section != null && section.length() > 0) {
                    return section;
                }

                return super.getSectionName(context);
            }

            if (displayType != null) {
                return sectionTitle;
            }

            return null;
        }
    }

    /**
     * Action Entry
     */
    public static class ActionEntry extends BaseEntry
    {
        public String actionName = null;
        public ArrayList<String> parameters = null;

        public ActionEntry(String actionName, ArrayList<String> parameters)
        {
            this.actionName = actionName;
            this.parameters = parameters;
        }

        @Override
        public String getSectionName(Context context)
        {
            Log.e("action===>", actionName + "");
            // actionName must be non-null here. The delete-camera action goes to the Buttons
            // section; every other action goes to Operations.
            Boolean isDeleteCamera = actionName.equals(context.getResources().getString(R.string.label_camera_delete_camera));
            return context.getResources().getString(isDeleteCamera ? R.string.SECTION_BUTTONS : R.string.SECTION_OPERATIONS);
        }
    }

    /**
     * Button Entry - always placed in the buttons section
     */
    public static class ButtonEntry extends ActionEntry
    {
        public ButtonEntry(String actionName, ArrayList<String> parameters)
        {
            super(actionName, parameters);
        }

        @Override
        public String getSectionName(Context context)
        {
            // Always the Buttons section, whatever the name, unlike the parent, which checks for
            // delete-camera.
            return context.getResources().getString(R.string.SECTION_BUTTONS);
        }
    }

    /**
     * Field Spec
     */
    public static class FieldSpec
    {
        /**
         * A non-null name marks an action or button spec in buildSections, unless section is also
         * set.
         */
        public String name = null;
        public ArrayList<String> parameters = null;
        /**
         * A non-null section takes precedence over every other field in buildSections.
         */
        public Section section = null;
        public CameraField field = null;
        public String key = null;

        public CameraFieldSelector group = null;
        public boolean useSectionName = false;
        public boolean readOnly = false;
        public boolean isAction = false;

        /**
         * A non-null immutableKey marks a read-only row; it becomes the entry's displayType, which
         * must be "label" or "immutable_text" to get a cell type.
         */
        public String immutableKey = null;
        public String immutableValue = null;
        public String immutableLabel = null;

        // create field spec for action row
        public FieldSpec(String name, ArrayList<String> parameters, boolean isAction)
        {
            this.name = name;
            this.parameters = parameters;
            this.isAction = isAction;
        }

        // create a section spec
        public FieldSpec(Section section)
        {
            this.section = section;
        }

        // create a field spec bound to a field group
        public FieldSpec(CameraField field, String key, CameraFieldSelector group, boolean readOnly)
        {
            this.field = field;
            this.key = key;
            this.group = group;
            this.readOnly = readOnly;
        }

        // create a field spec that may use the field's own section
        public FieldSpec(CameraField field, String key, boolean useSectionName, boolean readOnly)
        {
            this.field = field;
            this.key = key;
            this.useSectionName = useSectionName;
            this.readOnly = readOnly;
        }

        // create an immutable field spec
        public FieldSpec(String immutableKey, String immutableLabel, String immutableValue, String key)
        {
            this.immutableKey = immutableKey;
            this.immutableLabel = immutableLabel;
            this.immutableValue = immutableValue;
            this.key = key;
        }
    }

    /**
     * Build section group list from field specs
     * @param fieldSpecList - field spec list
     * @param useTitles - if included by titles
     * @return EntryGroupList
     */
    public EntryGroupList buildSections(List<FieldSpec> fieldSpecList, boolean useTitles)
    {
        EntryGroupList sections = new EntryGroupList();

        // Each spec yields one entry, chosen in this order: section, then name, then immutableKey,
        // then useSectionName, else a field entry with group, which may be null. A spec with both
        // section and name therefore becomes a section header.
        for (FieldSpec fieldSpec : fieldSpecList) {

            BaseEntry entry = null;

            Log.e("fieldsection=>", "=>" + fieldSpec.immutableLabel + "");

            if (fieldSpec.section != null) {

                entry = new SectionEntry(fieldSpec.section);

            } else if (fieldSpec.name != null) {

                if (fieldSpec.isAction) {
                    // isAction true gives a ButtonEntry, always placed in Buttons; false gives an
                    // ActionEntry, placed in Operations unless it is the delete-camera action.
                    entry = new ButtonEntry(fieldSpec.name, fieldSpec.parameters);
                } else {
                    entry = new ActionEntry(fieldSpec.name, fieldSpec.parameters);
                }

            } else if (fieldSpec.immutableKey != null) {

                // The argument order shifts: immutableKey becomes displayType, immutableLabel the
                // section title, immutableValue the row's label text and key the shown value. For
                // example, ("immutable_text", "Details", "Serial", "A1B2") lands in a section
                // titled "Details" with label "Serial" and value "A1B2".
                entry = new FieldEntry(fieldSpec.immutableKey, fieldSpec.immutableLabel,
                    fieldSpec.immutableValue, fieldSpec.key);

            } else if (fieldSpec.useSectionName) {

                entry = new FieldEntry(fieldSpec.field, fieldSpec.key, true);

            } else {

                // useFieldSection stays false here, so a selector row built this way reacts to
                // taps only when group is non-null.
                entry = new FieldEntry(fieldSpec.field, fieldSpec.key, fieldSpec.group);
            }

            // retrieve section for entry
            String sectionData = entry.getSectionName(getContext());
            Log.e("sectionData1=>", "" + sectionData + useTitles);

            // Null comes from a FieldEntry with a displayType but no sectionTitle, or with neither
            // field nor displayType. The fallback is the localized SECTION_SETTINGS text, so with
            // useTitles these entries survive the filter below in the Settings section.
            if (sectionData == null) sectionData = getContext().getResources().getString(R.string.SECTION_SETTINGS);

            // Entries are appended in spec order. With titles, entries sharing a section title go
            // into one group; without, every entry goes into the first group created.
            findOrCreateSection(sectionData, sections, useTitles).addEntry(entry);
        }

        // The result order follows this fixed list, not spec order, and any group whose title is
        // not in it, such as a field section named "Advanced", is dropped with its entries. Each
        // name adds at most one group because of the break, and findOrCreateSection already keeps
        // titles unique.
        if (useTitles) {
            EntryGroupList sectionsFiltered = new EntryGroupList();

            ArrayList<String>  list_sections = new ArrayList<String>();
            list_sections.add(CameraSessionController.instance.context.getResources().getString(R.string.SECTION_INFORMATION));
            list_sections.add(CameraSessionController.instance.context.getResources().getString(R.string.SECTION_DETAILS));
            list_sections.add(CameraSessionController.instance.context.getResources().getString(R.string.SECTION_SETTINGS));
            list_sections.add(CameraSessionController.instance.context.getResources().getString(R.string.SECTION_EVENT_TRIGGERS));
            list_sections.add(CameraSessionController.instance.context.getResources().getString(R.string.SECTION_EDGE_STORAGE));
            list_sections.add(CameraSessionController.instance.context.getResources().getString(R.string.SECTION_NOTIFICATIONS));
            list_sections.add(CameraSessionController.instance.context.getResources().getString(R.string.SECTION_NETWORK));
            list_sections.add(CameraSessionController.instance.context.getResources().getString(R.string.SECTION_WIRELESS));
            list_sections.add(CameraSessionController.instance.context.getResources().getString(R.string.SECTION_OPERATIONS));
            list_sections.add(CameraSessionController.instance.context.getResources().getString(R.string.SECTION_ADDONS));
            list_sections.add(CameraSessionController.instance.context.getResources().getString(R.string.SECTION_BUTTONS));
            for (String sectionName : list_sections) {
                for (EntryGroup eg : sections) {
                    if (eg instanceof RecyclerPageAdapter.SectionWrapper) {
                        // The cast holds because this list only gets wrappers from
                        // findOrCreateSection, each around a SectionGroup.
                        if (((SectionGroup) ((RecyclerPageAdapter.SectionWrapper) eg).section).title.equals(sectionName)) {
                            sectionsFiltered.add(eg);
                            break;
                        }
                    }
                }
            }
            sections = sectionsFiltered;
        }

        // Without titles this is a single untitled group holding every entry in spec order, or an
        // empty list when fieldSpecList is empty.
        return sections;
    }

    // method helper for creating a SectionGroup (or searching an existing one for the given title;
    // without titles the first existing SectionGroup is reused)
    public final SectionGroup findOrCreateSection(String sectionTitle, EntryGroupList sections, boolean useTitles)
    {
        SectionGroup sectionGroup = null;

        // Linear search in list order, skipping wrappers whose section is not a SectionGroup; the
        // first match wins.
        for (EntryGroup eg : sections) {

            // check if g is a section wrapper
            if (!(eg instanceof RecyclerPageAdapter.SectionWrapper)) {
                continue;
            }

            // get the base section for the section wrapper
            RecyclerPageAdapter.BaseSection baseSection = ((RecyclerPageAdapter.SectionWrapper)eg).section;

            // check if base section is an SectionGroup
            if (!(baseSection instanceof SectionGroup)) {
                continue;
            }

            // get SectionGroup object
            SectionGroup candidate = (SectionGroup)baseSection;
            Log.e("sectionTitle1=>", "" + useTitles + "=>>" + candidate.title + "=>" + sectionTitle);
            // Without titles, the first SectionGroup matches whatever its title, so all entries
            // end up in one group.
            if (!useTitles || candidate.title.equals(sectionTitle)) {
                // we found it!
                sectionGroup = candidate;
                break;
            }
        }

        // if we did not found the section, create a new one
        if (sectionGroup == null) {
            // A new group is titled only when titles are used and is appended at the end, so
            // sections keep the order in which their titles were first seen.
            sectionGroup = new SectionGroup(this, useTitles? sectionTitle : null);
            sections.add(new RecyclerPageAdapter.SectionWrapper(sectionGroup));
        }

        return sectionGroup;
    }

    /**
     * Find an existing CameraFieldSelector by name
     * @param name - field group name
     * @return CameraFieldSelector, or null if none matches
     */
    public CameraFieldSelector findFieldGroupByName(String name)
    {
        // Collects distinct groups in the order first seen across all sections, deduplicated with
        // equals, then returns the first whose name equals the argument. If two distinct groups
        // share a name, the earlier one is returned; a null name matches none and yields null.
        ArrayList<CameraFieldSelector> fieldGroups = new ArrayList<CameraFieldSelector>();

        for (int j = 0; j < getSectionCount(); j++) {

            SectionWrapper sw = (SectionWrapper)sectionAtIndex(j);

            // Null sections are skipped rather than ending the search.
            if (sw == null) {
                continue;
            }

            for (int i = 0; i < sw.size(); i++) {
                Object entry = sw.section.entries.get(i);

                // skip entries that are not field entries
                if (!(entry instanceof FieldEntry)) {
                    continue;
                }

                // get FieldEntry object
                FieldEntry fieldEntry = (FieldEntry)entry;

                // get field group from entry
                CameraFieldSelector group = fieldEntry.fieldGroup;

                if (group != null) {
                    if (!fieldGroups.contains(group)) fieldGroups.add(group);
                }
            }
        }

        // search existing group
        for (CameraFieldSelector group : fieldGroups) {
            // group.name must be non-null, since equals is called on it.
            if (group.name.equals(name)) {
                return group;
            }
        }

        return null;
    }
}
