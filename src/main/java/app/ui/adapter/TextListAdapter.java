/*
 * Shows a list of strings in single-line rows, with an optional trailing arrow view. Each row is
 * inflated once and keeps its text and arrow views in a holder on the row's tag. When a row is
 * recycled, only its text is bound again.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.view.ids.LayoutRes;
import app.view.ids.ViewIds;

import java.util.List;

public class TextListAdapter extends ArrayAdapter<String> {

    public boolean showArrow = false;

    public TextListAdapter(Context context, List<String> objects, boolean showArrow) {
        super(context, LayoutRes.basic_text_list_item, objects);
        this.showArrow = showArrow;
    }

    public static class TextListViewHolder {
        public TextView textView;
        public View arrowView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        TextListViewHolder holder = null;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(LayoutRes.basic_text_list_item, parent, false);

            holder = new TextListViewHolder();

            holder.arrowView = rowView.findViewById(ViewIds.basic_next);
            // The arrow is hidden only at inflation, so showArrow has to be set before rows are
            // created. Recycled rows keep whatever arrow visibility they were inflated with.
            if (!this.showArrow) {
                holder.arrowView.setVisibility(View.GONE);
            }
            holder.textView = (TextView) rowView.findViewById(ViewIds.basic_text_field);

            rowView.setTag(holder);

        } else {
            holder = (TextListViewHolder) rowView.getTag();
        }

        holder.textView.setText(this.getItem(position));

        return rowView;
    }
}
