package app.api.task;

import app.net.request.ApiResponse;

import com.fenvotor.android.model.user.User;

/**
 * This class holds response to user request.
 */
public class UserResponse extends ApiResponse {
    /**
     * Each response starts with its own new User, so this field is non-null by default.
     */
    public User user = new User();
}
