package app.camera.config;

/**
 * Whether a camera form or camera request adds a new camera or edits an existing one.
 */
public enum ActionType {
    ADD,
    EDIT
}
