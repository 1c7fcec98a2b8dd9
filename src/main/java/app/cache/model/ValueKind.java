/*
 * Kinds a ValueRecord can be: none, immutable text, range or list.
 */
package app.cache.model;

public enum ValueKind {
    NONE,
    IMMUTABLE_TEXT,
    RANGE,
    LIST
}
