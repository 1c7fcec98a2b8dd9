/*
 * LayoutInflater factory that takes over inflation of the platform's internal list menu item view
 * and recolors it after creation. It builds that view by reflection through the (Context,
 * AttributeSet) constructor. It then posts a runnable that sets the background to the
 * ResellerInfoModel theme color when one exists, else the navigation bar color, and tints each
 * leaf TextView and ImageView with the activity's dropdown text color. For any other name, or when
 * reflection fails, it returns null and the inflater creates the view in its usual way.
 */
package app.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.view.ids.ColorRes;

import com.fenvotor.android.model.reseller.ResellerInfoModel;

import java.lang.reflect.Constructor;
import java.util.List;

public class MenuItemThemeFactory implements LayoutInflater.Factory {

    /**
     * activity supplies the text color, the child view list and the application context;
     * themeActivity is the context for the theme check and the fallback color.
     * NetworkAwareActivity passes itself for both.
     */
    public final NetworkAwareActivity activity;
    public final NetworkAwareActivity themeActivity;

    public MenuItemThemeFactory(NetworkAwareActivity activity, NetworkAwareActivity themeActivity) {
        this.activity = activity;
        this.themeActivity = themeActivity;
    }

    @Override
    public View onCreateView(String name, final Context context, final AttributeSet attrs) {
        // If we are inflating a MenuItem
        if (name.equalsIgnoreCase("com.android.internal.view.menu.ListMenuItemView")) {
            try {
                // Load class and constructor
                final Class<?> aClass = context.getClassLoader().loadClass(name).asSubclass(ViewGroup.class);
                final Constructor<?> constructor = aClass.getConstructor(NetworkAwareActivity.VIEW_CONSTRUCTOR_ARGS);

                // Instantiate view with constructor
                final ViewGroup itemView = (ViewGroup) constructor.newInstance(context, attrs);
                // Theme the item once it has been laid out on the main thread
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            ColorDrawable themeColor = null;
                            // A theme color stored in ResellerInfoModel takes precedence over
                            // navigation_bar_background_color.
                            if (ResellerInfoModel.hasAppTheme(themeActivity)) {
                                themeColor = new ColorDrawable(ResellerInfoModel.getAppTheme(activity.getApplicationContext()));
                            } else {
                                themeColor = new ColorDrawable(AppUtils.getColor(themeActivity, ColorRes.navigation_bar_background_color));
                            }
                            itemView.setBackground(themeColor);

                            int color = activity.getDropdownTextColor(itemView);

                            List<View> views = activity.collectChildViews(itemView);

                            for (int i = 0; i < views.size(); i++) {
                                View nextView = views.get(i);
                                // collectChildViews yields only leaf views, so TextViews and
                                // ImageViews inside nested groups are reached; other leaf types
                                // keep their colors.
                                if (nextView instanceof TextView) {
                                    ((TextView) nextView).setTextColor(color);
                                } else if (nextView instanceof ImageView) {
                                    ((ImageView) nextView).setColorFilter(color);
                                    // The icon alpha follows the color's alpha, e.g. a color with
                                    // alpha 0x80 gives an image alpha of 128 out of 255.
                                    int alpha = Color.alpha(color);
                                    ((ImageView) nextView).setImageAlpha(alpha);
                                }
                            }
                        } catch(Exception e) {
                            // Theming failures are ignored
                        }
                    }
                });

                // The posted theming runs after this return, once the current message on this
                // thread has finished.
                return itemView;
            } catch (Exception e) {
                // Fall back to the default inflation
            }
        }
        return null;
    }
}
