package app.settings;

import android.text.InputFilter;
import android.text.Spanned;

// Rejects leading whitespace and any of the blocked characters
public class LabelNameFilter implements InputFilter {
    public LabelNameFilter(CameraLabelDetailsFragment fragment) {

    }

    // android.text.InputFilter
    @Override
    public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int dstart, int dend) {
        String filter = "<>\\\";`%$#^~/?";
        // One blocked character discards the whole inserted text, because returning "" replaces
        // the insertion. Returning null keeps it unchanged.
        int first = start;
        while (start < end) {
            char charAt = charSequence.charAt(start);

            // Whitespace is rejected when it would land at position zero.
            if (start == first && Character.isWhitespace(charAt) && dstart == 0) {
                return "";
            }

            for (char c : filter.toCharArray()) {
                if (charAt == c) {
                    return "";
                }
            }

            ++start;
        }

        return null;
    }
}
