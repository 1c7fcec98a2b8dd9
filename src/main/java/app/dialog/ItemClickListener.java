/*
 * On click, tells the BadgeListener held in listenerRef the index of item within items, and does
 * nothing when listenerRef yields null; the header view passed in is not stored.
 */
package app.dialog;

import android.view.View;

import app.util.WeakValue;

import com.fenvotor.android.view.UpgradeCenterHeaderView;

import java.util.List;

public class ItemClickListener implements View.OnClickListener{

    public final WeakValue listenerRef;
    public final Object item;
    public final List items;


    public ItemClickListener(UpgradeCenterHeaderView headerView, WeakValue listenerRef, List items,  Object item )
    {
        this.listenerRef = listenerRef;
        this.items = items;
        this.item = item;
    }

    @Override
    public void onClick(View v) {

        if(this.listenerRef.get() != null) {

            // indexOf finds the first equal element and returns -1 when item is absent; that value
            // is passed on unchanged.
            final int pos = items.indexOf(item);

            ((UpgradeCenterHeaderView.BadgeListener) this.listenerRef.get()).onValueChanged(pos);
        }
    }
}
