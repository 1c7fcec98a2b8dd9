package app.api;

import b.g.c.l_2;
import b.g.c.r;

import m.m0;

import p.d;
import p.k0.e;
import p.k0.h_2;
import p.k0.m_2;
import p.k0.p_2;

/**
 * Endpoint declarations for the cloud service. Every call sends the X-Device-Id and Authorization
 * headers. Paths are relative, so the base URL must end in "/", which ApiClient enforces.
 */
public interface CloudApi {
    @e("v1/authorize")
    d<m0> authorize(
            @h_2("X-Device-Id") String deviceId,
            @h_2("Authorization") String authHeader);

    @e("v1/cameras/events")
    d<m0> getCameraEvents(
            @h_2("X-Device-Id") String deviceId,
            @h_2("Authorization") String authHeader);

    @e("v1/users/{user_id}/addons")
    d<m0> getUserAddons(
            @p_2("user_id") String userId,
            @h_2("X-Device-Id") String deviceId,
            @h_2("Authorization") String accessToken);

    @e("v1/users/{user_id}/features")
    d<m0> getUserFeatures(
            @p_2("user_id") String userId,
            @h_2("X-Device-Id") String deviceId,
            @h_2("Authorization") String accessToken);

    @e("v1/cameras/{camera_id}/notifications")
    d<m0> getNotifications(
            @p_2("camera_id") String cameraId,
            @h_2("X-Device-Id") String deviceId,
            @h_2("Authorization") String authHeader);

    @e("v1/cameras/notifications")
    d<m0> getNotificationsSummary(
            @h_2("X-Device-Id") String deviceId,
            @h_2("Authorization") String authHeader);

    @e("v1/cameras/{camera_id}/addons")
    d<m0> getCameraAddons(
            @p_2("camera_id") String cameraId,
            @h_2("X-Device-Id") String deviceId,
            @h_2("Authorization") String authHeader);

    /**
     * Same method and path as getCameraAddons, so both make identical requests.
     */
    @e("v1/cameras/{camera_id}/addons")
    d<m0> getCameraAddonsList(
            @p_2("camera_id") String cameraId,
            @h_2("X-Device-Id") String deviceId,
            @h_2("Authorization") String authHeader);

    /**
     * The notifications update takes an r body; the addons update below takes an l_2 body.
     */
    @m_2("v1/cameras/{camera_id}/notifications")
    d<m0> updateCameraNotifications(
            @p_2("camera_id") String cameraId,
            @p.k0.a r body,
            @h_2("X-Device-Id") String deviceId,
            @h_2("Authorization") String accessToken);

    @m_2("v1/cameras/{camera_id}/addons")
    d<m0> updateCameraAddons(
            @p_2("camera_id") String cameraId,
            @p.k0.a l_2 body,
            @h_2("X-Device-Id") String deviceId,
            @h_2("Authorization") String accessToken);

    /**
     * The caller chooses the Accept header for this call.
     */
    @p.k0.b_2("v1/users/{user_id}")
    d<m0> deleteUser(
            @p_2("user_id") String userId,
            @h_2("X-Device-Id") String deviceId,
            @h_2("Authorization") String authHeader,
            @h_2("Accept") String accept
    );

}
