/*
 * Holds the answer of a password strength check, keeping the checked password and user inputs
 * alongside the score, a success flag and a display message.
 */
package app.dialog;

import app.net.request.ApiResponse;

/**
 * Result of a password strength check.
 */
public final class PasswordStrengthResult extends ApiResponse {
    public final String password;
    public final String[] userInputs;
    public final int score;
    public final boolean success;
    public final String message;

    public PasswordStrengthResult(String password, String[] userInputs, int score, boolean success, String message) {
        super();
        this.password = password;
        this.userInputs = userInputs;
        this.score = score;
        this.success = success;
        this.message = message;
    }
}
