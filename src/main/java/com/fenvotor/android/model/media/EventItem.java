/*
 * Holds one event on a camera's media timeline; its LoganSquare mapper fills it from JSON and also
 * reads and writes the display fields imageCarousel, showItem and shouldChangeColor. The two match
 * methods test the event against a list of filters by comparing each enabled filter's analytic
 * label with keys or classifications found in eventData. compareTo sorts events newest first, and
 * getTimelineColor picks a timeline color resource from the shouldChangeColor flag.
 */
package com.fenvotor.android.model.media;

import android.content.Context;
import android.graphics.Bitmap;

import app.R;
import app.event.model.EventListStore;
import app.data.date.FlexibleDateConverter;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.fenvotor.android.obfuscation.viewholders.GalreRoFilterItem;

import app.util.AppUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class EventItem implements Comparable<EventItem> {
    @JsonField(name = "camera_hash")
    public String cameraHash;

    @JsonField(name = "event_id")
    public String eventId;

    @JsonField(typeConverter = FlexibleDateConverter.class)
    public Date date;

    @JsonField(typeConverter = FlexibleDateConverter.class)
    public Date end;

    @JsonField(name = "event_length")
    public Integer eventLength;
    @JsonField(name = "event_data")
    public Map<String, Map<String, Object>> eventData = null;

    public Bitmap imageCarousel;

    /**
     * The defaults here apply whenever the JSON lacks these keys, because parsing starts from a
     * fresh EventItem.
     */
    public boolean showItem = true;

    public boolean shouldChangeColor = false;

    // Without event data or without filters every event matches
    public boolean matchesEventData(List<GalreRoFilterItem> galreRoFilterItems) {
        if (eventData != null && eventData.size() > 0) {
            if (galreRoFilterItems == null || galreRoFilterItems.size() == 0) {
                return true;
            }
            // An exact key match returns true at once, while a case-insensitive match only sets
            // this flag and the loop goes on. For example, label "Person" against key "person"
            // sets matched, and true is returned after the loop. Disabled filters are ignored, so
            // a list of only disabled filters yields false.
            boolean matched = false;
            for (GalreRoFilterItem galreRoFilterItem : galreRoFilterItems) {
                if (galreRoFilterItem.getEnabled()) {
                    Map<String, Object> map = eventData.get("event_data");
                    String analyticTitle = galreRoFilterItem.getAnalytic().getLabel();
                    if (map != null) {
                        if (map.containsKey(analyticTitle)) {
                            return true;
                        } else {
                            for (String key : map.keySet()) {
                                if (key.equalsIgnoreCase(analyticTitle)) {
                                    matched = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            return matched;
        } else {
            return true;
        }
    }

    // Without event data or without filters every event matches
    public boolean matchesCloudAi(List<GalreRoFilterItem> filters) {
        if (eventData != null && eventData.size() > 0) {
            if (filters == null || filters.size() == 0) {
                return true;
            }
            // A filter counts as matched only when it is enabled and the "cloudAi" group exists;
            // with no such group every filter is passed over and the result is false.
            boolean return_value = false;
            for (GalreRoFilterItem filter : filters) {
                 if (filter.getEnabled()) {
                     Map<String, Object> eventMap = eventData.get("cloudAi");
                     if (eventMap == null) {
                         continue;
                     }
                     for (String key : eventMap.keySet()) {
                        // Each entry of the cloudAi group is read as a map, wrapped in a
                        // JSONObject, and its classifications are joined into one string by
                        // EventListStore.joinClassifications.
                        Map<String, Object> value = (Map<String, Object>)eventMap.get(key);
                        JSONObject payload = new JSONObject(value);
                        String cloudAiClassifications = EventListStore.joinClassifications(payload);
                        String analyticTitle = filter.getAnalytic().getLabel();
                        // This is a case-insensitive substring test, so the label "car" matches a
                        // joined string containing "Car".
                        if (cloudAiClassifications.toLowerCase().contains(analyticTitle.toLowerCase())) {
                            return_value = true;
                            break;
                        }
                     }
                 }
            }
            return return_value;
        } else {
            return true;
        }
    }

    public EventItem() {

    }

    @Override
    public int compareTo(EventItem another) {
        // Comparing the other item's date with this one reverses the natural order, so sorting
        // puts the newest date first; both dates must be non-null.
        return another.date.compareTo(this.date);
    }

    /**
     * Reads the flag from the eventItem argument, not from this. If shouldChangeColor is false the
     * result is the media color; if it is true, showCR chooses between the cr media color and the
     * loaded area color.
     */
    public int getTimelineColor(boolean showCR, Context context, EventItem eventItem){
        return AppUtils.getColor(context, eventItem.shouldChangeColor ? showCR ? R.color.main_app_timeline_cr_media_color : R.color.main_app_timeline_loaded_area_color : R.color.main_app_timeline_media_color);

    }
}
