/*
 * Mutable holder that pairs a hint and a text value with a lookup key and a position;
 * EditTextObjectList finds entries by key and overwrites their positions.
 */
package app.dialog;

public final class EditTextObject {
    public String key;
    public String hintValue;
    public String textValue;
    public int position;

    public EditTextObject(String hintValue, String textValue, String key, int position) {
        this.hintValue = hintValue;
        this.textValue = textValue;
        this.key = key;
        this.position = position;
    }
}
