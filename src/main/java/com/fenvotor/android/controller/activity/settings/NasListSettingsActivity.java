/*
 * Shows the NAS list fragment inside a string-selector screen and lets the user add a NAS through
 * a five-field form dialog. onCreate installs a selector listener whose only active hook is the
 * add menu action, which opens an empty form. Submitting dismisses the dialog, and the dismiss
 * callback runs validateAndAddNas. That method either colours the failing fields and reopens the
 * form with the entered values, or stores the config in pendingNas and sends an add_nas edge
 * storage command through the shared session controller. The field keys link form building,
 * validation and the outgoing map.
 */
package com.fenvotor.android.controller.activity.settings;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import app.util.AppUtils;
import app.dialog.EditTextObject;
import app.dialog.EditTextObjectList;
import app.dialog.EditTextArrayDialog;
import app.view.ids.MenuRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.camera.config.CameraSessionController;
import app.camera.settings2.NasConfig;
import app.settings.NasListFragment;

import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.view.CCButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;

public class NasListSettingsActivity extends StringSelectorActivity {
    /**
     * Full config, including nas_epass, built from the last form that passed validation; null
     * until then.
     */
    public NasConfig pendingNas = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empties the inherited adapter and sets finishOnSelect to false before this screen's own
        // fragment and listener are installed.
        this.adapter.clear();
        this.finishOnSelect = Boolean.FALSE;
        // The listener is stored in a static field of StringSelectorActivity, so it is shared by
        // every instance until it is replaced.
        StringSelectorActivity.listener = new StringSelectorActivity.SelectorListener() {
            @Override
            public void onItemSelected(StringSelectorActivity activity, String selectedValue, int selectedPosition, String selectedLabel) {
                //Do Nothing
            }

            @Override
            public void populateMenu(Context context, Resources resources, Menu menu) {
                // Uses this activity's base context and resources rather than the parameters
                // passed in.
                AppUtils.setMenuItemIcon(NasListSettingsActivity.this.getBaseContext(), NasListSettingsActivity.this.getResources(), menu, ViewIds.action_add_nas, StringRes.ADD_MENU_ICON_FA, StringRes.APP_MENU_ADD_CAMERA_IMAGE_NAME);
            }

            @Override
            public Integer getAddMenuLabel(StringSelectorActivity activity) {
                return MenuRes.add_nas_menu;
            }

            @Override
            public void onMenuActionSelected(StringSelectorActivity activity, int itemId) {
                if(itemId == ViewIds.action_add_nas) {
                    // An empty list means every field starts from its blank placeholder.
                    NasListSettingsActivity.this.showNasForm(activity, new EditTextObjectList());
                }

            }

            @Override
            public void onValueChanged(String selectedLabel, int selectedPosition, String settingKey, boolean newValue) {
                //Do Nothing
            }
        };
        NasListFragment nasListFragment = (NasListFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
        if(nasListFragment == null) {
            nasListFragment = new NasListFragment();
            Bundle args = new Bundle();
            nasListFragment.setArguments(args);
        }

        // The fragment is added only on a fresh start; after recreation the restored one is kept.
        if(savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, nasListFragment);
            ft.commit();
        }

