package app.dialog;

/**
 * An interface used to notify that the user has saved the table.
 */
public interface SaveListener {
    /**
     * Called only from the bottom button, which is shown only when the dialog has a listener.
     */
    void onSave();
}
