/*
 * Marker type for the object a HeadingAdapter passes to its click listeners; it declares no
 * methods.
 */
package app.notification.setting;

public interface NotificationTarget {
}
