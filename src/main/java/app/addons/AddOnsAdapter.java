/*
 * Binds a list of add-on type strings to rows that show a display name, plus a check icon for
 * entries also found in the selection list. Rows are recycled through a ViewHolder kept in the
 * view tag. Both lists are public fields that callers replace before calling notifyDataSetChanged.
 */
package app.addons;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.view.ids.BoolRes;
import app.view.ids.ColorRes;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;

public class AddOnsAdapter extends BaseAdapter {

    public ArrayList<String> items;
    /**
     * Each row string is compared with these entries using equals to decide whether the row is
     * checked.
     */
    public ArrayList<String> selectedItems;
    public Context context;
    public LayoutInflater inflater;

    public AddOnsAdapter(Context context, ArrayList<String> items, ArrayList<String> selectedItems) {
        this.items = items;
        this.selectedItems = selectedItems;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids stay stable only while the list order does
        // not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // With a null root, the layout_ attributes on the row layout's root element are not
            // applied.
            convertView = inflater.inflate(LayoutRes.add_ons_adapter, null);
            viewHolder = new ViewHolder();
            viewHolder.checkIcon = convertView.findViewById(ViewIds.string_selector_check);
            viewHolder.textView = convertView.findViewById(ViewIds.string_selector_text_view);
            convertView.setTag(viewHolder);
        } else {
            // Recycled rows carry the holder set in the branch above, so the findViewById lookups
            // run once per inflated row.
            viewHolder = (ViewHolder) convertView.getTag();
        }


        String item = items.get(position);
        String text="";

        // Known add-on types are shown with their display names
        switch (item) {

            // For example, an item "Uhd" shows the ultra_hd_text string, while an unknown item
            // "Night" is shown as is.
            case "Ai":
                text = viewHolder.textView.getResources().getString(StringRes.cloud_ai_text);
                break;
            case "Uhd":
                text = viewHolder.textView.getResources().getString(StringRes.ultra_hd_text);
        break;


            default:
                text = item;
            break;


        }
        viewHolder.textView.setText(text);

        Log.e("selected==>",selectedItems.toString()+ "=>"+item);

        // An item counts as selected only when the selection holds an entry equal to it.
        if (selectedItems.contains(item)) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
            // Reseller builds with a stored theme tint both the text and the check icon. Other
            // builds tint only the text, using the app color.
            if(context.getResources().getBoolean(BoolRes.RESELLER_APP) && ResellerInfoModel.hasAppTheme(context))
            {
                viewHolder.textView.setTextColor(ResellerInfoModel.getAppTheme(context));
                viewHolder.checkIcon.setTextColor(ResellerInfoModel.getAppTheme(context));
            }
            else {
                viewHolder.textView.setTextColor(ContextCompat.getColor(context, ColorRes.app_theme_color));
            }
        } else {
            viewHolder.checkIcon.setVisibility(View.GONE);
            // Unselected rows reset the color, because a recycled row may still carry the selected
            // tint.
            viewHolder.textView.setTextColor(ContextCompat.getColor(context, ColorRes.main_app_text_color));
        }
        return convertView;
    }

    public static class ViewHolder {
        public IconTextView checkIcon;
        public TextView textView;
    }
}
