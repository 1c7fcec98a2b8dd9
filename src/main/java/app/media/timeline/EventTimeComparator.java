/*
 * Uses the same rule as EventDateComparator: dated EventItems are ordered by their compareTo, and
 * a pair with any null date compares as equal.
 */
package app.media.timeline;

import com.fenvotor.android.model.media.EventItem;

import java.util.Comparator;

public class EventTimeComparator implements Comparator {

	public EventTimeComparator(TimelineMediaManager settings) {
	}

	@Override
	public int compare(Object obj1, Object obj2) {

		EventItem f1 = (EventItem)obj1;
		EventItem f2 = (EventItem)obj2;

		// items without a date compare as equal
		if (f1.date != null && f2.date != null)
			return f1.compareTo(f2);
		else
			return 0;
	}
}
