/*
 * Lets the user rename a camera group and choose which cameras belong to it, then sends the result
 * to the user model. hideLogo builds the screen: it fills selectedCameras from the group's current
 * members, lists every repository camera with its checked state, and refilters that list on each
 * search keystroke, while the selection callbacks add and remove cameras in selectedCameras.
 * Leaving through the back button compares the name and selection with the stored group, then
 * either exits at once or calls updateCameraLabel. After that call, onCameraLabelsUpdate exits on
 * success or shows an error dialog, and it is registered only between resume and pause.
 */
package com.fenvotor.android.controller.activity.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pager.RecyclerPageAdapter;
import app.ui.cameragroup.CameraGroupItem;
import app.ui.base.NetworkAwareActivity;
import app.settings.CameraSelectorItem;
import app.dialog.OkDialog;
import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraLabel;
import app.camera.settings2.CameraList;
import app.net.request.ResultCode;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.controller.activity.CCSelectorActivity;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.CCEditText;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.FontFitTextView;
import com.joanzapata.iconify.widget.IconTextView;
import unnamed.CameraGroupDetailClickListener;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Lazy;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class CameraGroupDetailActivity extends
    NetworkAwareActivity implements
        UserModel.CameraLabelsUpdateListener, CCSelectorActivity.SelectionListener {

    @Override   public int getLayoutId() { return LayoutRes.activity_camera_group_detail; }

    /**
     * Replaces the action bar with a custom toolbar: a chevron back button (mode 0) and a trash
     * button (mode 1) wired to ToolbarClickListener, with the badge, second right button and group
     * selector icon hidden. Nothing happens when the activity has no action bar.
     */
    @Override
    @SuppressWarnings("ResourceType")
    public void setupActionBar(ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(LayoutRes.upgrade_center_toolbar);

            IconTextView leftButton = (IconTextView) actionBar
                    .getCustomView().findViewById(ViewIds.back_button);
            leftButton.setText(
                    getString(StringRes.fa_chevron_left),
                    TextView.BufferType.NORMAL);

            TextView badgeView = (TextView) actionBar
                    .getCustomView().findViewById(ViewIds.badgeIcon);
            badgeView.setVisibility(View.GONE);

            leftButton.setOnClickListener(new CameraGroupDetailActivity$ToolbarClickListener(0, this));
            IconTextView rightButton = (IconTextView) actionBar
                    .getCustomView().findViewById(ViewIds.right_button);
            rightButton.setText(
                getString(StringRes.fa_trash_o),
                TextView.BufferType.NORMAL);

            rightButton.setOnClickListener(new CameraGroupDetailActivity$ToolbarClickListener(1, this));
            IconTextView rightButton2 = (IconTextView) actionBar
                    .getCustomView().findViewById(ViewIds.right_button_2);
            rightButton2.setVisibility(View.GONE);

            TextView title = (TextView) actionBar
                    .getCustomView().findViewById(ViewIds.title);
            if (title != null) {
                title.setText(getString(StringRes.camera_label_details_title));
            }

            IconTextView groupSelectorIcon = (IconTextView) actionBar
                    .getCustomView().findViewById(ViewIds.groupSelectorIcon);
            groupSelectorIcon.setVisibility(View.GONE);

            setTitle("");
        }
    }

    /**
     * Subscribes to label update results when the screen resumes; onPauseState removes the
     * subscription, so onCameraLabelsUpdate only runs while the screen is in the foreground. A
     * missing session or user skips the step.
     */
    @Override
    public void onResumeState(boolean firstResume) {
        CameraSessionController session = CameraSessionController.instance;
        if (session != null) {
            UserModel user = session.user;
            if (user != null) {
                user.addCameraLabelsUpdateListener(this);
            }
        }
    }

    @Override
    public void onPauseState(boolean firstPause) {
        CameraSessionController session = CameraSessionController.instance;
        if (session != null) {
            UserModel user = session.user;
            if (user != null) {
                user.removeCameraLabelsUpdateListener(this);
            }
        }
    }

    /**
     * Saves on the way out when anything changed. The name counts as changed only when the text
     * field is non-empty and differs from the stored label, so clearing the field keeps the old
     * name. Example: stored group {A, B} and selection {A, B, C} give sizes 2 and 3, so the update
     * is sent; selection {A, B} with an unchanged name exits directly.
     */
    @Override
    public void exitWithAnimation() {

        boolean changedLabel = false;
        if (getCameraNameTextField().getText() != null &&
                getCameraNameTextField().getText().length() > 0) {
            String label = getCameraNameTextField().getText().toString();

            changedLabel = cameraLabel != null && !label.equals(cameraLabel.label.getLabel());
        }

        CameraList labelCameras = getLabelCameras();
        // A null selectedCameras also counts as a change, but then the guard below falls through
        // to the plain exit. Equal size plus containsAll means the same cameras in any order.
        boolean changedCameras = changedLabel || selectedCameras == null
                || labelCameras.size() != selectedCameras.size()
                || !labelCameras.containsAll(selectedCameras);

        if (changedCameras) {

            CameraSessionController session = CameraSessionController.instance;
            UserModel user = session == null ? null : session.user;

            // When the update is sent the screen stays open; onCameraLabelsUpdate closes it once
            // the result arrives.
            if (user != null && selectedCameras != null && cameraLabel != null) {
                CameraLabel updatedLabel = cameraLabel.label;
                if (getCameraNameTextField().getText() != null &&
                        getCameraNameTextField().getText().length() > 0) {
                    String label = getCameraNameTextField().getText().toString();

                    // The new CameraLabel keeps the old label id, so the update targets the same
                    // group.
                    if (!label.equals(updatedLabel.getLabel()) ) {
                        updatedLabel =
                                new CameraLabel(getCameraNameTextField().getText().toString(), updatedLabel.getLabelId());
                    }
                }

                ArrayList<String> updatedCameras = new ArrayList<>();

                // The update carries camera hashes, not CameraItem objects.
                for (CameraItem cam : selectedCameras) {
                    updatedCameras.add(cam.getHash());
                }

                user.updateCameraLabel(updatedLabel, updatedCameras);
            } else {
                super.exitWithAnimation();
            }
        } else {
            super.exitWithAnimation();
        }
    }

    /**
     * Builds the editing UI, and only when cameraLabel is set; without it the screen stays empty
     * and selectedCameras and selector stay null. Sizes, colors and skins come from the CCView
     * helpers.
     */
    @Override   public void hideLogo() {
        super.hideLogo();

        if (cameraLabel != null) {

            getCameraNameLabel().setText(getString(StringRes.groupNameTitle));
            getCameraNameLabel().setTextColor(CCView.BodyTextColor());
            CCView.resizeText(getCameraNameLabel(), 20);

            getCameraNameTextField().setText(cameraLabel.label.getLabel());
            getCameraNameTextField().setTextColor(CCView.BodyTextColor());
            CCView.resizeText(getCameraNameTextField(), 20);
            getCameraNameTextField().setHint(getString(StringRes.groupScreenGroupNameHint));

            getCameraNameTextField().setImeOptions(EditorInfo.IME_ACTION_DONE);
            getCameraNameTextField().setSingleLine(true);
            CCView.skin(getCameraNameTextField());

            CCView.resizeHeight((View) line.getValue(), 4);
            ((View) line.getValue()).setBackgroundColor(CCView.BorderColor());

            getSearchbar().setHint(getString(StringRes.groupScreenSearchHint));
            CCView.resizeHeight(getSearchbar(), 44);

            CCView.resizeView(getSelecttogglebutton(), 44, 44);
            getSelecttogglebutton().setTextColor(CCView.BodyTextColor());

            CCView.skin(getSearchbar());
            CCView.skin(getSelecttogglebutton());

            CCView.resizeText(getSelecttogglebutton(), 25);
            CCView.resizeText(getSearchbar(), 20);

            CCView.skin((RecyclerView) recyclerview.getValue());

            // Starts with the select-all toggle cleared; updateSelector is false because the
            // adapter is only created further down.
            setSelectAll(false, false);

            getSelecttogglebutton().setOnClickListener(new View.OnClickListener() {
                @Override   public void onClick(View v) {
                    setSelectAll(!getSelecttogglebutton().isSelected(), true);
                }
            });

            // Must run before filterCameras, which returns no items while selectedCameras is null.
            // It starts as the group's current members, which exitWithAnimation later compares
            // against.
            selectedCameras = getLabelCameras();

            // Fills the shared selector state with this activity as listener and the unfiltered
            // camera list, then creates a multi-select adapter on the recycler view.
            CCSelectorActivity.SelectorState selectorConfig = CCSelectorActivity.SelectorState.getInstance();

            CCSelectorActivity.SelectedItems cameras = filterCameras(null);

            selectorConfig.listener = this;
            selectorConfig.items = cameras;
            selectorConfig.query = null;

            selector = new CCSelectorActivity.SelectorAdapter((RecyclerView) recyclerview.getValue(),
                    RecyclerPageAdapter.SelectionMode.MULTI);

            getSearchbar().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = s.toString();

                    if (selector != null) {
                        CCSelectorActivity.SelectedItems sources = filterCameras(text);
                        selector.setItems(sources);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            getSearchbar().setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    /**
     * Sets the toggle's selected state and its icon, a checked box when selected and an empty one
     * otherwise. The choice reaches the adapter's setAllSelected only when updateSelector is true
     * and the adapter exists; the toggle click passes the inverse of the current state, so each
     * click flips it.
     */
    public final void setSelectAll(boolean select, boolean updateSelector) {
        getSelecttogglebutton().setSelected(select);

        if (getSelecttogglebutton().isSelected()) {
            getSelecttogglebutton().setText("{fa-check-square-o}", TextView.BufferType.NORMAL);
        } else {
            getSelecttogglebutton().setText("{fa-square-o}", TextView.BufferType.NORMAL);
        }

        if (updateSelector && selector != null) {
            selector.setAllSelected(select);
        }
    }

    /**
     * Builds a new list holding the cameras the repository groups under this label's id. It
     * returns an empty list when there is no session, repository, group map, label, label id or
     * entry for that id, so exitWithAnimation can always call size and containsAll on it.
     */
    public final CameraList getLabelCameras() {

        CameraList labelCameras = new CameraList();

        CameraSessionController session = CameraSessionController.instance;
        HashMap<String, CameraList> cameraGroups = session == null || session.cameraRepository == null ? null
                : session.cameraRepository.getCameraGroups();

        if (cameraGroups != null && cameraLabel != null) {

            String labelId = cameraLabel.label == null ? null : cameraLabel.label.getLabelId();

            if (labelId != null) {
                CameraList cams = cameraGroups.get(labelId);
                if (cams != null) {
                    labelCameras.addAll(cams);
                }
            }
        }

        return labelCameras;
    }

    /**
     * Turns the repository's cameras into selector rows, sorted by name, each marked checked when
     * selectedCameras contains it. A non-empty query keeps only cameras whose name contains it
     * anywhere, ignoring case; a null or empty query keeps all. The result is empty when there is
     * no session, no repository camera list or no selectedCameras.
     */
    public final CCSelectorActivity.SelectedItems filterCameras(String query) {
        CCSelectorActivity.SelectedItems filteredItems = new CCSelectorActivity.SelectedItems();

        CameraList cameras;

        CameraSessionController session = CameraSessionController.instance;

        if (session != null && session.cameraRepository != null) {
            cameras = session.cameraRepository.cameras;
        } else {
            cameras = null;
        }

        if (cameras != null) {

            // Sorting works on this new list, so the repository's list keeps its own order.
            CameraList copyCameras = new CameraList();
            copyCameras.clear();
            copyCameras.addAll(cameras);
            copyCameras.sortByName();

            if (selectedCameras != null) {

                for (CameraItem camera : copyCameras) {

                    String name = camera.getName();
                    Boolean isSelected = selectedCameras == null
                            ? null : selectedCameras.contains(camera);

                    if (isSelected != null) {

                        CameraSelectorItem selItem;

                        if (query != null && query.length() > 0) {
                            // Pattern.quote makes the query literal, so 1.2 matches Cam 1.2 but
                            // not Cam 1x2; CASE_INSENSITIVE lets door match Front Door.
                            Pattern p = Pattern

                                    .compile(
                                        Pattern.quote(query),
                                        Pattern.CASE_INSENSITIVE);
                            Matcher m = p.matcher(name);
                            if (m.find()) {
                                selItem = new CameraSelectorItem(isSelected, camera);
                                filteredItems.add(selItem);
                            }
                        } else {
                            selItem = new CameraSelectorItem(isSelected, camera);
                            filteredItems.add(selItem);
                        }

                    }
                }
            }
        }

        return filteredItems;
    }

    /**
     * Nothing to do here: selection changes are already applied as they happen in onItemSelected
     * and onItemDeselected.
     */
    @Override
    public void onSelectorDismissed(ArrayList<CCSelectorActivity.Item> items, HashMap<String, Object> params) {
    }

    /**
     * Looks up the row at the tapped position and adds its camera to selectedCameras, skipping
     * duplicates; a row that is not a CameraSelectorItem, a null adapter or a null selectedCameras
     * changes nothing.
     */
    @Override
    public void onItemSelected(CCIndexPath indexPath, CCSelectorActivity.SelectorAdapter adapter) {

        if (selectedCameras != null) {
            Object cam = adapter == null ? null : adapter.objectAtIndexPath(indexPath);
            CameraItem camera = cam instanceof CameraSelectorItem
                    ? ((CameraSelectorItem) cam).camera : null;

            if (camera != null && !selectedCameras.contains(camera)) {
                selectedCameras.add(camera);
            }
        }
    }

    /**
     * Mirror of onItemSelected: removes the row's camera only when present, so a repeated
     * deselection changes nothing.
     */
    @Override
    public void onItemDeselected(CCIndexPath indexPath, CCSelectorActivity.SelectorAdapter adapter) {
        if (selectedCameras != null) {
            Object cam = adapter == null ? null : adapter.objectAtIndexPath(indexPath);
            CameraItem camera = cam instanceof CameraSelectorItem
                    ? ((CameraSelectorItem) cam).camera : null;

            if (camera != null && selectedCameras.contains(camera)) {
                selectedCameras.remove(camera);
            }
        }
    }

    /**
     * Handles the label update results that UserModel reports. On success for an edit or a removal
     * it closes the screen through the base exitWithAnimation, which skips this class's change
     * check and so sends no second update. On failure it shows an OK dialog with the matching
     * error text, passing the dialog listener mode 1 for an edit and 0 for a removal. Other types
     * and a null type are ignored in both branches.
     */
    @Override
    public void onCameraLabelsUpdate(ResultCode result,
        UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType type,
        CameraLabel label) {
        // Update type ordinal 1 is a label edit, ordinal 3 a label removal.
        if (result == ResultCode.SUCCESS) {
            if (type != null) {
                switch (type.ordinal()) {
                    case 1:
                    case 3:
                        super.exitWithAnimation();
                        break;
                    default:
                        break;
                }
            }
        } else {

            String title = null;
            String message = null;
            CameraGroupDetailClickListener listener = null;

            if (type != null) {
                switch (type.ordinal()) {
                    case 1:

                        title = getString(StringRes.sEditErrorTitle);
                        message = getString(StringRes.sEditLabelErrorMessage);
                        listener = new CameraGroupDetailClickListener(1, this);
                        break;
                    case 3:

                        title = getString(StringRes.sDeleteErrorTitle);
                        message = getString(StringRes.sDeleteLabelErrorMessage);
                        listener = new CameraGroupDetailClickListener(0, this);
                        break;
                    default:
                }
            }

            // A dialog is shown only when a type matched, since the title and message are set
            // together with the listener.
            if (listener != null) {
                OkDialog.show(this, title, message, listener);
            }
        }
    }

    @Override
    public void readArguments(Bundle args) {}

    /**
     * Kotlin property metadata for the six view-binding delegates, in the same order as the Lazy
     * fields below; each entry names the property and its getter signature.
     */
    public static final KProperty<?>[] $$delegatedProperties;

    static {

        KProperty<?>[] prop = new KProperty<?>[6];
        prop[0] =
            Reflection.property1(
                new PropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(CameraGroupDetailActivity.class),
                    "cameraNameLabel",
                    "getCameraNameLabel()Lcom/fenvotor/android/view/FontFitTextView;"));
        prop[1] =
            Reflection.property1(
                new PropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(CameraGroupDetailActivity.class),
                    "cameraNameTextField",
                    "getCameraNameTextField()Lcom/fenvotor/android/view/CCEditText;"));
        prop[2] =
            Reflection.property1(
                new PropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(CameraGroupDetailActivity.class),
                    "line",
                    "getLine()Landroid/view/View;"));
        prop[3] =
            Reflection.property1(
                new PropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(CameraGroupDetailActivity.class),
                    "searchbar",
                    "getSearchbar()Landroid/widget/EditText;"));
        prop[4] =
            Reflection.property1(
                new PropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(CameraGroupDetailActivity.class),
                    "selecttogglebutton",
                    "getSelecttogglebutton()Lcom/joanzapata/iconify/widget/IconTextView;"));
        prop[5] =
            Reflection.property1(
                new PropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(CameraGroupDetailActivity.class),
                    "recyclerview",
                    "getRecyclerview()Landroidx/recyclerview/widget/RecyclerView;"));
        $$delegatedProperties = prop;
    }

    @SuppressWarnings("unused")
    public static final class Companion {
    }

    /**
     * Each Lazy binds one view of the layout by id; the getters below cast getValue() to the
     * widget type, and the line and the recycler view are read from their Lazy directly.
     */
    public final Lazy cameraNameLabel = AppUtils.bindView(this, ViewIds.cameraNameLabel);
    public final Lazy cameraNameTextField = AppUtils.bindView(this, ViewIds.cameraNameTextField);
    public final Lazy line = AppUtils.bindView(this, ViewIds.line);
    public final Lazy searchbar = AppUtils.bindView(this, ViewIds.searchbar);
    public final Lazy selecttogglebutton = AppUtils.bindView(this, ViewIds.selecttogglebutton);
    public final Lazy recyclerview = AppUtils.bindView(this, ViewIds.recyclerview);

    public final FontFitTextView getCameraNameLabel() {
        return (FontFitTextView) cameraNameLabel.getValue();
    }

    public final CCEditText getCameraNameTextField() {
        return (CCEditText) cameraNameTextField.getValue();
    }

    public final EditText getSearchbar() {
        return (EditText) searchbar.getValue();
    }

    public final IconTextView getSelecttogglebutton() {
        return (IconTextView) selecttogglebutton.getValue();
    }

    /** The select-all toggle of the screen; the error dialogs' OK reads it and leaves the screen as it is. */
    public static IconTextView getSelectToggleButtonOf(CameraGroupDetailActivity activity) {
        return activity.getSelecttogglebutton();
    }

    @SuppressWarnings("unused")
    public static final Companion Companion = new Companion();
    /**
     * The group being edited, with its label; while it is null, hideLogo builds nothing and
     * exitWithAnimation never sends an update.
     */
    public CameraGroupItem cameraLabel;
    /**
     * The working selection: null until hideLogo, then changed by the selector callbacks and
     * compared on exit.
     */
    public CameraList selectedCameras;
    /**
     * The multi-select adapter, null until hideLogo creates it; the search watcher and
     * setSelectAll check for that.
     */
    public CCSelectorActivity.SelectorAdapter selector;

}
