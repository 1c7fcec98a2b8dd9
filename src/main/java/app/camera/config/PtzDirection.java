package app.camera.config;

/**
 * A pan/tilt move sent to the cloud as the "ptz_direction" of a PTZ request (its name is the
 * value sent). PTZDataTask keeps one pending request for each of the first four moves and HOME,
 * and finds it by ordinal, so the order of the constants matters.
 */
public enum PtzDirection {
    UP,
    DOWN,
    LEFT,
    RIGHT,
    UP_LEFT,
    UP_RIGHT,
    DOWN_LEFT,
    DOWN_RIGHT,
    HOME,
    ZOOM_IN,
    ZOOM_OUT
}
