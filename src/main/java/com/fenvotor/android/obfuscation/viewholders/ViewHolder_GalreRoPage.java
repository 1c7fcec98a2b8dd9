/*
 * Supplies recycler cells that each show one control for a field on a paged screen. setup stores
 * the field, its optional parent field, the page index and a weakly held fragment, then calls the
 * subclass's onSetup, which uses them to fill the views. isEnabled asks the fragment whether the
 * field is active and treats a collected fragment as disabled. The slider, selector and toggle
 * cells read values through the GalreRoManager singleton, keyed by field, parent field and page,
 * and the slider and toggle write user changes back the same way. The button cell instead edits
 * the parent area's zones through that area's manager. Button clicks, and toggling the field named
 * "enabled", post an InvalidateRunnable on the fragment's view pager to refresh the pages.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import app.pager.RecyclerPageAdapter;
import app.pager.area.AreaBinder.ChooserEntry;
import app.edge.callback.GalreRoFieldUpdater;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.camera.config.CameraSessionController;
import app.galrero.areas.GalreRoAreasFragment;
import app.galrero.areas.InvalidateRunnable;
import app.util.AppUtils;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;
import com.fenvotor.android.controller.activity.CCSelectorActivity;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldSlider;
import com.fenvotor.android.view.camera.CCFieldSwitch;
import com.joanzapata.iconify.widget.IconTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import shared.json.ext.kt.JsonExtKt;

/**
 * Only a container for the nested cell classes; it holds no state and has no members of its own.
 */
public class ViewHolder_GalreRoPage {

    /**
     * GalreRoPageView_Cell
     */
    public static abstract class GalreRoPageView_Cell extends RecyclerPageAdapter.TaggedViewHolder {

        /**
         * The field this cell shows. The listeners in onSetup capture the argument, while
         * isEnabled and the selector methods read this stored copy.
         */
        public GalreRoManager.GalreRoField field;
        /**
         * The enclosing field, passed with every value read and write. The button cell expects it
         * to be a GalreRoField_Area, and it may be null.
         */
        public GalreRoManager.GalreRoField parentField;
        /**
         * Page position that keys every manager read and write; the button cell also uses it as
         * the zone index within the area.
         */
        public int pageIndex;
        /**
         * Held weakly so the cell does not keep the fragment reachable; get() returns null once
         * the fragment is collected.
         */
        public WeakReference<GalreRoAreasFragment> parent;

        public GalreRoPageView_Cell(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Returns false when the fragment has been collected, so the controls render dimmed. Call
         * this only after setup has set parent.
         */
        public boolean isEnabled() {
            GalreRoAreasFragment f = parent.get();
            return f != null?f.isFieldEnabled(field):false;
        }

        /**
         * Each cell type fills its views and attaches its listeners here. parent is the
         * dereferenced fragment and can be null.
         */
        public abstract void onSetup(GalreRoManager.GalreRoField field, GalreRoManager.GalreRoField parentField, int pageIndex, GalreRoAreasFragment parent);

        /**
         * The four fields are stored before onSetup runs because isEnabled and the selector
         * methods read the stored copies, not the arguments.
         */
        public void setup(GalreRoManager.GalreRoField field, GalreRoManager.GalreRoField parentField, int pageIndex, WeakReference<GalreRoAreasFragment> parent) {
            this.parent = parent;
            this.field = field;
            this.parentField = parentField;
            this.pageIndex = pageIndex;
            onSetup(field, parentField, pageIndex, parent.get());
        }

        /**
         * Uses the context held by the CameraSessionController singleton instead of the item
         * view's context; here it only loads string resources.
         */
        public Context getContext() {
            return CameraSessionController.instance.context;
        }

    }

    /**
     * GalreRoPageView_Cell_Button
     */
    public static class GalreRoPageView_Cell_Button extends GalreRoPageView_Cell {

        public Button button;

        /**
         * Gives the button the default skin; onSetup reskins it only for the two field names it
         * recognises.
         */
        public GalreRoPageView_Cell_Button(@NonNull View itemView) {
            super(itemView);

            // bind outlets
            button = itemView.findViewById(ViewIds.button);

            // custom
            CCView.skin(button);
        }

