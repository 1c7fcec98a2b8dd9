/*
 * Lists Record entries as cells that show the key as the title and the value as the message, with
 * a close button on records whose enabled flag is set. items is the same list passed to the
 * superclass constructor. Tapping close removes the bound record from it and calls
 * notifyDataSetChanged, which redraws the list and writes the new count into the label the caller
 * supplied.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.config.Record;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import java.util.List;

public class NotificationAdapter extends ArrayAdapter<Record> {

    public List<Record> items = null;
    /**
     * This must be non-null, because every notifyDataSetChanged writes the count into it.
     */
    public TextView countLabel = null;

    public NotificationAdapter(Context context, List<Record> objects, TextView countLabel) {
        super(context, LayoutRes.custom_cell_item, objects);
        this.items = objects;
        this.countLabel = countLabel;
    }

    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();

        // The singular string is used only for exactly one item. Both 0 and 2 take the plural, so
        // an empty list shows "0 " followed by the plural text.
        String s = (this.items.size() == 1) ? this.getContext().getResources().getString(StringRes.Notification_Center_title_single)
                : this.getContext().getResources().getString(StringRes.Notification_Center_title_plural);
        this.countLabel.setText(this.items.size() + " " + s);
    }

    public static class NotificationViewHolder {
        public TextView titleView;
        public TextView messageView;
        public Button closeButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        NotificationViewHolder holder = null;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(LayoutRes.custom_cell_item, parent, false);

            holder = new NotificationViewHolder();
            rowView.setTag(holder);

        } else {
            holder = (NotificationViewHolder) rowView.getTag();
        }

        Record e = this.items.get(position);

        // The holder's views are looked up again on every bind instead of once at inflation. The
        // click listener is also replaced on each bind, so a recycled row's button removes the
        // record that row currently displays.
        holder.closeButton = (Button) rowView.findViewById(ViewIds.closeCellButton);
        // Records whose enabled flag is false hide the button and so cannot be closed from the
        // list.
        holder.closeButton.setVisibility((e.enabled) ? View.VISIBLE : View.GONE);

        ImageView imageView = (ImageView) rowView.findViewById(ViewIds.iconImage);
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (items != null) {
                    // Removal goes through List.remove(Object), so it depends on the bound record
                    // matching an element of items.
                    items.remove(e);
                    notifyDataSetChanged();
                }
            }
        });

        holder.titleView = (TextView) rowView.findViewById(ViewIds.cellTitleLabel);
        holder.messageView = (TextView) rowView.findViewById(ViewIds.cellMessageBody);

        holder.titleView.setText(e.key);
        holder.messageView.setText(e.value);

        return rowView;
    }
}
