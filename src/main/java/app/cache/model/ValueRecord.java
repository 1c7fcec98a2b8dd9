/*
 * Mutable record for one settings row, holding its kind, label, value, extra object, JSON target,
 * and enabled and visible flags; every field is public and the single constructor sets all seven.
 */
package app.cache.model;

public final class ValueRecord {

    public Object extra;
    public org.json.JSONObject target;
    public boolean enabled;
    public boolean visible;
    public String label;
    public Object value;
    public ValueKind kind;

    public ValueRecord(ValueKind kind, String label, Object value, Object extra, org.json.JSONObject target, boolean enabled, boolean visible) {
        this.kind = kind;
        this.label = label;
        this.value = value;
        this.extra = extra;
        this.target = target;
        this.enabled = enabled;
        this.visible = visible;
    }
}
