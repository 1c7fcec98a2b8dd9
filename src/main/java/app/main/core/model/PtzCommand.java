package app.main.core.model;

/**
 * A pan/tilt/zoom command given on the playback view (a swipe, a zoom button, the home button),
 * handed to its PTZ listeners.
 */
public enum PtzCommand {
    UP,
    DOWN,
    LEFT,
    RIGHT,
    IN,
    OUT,
    HOME
}
