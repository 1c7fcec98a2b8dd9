/*
 * Builds the short horizontal event strip for a timeline screen. showEvents picks at most three
 * events from the shared EventListStore.events list, sorts them and binds them to the fragment's
 * RecyclerView through a new EventAdapter. An event is picked only if it belongs to the fragment's
 * camera, passes the fragment's start and end filters and lies on the right side of the timeline
 * manager's targetTime. Every value is read from and written back to the TimelineFragment passed
 * in, and the chosen list is also stored as timelineMediaManager.filteredEvents. With preserve
 * false the list is hidden and the empty view is shown instead.
 */
package app.playback.timeline;

import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.event.model.EventListStore;
import app.media.image.ImageCallback;
import app.media.timeline.EventTimeComparator;
import app.media.timeline.TimelineMediaManager;
import app.ui.adapter.EventAdapter;

import com.fenvotor.android.model.media.EventItem;

import java.util.ArrayList;
import java.util.Collections;

public class EventListBinder implements ImageCallback {
        /**
         * Fragment whose views, filters, cameraHash and timelineMediaManager this binder reads,
         * and whose eventAdapter it replaces on each call with preserve true.
         */
        public final TimelineFragment fragment;

        public void showEvents(Bitmap imageResult, final boolean preserve) {

            // Nothing happens while eventList or emptyView is null, so neither view's visibility
            // is touched in that case.
            if ((fragment.eventList != null) && (fragment.emptyView != null)) {

                if (preserve) {
                    TimelineMediaManager mediaManager = fragment.timelineMediaManager;

                    // Collects at most three matching events around the current position
                    ArrayList<EventItem> list = new ArrayList<EventItem>();

                    // With an empty store, or a negative closest index, no loop runs and the strip
                    // is bound to an empty list but is still made visible.
                    if (EventListStore.events.size() > 0) {
                        int currentEventIndex = fragment.timelineMediaManager.findClosestEventIndex();

                        if (currentEventIndex > 0) {
                            // Walks backwards from the closest index down to 0, keeping this
                            // camera's events dated at or after targetTime. The loop keeps running
                            // after three are found, and the size check then rejects every later
                            // item.
                            for (int i = currentEventIndex; i >= 0; i--) {
                                EventItem item = EventListStore.events.get(i);


                                boolean isFilteredEvent1 = fragment.timelineMediaManager.matchesFilter(item,
                                        fragment.startFilters,
                                        fragment.endFilters);

                                if ((list.size() < 3)
                                        && item.cameraHash.equalsIgnoreCase(fragment.cameraHash)
                                        && (fragment.timelineMediaManager.targetTime.getTime() <= item.date.getTime())
                                        && (!fragment.timelineMediaManager.containsEvent(item, list))
                                        && isFilteredEvent1) {

                                    list.add(item);
                                }
                            }
                        }

                        // Runs only when the backward walk found fewer than three. It walks
                        // forward from the same index to the end, now keeping events dated at or
                        // before targetTime. Example: index 5 with two events found going back
                        // means at most one more is taken from 5, 6, 7 and on. Index 5 is visited
                        // by both walks, and containsEvent is checked against the list built so
                        // far.
                        if ((currentEventIndex > 0) && (list.size() < 3)) {
                            for (int i = currentEventIndex; i < EventListStore.events.size(); i++) {
                                EventItem item = EventListStore.events.get(i);
                                item.matchesEventData(fragment.startFilters);

                                boolean isFilteredEvent2 = fragment.timelineMediaManager.matchesFilter(item,
                                        fragment.startFilters,
                                        fragment.endFilters);


                                if ((list.size() < 3)
                                        && item.cameraHash.equalsIgnoreCase(fragment.cameraHash)
                                        && (fragment.timelineMediaManager.targetTime.getTime() >= item.date.getTime())
                                        && (!fragment.timelineMediaManager.containsEvent(item, list))
                                        && isFilteredEvent2) {

                                    list.add(item);
                                }
                            }
                        }

                        // With the closest index at 0, both walks cover the whole list from index
                        // 0: first events at or after targetTime, then, to fill up to three,
                        // events at or before it.
                        if (currentEventIndex == 0) {
                            for (int i = 0; i < EventListStore.events.size(); i++) {
                                EventItem item = EventListStore.events.get(i);

                                boolean isFilteredEvent3 = fragment.timelineMediaManager.matchesFilter(item,
                                        fragment.startFilters,
                                        fragment.endFilters);

                                if ((list.size() < 3)
                                        && item.cameraHash.equalsIgnoreCase(fragment.cameraHash)
                                        && (fragment.timelineMediaManager.targetTime.getTime() <= item.date.getTime())
                                        && (!fragment.timelineMediaManager.containsEvent(item, list))
                                        && isFilteredEvent3) {

                                    list.add(item);
                                }
                            }

                            for (int i = 0; i < EventListStore.events.size(); i++) {
                                EventItem item = EventListStore.events.get(i);

                                boolean isFilteredEvent3 = fragment.timelineMediaManager.matchesFilter(item,
                                        fragment.startFilters,
                                        fragment.endFilters);

                                if ((list.size() < 3)
                                        && item.cameraHash.equalsIgnoreCase(fragment.cameraHash)
                                        && (fragment.timelineMediaManager.targetTime.getTime() >= item.date.getTime())
                                        && (!fragment.timelineMediaManager.containsEvent(item, list))
                                        && isFilteredEvent3) {

                                    list.add(item);
                                }
                            }
                        }
                    }

                    // The list is stored on the manager first, so the sort below reorders the very
                    // list that is read back and given to the adapter.
                    mediaManager.filteredEvents = list;
                    Collections.sort(fragment.timelineMediaManager.filteredEvents, new EventTimeComparator(fragment.timelineMediaManager));

                    ArrayList<EventItem> filteredEvents = fragment.timelineMediaManager.filteredEvents;

                    // A new adapter is built on each call, with an EventSelectListener tied to the
                    // same fragment.
                    fragment.eventAdapter = new EventAdapter(filteredEvents, new EventSelectListener(fragment));
                    fragment.eventList.setHasFixedSize(true);
                    fragment.eventList.setNestedScrollingEnabled(false);
                    // Horizontal layout with reverseLayout set to true, so in a left-to-right
                    // layout the first sorted event is placed at the right-hand end.
                    fragment.eventList.setLayoutManager(new LinearLayoutManager(fragment.ensureEventLayout(), LinearLayoutManager.HORIZONTAL, true));
                    fragment.eventList.setAdapter(fragment.eventAdapter);

                    fragment.eventList.setVisibility(View.VISIBLE);
                    fragment.emptyView.setVisibility(View.GONE);
                } else {
                    fragment.eventList.setVisibility(View.GONE);
                    fragment.emptyView.setVisibility(View.VISIBLE);
                }
            }
        }

    public EventListBinder(TimelineFragment fragment) {
        this.fragment = fragment;
    }
}
