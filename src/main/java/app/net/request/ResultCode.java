/*
 * Lists the result codes that request tasks and their callers use to report outcomes, and turns a
 * code into display text.
 */
package app.net.request;

import android.content.Context;
import android.content.res.Resources;

public enum ResultCode
{
    NULL,
    SUCCESS,
    NETWORK_FAILURE,
    AUTH_FAILURE,
    REFRESH_FAILURE,
    EDIT_FAILURE,
    DELETE_FAILURE,
    ABORTED,
    CAMERA_NOT_FOUND,
    NOT_CONNECTED_REBOOT,
    OVER_VIEWING_LIMIT,
    STREAM_CONNECTING,
    STREAM_RETRY,
    STREAM_ERROR,
    STREAM_TIMEOUT,
    PLAYBACK_STOPPED,
    LOGIN_INVALID,
    LOGIN_FAILURE,
    LOGIN_FAILURE_HOST_NOT_FOUND,
    LOGOUT_FAILURE,
    UPGRADE_REQUIRED,
    CAPTURE_MODE_FIRMWARE_UPGRADE_REQUIRED,
    FAILURE,
    INSECURE_CONNECTION,

    IMAGE_NOT_FOUND,
    BAD_GATEWAY,
    GATEWAY_TIMEOUT,
    CONFIG_AUTH_FAILURE,
    USER_REGISTRATION_FAILURE,
    USER_REGISTRATION_USERNAME_IN_USE,
    USER_REGISTRATION_EMAIL_IN_USE,
    WEAK_PASSWORD,
    CAMERA_IN_USE,
    STREAMING_BEGAN,
    STREAMING_PROGRESS,
    LIMIT_REACHED,
    BAD_REQUEST,
    MAX_RETRIES_REACHED,
    PREPARE_REQUEST_FAILED,
    USER_NOT_FOUND,
    NAS_IN_USE, REQUIRES_MFA, NO_MEDIA_EVENTS;
	
	/**
	 * Looks up a string resource in the app package whose name equals the constant's name, for
	 * example a resource named AUTH_FAILURE for AUTH_FAILURE. With a null context or no such
	 * resource, the raw constant name is returned.
	 */
	public String getLocalizedName(Context context)
	{
		String name = this.name();

        if(context != null)
		{
			Resources res = context.getResources();
			String pkg = context.getPackageName();

			int resId = res.getIdentifier(name, "string", pkg);
			// getIdentifier returns 0 when no matching resource exists, so the fallback name is
			// kept.
			if(resId != 0)
			{
				name = res.getString(resId);
			}
		}
		
		return name;
	}
}
