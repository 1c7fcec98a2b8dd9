/*
 * Binds a list of EventItem objects to rows that show the event's carousel bitmap, a caption and a
 * click target. Each caption is assembled from the event's data map: a key of its "event_data"
 * entry, the comma-joined classification names from any "cloudAi" entry, and a date line and time
 * line from the event timestamp. One scrollOffset counter on the adapter is shared by every row,
 * and autoScroll keeps a self-reposting step per scroll view that pans it. Taps and long presses
 * go through EventClickListener and EventLongClickListener to eventCallback.
 */
package app.ui.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.media.download.GetMediaDataTask;
import app.media.image.ImageLoadListener;
import app.view.ids.LayoutRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.model.media.EventItem;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {

    /**
     * Held as passed, not copied; getItemCount and onBindViewHolder index into it directly.
     */
    public ArrayList<EventItem> events;
    /**
     * Both click listeners cast this to EventSelectListener, so the object must implement that
     * interface as well as ImageLoadListener.
     */
    public ImageLoadListener eventCallback;
    /**
     * Pixel offset of the next auto-scroll step. It belongs to the adapter rather than to a row,
     * so every row with a pending step advances the same counter.
     */
    public int scrollOffset = 0;

    public static class EventViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView eventImage;
        public HorizontalScrollView eventImageScroll;
        public ConstraintLayout childLayout;
        public TextView commonTextView;
        public View clickTarget;

        public ConstraintLayout mainLayout;

        public EventViewHolder(View itemView) {
            super(itemView);
            eventImage = (AppCompatImageView) itemView.findViewById(ViewIds.eventImage);
            eventImageScroll = (HorizontalScrollView) itemView.findViewById(ViewIds.eventImageScroll);
            childLayout = (ConstraintLayout) itemView.findViewById(ViewIds.childLayout);
            commonTextView = (TextView) itemView.findViewById(ViewIds.commonTextView);
            mainLayout = (ConstraintLayout) itemView.findViewById(ViewIds.mainLayout);
            RelativeLayout rootLayout = (RelativeLayout) itemView.findViewById(ViewIds.rootLayout);
            // onBindViewHolder attaches both the click and the long-click listener to this view.
            clickTarget=itemView.findViewById(ViewIds.view);
        }
    }


    public EventAdapter(ArrayList<EventItem> events, ImageLoadListener callback) {
        this.events = events;
        this.eventCallback = callback;
    }


    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View eventListView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.event_adapter_view, parent, false);
        EventViewHolder holder = new EventViewHolder(eventListView);
        return holder;
    }


    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        // imageCarousel is read without a null check, so each bound event needs one. Its width
        // becomes the child layout width, so the image lies at full width inside the scroll view,
        // and it is the limit autoScroll pans up to.
        EventItem event = events.get(position);
        Bitmap image = event.imageCarousel;
        int width = image.getWidth();
        image.getHeight();
        holder.childLayout.getLayoutParams().width = width;
        holder.eventImage.setImageBitmap(image);
        autoScroll(holder.eventImageScroll, width, holder.eventImage);
        Log.e("width=>", event.eventData.toString());

       for (String key:event.eventData.keySet()){
           Log.e("key=>", key);
           Log.e("value=>", String.valueOf(event.eventData.get(key)));
        }
        // The "event_data" entry is dereferenced below without a check, so every bound event needs
        // it; its keys give the caption's first line.
        Map<String, Object> eventDataMap = event.eventData.get("event_data");
        String key1="",key2="";
        // Stays null when the event has no cloud AI classifications
        String classficationKey2=null;

        // Each value under "cloudAi" becomes a JSONObject, and the names in its "classifications"
        // array are joined, e.g. names person and car give "person,car". The reset to "" inside
        // the loop means only the last value's names survive.
        boolean cloudai_classification = event.eventData.containsKey("cloudAi");
        if(cloudai_classification) {
            Map<String, Object> data2 = event.eventData.get("cloudAi");
            for (String s : data2.keySet()) {
                JSONObject jsonObject = new JSONObject(((Map) data2.get(s)));
                classficationKey2 = "";
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("classifications");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json_data = jsonArray.getJSONObject(i);
                        key2 = json_data.getString("name");
                        classficationKey2 = (classficationKey2.equals("")) ? key2 : (classficationKey2 + "," + key2);
                    }
                }catch (JSONException e) {
                    // A value without a classifications array lands here. classficationKey2 then
                    // stays "", so the caption keeps an empty classification line.
                    e.printStackTrace();
                }
                Log.e("classficationKey2=>",""+jsonObject.toString());
            }
            if (data2.toString() != null) {
                Map<String, ArrayList> data1 = (Map) data2.get("classifications");
                if (data1 !=null) {
                    for (String k : data1.keySet()) {
                        Log.e("classficationKey=>", k);
                    }
                }




            }
        }




















        if(eventDataMap.toString()!=null) {
                // key1 ends as the key visited last. For a key "MOTION" the first caption line
                // reads "Motion"; key1 must be non-empty for the substring calls below.
                for (String k : eventDataMap.keySet()) {
                    key1=k;
                    Log.e("key1=>", k);
                }

        }

        // date is in milliseconds, so dividing by 1000 gives seconds for formatLocalDateTime. The
        // result is split on spaces, and parts 0 and 1 become the date and time lines, so the
        // formatted text needs at least one space.
        String localDate=GetMediaDataTask.formatLocalDateTime(event.date.getTime()/1000L);
        String[] splitDate=localDate.split(" ");

        // It is null only when there was no "cloudAi" entry or that entry had no values; the
        // classification line is then left out.
        if(classficationKey2!=null) {
            holder.commonTextView.setText(key1.substring(0, 1).toUpperCase()+key1.substring(1).toLowerCase() + "\n" + classficationKey2 + "\n" + splitDate[0] + "\n" + splitDate[1]);
        }else
        {
            holder.commonTextView.setText(key1.substring(0, 1).toUpperCase()+key1.substring(1).toLowerCase() + "\n"  + splitDate[0] + "\n" + splitDate[1]);

        }
        holder.eventImageScroll.setHorizontalScrollBarEnabled(true);
        // New listeners are attached on every bind, replacing those for the event a recycled row
        // showed before.
        holder.clickTarget.setOnClickListener( new EventClickListener(this, event));
        holder.mainLayout.setLongClickable(true);
        holder.clickTarget.setOnLongClickListener( new EventLongClickListener(this, event));


    }

   /**
    * Every 3 s the scroll view is panned to the offset, which then steps by 500 px. Once the offset
    * passes the width it goes back to 0. For width 1200 the positions are 0, 500, 1000, then 0
    * again.
    */
   public void autoScroll(HorizontalScrollView scrollView, int width, AppCompatImageView image) {
        // A zero offset starts a cycle, so the view jumps to the start at once instead of waiting
        // for the first delayed step.
        if (scrollOffset == 0) {
            scrollView.scrollTo(scrollOffset, 0);
        }
        // The pending step is kept in the view's tag. Removing it first leaves at most one step
        // queued per scroll view when a row is rebound.
        Object previous = scrollView.getTag();
        if (previous instanceof Runnable) {
            scrollView.removeCallbacks((Runnable) previous);
        }
        Runnable step = new Runnable() {
            @Override
            public void run() {
                Log.e("scollView=>", scrollOffset+"==>"+width);

                // The comparison is inclusive, so an offset equal to the width is still shown. The
                // reset branch scrolls nothing itself and relies on the zero check at the top of
                // autoScroll to jump back to the start.
                if (width >= (scrollOffset)) {
                    scrollView.scrollTo(scrollOffset, 0);
                    scrollOffset = scrollOffset + 500;
                    autoScroll(scrollView, width, image);
                } else if (width < (scrollOffset)) {
                    scrollOffset = 0;
                    autoScroll(scrollView, width, image);
                }
            }
        };
        scrollView.setTag(step);
        // Each step reschedules itself through autoScroll, so the loop runs until a later call on
        // the same view removes the tagged runnable.
        scrollView.postDelayed(step, 3000L);
    }
}
