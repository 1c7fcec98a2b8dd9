/*
 * Builds the side-menu drawer from SideMenuCell items in three row kinds: spaces, separators, and
 * regular entries that have a font or image icon, a title and an optional badge. How a regular row
 * looks depends on state the caller sets (selectedPosition, enabledPositions, tintEnabled) and on
 * upgrade-center progress and pending count. For the global motion detection cell it also depends
 * on the current user's system status and role. The constructor registers the adapter with
 * UpgradeCenterManager, and finish, error and badge-count events redraw the list through refresh.
 * Only regular rows listed in enabledPositions accept clicks.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.camera.config.CameraSessionController;
import app.camera.config.FeatureToggle;
import app.camera.config.UserRole;
import app.ui.base.BaseSideMenuActivity.SideMenuCell;
import app.ui.base.BaseSideMenuActivity.SideMenuCellList;
import app.ui.base.BaseSideMenuActivity.SideMenuCellType;
import app.upgrade.camera.UpgradeCenterItem;
import app.upgrade.center.UpgradeCenterManager;
import app.util.AppUtils;
import app.view.ids.BoolRes;
import app.view.ids.ColorRes;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.TreeSet;

public class SideMenuAdapter extends ArrayAdapter<SideMenuCell> implements UpgradeCenterManager.UpgradeListener {

    /**
     * When true, image icons are recolored to match the row's state: normal, selected, disabled or
     * camera-system state.
     */
    public boolean tintEnabled = false;

    /**
     * -1 leaves every row unselected. The row at the matching position gets the selected color
     * instead of the enabled or disabled colors.
     */
    public int selectedPosition = -1;

    /**
     * Positions drawn in the normal color that also accept clicks; any position absent from the
     * set is drawn disabled, and isEnabled returns false for it. Because this is a set, adding a
     * position twice has no effect.
     */
    public TreeSet<Integer> enabledPositions = new TreeSet<>();
    public void enablePosition(Integer position)
    {
        // Null positions are ignored.
        if (position != null) {
            enabledPositions.add(position);
        }
    }

    public SideMenuAdapter(Context context, SideMenuCellList items, boolean tintEnabled) {
        // Passing 0 for both resources works here because getView inflates every row itself.
        super(context, 0 /*resourceId*/, 0 /*textViewResourceId*/, items);

        this.inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.tintEnabled = tintEnabled;

        // From here on, upgrade events reach this adapter; refresh is its only reaction to them.
        UpgradeCenterManager.getInstance().addListener(this);
    }

    public void refresh(){
        AppUtils.Task t = new AppUtils.Task() {
            @Override
            public void run() {

                // The redraw is wrapped in a task and handed to AppUtils' UI-thread runner rather
                // than run directly on the calling thread.
                notifyDataSetChanged();

            }
        };

        AppUtils.INSTANCE.runOnUiThread(t);
    }

    /**
     * Only the finish, error and badge-count callbacks trigger a redraw; the other upgrade
     * callbacks do nothing.
     */
    @Override
    public void onReset() {

    }

    @Override
    public void onRefreshRequested() {

    }

    @Override
    public void onItemsLoaded(UpgradeCenterManager.UpgradeItemList changed) {

    }

    @Override
    public void onItemsChanged(UpgradeCenterManager.UpgradeItemList changed) {

    }

    @Override
    public void onItemFinished(UpgradeCenterItem item) {
        this.refresh();
    }
    @Override
    public void onItemError(UpgradeCenterItem removed) {
        this.refresh();
    }
    @Override
    public void onItemStateChanged(UpgradeCenterItem updated, boolean visualUpdateNeeded) {

    }
    @Override
    public void onBadgeCountChanged(int count) {
        this.refresh();
    }
    @Override
    public void onItemMessage(UpgradeCenterItem item, String message) {

    }
    @Override
    public boolean matchesValue(String message, String filter) {

        return false;
    }

    public static class SideMenuViewHolder {
        public IconTextView faIconView;
        public ImageView iconView;
        public TextView titleView;
        public TextView badgeView;
    }

    /**
     * The inflater is fetched once in the constructor and reused for every row.
     */
    public LayoutInflater inflater = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        int type = getItemViewType(position);

        SideMenuViewHolder holder = null;

        if (view == null) {

            // The choice between the font icon and the image icon is made here at inflation time
            // and made again for the bound item each time the row is drawn.
            if (type == 0) {

                view = inflater.inflate(LayoutRes.main_app_drawer_list_item, parent, false);

                holder = new SideMenuViewHolder();

                holder.titleView = (TextView) view.findViewById(ViewIds.drawer_text_view);
                holder.iconView = (ImageView) view.findViewById(ViewIds.drawer_image_view);
                holder.faIconView = (IconTextView) view.findViewById(ViewIds.drawer_fa_text_view);

                holder.badgeView = (TextView) view.findViewById(ViewIds.badgeIcon);
                // The badge is styled once here and stays hidden until a positive pending count is
                // bound.
                CCView.skin(holder.badgeView, Color.RED, 26f, 2, Color.RED);
                holder.badgeView.setVisibility(View.GONE);

                SideMenuCell item = getItem(position);
                holder.faIconView.setVisibility((item.enabled) ? View.VISIBLE : View.GONE);
                holder.iconView.setVisibility((item.enabled) ? View.GONE : View.VISIBLE);

                view.setTag(holder);

            } else if (type == 1) {
                view = inflater.inflate(LayoutRes.main_app_drawer_separator_list_item, parent, false);

            } else if (type == 2) {
                view = inflater.inflate(LayoutRes.main_app_drawer_space_list_item, parent, false);

            }

        } else if (type == 0) {

            holder = (SideMenuViewHolder) view.getTag();

        } else{

            // A recycled separator or space row hides any drawer text, image or font-icon views it
            // contains. Layouts that lack those views give null from findViewById, hence the null
            // checks.
            TextView t = view.findViewById(ViewIds.drawer_text_view);
            ImageView i = view.findViewById(ViewIds.drawer_image_view);
            IconTextView f = view.findViewById(ViewIds.drawer_fa_text_view);

            if(t != null) {
                t.setVisibility(View.GONE);
            }

            if(f != null) {
                f.setVisibility(View.GONE);
            }

            if(i != null) {
                i.setVisibility(View.GONE);
            }
        }

        // The holder is null for separators and spaces, so only regular rows are bound below.
        if ((holder != null)) {

            SideMenuCell item = getItem(position);

            if (item != null) {

                holder.titleView.setText(item.title);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.faIconView.setVisibility((item.enabled) ? View.VISIBLE : View.GONE);
                holder.iconView.setVisibility((item.enabled) ? View.GONE : View.VISIBLE);
                if (holder.faIconView.getVisibility() == View.VISIBLE)
                {
                    // The icon name is wrapped in braces to form an Iconify icon token; for
                    // example, iconText "fa-bell" becomes "{fa-bell}".
                    holder.faIconView.setText("{" + item.iconText + "}", TextView.BufferType.NORMAL);

                    if(item.cellType == SideMenuCellType.SideMenuCellType_UpgradeCenter)
                    {
                        boolean busy = false;
                        // Any in-progress upgrade item replaces the cell icon with a spinning cog;
                        // the loop stops at the first one it finds.
                        for(UpgradeCenterItem upgradeItem : UpgradeCenterManager.getInstance().items)
                        {
                            if(upgradeItem.isInProgress()){
                                busy = true;
                                break;
                            }
                        }

                        if(busy){
                            holder.faIconView.setText("{fa-cog spin}", TextView.BufferType.NORMAL);
                        }

                        int count = UpgradeCenterManager.getInstance().getPendingCount();
                        // A zero or negative pending count hides the badge.
                        if (count <= 0) {
                            holder.badgeView.setVisibility(View.GONE);
                        } else {
                            holder.badgeView.setVisibility(View.VISIBLE);

                            String oldText = holder.badgeView.getText().toString();
                            String newText = String.valueOf(count);
                            // The pop animation runs only when the number changes, for example
                            // from "2" to "3". Rebinding with the same count just sets the same
                            // text again.
                            boolean isSame = oldText.equals(newText);
                            holder.badgeView.setText(newText);
                            if(!isSame)
                            {
                                //Animation
                                ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                                // The badge scales from nothing to full size about its own center
                                // over 300 ms, overshooting slightly before it settles.
                                anim.setDuration(300);
                                anim.setInterpolator(new OvershootInterpolator());
                                holder.badgeView.startAnimation(anim);
                            }
                        }
                    }
                }
                else if (holder.iconView.getVisibility() == View.VISIBLE) {
                    // The drawable is set first so that the tint calls can read it back with
                    // getDrawable and recolor it.
                    holder.iconView.setImageResource(item.imageResId);
                    if (this.tintEnabled) {
                        holder.iconView.setImageDrawable(AppUtils.INSTANCE.tintDrawable(getContext(), holder.iconView.getDrawable(), ColorRes.app_menu_text_tint_color));
                    }
                }

                if (selectedPosition == position) {

                    // Reseller builds take the selected color from ResellerInfoModel's app theme
                    // instead of the color resource.
                    if(!getContext().getResources().getBoolean(BoolRes.RESELLER_APP)) {
                        holder.titleView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.app_menu_text_tint_color_selected));
                        holder.faIconView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.app_menu_text_tint_color_selected));
                    }
                    else {
                        holder.titleView.setTextColor(ResellerInfoModel.getAppTheme(getContext()));
                        holder.faIconView.setTextColor(ResellerInfoModel.getAppTheme(getContext()));
                    }

                    if (this.tintEnabled) {
                        holder.iconView.setImageDrawable(AppUtils.INSTANCE.tintDrawable(getContext(), holder.iconView.getDrawable(), ColorRes.app_menu_text_tint_color_selected));
                    }
                }
                else if(item.cellType != SideMenuCellType.SideMenuCellType_GlobalMotionDetection )
                {
                    if (enabledPositions.contains(position)) {
                        holder.titleView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.app_menu_text_tint_color));
                        holder.faIconView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.app_menu_text_tint_color));
                    } else {
                        holder.titleView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.app_menu_text_tint_color_disabled));

                        // With tinting on, a disabled row recolors only the image icon and leaves
                        // the font icon's color as it was last set. With tinting off, the font
                        // icon gets the disabled color instead.
                        if (this.tintEnabled) {
                            holder.iconView.setImageDrawable(AppUtils.INSTANCE.tintDrawable(getContext(), holder.iconView.getDrawable(), ColorRes.app_menu_text_tint_color_disabled));
                        } else {
                            holder.faIconView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.app_menu_text_tint_color_disabled));
                        }
                    }
                }
                else if(CameraSessionController.instance.user.getUser() != null && CameraSessionController.instance.user.getUser().getSystemStatus() == FeatureToggle.ENABLED)
                {
                    if(!getContext().getResources().getBoolean(BoolRes.RESELLER_APP)) {
                        holder.titleView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.app_menu_text_tint_color_selected));
                        holder.faIconView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.app_menu_text_tint_color_selected));
                    }
                    else {
                        holder.titleView.setTextColor(ResellerInfoModel.getAppTheme(getContext()));
                        holder.faIconView.setTextColor(ResellerInfoModel.getAppTheme(getContext()));
                    }

                    if(CameraSessionController.instance.user.getUser() != null && CameraSessionController.instance.user.getUser().getSubuserType() == UserRole.OWNER)
                    {
                        holder.titleView.setText(getContext().getResources().getString(StringRes.action_turn_cameras_off));
                    }
                    else
                    {
                        holder.titleView.setText(getContext().getResources().getString(StringRes.action_cameras_are_on));
                    }

                    if (this.tintEnabled) {
                        holder.iconView.setImageDrawable(AppUtils.INSTANCE.tintDrawable(getContext(), holder.iconView.getDrawable(), ColorRes.app_menu_text_tint_color_selected));
                    }
                }
                else
                {
                    // Otherwise, when there is no user or the status is not enabled, the cell uses
                    // the off-state color. Owners get the turn-on action and other users a message
                    // that the cameras are off.
                    holder.titleView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.global_motion_off_state_color));
                    holder.faIconView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.global_motion_off_state_color));

                    if(CameraSessionController.instance.user.getUser() != null && CameraSessionController.instance.user.getUser().getSubuserType() == UserRole.OWNER)
                    {
                       holder.titleView.setText(getContext().getResources().getString(StringRes.action_turn_cameras_on));
                    }
                    else
                    {
                        holder.titleView.setText(getContext().getResources().getString(StringRes.action_cameras_are_off));
                    }

                    if (this.tintEnabled) {
                        holder.iconView.setImageDrawable(AppUtils.INSTANCE.tintDrawable(getContext(), holder.iconView.getDrawable(), ColorRes.app_menu_text_tint_color));
                    }
                }
            }
        }
        // A plain View is returned as a fallback when no layout was inflated for the row's type.
        return (view != null) ? view : new View(getContext());
    }

    @Override
    public boolean isEnabled(int position) {

        // For example, a separator at position 1 is never clickable, even if 1 is in
        // enabledPositions. A regular row at position 4 becomes clickable only after
        // enablePosition(4) has been called.
        return (this.getItemViewType(position) == 0) && enabledPositions.contains(position) && super.isEnabled(position);
    }

    @Override
    public int getViewTypeCount() {
        // This must match the three values getItemViewType returns (0, 1 and 2), so that each kind
        // of row is recycled only into rows of the same kind.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        SideMenuCell item = getItem(position);
        if (item != null) {
            // first cell type is a space, second a separator, all others are regular items
            int ordinal = item.cellType.ordinal();
            if (ordinal == 0) {
                return 2;
            }
            if (ordinal == 1) {
                return 1;
            }
        }
        // Null items and every other cell type are treated as regular rows.
        return 0;
    }
}
