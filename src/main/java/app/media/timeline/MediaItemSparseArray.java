/*
 * Keeps lists of MediaItem keyed by long values in an ascending LongSparseArray and finds the
 * index of the largest key at or below a value, or 0 when there is none.
 */
package app.media.timeline;

import android.util.LongSparseArray;

import com.fenvotor.android.model.media.MediaItem;

import java.util.ArrayList;

public class MediaItemSparseArray extends LongSparseArray<ArrayList<MediaItem>> {
    public final int searchIndex(long value, int minVal, int maxVal) {
        int mid = (minVal + maxVal) / 2;
        long itemKey = keyAt(mid);
        if (itemKey == value) {
            // Exact match
            return mid;
        }
        // Recurses only while mid has keys on both sides, so ranges of one or two keys fall
        // through to the check below.
        if (minVal <= mid - 1 && maxVal >= mid + 1) {
            if (itemKey > value) {
                return searchIndex(value, minVal, mid - 1);
            } else {
                return searchIndex(value, mid + 1, maxVal);
            }
        }
        // No more elements in range: clamp and return the nearest lower index
        int testVal = maxVal;
        if (testVal < 0) {
            testVal = 0;
        }
        if (testVal > size() - 1) {
            testVal = size() - 1;
        }
        long testKey = keyAt(testVal);
        if (testKey == value) {
            // Exact match
            return testVal;
        }
        if(testKey < value || testVal <= 0) {
            return testVal;
        }
        // With two keys left, this retries on the lower one. Keys 10, 20 and value 15 give testVal
        // 1, whose key 20 is too big, so the search on index 0 returns 0.
        return testVal > minVal ? searchIndex(value, minVal, testVal - 1) : testVal - 1;
    }

    public int findNearestIndex(long value) {
        if (size() == 0) {
            return -1;
        }
        return searchIndex(value, 0, size() - 1);
    }
}
