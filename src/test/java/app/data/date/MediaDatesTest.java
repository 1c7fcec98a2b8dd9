/*
 * Parses storage media answers through LoganSquare on eight threads at once and checks every
 * parsed start and end date against the seconds held in each item's own media_id. Each thread
 * builds its JSON with one shared SimpleDateFormat, reached only through iso(), and the test fails
 * if any thread's Future rethrows.
 */
package app.data.date;

import static org.junit.Assert.assertEquals;

import app.start.CloudRunner;

import com.bluelinelabs.logansquare.LoganSquare;
import com.fenvotor.android.model.media.GetMediaData;
import com.fenvotor.android.model.media.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Recordings from the camera's storage: the media loads run at once, and all their mappers share one pair of date converters. */
@RunWith(CloudRunner.class)
public class MediaDatesTest {
    @Test
    public void storageAnswersParsedAtOnceKeepTheirDates() throws Exception {
        // The expected date text is written in UTC with a literal Z, the same form the answers'
        // start_date and end_date carry.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // There is one thread per load, so all eight loads parse at the same time.
        ExecutorService loads = Executors.newFixedThreadPool(8);
        try {
            List<Future<?>> done = new ArrayList<>();
            for (int load = 0; load < 8; load++) {
                // Loads start 40 days of seconds apart: load 2 starts at 1_700_000_000 + 6_912_000
                // = 1_706_912_000. No load reaches the next one's range, because its last item
                // sits 749 × 3_601 = 2_697_149 seconds after its base.
                long base = 1_700_000_000L + load * 86_400L * 40;
                done.add(loads.submit(() -> {
                    for (int answer = 0; answer < 150; answer++) {
                        StringBuilder media = new StringBuilder();
                        for (int item = 0; item < 5; item++) {
                            // Items are 3_601 seconds apart, so answer 2's item 3 starts at base +
                            // 13 × 3_601 = base + 46_813.
                            long from = base + (answer * 5 + item) * 3_601L;
                            media.append(item == 0 ? "" : ",").append("{\"media_id\":\"").append(from)
                                    .append("\",\"storage\":\"sd\",\"type\":\"VIDEO\",\"start_date\":\"")
                                    .append(iso(iso, from)).append("\",\"end_date\":\"").append(iso(iso, from + 600))
                                    .append("\",\"video_length\":600}");
                        }
                        GetMediaData data = LoganSquare.parse("{\"completed\":1,\"media\":[" + media + "],\"cr_events\":[]}", GetMediaData.class);
                        for (MediaItem item : data.media) {
                            // The media_id is the start in seconds, so each item carries its own
                            // expected dates, compared in milliseconds. A date taken from another
                            // thread's item shows as a mismatch.
                            long from = Long.parseLong(item.mediaId);
                            assertEquals(item.mediaId + " start", from * 1000, item.startDate.getTime());
                            assertEquals(item.mediaId + " end", (from + 600) * 1000, item.endDate.getTime());
                        }
                    }
                    // Returning null makes the lambda a Callable, which lets the checked parse
                    // exception and any assertion error travel to Future.get.
                    return null;
                }));
            }
            // get() rethrows a load's failure wrapped in an ExecutionException, so one failing
            // thread fails the test.
            for (Future<?> load : done) {
                load.get();
            }
        } finally {
            loads.shutdownNow();
        }
    }

    /**
     * SimpleDateFormat keeps mutable state, so all eight threads format under the formatter's own
     * lock.
     */
    private static String iso(SimpleDateFormat iso, long seconds) {
        synchronized (iso) {
            return iso.format(new Date(seconds * 1000));
        }
    }
}
