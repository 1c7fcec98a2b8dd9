package app.dialog;

/**
 * An interface used to report the strength of the password.
 */
public interface PasswordStrengthListener {
    /**
     * Delivers one finished strength check together with the isUpdate flag from its sender.
     */
    public abstract void onStrengthResult(PasswordStrengthResult result, boolean isUpdate);

    public abstract void onStrengthReady();
}
