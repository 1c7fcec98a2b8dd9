package com.fenvotor.android.obfuscation.viewholders;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.pager.RecyclerPageAdapter;
import app.upgrade.camera.UpgradeCenterItem;
import app.view.ids.ViewIds;

import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;

import java.lang.ref.WeakReference;

/**
 * Holders of the upgrade center's camera list.
 */
public class ViewHolder_UpgradeCenterScreen {

    /**
     * One camera card (layout upgrade_center_item_cell): snapshot, name, state text, details,
     * upload progress, the check/upgrade button, the cog and the busy spinner.
     */
    public static class ViewHolder_UpgradeCenterCell extends RecyclerPageAdapter.TaggedViewHolder {
        public WeakReference<UpgradeCenterItem> item = new WeakReference<>(null);
        public CardView parentView;
        public CardView parentViewInner;
        public CCTextView name;
        public CCTextView infoLabel;
        public CCTextView cameraInfoTitle;
        public CCTextView cameraInfo;
        public CCTextView percent;
        public IconButton checkUpgradeButton;
        public IconTextView cog;
        public ImageView snapshot;
        public ProgressBar progressView;
        public FrameLayout spinnerLayout;

        public ViewHolder_UpgradeCenterCell(View itemView) {
            super(itemView);
            parentView = itemView.findViewById(ViewIds.parentView);
            parentViewInner = itemView.findViewById(ViewIds.parentViewInner);
            name = itemView.findViewById(ViewIds.name);
            infoLabel = itemView.findViewById(ViewIds.infoLabel);
            cameraInfoTitle = itemView.findViewById(ViewIds.cameraInfoTitle);
            cameraInfo = itemView.findViewById(ViewIds.cameraInfo);
            percent = itemView.findViewById(ViewIds.percent);
            checkUpgradeButton = itemView.findViewById(ViewIds.checkUpgradeButton);
            cog = itemView.findViewById(ViewIds.cog);
            snapshot = itemView.findViewById(ViewIds.snapshot);
            progressView = itemView.findViewById(ViewIds.progressView);
            spinnerLayout = itemView.findViewById(ViewIds.spinnerLayout);
        }

        /**
         * Shows the item: its name, state text, details, progress and snapshot, and the check box
         * that marks it for the upgrade ({fa-check-square-o} when enabled). Items on the up-to-date
         * and error pages have no check box.
         */
        public void refreshWithItem(UpgradeCenterItem item, boolean requested) {
            this.item = new WeakReference<>(item);
            name.setText(item.getCameraName());
            parentView.setCardBackgroundColor(CCView.BorderColor());
            parentViewInner.setCardBackgroundColor(CCView.BGColor());
            infoLabel.setText(item.getStateText(itemView.getContext()));
            cameraInfoTitle.setText(item.getDetails());
            cameraInfo.setText(item.getDescription());
            updateSpinnerVisibility(item.upgrading && !item.isSdkUploading());
            boolean checkable = item.getPageType() == UpgradeCenterItem.PageType.UpgradeCenterPageType_UPGRADABLE && !item.upgrading;
            checkUpgradeButton.setVisibility(checkable ? View.VISIBLE : View.INVISIBLE);
            checkUpgradeButton.setText(item.enabled ? "{fa-check-square-o}" : "{fa-square-o}", TextView.BufferType.NORMAL);
            cog.setVisibility(View.GONE);
            updateProgress(item.isSdkUploading(), item.percent);
            if (requested) {
                updateSnapshotImage(item.loadSnapshot(app.snapshot.SnapshotManager.SnapshotSize.THUMBNAIL), false);
            }
        }

        /** The progress bar and percent show while a file is downloaded, uploaded or installed. */
        public void updateProgress(boolean uploading, int value) {
            progressView.setVisibility(uploading ? View.VISIBLE : View.GONE);
            percent.setVisibility(uploading ? View.VISIBLE : View.GONE);
            progressView.setProgress(value);
            percent.setText(value + "%");
        }

        /** A null bitmap keeps the current image unless clear is set. */
        public void updateSnapshotImage(Bitmap bitmap, boolean clear) {
            if (bitmap != null || clear) {
                snapshot.setImageBitmap(bitmap);
            }
        }

        public void updateSpinnerVisibility(boolean show) {
            spinnerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
