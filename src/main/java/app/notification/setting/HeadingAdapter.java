/*
 * Binds each HeadingItem in items to a heading row that shows a display label, a selection
 * indicator and a click handler. onBindViewHolder shows "classifications" as "Cloud AI" and
 * "detectors" as "Events", and capitalises the first letter of any other title. It shows the
 * indicator only for the selected item. Each row's HeadingClickListener receives this adapter and
 * the row position, and reads the categories through target, so target has to be a SettingTarget.
 */
package app.notification.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.view.ids.LayoutRes;
import app.view.ids.ViewIds;

import java.util.ArrayList;

public class HeadingAdapter extends RecyclerView.Adapter<HeadingAdapter.HeadingHolder> {
    /**
     * Read by getItemCount and onBindViewHolder; HeadingClickListener replaces it with the
     * setting's categories list before calling notifyDataSetChanged.
     */
    public ArrayList<HeadingItem> items;
    public NotificationTarget target;

    public static class HeadingHolder extends RecyclerView.ViewHolder {
        public View indicator;
        public TextView text;
        public LinearLayout root;

        public HeadingHolder(View view) {
            super(view);
            text = view.findViewById(ViewIds.headingText);
            indicator = view.findViewById(ViewIds.view);
            root = view.findViewById(ViewIds.rootLayout);
        }
    }

    public HeadingAdapter(ArrayList<HeadingItem> items1, NotificationTarget target1) {
        items = items1;
        target = target1;
    }

    public HeadingHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new HeadingHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.notification_heading, viewGroup, false));
    }

    public void onBindViewHolder(HeadingHolder headingHolder, int i) {
        HeadingItem option = (HeadingItem)items.get(i);
        String s = option.title;
        // b stays -1 for any other title, leaving s unchanged; 0 picks "Cloud AI" and 1 picks
        // "Events". Each hash test is confirmed with equals, so another title with the same hash
        // is not renamed.
        byte b = -1;
        int hashCode = s.hashCode();
        if (hashCode != -1863851667) {
            if (hashCode == -1032042163 && s.equals("classifications")) {
                b = 0;
            }
        } else if (s.equals("detectors")) {
            b = 1;
        }
        if (b != 0) {
            if (b == 1) {
                s = "Events";
            }
        } else {
            s = "Cloud AI";
        }
        // Only the first character changes, e.g. "motion" becomes "Motion"; an empty title would
        // make charAt(0) throw StringIndexOutOfBoundsException.
        StringBuilder builder = new StringBuilder(s);
        builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
        headingHolder.text.setText(builder.toString());
        if (option.selected) {
            headingHolder.indicator.setVisibility(View.VISIBLE);
        } else {
            headingHolder.indicator.setVisibility(View.GONE);
        }
        // A new listener is made on every bind and captures position i, so a rebind after
        // notifyDataSetChanged refreshes the position.
        headingHolder.root.setOnClickListener(new HeadingClickListener(this, i));
    }

    public int getItemCount() {
        return items.size();
    }
}
