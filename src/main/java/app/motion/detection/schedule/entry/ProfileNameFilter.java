package app.motion.detection.schedule.entry;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * The fragment passed in is not kept.
 */
public class ProfileNameFilter implements InputFilter {
    public ProfileNameFilter(ScheduleProfileFragment scheduleProfileFragment) {
    }

    // Rejects leading whitespace and characters that are not allowed in a profile name
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // Whitespace is rejected only when it would land at position zero. Returning "" drops the
            // entire inserted chunk, so pasting "ab#" inserts nothing.
            if (Character.isWhitespace(c) && dstart == 0 && i == start) {
                return "";
            }
            for (char vc : "<>\\\";`%$#^~/?".toCharArray()) {
                if (c == vc) {
                    return "";
                }
            }
        }
        return null;
    }
}
