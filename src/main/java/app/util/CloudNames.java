/*
 * Holds a fixed array of three display names in a static field.
 */
package app.util;

public final class CloudNames {

    public static final CloudNames INSTANCE = new CloudNames();
    public static final String[] names = new String[] {"Skyvault", "Northbeam Portal", "Hosted Cloud Video"};
}
