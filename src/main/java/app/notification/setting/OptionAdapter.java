/*
 * Supplies rows for a list of notification options, each showing text and a check mark that is
 * visible when the option counts as selected. A selected option is coloured with the reseller
 * theme when the RESELLER_APP flag is set and a theme exists, otherwise with app_theme_color. An
 * unselected option uses main_app_text_color. In health-check mode every row shows the fixed
 * health-check label and selection is a substring test on the selected list's text. Otherwise the
 * row shows the option name and selection needs an exact entry.
 */
package app.notification.setting;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.view.ids.BoolRes;
import app.view.ids.ColorRes;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.model.camera.field.StringSelectorOptions;
import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;

public class OptionAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public boolean healthCheck;
    public ArrayList<StringSelectorOptions> options;
    /**
     * Names the user has chosen, matched against option names by exact entry or, in health-check
     * mode, against the list's string form.
     */
    public ArrayList<String> selected;

    public static class OptionHolder {
        public IconTextView check;
        public TextView text;
    }

    /**
     * b sets healthCheck, which switches getView between the health-check label and the option's
     * own name.
     */
    public OptionAdapter(Context context1, ArrayList<StringSelectorOptions> options1, ArrayList<String> selected1, boolean b, OptionFilter filter) {
        options = options1;
        selected = selected1;
        healthCheck = b;
        context = context1;
        inflater = LayoutInflater.from(context1);
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int i) {
        return options.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long)i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        StringSelectorOptions option1 = (StringSelectorOptions)options.get(i);
        OptionHolder optionHolder;
        // A row is inflated and its holder stored as the tag only when no recycled view is
        // supplied; a recycled row reuses that holder, so every branch below must reset colour and
        // visibility.
        if (view == null) {
            view = inflater.inflate(LayoutRes.notification_option_item, null);
            optionHolder = new OptionHolder();
            optionHolder.check = view.findViewById(ViewIds.string_selector_check);
            optionHolder.text = view.findViewById(ViewIds.string_selector_text_view);
            view.setTag(optionHolder);
        } else {
            optionHolder = (OptionHolder)view.getTag();
        }
        TextView textView;
        if (healthCheck) {
            optionHolder.text.setText(StringRes.health_check_text);
            // Example: if selected holds "true", its text "[true]" contains an option named
            // "true", so the check shows; an option named "false" would not match.
            if (selected.toString().contains(option1.getName())) {
                optionHolder.check.setVisibility(View.VISIBLE);
                if (context.getResources().getBoolean(BoolRes.RESELLER_APP) && ResellerInfoModel.hasAppTheme(context)) {
                    optionHolder.text.setTextColor(ResellerInfoModel.getAppTheme(context));
                    optionHolder.check.setTextColor(ResellerInfoModel.getAppTheme(context));
                } else {
                    textView = optionHolder.text;
                    textView.setTextColor(androidx.core.content.ContextCompat.c(context, ColorRes.app_theme_color));
                }
            } else {
                // 8 is View.GONE, so an unselected row hides the check entirely.
                optionHolder.check.setVisibility(8);
                textView = optionHolder.text;
                textView.setTextColor(androidx.core.content.ContextCompat.c(context, ColorRes.main_app_text_color));
            }
            Log.e("updated=>", option1.getName());
        } else {
            optionHolder.text.setText(option1.getName());
            textView = optionHolder.text;
            textView.setVisibility(View.VISIBLE);
            // Exact list membership, unlike the substring test used in health-check mode.
            if (selected.contains(option1.getName())) {
                optionHolder.check.setVisibility(View.VISIBLE);
                if (context.getResources().getBoolean(BoolRes.RESELLER_APP) && ResellerInfoModel.hasAppTheme(context)) {
                    optionHolder.text.setTextColor(ResellerInfoModel.getAppTheme(context));
                    optionHolder.check.setTextColor(ResellerInfoModel.getAppTheme(context));
                } else {
                    textView = optionHolder.text;
                    textView.setTextColor(androidx.core.content.ContextCompat.c(context, ColorRes.app_theme_color));
                }
            } else {
                optionHolder.check.setVisibility(8);
                textView = optionHolder.text;
                textView.setTextColor(androidx.core.content.ContextCompat.c(context, ColorRes.main_app_text_color));
            }
            // Runs after the selection colouring, so a disabled option gets the plain text colour
            // even when selected, and its check is drawn at half opacity.
            if (!option1.isEnable()) {
                optionHolder.text.setTextColor(androidx.core.content.ContextCompat.c(context, ColorRes.main_app_text_color));
                optionHolder.check.setAlpha(0.5F);
            } else {
                optionHolder.check.setAlpha(1.0F);
            }
        }
        return view;
    }

}
