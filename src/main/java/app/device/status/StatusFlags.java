/*
 * Serializable holder of five status flags, all false by default, and two optional codes that stay
 * null until set.
 */
package app.device.status;

import java.io.Serializable;

public class StatusFlags implements Serializable {
	public boolean cameraActive = false;
    public boolean audioActive = false;
    public boolean motionActive = false;
    public boolean nightActive = false;
    public boolean focusActive = false;
    
    public Integer startCode = null;
    public Integer endCode = null;
}