        /**
         * Any field name other than "reset_region" or "add_remove_region" keeps the default skin,
         * and a click on it only posts the page refresh.
         */
        @Override
        public void onSetup(GalreRoManager.GalreRoField field, GalreRoManager.GalreRoField parentField, int pageIndex, GalreRoAreasFragment parent) {
            boolean enabled = isEnabled();
            button.setEnabled(enabled);
            // Disabled buttons are drawn at half opacity; the other cells apply the same 1.0/0.5
            // alpha to their titles.
            button.setAlpha(enabled ? 1.0f : 0.5f);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (field.getName().equals("reset_region")) {
                        // Casting null succeeds, so a missing parent reaches the null check below,
                        // and the click then does nothing but refresh.
                        GalreRoManager.GalreRoField_Area area = (GalreRoManager.GalreRoField_Area)parentField;
                        if (area != null) {
                            // The page index doubles as the zone index, so page 2 works on the
                            // area's zone 2.
                            int index = pageIndex;
                            GalreRoManager.GalreRoField_Zone zoneField = (GalreRoManager.GalreRoField_Zone)area.getZones().get(index);
                            // replace the value in the array with a reset json object
                            JSONArray array = JsonExtKt.copyArray((JSONArray)area.manager.getValue(area, null, 0));
                            // Fetches the zone object that is written back at the same index.
                            JSONObject zone = area.getZone(index);
                            // The listener routes later edits of this zone object through
                            // GalreRoFieldUpdater for the same area, zone field and page.
                            JsonExtKt.setListener(zone, new GalreRoFieldUpdater(area, zoneField, pageIndex, zone));
                            // Writes the zone into the array at the same index, then stores the
                            // whole array for the area with setValue, so the manager receives the
                            // change as one value for the area field.
                            JsonExtKt.replaceAt(array, index, zone);
                            area.manager.setValue(area, array, null, 0);
                        }
                    } else if (field.getName().equals("add_remove_region")) {
                        GalreRoManager.GalreRoField_Area area = (GalreRoManager.GalreRoField_Area)parentField;
                        if (area != null) {
                            if (area.isZoneEnabled(pageIndex)) {
                                area.setZoneEnabled(pageIndex, false);
                            } else {
                                area.setZoneEnabled(pageIndex, true);
                            }
                        }
                    }
                    // Runs for every click, whatever the field name. View.post defers the
                    // InvalidateRunnable until after this click callback returns.
                    parent.viewPager.post(new InvalidateRunnable(parent));
                }
            });
            // Reset is always red. Add/remove is red with the delete title while the zone is
            // enabled, and uses the border colour with the add title otherwise.
            if (field.getName().equals("reset_region")) {
                // The third skin argument scales with the UI multiplier: 20 × 1.5 gives 30.
                CCView.skin(button, Color.RED, CCView.UIMULTIPLIER() * 20f, 0, 0);
                button.setText(getContext().getString(StringRes.GalreRoPage_Button_Title_Reset));
                button.setTextColor(Color.WHITE);
            } else if (field.getName().equals("add_remove_region")) {
                GalreRoManager.GalreRoField_Area area = (GalreRoManager.GalreRoField_Area)parentField;
                // With no area parent, the add/remove button keeps its default skin and text.
                if (area != null) {
                    if (area.isZoneEnabled(pageIndex)) {
                        CCView.skin(button, Color.RED, CCView.UIMULTIPLIER() * 20f, 0, 0);
                        button.setText(getContext().getString(StringRes.GalreRoPage_Button_Title_Delete));
                        button.setTextColor(Color.WHITE);
                    } else {
                        CCView.skin(button, CCView.BorderColor(), CCView.UIMULTIPLIER() * 20f, 0, 0);
                        button.setText(getContext().getString(StringRes.GalreRoPage_Button_Title_Add));
                        button.setTextColor(Color.WHITE);
                    }
                }
            }
        }

    }

    /**
     * GalreRoPageView_Cell_Slider
     */
    public static class GalreRoPageView_Cell_Slider extends GalreRoPageView_Cell {

        public CCFieldLabel title;
        /**
         * Mirrors the slider's display string; it is updated on setup and on each change made
         * while the slider is pressed.
         */
        public CCFieldLabel sliderValue;
        public CCFieldSlider slider;

        public GalreRoPageView_Cell_Slider(@NonNull View itemView) {
            super(itemView);

            // bind outlets
            title = itemView.findViewById(ViewIds.title);
            sliderValue = itemView.findViewById(ViewIds.sliderValue);
            slider = itemView.findViewById(ViewIds.slider);
        }

        /**
         * The listener is attached before the slider's range and value are set, so the press check
         * inside it keeps setup's own changes from being written back.
         */
        @Override
        public void onSetup(GalreRoManager.GalreRoField field, GalreRoManager.GalreRoField parentField, int pageIndex, GalreRoAreasFragment parent) {
            boolean enabled = isEnabled();
            title.setText(field.getLabel());
            title.setTextColor(CCView.BodyTextColor());
            title.setEnabled(enabled);
            title.setAlpha(enabled ? 1.0f : 0.5f);

            slider.setEnabled(enabled);
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (seekBar instanceof CCFieldSlider) {
                        CCFieldSlider sliderView = (CCFieldSlider)seekBar;
                        // Only changes made while the slider is pressed are shown and stored;
                        // changes made from code leave both the label and the manager alone.
                        if (sliderView.isPressed()) {
                            String value = sliderView.getDisplayValue();
                            sliderValue.setText(value);
                            // Stores the display string, not the raw progress, for this field,
                            // parent and page.
                            GalreRoManager.getInstance().setValue(field, value, parentField, pageIndex);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            Object value = null;
            // Range and value are loaded only for the kind with ordinal 2. For any other kind,
            // value stays null and the label below shows the text "null".
            if (field.getKind().ordinal() == 2) {
                int min = (Integer) JsonExtKt.getInt(field.json, "min-value");
                int max = (Integer) JsonExtKt.getInt(field.json, "max-value");
                // Example: a min-value of 0 and a max-value of 100 set a range of 0 to 100.
                slider.setRange(min, max);
                value = GalreRoManager.getInstance().getValue(field, parentField, pageIndex);
                // The stored value goes in as text, so an Integer 40 is passed as "40".
                slider.setValue(String.valueOf(value));
            }

            sliderValue.setEnabled(enabled);
            // The value label is enabled along with the controls but, unlike the title, is never
            // dimmed.
            sliderValue.setText(String.valueOf(value));
        }

    }

    /**
     * GalreRoPageView_Cell_Selector
     */
    public static class GalreRoPageView_Cell_Selector extends GalreRoPageView_Cell {

        public CCFieldLabel title;
        public IconTextView chevron;

        public GalreRoPageView_Cell_Selector(@NonNull View itemView) {
            super(itemView);

            // bind outlets
            title = itemView.findViewById(ViewIds.title);
            chevron = itemView.findViewById(ViewIds.chevron);
        }

        /**
         * Clearing the listener when the field is disabled matters because holders are reused; a
         * row bound earlier as enabled would otherwise keep opening the selector.
         */
        @Override
        public void onSetup(GalreRoManager.GalreRoField field, GalreRoManager.GalreRoField parentField, int pageIndex, GalreRoAreasFragment parent) {

            boolean enabled = isEnabled();
            title.setText(field.getLabel());
            title.setTextColor(CCView.BodyTextColor());
            title.setEnabled(enabled);
            title.setAlpha(enabled ? 1.0f : 0.5f);
            chevron.setAlpha(enabled ? 1.0f : 0.5f);
            if (enabled) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (enabled) {
                            GalreRoPageView_Cell_Selector.this.selectorClicked();
                        }
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }

        /**
         * Does nothing once the fragment is collected. Otherwise it opens the fragment's selector
         * with the field label, the built entries and the multi-select flag, passing null as the
         * last argument.
         */
        public void selectorClicked() {
            GalreRoAreasFragment GalreRoAreasFragment = parent.get();
            if (GalreRoAreasFragment != null) {
                GalreRoAreasFragment.showSelector(selectorTitle(), selectorItems(), selectorMultiSelect(), null);
            }
        }

        /**
         * Marks each option as selected when the field's current value, a JSONObject, has that
         * option's name set to true. The field must be a GalreRoField_List.
         */
        public CCSelectorActivity.SelectedItems selectorItems() {

            JSONObject selected = (JSONObject) GalreRoManager.getInstance().getValue(field, parentField, pageIndex);
            CCSelectorActivity.SelectedItems items = new CCSelectorActivity.SelectedItems();
            GalreRoManager.GalreRoField_List storageFields = (GalreRoManager.GalreRoField_List)field;
            // Option fields are built once from the "option" array in the field's JSON and kept in
            // the field's items, so later opens reuse them. A missing array leaves the list empty.
            if (storageFields.items == null) {
                storageFields.items = new ArrayList<>();
                JSONArray optionValues = JsonExtKt.getArray(storageFields.json, "option");
                if (optionValues != null) {
                    for (int i = 0; i < optionValues.length(); i++) {
                        // Each option becomes a GalreRoField_Zone, created as an inner instance of
                        // the list's manager, with the list's type and the option's JSON object.
                        GalreRoManager.GalreRoField_Zone storageField = storageFields.manager.new GalreRoField_Zone(storageFields.type, JsonExtKt.getObjectAt(optionValues, i));
                        storageFields.items.add(storageField);
                    }
                }
            }

            for (GalreRoManager.GalreRoField item : storageFields.items) {
                // Names absent from the value count as unselected: with the value {"a":true} and
                // options a and b, only a is marked.
                boolean isSelected = selected.has(item.getName()) ? JsonExtKt.getBoolean(selected, item.getName()) : false;
                // Each entry carries this cell's field, parent field and page index alongside the
                // option.
                ChooserEntry cameraListItem = new ChooserEntry(isSelected, item, field, parentField, pageIndex);
                items.add(cameraListItem);
            }

            return items;
        }

        public boolean selectorMultiSelect() {
            // True only for LIST_MULTI_SELECT; every other kind passes false to showSelector.
            return field.getKind() == GalreRoManager.FieldKind.LIST_MULTI_SELECT;
        }

        public String selectorTitle() {
            return field.getLabel();
        }

    }

    /**
     * GalreRoPageView_Cell_Toggle
     */
    public static class GalreRoPageView_Cell_Toggle extends GalreRoPageView_Cell {

        public CCFieldLabel title;
        public CCFieldSwitch aToggle;

        public GalreRoPageView_Cell_Toggle(@NonNull View itemView) {
            super(itemView);

            // bind outlets
            title = itemView.findViewById(ViewIds.title);
            aToggle = itemView.findViewById(ViewIds.toggle);
        }

        @Override
        public void onSetup(GalreRoManager.GalreRoField field, GalreRoManager.GalreRoField parentField, int pageIndex, GalreRoAreasFragment parent) {
            boolean enabled = isEnabled();
            title.setText(field.getLabel());
            title.setTextColor(CCView.BodyTextColor());
            title.setEnabled(enabled);
            title.setAlpha(enabled ? 1.0f : 0.5f);

            aToggle.setEnabled(enabled);
            // Attached before setChecked below. setChecked can fire this listener, and the
            // isPressed check keeps that change from being stored.
            aToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        GalreRoManager.getInstance().setValue(field, isChecked, parentField, pageIndex);
                        // Only the field named "enabled" posts a page refresh; other toggles just
                        // store the value.
                        if (field.getName().equals("enabled")) {
                            parent.viewPager.post(new InvalidateRunnable(parent));
                        }
                    }
                }
            });

            // The stored value is read only for the kind with ordinal 1. It may arrive as a
            // Boolean or a String, and a String is turned into a Boolean by AppUtils.isTrueValue.
            if (field.getKind().ordinal() == 1) {
                Object value = GalreRoManager.getInstance().getValue(field, parentField, pageIndex);
                if (value != null && value instanceof String) {
                    value = AppUtils.isTrueValue((String)value) ? true : false;
                }
                aToggle.setChecked((Boolean)value);
            }
        }

    }

}
