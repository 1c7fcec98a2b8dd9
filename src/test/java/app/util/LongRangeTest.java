package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LongRangeTest {

    @Test
    public void containsBothEndsAndNothingPastThem() {
        LongRange range = new LongRange(10L, 3L);
        assertTrue(range.contains(10));
        assertTrue(range.contains(12));
        assertFalse(range.contains(9));
        assertFalse(range.contains(13));
    }
}
