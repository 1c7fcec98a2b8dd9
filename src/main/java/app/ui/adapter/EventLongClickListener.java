/*
 * Forwards a long press on an event row to the adapter's eventCallback, cast to
 * EventSelectListener, with the bound event and true.
 */
package app.ui.adapter;

import android.util.Log;
import android.view.View;

import app.playback.timeline.EventSelectListener;

import com.fenvotor.android.model.media.EventItem;

public class EventLongClickListener implements View.OnLongClickListener {
    public final EventAdapter adapter;
    public final EventItem event;

    public EventLongClickListener(EventAdapter adapter, EventItem event) {
        this.adapter = adapter;
        this.event = event;
    }

    @Override
    public boolean onLongClick(View view) {
        Log.e("longClick","1");
        ((EventSelectListener) adapter.eventCallback).onEventSelected(event, true);
        // Returning true reports the long click as handled, so Android does not also deliver a
        // normal click.
        return true;
    }

}
