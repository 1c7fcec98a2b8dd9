package app.util;

/** Writes one named value into the JSON it edits; the analytics zone reset goes through it. */
public interface FieldSetter {
    void putValue(String name, Object value);
}
