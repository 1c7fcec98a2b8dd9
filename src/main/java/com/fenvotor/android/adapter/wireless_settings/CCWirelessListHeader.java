/*
 * Header view for the wireless network list: a title, three column labels (SSID, encryption and
 * quality), a divider line and a Scan button. Each child view is held in a kotlin.Lazy built from
 * a view id, and its getter casts the value to the expected widget type on first use. initialize
 * styles every child and wires the button only when it receives a null configuration. The button
 * forwards a tap to the WirelessSettingsActivity given through setParent, so scans reach the
 * activity only after that setter has run.
 */
package com.fenvotor.android.adapter.wireless_settings;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.FontFitTextView;

import kotlin.Lazy;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import app.util.AppUtils;

public final class CCWirelessListHeader extends CCView {
    /**
     * Stays null until setParent is called, and while it is null the Scan button does nothing.
     */
    public WirelessSettingsActivity parent;
    /**
     * kotlin.Lazy computes its value on the first getValue and reuses it afterwards, so each child
     * is resolved at most once. The getters cast it, and a widget of another type under the same
     * id would throw ClassCastException.
     */
    public final Lazy titleTextView = AppUtils.bindView(this, ViewIds.titleText);
    public final Lazy scanButtonView = AppUtils.bindView(this, ViewIds.scanButton);
    public final Lazy ssidTextView = AppUtils.bindView(this, ViewIds.ssidText);
    public final Lazy encryptionTextView = AppUtils.bindView(this, ViewIds.encryptionText);
    public final Lazy qualityTextView = AppUtils.bindView(this, ViewIds.qualityText);
    public final Lazy lineView = AppUtils.bindView(this, ViewIds.line);
    public static final KProperty[] DELEGATES;

    static {
        // Entries follow the order of the six Lazy fields: title, scan button, SSID, encryption,
        // quality, line.
        KProperty[] properties = new KProperty[6];
        PropertyReference1Impl titleText = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CCWirelessListHeader.class), "titleText",
                "getTitleText()Lcom/fenvotor/android/view/FontFitTextView;");
        Reflection.property1(titleText);
        properties[0] = titleText;
        PropertyReference1Impl scanButton = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CCWirelessListHeader.class), "scanButton",
                "getScanButton()Lcom/fenvotor/android/view/CCButton;");
        Reflection.property1(scanButton);
        properties[1] = scanButton;
        PropertyReference1Impl ssidText = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CCWirelessListHeader.class), "ssidText",
                "getSsidText()Lcom/fenvotor/android/view/CCTextView;");
        Reflection.property1(ssidText);
        properties[2] = ssidText;
        PropertyReference1Impl encryptionText = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CCWirelessListHeader.class), "encryptionText",
                "getEncryptionText()Lcom/fenvotor/android/view/CCTextView;");
        Reflection.property1(encryptionText);
        properties[3] = encryptionText;
        PropertyReference1Impl qualityText = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CCWirelessListHeader.class), "qualityText",
                "getQualityText()Lcom/fenvotor/android/view/CCTextView;");
        Reflection.property1(qualityText);
        properties[4] = qualityText;
        PropertyReference1Impl line = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CCWirelessListHeader.class), "line",
                "getLine()Lcom/fenvotor/android/view/CCView;");
        Reflection.property1(line);
        properties[5] = line;
        DELEGATES = properties;
    }

    public CCWirelessListHeader(Context context, AttributeSet attributeSet) {
        // Passes 0 as the default style attribute to the CCView base.
        super(context, attributeSet, 0);
    }

    public final CCTextView getEncryptionText() {
        Lazy view = this.encryptionTextView;
        return (CCTextView) view.getValue();
    }

    public final CCView getLine() {
        Lazy view = this.lineView;
        return (CCView) view.getValue();
    }

    /**
     * Returns null until setParent has been called.
     */
    public final WirelessSettingsActivity getParentActivity() {
        return this.parent;
    }

    public final CCTextView getQualityText() {
        Lazy view = this.qualityTextView;
        return (CCTextView) view.getValue();
    }

    public final CCButton getScanButton() {
        Lazy view = this.scanButtonView;
        return (CCButton) view.getValue();
    }

    public final CCTextView getSsidText() {
        Lazy view = this.ssidTextView;
        return (CCTextView) view.getValue();
    }

    public final FontFitTextView getTitleText() {
        Lazy view = this.titleTextView;
        return (FontFitTextView) view.getValue();
    }

    @Override
    public void initialize(Configuration configuration) {
        // The base initialize runs first. A non-null configuration skips every step below, so no
        // styling is applied and no click listener is attached.
        super.initialize(configuration);
        if (configuration == null) {
            getLine().setBackgroundColor(CCView.BorderColor());
            // The divider takes the border color and a height of 2, the units being those that
            // CCView.resizeHeight uses.
            CCView.resizeHeight(getLine(), 2);
            getTitleText().setText(getString(StringRes.WirelessScreen_Scan_Header_Title));
            getTitleText().setTextColor(CCView.BorderColor());
            // Text sizes step down from here: 20 for the title, 18 for the column labels and 16
            // for the button.
            CCView.resizeText(getTitleText(), 20);
            getSsidText().setText(getString(StringRes.WirelessScreen_SSID_Title));
            getEncryptionText().setText(getString(StringRes.WirelessScreen_Encryption_Title));
            getQualityText().setText(getString(StringRes.WirelessScreen_Quality_Title));
            getSsidText().setTextColor(CCView.BodyTextColor());
            getEncryptionText().setTextColor(CCView.BodyTextColor());
            getQualityText().setTextColor(CCView.BodyTextColor());
            CCView.resizeText(getSsidText(), 18);
            CCView.resizeText(getEncryptionText(), 18);
            CCView.resizeText(getQualityText(), 18);
            CCView.skinButton(getScanButton());
            CCView.resizeText(getScanButton(), 16);
            // The button is set to 75 wide and 38 high after the skin and text size are applied.
            CCView.resizeView(getScanButton(), 75, 38);
            getScanButton().setText(getString(StringRes.WirelessScreen_ScanButton_Title));
            getScanButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The parent is read at tap time rather than when the listener is created, so
                    // setParent may also be called after initialize.
                    WirelessSettingsActivity parentActivity = CCWirelessListHeader.this.getParentActivity();
                    if (parentActivity != null) {
                        parentActivity.scanWirelessNetworks();
                    }
                }
            });
        }
    }

    @Override
    public int layoutRes() {
        // Layout resource handed to the CCView base for this header.
        return LayoutRes.wireless_list_header;
    }

    public final void setParent(WirelessSettingsActivity wirelessSettingsActivity) {
        this.parent = wirelessSettingsActivity;
    }
}
