/*
 * Forwards a tap on an event row to the adapter's eventCallback, cast to EventSelectListener, with
 * the bound event and false, where the long-press path passes true.
 */
package app.ui.adapter;

import android.util.Log;
import android.view.View;

import app.playback.timeline.EventSelectListener;

import com.fenvotor.android.model.media.EventItem;

public class EventClickListener implements View.OnClickListener {
    public final EventAdapter adapter;
    public final EventItem event;

    public EventClickListener(EventAdapter adapter, EventItem event) {
        this.adapter = adapter;
        this.event = event;
    }

    @Override
    public void onClick(View view) {
        Log.e("longClick","2");
        ((EventSelectListener) adapter.eventCallback).onEventSelected(event, false);
    }
}
