/*
 * Plain key, value and enabled flag, with public fields set directly.
 */
package app.data.config;

public class Record {
    public String key;
    public String value;
    public boolean enabled;
}