        ActionBar actionBar = this.getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * Builds the field list in a fixed order: name, IP, share, user, password. Any item in
     * nasValues with the same key is reused, so a reshown form keeps its entered text and error
     * colours, and any missing key gets a blank item.
     */
    public void showNasForm(final StringSelectorActivity self, final EditTextObjectList nasValues) {
        EditTextObjectList items = new EditTextObjectList();
        // Alpha 0, so the colour given to new blank items is fully transparent.
        int keyColor = Color.argb(0, 0, 0, 0);
        EditTextObject placeholderItem = nasValues.findByKey("nas_name");
        if(placeholderItem == null) {
            placeholderItem = new EditTextObject("Nas Name", "", "nas_name", keyColor);
        }

        items.add(placeholderItem);
        placeholderItem = nasValues.findByKey("nas_ip");
        if(placeholderItem == null) {
            placeholderItem = new EditTextObject("Nas IP Address", "", "nas_ip", keyColor);
        }

        items.add(placeholderItem);
        placeholderItem = nasValues.findByKey("share_name");
        if(placeholderItem == null) {
            placeholderItem = new EditTextObject("Share Name", "", "share_name", keyColor);
        }

        items.add(placeholderItem);
        placeholderItem = nasValues.findByKey("nas_user");
        if(placeholderItem == null) {
            placeholderItem = new EditTextObject("Nas User", "", "nas_user", keyColor);
        }

        items.add(placeholderItem);
        placeholderItem = nasValues.findByKey("nas_epass");
        if(placeholderItem == null) {
            placeholderItem = new EditTextObject("Password", "", "nas_epass", keyColor);
        }

        items.add(placeholderItem);


        CCButton cancelButton = new CCButton(this);
        CCButton submitButton = new CCButton(this);
        // Listeners are attached after show because each one needs the dialog it returns.
        final EditTextArrayDialog dialog = EditTextArrayDialog.show(this, items, cancelButton, submitButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dialog.dismissWithListener(null); }
        });
        submitButton.setOnClickListener(new SubmitClickListener(NasListSettingsActivity.this, dialog, self));
    }

    /**
     * Expects all five keys produced by showNasForm. Name, share and password need at least 1
     * character, user at least 4, and the IP at least 4 and a regex match; e.g. a user of "bob" (3
     * characters) is flagged.
     */
    public static void validateAndAddNas(final NasListSettingsActivity activity, final StringSelectorActivity self, final EditTextObjectList nasValues) {
        // Opaque white for valid fields; failing fields get red at alpha 76 out of 255, about 30
        // percent opacity.
        int defaultColor = Color.argb(255, 255, 255, 255);
        int errorColor = Color.argb(76, 200, 0, 0);
        boolean hasError = false;
        String name = nasValues.findByKey("nas_name").textValue;
        String ip = nasValues.findByKey("nas_ip").textValue;
        String shareName = nasValues.findByKey("share_name").textValue;
        String username = nasValues.findByKey("nas_user").textValue;
        String password = nasValues.findByKey("nas_epass").textValue;
        // Resets every item first, so fields corrected since the last attempt lose their error
        // colour.
        nasValues.setAllPositions(Integer.valueOf(defaultColor));
        if(name == null || name.length() < 1) {
            nasValues.findByKey("nas_name").position = errorColor;
            hasError = true;
        }

        if(ip == null || ip.length() < 4 || AppUtils.findRegexGroup(ip, "^[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}$") == null) {
            nasValues.findByKey("nas_ip").position = errorColor;
            hasError = true;
        }

        if(shareName == null || shareName.length() < 1) {
            nasValues.findByKey("share_name").position = errorColor;
            hasError = true;
        }

        if(username == null || username.length() < 4) {
            nasValues.findByKey("nas_user").position = errorColor;
            hasError = true;
        }

        if(password == null || password.length() < 1) {
            nasValues.findByKey("nas_epass").position = errorColor;
            hasError = true;
        }

        if(hasError) {
            // Reopens the form with the same list, so the entered text and the new error colours
            // reappear.
            activity.showNasForm(self, nasValues);
        } else {
            HashMap nasUpdateMap = new HashMap();
            nasUpdateMap.put("nas_name", nasValues.findByKey("nas_name").textValue);
            nasUpdateMap.put("nas_ip", nasValues.findByKey("nas_ip").textValue);
            nasUpdateMap.put("share_name", nasValues.findByKey("share_name").textValue);
            nasUpdateMap.put("nas_user", nasValues.findByKey("nas_user").textValue);
            nasUpdateMap.put("nas_epass", nasValues.findByKey("nas_epass").textValue);
            // The stored config keeps every field, and its name is sent with the command below.
            activity.pendingNas = NasConfig.fromMap(nasUpdateMap);
            // The add_nas command gets a copy without nas_epass, so the password stays out of
            // the sent JSON.
            HashMap analyticsMap = new HashMap(nasUpdateMap);
            analyticsMap.remove("nas_epass");
            NasConfig analyticsNas = NasConfig.fromMap(analyticsMap);
            CameraSessionController.instance.cameraRepository.runEdgeStorageCommand((String)null, "nas", "add_nas", (String)null, analyticsNas.toJson().toString(), false, activity.pendingNas.name, 0);
        }
    }
}
