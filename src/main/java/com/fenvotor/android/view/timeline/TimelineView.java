/*
 * Draws a horizontal camera timeline as a custom Android view. A window of timelineMinutes,
 * centred on the media manager's createdAt time, is mapped onto the view's content width, with one
 * array slot per pixel. rebuildTimeline turns the delegate's loaded ranges, media items and events
 * into lists of rectangles, colours, analytic filter lists and time labels. onDraw only paints
 * those lists, so a change of data shows only after a rebuild. The delegate must be a
 * TimelineFragment, because rebuilding casts it to read its managers, zoom and filters.
 * onSizeChanged sets the pixel size and the centre line, then rebuilds; setCameraHash rebuilds and
 * asks for a redraw.
 */
package com.fenvotor.android.view.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.R;
import app.camera.config.CameraSessionController;
import app.media.timeline.EventItemSparseArray;
import app.media.timeline.MediaItemSparseArray;
import app.media.timeline.TimelineMediaManager;
import app.event.model.EventListStore;
import app.playback.timeline.MediaManager;
import app.playback.timeline.TimelineFragment;
import app.util.ColorUtils;
import app.util.LongRange;
import app.util.AppUtils;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;
import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.model.media.MediaItem;
import com.fenvotor.android.obfuscation.viewholders.GalreRoFilterItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TimelineView extends View {

    public static long lastRefreshTime = 0;
    public static boolean debugEnabled = false;
    public static boolean shouldRefresh = false;

    /**
     * Selects which camera's media and events are fetched from the timeline manager; while it is
     * null, rebuildTimeline only clears the lists and never invalidates.
     */
    public String cameraHash = null;
    /**
     * Must be a TimelineFragment at rebuild time, because rebuildTimeline casts it without a
     * check; while it is null nothing is built.
     */
    public TimelineDelegate delegate = null;

    /**
     * Content width in pixels, which is the view width minus horizontal padding. It is set in
     * onSizeChanged and is also the length of both per-pixel slot arrays, so calls made before the
     * first size change build nothing.
     */
    public float scrollingWidth = 0.0f;
    /**
     * Content height; every rectangle spans from paddingTop down to paddingTop plus this value.
     */
    public float viewHeight = 0.0f;

    /**
     * One entry per content pixel. It holds null when empty, Boolean true where non-record media
     * that is not playing covers the pixel, or the EventItem covering it. Events are written after
     * media, so an event overwrites a media mark, and a later event overwrites an earlier one.
     */
    public Object[] itemSlots = null;
    /**
     * One flag per content pixel, set where record-mode media covers it, or any media when there
     * is no current playback; its runs become loadedRects and its value at a run's end feeds the
     * segment colour.
     */
    public boolean[] loadedSlots = null;

    /**
     * Segments built from runs in itemSlots, in left-to-right order; mediaColors and
     * analyticsByRect are addressed by the same index.
     */
    public ArrayList<Rect> mediaRects = new ArrayList<>();

    /**
     * Only segments closed while an event's filter list was known get an entry; onDraw draws one
     * circle per element of the list.
     */
    public HashMap<Integer, List<GalreRoManager.FilterData>> analyticsByRect = new HashMap<>();

    /**
     * Runs of set flags in loadedSlots, drawn with crMediaPaint beneath the event segments.
     */
    public ArrayList<Rect> loadedRects = new ArrayList<>();

    /**
     * Marker for the player's item. It is as wide as the item for non-record playback and 3 px
     * wide at the playback position otherwise; it is null when the player item is not inside the
     * window.
     */
    public RectF playingRect = null;

    /**
     * A one pixel wide vertical line at the horizontal middle of the content area, built in
     * onSizeChanged and drawn last so it stays on top.
     */
    public RectF centerRect = null;

    //used to display the loaded portion of the total available time
    public ArrayList<Rect> loadedAreaRects = new ArrayList<>();

    /**
     * Filled by rebuildTimeline and read by onDraw; each label's textSize also serves as its
     * baseline y.
     */
    public ArrayList<TimeLabel> timeLabels = new ArrayList<>();

    public SimpleDateFormat timeFormat = null;

    /**
     * Epoch milliseconds the playing marker is placed from, instead of the item's own datetime;
     * set through setlastMediaPlayDate.
     */
    public long lastMediaPlayDate = 0;

    /**
     * Shared paint for event segments and analytic circles; setPaintForItem and setMediaColor
     * overwrite its colour and style, so onDraw resets it after drawing circles.
     */
    public Paint mediaPaint = null;
    /**
     * Colour of the segment being built or drawn, with -1 marking it unset at construction.
     * rebuildTimeline overwrites it with each closing event's colour, and a segment whose last
     * pixel is not an event reuses whatever value it last held.
     */
    public int mediaColor = -1;
    /**
     * One colour per mediaRects entry, added in step with each rectangle.
     */
    public ArrayList<Integer> mediaColors = new ArrayList<>();
    public Paint crMediaPaint;
    public Paint playingPaint;
    public Paint loadedAreaPaint;
    public Paint centerIndicatorPaint;
    public Paint timeTextPaint;
    public Context context;

    /**
     * NONE leaves mediaPaint unchanged, MEDIA fills with mediaColor, and the two analytic kinds
     * need a non-null FilterData.
     */
    public enum PaintKind {
        NONE,
        MEDIA,
        ANALYTIC_FULL,
        ANALYTIC_BORDER
    }

    public class TimeLabel {
        public String text;
        public float xPos;
        /**
         * Copied from timeTextPaint and used by onDraw as the text baseline.
         */
        public float textSize;
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mediaColors = new ArrayList<Integer>();

        this.context = context;

        // The field starts at -1, so this branch always runs in the constructor: it loads the
        // default timeline colour and creates mediaPaint before the other paints.
        if (mediaColor == -1) {
            mediaColor = AppUtils.getColor(context, R.color.main_app_timeline_media_color);
            setPaintForItem(PaintKind.MEDIA, null);
        }

        crMediaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crMediaPaint.setColor(ContextCompat.getColor(context, R.color.main_app_timeline_cr_media_color));
        crMediaPaint.setStyle(Paint.Style.FILL);

        playingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        playingPaint.setColor(ContextCompat.getColor(context, R.color.main_app_timeline_media_playing_color));
        playingPaint.setStyle(Paint.Style.FILL);

        loadedAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        loadedAreaPaint.setColor(ContextCompat.getColor(context, R.color.main_app_timeline_loaded_area_color));
        loadedAreaPaint.setStyle(Paint.Style.FILL);

        centerIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerIndicatorPaint.setColor(ContextCompat.getColor(context, R.color.main_app_timeline_center_indicator_color));
        centerIndicatorPaint.setStyle(Paint.Style.FILL);

        timeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeTextPaint.setColor(ContextCompat.getColor(context, R.color.main_app_timeline_time_indicator_text_color));
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        int unit = TypedValue.COMPLEX_UNIT_DIP;
        int size = 18;
        // 18 dp converted to pixels for the display density and truncated to an int; for example,
        // density 2 gives 36 px.
        int scaledSizeInPixels = (int) TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        timeTextPaint.setTextSize(scaledSizeInPixels);

        // The label pattern comes from a string resource in the device locale; the Calendar fed to
        // it uses the device time zone, which rebuildTimeline compensates for.
        timeFormat = new SimpleDateFormat(getResources().getString(R.string.TIME_FORMAT_TIMELINE_HOUR), Locale.getDefault());
        SimpleDateFormat timeFormatMins = new SimpleDateFormat(getResources().getString(R.string.TIME_FORMAT_TIMELINE_MINS), Locale.getDefault());
    }

    /**
     * Recomputes every drawing list from scratch. All lists are cleared first, so when the
     * preconditions fail the view draws only the centre line. Only with refresh set and a camera
     * hash present does it invalidate and request layout; onSizeChanged passes false.
     */
    public final void rebuildTimeline(boolean refresh) {
        playingRect = null;

        mediaRects.clear();

        // Keys are mediaRects indices, which restart at 0 on every rebuild.
        analyticsByRect.clear();

        mediaColors = new ArrayList<Integer>();

        loadedRects.clear();

        loadedAreaRects.clear();

        timeLabels.clear();

        boolean okToBuild = cameraHash != null && delegate != null && scrollingWidth > 0;

        if (okToBuild) {
            // The slot arrays are reused when their length still equals the width and are
            // otherwise reallocated with the width truncated; both are wiped below either way.
            if (itemSlots == null || itemSlots.length != scrollingWidth) {
                itemSlots = new Object[(int) scrollingWidth];

            }
            if (loadedSlots == null || loadedSlots.length != scrollingWidth) {
                loadedSlots = new boolean[(int) scrollingWidth];
            }
            for (int i = 0; i < itemSlots.length; i++) {
                itemSlots[i] = null;
            }
            for (int i = 0; i < loadedSlots.length; i++) {
                loadedSlots[i] = false;
            }

            // Without a media manager, playTime stays 0 and the window centres on epoch zero.
            long playTime = 0;

            MediaManager manager = ((TimelineFragment) delegate).mediaManager;
            if(manager != null){
                playTime = manager.createdAt.getTime();
            }

            boolean isTablet = getContext().getResources().getBoolean(R.bool.isTablet);
            int totalMinutes = ((TimelineFragment) delegate).timelineMinutes;
            // A zoom of zero or less is raised to one minute, so the width division for
            // pixelsPerMS has a non-zero divisor.
            if (totalMinutes <= 0) totalMinutes = 1;
            //half of the visible range, on each side of the play time
            long limitInMS = totalMinutes * 30000;
            // Example: 60 minutes gives limitInMS 1,800,000, so the window runs 30 minutes on each
            // side of playTime.
            long endTime = playTime + limitInMS;
            long startTime = playTime - limitInMS;

            // Despite its name, this holds the window start passed through millisToSeconds, not
            // the current time.
            long nowInSeconds = AppUtils.INSTANCE.millisToSeconds(startTime);

            //calc pixels per millisecond
            double pixelsPerMS = scrollingWidth / (totalMinutes * 60000);

            int hourIntervals = totalMinutes;
            int minutes;
            //minutes between two time labels, depending on the zoom level and the device

            if(isTablet == false){
                if(hourIntervals == 15){
                    minutes = 4;
                } else if(hourIntervals == 30){
                    minutes = 8;
                } else if(hourIntervals == 60){
                    minutes = 20;
                } else if(hourIntervals == 360){
                    minutes = 120;
                } else if(hourIntervals == 640){
                    minutes = 240;
                } else {
                    minutes = hourIntervals / 3;
                }
            }else {
                if(hourIntervals == 15){
                    minutes = 2;
                }else if(hourIntervals == 30){
                    minutes = 4;
                }else if(hourIntervals == 60){
                    minutes = 10;
                }else if(hourIntervals == 360){
                    minutes = 60;
                }else if(hourIntervals == 640){
                    minutes = 120;
                } else {
                    minutes = hourIntervals / 6;
                }
            }

            // Pixel distance between two labels; for example, 1200 px, 60 minutes and a 20 minute
            // step give 400 px.
            float pixelsPerStep = scrollingWidth / (float) hourIntervals * minutes;

            // Whole steps across the span plus one, with one step more only when the remainder is
            // exactly one minute. The loop below runs through timeMarkers inclusive, so 60 minutes
            // at step 20 gives 4 here and labels for iterations 0 to 4.
            int timeMarkers = (hourIntervals / minutes) + (hourIntervals % minutes == 1?1:0) + 1;

            Calendar cal = Calendar.getInstance();
            //move the start time from the device timezone into the user's timezone
            cal.setTimeInMillis(startTime - TimeZone.getDefault().getOffset(playTime)
                    + TimeZone.getTimeZone(CameraSessionController.instance.user.getUser().getTimezone()).getOffset(playTime));

            int timeMin = cal.get(Calendar.MINUTE);
            int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            int seconds = cal.get(Calendar.SECOND);
            // Labels are aligned to multiples of the step within the hour: 10:47:30 with step 20
            // gives 7 minutes past the marker, an offset of 450 s, and a first label value of
            // 10:40.
            int minutesPastMarker = timeMin % minutes;
            //seconds elapsed since the previous label
            int textBufferSpace = minutesPastMarker * 60 + seconds;
            int minutesWithDuplicated = timeMin - minutesPastMarker;

            // For steps above an hour, the hour is also rounded down to a multiple of the step's
            // whole hours, and the removed hours join the offset. Example: step 120 at 11:15 gives
            // an offset of 900 + 3600 s, hour 10 and minute 0.
            if (minutes > 60) {
                double hoursPerStep = minutes / 60;
                textBufferSpace += hourOfDay % (int) Math.floor(hoursPerStep) * 3600;
                hourOfDay -= hourOfDay % (int) Math.floor(hoursPerStep);
            }

            // Converts that offset to pixels, so the first label sits left of the content edge.
            // Example: 450 s is 7.5 minutes times 20 px per minute, so 10:40 is drawn at x = -150
            // and 11:00 at 250.
            float textStartPosition = textBufferSpace / 60.0f * scrollingWidth / hourIntervals;

            for (int timeIterator = 0; timeIterator <= timeMarkers; timeIterator++) {
                cal = Calendar.getInstance();

                TimeLabel timeLabel = new TimeLabel();

                // xPos is the text's horizontal centre, because timeTextPaint is centre aligned.
                timeLabel.xPos =  ((pixelsPerStep * timeIterator) -  textStartPosition);

                timeLabel.textSize = timeTextPaint.getTextSize();

                // The first label keeps the rounded-down start value; each later one adds one
                // step.
                if(timeIterator > 0){
                    minutesWithDuplicated += minutes;
                }


                // Minutes carry into hours, and the hour wraps once past midnight; for example,
                // 23:40 plus 20 minutes becomes 0:00.
                while(minutesWithDuplicated >= 60)
                {
                    minutesWithDuplicated -= 60;
                    hourOfDay++;
                }

                if (hourOfDay > 23) {
                    hourOfDay = hourOfDay - 24;
                }

                // The date fields are set to zero; hour and minute come from the counters above.
                cal.set(0, 0, 0, hourOfDay, minutesWithDuplicated);
                timeLabel.text = String.valueOf(timeFormat.format(cal.getTime()));
                timeLabels.add(timeLabel);
            }

            // The seconds window for loaded ranges starts 120 s before the visible start and,
            // being seconds_ + 121 long, ends one second after the visible end. Example: start
            // 1000 s and end 4600 s give startHour 880 and length 3721, ending at 4601.
            Long someSeconds = 120L;
            Long startHour = (Long) nowInSeconds - someSeconds;
            Long seconds_ = (long) AppUtils.INSTANCE.millisToSeconds(endTime) - nowInSeconds;

            Long nowPlusTotalInSeconds = seconds_ + someSeconds + 1;

            // Rectangles use view coordinates, so each x is shifted by the left padding and each y
            // starts at the top padding.
            int margin = getPaddingLeft();
            int padding  = getPaddingTop();

            TimelineMediaManager timelineMediaManager = ((TimelineFragment) delegate).timelineMediaManager;
            List<LongRange> processedRanges = (timelineMediaManager != null)?
                    timelineMediaManager.copyRanges(): new ArrayList<LongRange>();
            for (LongRange range : processedRanges) {

                // renderRange only decides whether a range is drawn. A range is dropped when it
                // ends at or before startHour + 1, or starts at or after the window end minus one.
                // The rectangle below is placed from the full range.start and range.length.
                LongRange renderRange = new LongRange(0L, 0L);
                if (startHour > range.start) {
                    if (startHour < range.start + range.length - 1) {
                        renderRange.start = startHour;
                        renderRange.length = (range.start + range.length) - startHour;
                    }
                } else {
                    if (range.start < startHour + nowPlusTotalInSeconds - 1) {
                        renderRange.start = range.start;
                        renderRange.length = (startHour + nowPlusTotalInSeconds) - range.start;

                    } else {
                        renderRange = null;
                    }
                }

                if (renderRange != null && renderRange.length <= 0)  {
                    renderRange = null;
                }
                if (renderRange != null) {

                    // Example at 20 px per minute: a range starting 90 s after the window start
                    // and lasting 30 s gives a 30 px offset and a 10 px width.
                    int width = (int) (((range.start - nowInSeconds) * 1000) * pixelsPerMS);
                    int itemWidth = (int) ((range.length * 1000) * pixelsPerMS);

                    loadedAreaRects.add(new Rect(margin + width,
                            padding,
                            (margin + width) + itemWidth,
                            (int) viewHeight + padding));
                }

            }

            // Without a timeline manager, timelineItems stays null and the media pass is skipped;
            // a camera with no entry gets an empty array instead.
            MediaItemSparseArray timelineItems = null;
            if (((TimelineFragment) delegate).timelineMediaManager != null) {
                timelineItems = ((TimelineFragment) delegate).timelineMediaManager.getMedia(cameraHash);
                if(timelineItems == null) {
                    timelineItems = new MediaItemSparseArray();
                }
            }


            if (timelineItems != null) {
                // The search begins 300,000 ms, or five minutes, before the window start, so items
                // that began earlier but reach into the window are considered.
                int nearestIndex = timelineItems.findNearestIndex(startTime - 300000);

                if (nearestIndex != -1 &&
                        nearestIndex >= 0 &&
                        timelineItems.keyAt(nearestIndex) <= (endTime)) {
                    // endIndex stops at the first key after endTime or at size. The loop below
                    // also admits nearestIndex equal to endIndex while it is below size, so one
                    // bucket past endTime is processed as well.
                    int endIndex = nearestIndex;
                    while (endIndex < timelineItems.size() &&
                            timelineItems.keyAt(endIndex) <= (endTime)) {
                        endIndex++;
                    }

                    MediaItem playerItem = null;

                    // playerItem is the item the player is configured with; it decides which media
                    // item gets the playing marker.
                    if (((TimelineFragment) delegate).mediaManager.playerConfig != null &&
                            ((TimelineFragment) delegate).mediaManager.playerConfig.timelineItem != null) {
                        playerItem = ((TimelineFragment) delegate).mediaManager.playerConfig.timelineItem.mediaItem;
                    }

                    while (nearestIndex <= endIndex && nearestIndex < timelineItems.size())
                    {
                        ArrayList<MediaItem> items = (ArrayList<MediaItem>)timelineItems.valueAt(nearestIndex);

                        long mLastMediaPlayDate = lastMediaPlayDate;

                        if (TimelineFragment.currentPlayback == null)
                        {
                            // The bucket is copied before removal, so the stored list is left as
                            // it was. Only neighbouring entries with the same mediaId and the same
                            // datetime count as duplicates, and i-- re-examines the item that
                            // moved into the freed position.
                            items = new ArrayList<>(items);
                            for (int i = 0; i < items.size(); i++) {
                                MediaItem item = items.get(i);

                                if (i > 0 &&
                                        items.get(i - 1).mediaId.equals(item.mediaId) &&
                                        items.get(i - 1).datetime.getTime() == item.datetime.getTime())
                                {
                                    //duplicate
                                    items.remove(i);
                                    i--;
                                }
                            }
                        }

                        for (MediaItem item : items) {

                            // Lengths under 2 s are drawn as 2 s, and any width under 3 px is
                            // raised to 3. Example at 20 px per minute: 2 s is 0.67 px, which ceil
                            // makes 1 and the minimum makes 3.
                            int lengthMillis = item.videoLength * 1000;
                            if (item.videoLength < 2) {
                                lengthMillis = 2000;
                            }

                            double mediaWidth = ((double)lengthMillis) * pixelsPerMS;
                            int itemWidth = (int) Math.ceil(mediaWidth);

                            //If the item width is so small it disappears, clip it at 3
                            if (itemWidth < 3) itemWidth = 3;

                            // left is relative to the content start and excludes padding; pixels
                            // below 0 or past the width are skipped in the marking loops.
                            int left = (int) (((double)(item.datetime.getTime() - startTime)) * pixelsPerMS);



                           // With playback active, non-record items other than the player item
                           // only mark their pixels as media; the player item instead gets a
                           // marker as wide as the item, placed at lastMediaPlayDate.
                           if(TimelineFragment.currentPlayback != null)
                           {
                               if(item.recordMode == false) {
                                   if(playerItem == null || !playerItem.getPrefixedMediaId().equals(item.getPrefixedMediaId())){

                                       if(itemSlots != null) {
                                           for (int i = left; i < left + itemWidth; i++) {
                                               if (i >= itemSlots.length) {
                                                   continue;
                                               }
                                               if (i >= 0) {
                                                   itemSlots[i] = true;
                                               }
                                           }
                                       }
                                       continue;

                                   }else{
                                       int timeDiff = (int)(((double)(mLastMediaPlayDate  - startTime)) * pixelsPerMS);
                                       playingRect = new RectF(timeDiff + margin,
                                               padding,
                                               (timeDiff + margin) + itemWidth,
                                               padding + (int) viewHeight);
                                   }

                               }else{
                                   // Record-mode items mark loadedSlots; the matching player item
                                   // gets a 3 px marker at lastMediaPlayDate plus the delegate's
                                   // playback offset, which is multiplied by pixelsPerMS as
                                   // milliseconds.
                                   if (loadedSlots != null) {
                                       for (int i = left; i < left + itemWidth; i++) {
                                           if (i >= loadedSlots.length) {
                                               continue;
                                           }
                                           if (i >= 0) {
                                               loadedSlots[i] = true;
                                           }
                                       }
                                   }

                                   // The player item is matched by prefixed media id here.
                                   if(playerItem == null || !playerItem.getPrefixedMediaId().equals(item.getPrefixedMediaId())){
                                       continue;
                                    }else{
                                       int timeDiffer = (int)(((TimelineFragment) delegate).getPlaybackOffset(this) * pixelsPerMS);
                                       int timeDiff = (int)(((double)(mLastMediaPlayDate  - startTime)) * pixelsPerMS);
                                       playingRect = new RectF(  (timeDiff + margin) + timeDiffer,
                                               padding,
                                               ((timeDiff + margin + timeDiffer) + 3),
                                               padding + (int) viewHeight);
                                   }
                               }


                           } else {
                               // Without current playback, each item marks loadedSlots, and the
                               // player item is matched by object identity, so a separate but
                               // equal instance gets no marker.
                               if (loadedSlots != null) {
                                   for (int i = left; i < left + itemWidth; i++) {
                                       if (i >= loadedSlots.length) {
                                           continue;
                                       }
                                       if (i >= 0) {
                                           loadedSlots[i] = true;
                                       }
                                   }
                               }

                               if(playerItem==null || playerItem!= item){
                                   continue;
                               }else{

                                   int timeDiff = (int)(((double)(mLastMediaPlayDate  - startTime)) * pixelsPerMS);
                                   int timeDiffer = (int)(((TimelineFragment) delegate).getPlaybackOffset(this) * pixelsPerMS);

                                   playingRect = new RectF(    (timeDiff + margin) + timeDiffer,
                                           padding,
                                           ((timeDiff + margin + timeDiffer) + 3),
                                           padding + (int) viewHeight);
                               }

                           }

                        }

                        nearestIndex++;
                    }
                }
            }

            EventItemSparseArray itemSparseArray = null;
            if (((TimelineFragment) delegate).timelineMediaManager != null) {
                // Events come from the same timeline manager; a missing manager skips this pass,
                // and a missing camera entry yields an empty array.
                itemSparseArray = ((TimelineFragment) delegate).timelineMediaManager.getEvents(cameraHash);
                if (itemSparseArray == null) {
                    itemSparseArray = new EventItemSparseArray();
                }
            }
            if (itemSparseArray != null) {
                // The event search begins 120,000 ms, or two minutes, before the window start, and
                // the same one-bucket-past loop applies.
                int nearestIndex = itemSparseArray.findNearestIndex(startTime - 120000);
                if (nearestIndex >= 0 && itemSparseArray.keyAt(nearestIndex) <= (endTime)) {
                    int endIndex = nearestIndex;
                    while (endIndex < itemSparseArray.size() &&
                            itemSparseArray.keyAt(endIndex) <= (endTime)) {
                        endIndex++;
                    }
                    while (nearestIndex <= endIndex && nearestIndex < itemSparseArray.size()) {
                        ArrayList<EventItem> items = (ArrayList<EventItem>)itemSparseArray.valueAt(nearestIndex);

                        if (items != null && items.size() > 0) {
                            // Only the first event of each bucket is placed on the timeline.
                            EventItem item = items.get(0);
                            // The highlight state is stored on the EventItem object itself, so it
                            // stays there after this rebuild.
                            if (!((TimelineFragment) delegate).isEventHighlighted(item)) {
                                item.shouldChangeColor = false;
                            } else {
                                item.shouldChangeColor = true;
                            }

                            int lengthMillis = item.eventLength * 1000;
                            if (item.eventLength < 2) {
                                lengthMillis = 2000;
                            }

                            double eventWidth = ((double)lengthMillis) * pixelsPerMS;
                            int itemWidth = (int) Math.ceil(eventWidth);
                            Log.e("itemWidth1=>",""+itemWidth);
                            if (itemWidth < 3) itemWidth = 3;

                            int left = (int) (((double) (item.date.getTime() - startTime)) * pixelsPerMS);
                            // Writing the event into its pixels overwrites any media mark there,
                            // and where events overlap the later one keeps the shared pixels.
                            if (itemSlots != null) {
                                for (int i = left; i < left + itemWidth; i++) {
                                    if (i >= itemSlots.length) {
                                        continue;
                                    }
                                    if (i >= 0) {
                                        itemSlots[i] = item;
                                    }
                                }
                            }
                        }

                        nearestIndex++;
                    }
                }
            }

            // This pass turns runs of occupied pixels into mediaRects. A run opens at the first
            // media or event pixel and closes at the first empty pixel, or where an event pixel
            // follows a pixel that is not an event with the same date. analyticData holds the list
            // from the most recent event pixel, if any, so a run of media pixels alone takes the
            // list of the last event before it.
            List<GalreRoManager.FilterData> analyticData = null;
            boolean hasItems = false;
            int left = 0;
            if (itemSlots != null) {
                for (int i = 0; i < itemSlots.length; i++) {
                    Object slot = itemSlots[i];
                    boolean isEvent;

                    if (slot instanceof Boolean) {
                        isEvent = (Boolean) slot;
                    } else if (slot instanceof EventItem) {
                        EventItem item = (EventItem) slot;

                        if (hasItems) {
                            Object lastSlot = itemSlots[i - 1];
                            //a different event starts here, close the current segment
                            if (!(lastSlot instanceof EventItem) || item.date.getTime() != ((EventItem) lastSlot).date.getTime()) {
                                // The loaded state is read at the first pixel past the run, and
                                // the colour comes from the event in the run's last pixel, if any.
                                boolean mediaStatus = loadedSlots[i];
                                // Example: a run opened at pixel 10 and closed at pixel 25 yields
                                // a 15 px rectangle from margin + 10 to margin + 25.
                                int mediaWidth = i - left;
                                Rect rect = new Rect(margin + left, padding,
                                        margin + left + mediaWidth, padding + (int) viewHeight);
                                mediaRects.add(rect);
                                Log.e("mediaStatus=>",""+mediaStatus);
                                // When the run ended on a media pixel, mediaColor keeps its
                                // previous value.
                                if (lastSlot instanceof EventItem) {
                                    mediaColor = ((EventItem) lastSlot).getTimelineColor(mediaStatus,context,(EventItem) lastSlot);
                                }
                                mediaColors.add(mediaColor);
                                if(analyticData!=null){
                                    // indexOf finds the rectangle just added, because runs never
                                    // share a left edge.
                                    analyticsByRect.put(mediaRects.indexOf(rect),analyticData);
                                }
                                // Resetting here lets the current event pixel open a new run at
                                // the check below.
                                hasItems = false;
                                left = 0;
                            }
                        }

                        TimelineFragment fragment = (TimelineFragment) delegate;

                        //edge analytics found in the event data
                        List<GalreRoFilterItem> edgeFilters = fragment.galreRoFilters;
                        // Edge analytics: each enabled filter whose label is a key of the event's
                        // event_data map is added once.
                        ArrayList<GalreRoManager.FilterData> edgeAnalytics = new ArrayList<>();
                        Map<String, Map<String, Object>> metadata = item.eventData;
                        if (metadata != null && metadata.size() > 0 && edgeFilters != null && edgeFilters.size() > 0) {
                            for (GalreRoFilterItem filterItem : edgeFilters) {
                                if (filterItem.getEnabled()) {
                                    Map<String, Object> eventData = item.eventData.get("event_data");
                                    String key = filterItem.getAnalytic().getLabel();
                                    if (eventData != null && eventData.containsKey(key)) {
                                        edgeAnalytics.add(filterItem.getAnalytic());
                                    }
                                }
                            }
                        }

                        //cloud AI analytics found in the event data
                        List<GalreRoFilterItem> cloudFilters = fragment.cloudAiFilters;
                        // Cloud analytics: each enabled filter is tested against every cloudAi
                        // entry's joined classification labels as a case-insensitive substring. It
                        // is added once per matching entry, so one filter can appear more than
                        // once.
                        ArrayList<GalreRoManager.FilterData> cloudAnalytics = new ArrayList<>();
                        Map<String, Map<String, Object>> cloudMetadata = item.eventData;
                        if (cloudMetadata != null && cloudMetadata.size() > 0 && cloudFilters != null && cloudFilters.size() > 0) {
                            for (GalreRoFilterItem filterItem : cloudFilters) {
                                if (filterItem.getEnabled()) {
                                    Map<String, Object> cloudAi = item.eventData.get("cloudAi");
                                    if (cloudAi == null) continue;
                                    for (String name : cloudAi.keySet()) {
                                        String labels = EventListStore.joinClassifications(new org.json.JSONObject((Map) cloudAi.get(name)));
                                        String key = filterItem.getAnalytic().getLabel();
                                        if (!labels.isEmpty() && labels.toLowerCase().contains(key.toLowerCase())) {
                                            cloudAnalytics.add(filterItem.getAnalytic());
                                        }
                                    }
                                }
                            }
                        }

                        Log.e("analyticMap==>", edgeAnalytics.size() + "=>" + cloudAnalytics.size());
                        edgeAnalytics.addAll(cloudAnalytics);
                        // The combined list is rebuilt at every event pixel, so a run keeps the
                        // list of its last event pixel.
                        analyticData = new ArrayList<>();
                        analyticData.addAll(edgeAnalytics);
                        isEvent = true;
                    } else {
                        isEvent = false;
                    }

                    // This opens a run at the first occupied pixel, or closes the open run at the
                    // first empty one, using that empty pixel's loaded flag for the colour.
                    if (isEvent && !hasItems) {
                        left = i;
                        hasItems = true;
                    } else if (hasItems && !isEvent) {
                        Object lastSlot = itemSlots[i - 1];
                        boolean mediaStatus = loadedSlots[i];
                        int mediaWidth = i - left;
                        Rect rect = new Rect(margin + left, padding,
                                margin +left + mediaWidth, padding + (int) viewHeight);
                        mediaRects.add(rect);
                        Log.e("mediaStatus1=>",""+mediaStatus);
                        if (lastSlot instanceof EventItem) {
                            mediaColor = ((EventItem) lastSlot).getTimelineColor(mediaStatus,context,(EventItem) lastSlot);
                        }
                        mediaColors.add(mediaColor);
                        if(analyticData!=null){
                            analyticsByRect.put(mediaRects.indexOf(rect),analyticData);
                        }
                        hasItems = false;
                        left = 0;
                    }
                }
            }

            // A run still open at the last pixel extends to the full content width and takes the
            // current mediaColor without asking its event.
            if (hasItems) {
                Rect rect = new Rect(margin + left, padding,
                        margin + (int)scrollingWidth, padding + (int) viewHeight);
                mediaRects.add(rect);
                mediaColors.add(mediaColor);

                if(analyticData!=null){
                    analyticsByRect.put(mediaRects.indexOf(rect),analyticData);
                }
            }

            // The same run detection over loadedSlots, without colours; a run still open at the
            // end reaches the right content edge.
            hasItems = false;
            left = 0;
            if (loadedSlots != null) {
                for (int i = 0; i < loadedSlots.length; i++) {
                    boolean isLoaded = loadedSlots[i];
                    if (isLoaded && !hasItems) {
                        left = i;
                        hasItems = true;
                    } else if (hasItems && !isLoaded) {
                        int width = i - left;
                        loadedRects.add(new Rect(margin + left, padding,
                                margin + left + width, padding + (int) viewHeight));
                        hasItems = false;
                        left = 0;
                    }
                }
            }

            if (hasItems) {
                loadedRects.add(new Rect(margin + left, padding,
                        margin + (int)scrollingWidth, padding + (int) viewHeight));
            }

        }

        if (cameraHash != null && refresh) {
            invalidate();
            requestLayout();
        }
    }

    /**
     * Paints the lists in a fixed order, so later layers cover earlier ones: loaded ranges, loaded
     * media, event segments, analytic circles, the playing marker, labels and finally the centre
     * line.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Density is read from the CameraSessionController's context rather than from this view's.
        float displayDensity = CameraSessionController.instance.
                context.getResources().getDisplayMetrics().density;

        if (loadedAreaRects.size() > 0) {
            for (Rect rect : loadedAreaRects) {
                canvas.drawRect(rect, loadedAreaPaint);
            }
        }

        if (loadedRects.size() > 0) {
            for (Rect rect : loadedRects) {
                canvas.drawRect(rect, crMediaPaint);
            }
        }

        if (mediaRects.size() > 0) {


            for (Rect rect : mediaRects) {
                // indexOf matches the position because no two runs share coordinates, and
                // mediaColors is filled in step with mediaRects, so the index is in range.
                int index = mediaRects.indexOf(rect);
                if (mediaColors.size() > 0) {
                    // setMediaColor replaces mediaPaint with a new fill paint for each segment.
                    setMediaColor(mediaColors.get(index));
                }
                // (int)(density - 1) truncates: density 1.5 adds nothing, 2 widens by half the
                // width on each side, 3 by the full width. Example: a 4 px rectangle at density 3
                // grows to 12 px. A widened copy is drawn; the stored rectangle stays as built.
                int border = (int)(rect.width() * (int)(displayDensity - 1) * 0.5f);
                Rect drawRect = new Rect(rect);
                drawRect.left =  drawRect.left- border;
                drawRect.right = drawRect.right+ border;
                canvas.drawRect(drawRect, mediaPaint);
            }

            for (Rect storedRect : mediaRects) {
                Rect rect = new Rect(storedRect);
                int border = (int)((int)(displayDensity -1) * (rect.width() * 0.5f));
                rect.left =  rect.left -border;
                rect.right =  rect.right+border;

                List<GalreRoManager.FilterData> data = analyticsByRect.get(mediaRects.indexOf(storedRect));
                Log.e("analyticData=>",""+analyticsByRect.isEmpty());
                if (analyticsByRect != null && data != null) {
                    int count = data.size();
                    if (count > 0) {
                        float density = CameraSessionController.instance.
                                context.getResources().getDisplayMetrics().density;

                        int interSpace = (int)(density * 3);

                        // Example: height 100 px, two filters and density 2 give a 6 px gap and
                        // min(44, 20) = 20, made odd as 19. The stack then starts (100 - (2 * 25 -
                        // 6)) / 2 = 28 px below the top.
                        int circleWidth = Math.min(rect.height() / count - interSpace,(int)(density * 10));

                        // Even widths drop by one, so the diameter is always odd.
                        if(circleWidth % 2 == 0){
                            --circleWidth;
                        }

                        int left = rect.left + (int)((rect.width() -circleWidth) * 0.5f);
                        int top = rect.top + (int)((rect.height() - (count * (circleWidth + interSpace) - interSpace)) * 0.5f);

                        for (int i = 0; i < data.size(); i++) {
                            GalreRoManager.FilterData filterData = data.get(i);
                            Rect dataRect = new Rect(left, top + ((2 * (circleWidth + interSpace)) * i),
                                    left + circleWidth, top + circleWidth);
                            float radius = dataRect.width() * 0.5f;
                            // Each analytic is a filled circle in its filter colour, overdrawn by
                            // a 4 px ring in a colour from ColorUtils.adjustColor.
                            setPaintForItem(PaintKind.ANALYTIC_FULL, filterData);
                            canvas.drawCircle(dataRect.centerX(), dataRect.centerY(), radius, mediaPaint);

                            setPaintForItem(PaintKind.ANALYTIC_BORDER, filterData);
                            canvas.drawCircle(dataRect.centerX(), dataRect.centerY(), radius, mediaPaint);
                        }

                        // Restores fill style and mediaColor for the next segments; the stroke
                        // width set for rings is left unchanged.
                        setPaintForItem(PaintKind.MEDIA, null);
                    }
                }
            }
        }
        if (playingRect != null) {
            canvas.drawRect(playingRect, playingPaint);
        }

        if (timeLabels.size() > 0) {
            // If the list changes while it is iterated, the exception is swallowed and the
            // remaining labels are skipped for this frame.
            try
            {
                for (TimelineView.TimeLabel timeLabel : timeLabels)
                {
                    // The text size doubles as the baseline y, so labels sit one text height below
                    // the top edge.
                    canvas.drawText(timeLabel.text, timeLabel.xPos, timeLabel.textSize, timeTextPaint);
                }
            }
            catch (ConcurrentModificationException ex){}
        }

        if (centerRect != null) {
            canvas.drawRect(centerRect, centerIndicatorPaint);
        }
    }

    public void setCameraHash(String hash) {
        cameraHash = hash;
        // Rebuilds with refresh, so the new camera's data is drawn without waiting for a size
        // change.
        rebuildTimeline(true);
    }

    /**
     * Reconfigures the shared mediaPaint in place and creates it on first use. NONE leaves it
     * untouched, and the analytic kinds throw NullPointerException on a null filterData.
     */
    public void setPaintForItem(PaintKind kind, GalreRoManager.FilterData filterData) {
        if (mediaPaint == null) {
            mediaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        switch (kind) {
            case ANALYTIC_FULL:
                mediaPaint.setColor(filterData.getColor());
                mediaPaint.setStyle(Paint.Style.FILL);
                break;

            case MEDIA:
                mediaPaint.setColor(mediaColor);
                mediaPaint.setStyle(Paint.Style.FILL);
                break;

            case ANALYTIC_BORDER:
                mediaPaint.setColor(ColorUtils.adjustColor(filterData.getColor(), 0.3f));
                mediaPaint.setStyle(Paint.Style.STROKE);
                mediaPaint.setStrokeWidth(4);
                break;
        }
    }
    public float getScrollingWidth() {
        return this.scrollingWidth;
    }

    /**
     * Recomputes the content size and the centre line, then rebuilds without a redraw request.
     * Example: width 1240 with 20 px padding on each side gives scrollingWidth 1200, and the
     * centre line covers 599.5 to 600.5 in content coordinates, then 619.5 to 620.5 after the
     * padding shift.
     */
    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        float totalPaddingHorz = (float) (getPaddingLeft() + getPaddingRight());
        float totalPaddingVert = (float) (getPaddingTop() + getPaddingBottom());

        scrollingWidth = ((float) width) - totalPaddingHorz;
        viewHeight = ((float) height) - totalPaddingVert;

        centerRect = new RectF((scrollingWidth / 2) - 0.5f, 0, (scrollingWidth / 2) + 0.5f, viewHeight +
                getPaddingTop());
        centerRect.offsetTo(centerRect.left + getPaddingLeft(), centerRect.top);
        rebuildTimeline(false);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Declares no methods; rebuildTimeline still requires the instance to be a TimelineFragment.
     */
    public interface TimelineDelegate {

    }

    public void setDelegate(TimelineDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Builds a new fill paint instead of recolouring the old one, which drops any stroke settings
     * left from drawing analytic rings.
     */
    public void setMediaColor(int color) {
        mediaColor = color;
        mediaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mediaPaint.setColor(color);
        mediaPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Only stored; it takes effect at the next rebuildTimeline, which places the playing marker
     * from it.
     */
    public void setlastMediaPlayDate(long date) {
        lastMediaPlayDate = date;
    }

}
