/*
 * Marker type accepted by the OptionAdapter constructor; it declares no methods.
 */
package app.notification.setting;

public interface OptionFilter {
}
