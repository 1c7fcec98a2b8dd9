/*
 * Declares the cloud service's HTTP endpoints as a Retrofit interface. ApiClient turns it into a
 * proxy, and each method returns a Call that sends its request against the configured base URL
 * only when executed or enqueued. Every method passes the caller's device id in the X-Device-Id
 * header and the Authorization value exactly as given, so any scheme prefix on the token is the
 * caller's job. Path placeholders are filled from the @Path arguments, and every response comes
 * back as a raw ResponseBody that the caller must parse and close.
 */
package app.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface CloudApi {
    /**
     * Sends a GET with no path parameters and no body, so only the two header values differ
     * between calls.
     */
    @GET("v1/authorize")
    Call<ResponseBody> authorize(
            @Header("X-Device-Id") String deviceId,
            @Header("Authorization") String authHeader);

    @GET("v1/cameras/events")
    Call<ResponseBody> getCameraEvents(
            @Header("X-Device-Id") String deviceId,
            @Header("Authorization") String authHeader);

    /**
     * Retrofit URL-encodes user_id before putting it into the path, so "a b" becomes a%20b.
     */
    @GET("v1/users/{user_id}/addons")
    Call<ResponseBody> getUserAddons(
            @Path("user_id") String userId,
            @Header("X-Device-Id") String deviceId,
            @Header("Authorization") String accessToken);

    @GET("v1/users/{user_id}/features")
    Call<ResponseBody> getUserFeatures(
            @Path("user_id") String userId,
            @Header("X-Device-Id") String deviceId,
            @Header("Authorization") String accessToken);

    @GET("v1/cameras/{camera_id}/notifications")
    Call<ResponseBody> getNotifications(
            @Path("camera_id") String cameraId,
            @Header("X-Device-Id") String deviceId,
            @Header("Authorization") String authHeader);

    @GET("v1/cameras/notifications")
    Call<ResponseBody> getNotificationsSummary(
            @Header("X-Device-Id") String deviceId,
            @Header("Authorization") String authHeader);

    @GET("v1/cameras/{camera_id}/addons")
    Call<ResponseBody> getCameraAddons(
            @Path("camera_id") String cameraId,
            @Header("X-Device-Id") String deviceId,
            @Header("Authorization") String authHeader);

    /**
     * Sends the very same GET request as getCameraAddons; the two methods differ only in name.
     */
    @GET("v1/cameras/{camera_id}/addons")
    Call<ResponseBody> getCameraAddonsList(
            @Path("camera_id") String cameraId,
            @Header("X-Device-Id") String deviceId,
            @Header("Authorization") String authHeader);

    /**
     * The notifications update takes a JsonObject body; the addons update below takes a JsonElement body.
     */
    @PUT("v1/cameras/{camera_id}/notifications")
    Call<ResponseBody> updateCameraNotifications(
            @Path("camera_id") String cameraId,
            @retrofit2.http.Body JsonObject body,
            @Header("X-Device-Id") String deviceId,
            @Header("Authorization") String accessToken);

    @PUT("v1/cameras/{camera_id}/addons")
    Call<ResponseBody> updateCameraAddons(
            @Path("camera_id") String cameraId,
            @retrofit2.http.Body JsonElement body,
            @Header("X-Device-Id") String deviceId,
            @Header("Authorization") String accessToken);

    @retrofit2.http.DELETE("v1/users/{user_id}")
    Call<ResponseBody> deleteUser(
            @Path("user_id") String userId,
            @Header("X-Device-Id") String deviceId,
            @Header("Authorization") String authHeader,
            @Header("Accept") String accept
    );

}
