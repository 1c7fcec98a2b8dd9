/*
 * Collects SupportedCamera entries in the order add is called; getSupportedCameras returns the
 * live list itself, not a copy, so callers see later additions.
 */
package com.fenvotor.android.model.camera.field;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera types supported.xml lists, in its order.
 */
public class SupportedCameras {

    private final List<SupportedCamera> supportedCameras = new ArrayList<>();

    public void add(SupportedCamera supportedCamera) {
        supportedCameras.add(supportedCamera);
    }

    public List<SupportedCamera> getSupportedCameras() {
        return supportedCameras;
    }
}
