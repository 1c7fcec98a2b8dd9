/*
 * Binds one scanned wireless network into a list row: its SSID, its encryption type, and either a
 * signal-strength icon or a "none" label. The four views sit behind Lazy delegates and are read
 * through private getters. The constructor sizes them and sets the fixed label text once.
 * `initialize` is then called for each bind to recolor and refill the row, rounding the quality
 * into one of five icon buckets.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.R;
import app.pager.RecyclerPageAdapter;
import app.ui.wireless.WirelessListEntry;

import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.FontFitTextView;

import app.util.AppUtils;

import kotlin.Lazy;

public final class CCWirelessListEntryCell extends RecyclerPageAdapter.TaggedViewHolder {

    /**
     * Each delegate is read only through a private getter, which casts its value to the widget
     * type the row expects.
     */
    public final Lazy ssidText$delegate = AppUtils.lazyView(this, R.id.ssidText);

    public final Lazy encryptionText$delegate = AppUtils.lazyView(this, R.id.encryptionText);

    public final Lazy noQualityLabel$delegate = AppUtils.lazyView(this, R.id.noQualityLabel);

    public final Lazy qualityImage$delegate = AppUtils.lazyView(this, R.id.qualityImage);

    public CCWirelessListEntryCell(View itemView) {
        super(itemView);

        CCView.resizeText(getSsidText(), 18);
        CCView.resizeText(getEncryptionText(), 18);
        CCView.resizeText(getNoQualityLabel(), 18);
        CCView.resizeView(getQualityImage(), 40, 40);

        // The label text never depends on the item, so it is set once here rather than on every
        // bind.
        getNoQualityLabel().setText(getString(R.string.WirelessScreen_ScanQuality_None));
    }

    /**
     * A null item returns at once and leaves whatever the row showed before. The selection flag
     * picks one color that is applied to all three texts and used as a tint on the quality icon.
     */
    public final void initialize(WirelessListEntry item, boolean isSsidSelected) {
        if (item == null) return;

        int selectColor = CCView.OptionUnSelectColor();
        if (isSsidSelected) selectColor = CCView.OptionSelectColor();

        getSsidText().setTextColor(selectColor);
        getEncryptionText().setTextColor(selectColor);
        getNoQualityLabel().setTextColor(selectColor);
        getQualityImage().setColorFilter(selectColor);

        getSsidText().setText(item.ssid);
        getEncryptionText().setText(item.encryptionType);

        // Round the signal quality up to the next multiple of 20
        int qualityPercentage = 0;
        // A null quality stays 0 and shows the label. For example, 47 gives 47/20 = 2.35, which
        // rounds up to 3 and then 60, so the 60 icon is used. An input of 0 stays 0, and values
        // above 80, such as 130 giving 140, fall to the 100 icon.
        if (item.quality != null) {
            qualityPercentage = (int) (Math.ceil((double) item.quality.intValue() / 20) * 20);
        }

        // Both visibilities are set in each branch, so a row bound earlier never keeps the icon
        // and the label showing together.
        if (qualityPercentage == 0) {
            getQualityImage().setVisibility(View.GONE);
            getNoQualityLabel().setVisibility(View.VISIBLE);

        } else {

            Drawable qualityImageRef = null;

            if (qualityPercentage > 0) {
                if (qualityPercentage <= 20) {
                    qualityImageRef = ContextCompat.getDrawable(this.itemView.getContext(), R.drawable.wireless_quality_20);
                } else if (qualityPercentage <= 40) {
                    qualityImageRef = ContextCompat.getDrawable(this.itemView.getContext(), R.drawable.wireless_quality_40);
                } else if (qualityPercentage <= 60) {
                    qualityImageRef = ContextCompat.getDrawable(this.itemView.getContext(), R.drawable.wireless_quality_60);
                } else if (qualityPercentage <= 80) {
                    qualityImageRef = ContextCompat.getDrawable(this.itemView.getContext(), R.drawable.wireless_quality_80);
                } else {
                    qualityImageRef = ContextCompat.getDrawable(this.itemView.getContext(), R.drawable.wireless_quality_100);
                }
            }

            getQualityImage().setImageDrawable(qualityImageRef);
            getQualityImage().setVisibility(View.VISIBLE);
            getNoQualityLabel().setVisibility(View.GONE);
        }
    }

    private FontFitTextView getSsidText() {
        return (FontFitTextView) ssidText$delegate.getValue();
    }

    private FontFitTextView getEncryptionText() {
        return (FontFitTextView) encryptionText$delegate.getValue();
    }

    private FontFitTextView getNoQualityLabel() {
        return (FontFitTextView) noQualityLabel$delegate.getValue();
    }

    private ImageView getQualityImage() {
        return (ImageView) qualityImage$delegate.getValue();
    }
}
