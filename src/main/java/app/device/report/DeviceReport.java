/*
 * Fills the inherited device fields from a discovered device record, trimming each string and
 * setting a fixed manufacturer name.
 */
package app.device.report;

import app.device.status.DeviceInfo;
import app.cam.core.net.discovery.vendor.packet.DeviceRecord;

public class DeviceReport extends DeviceInfo {
	
	public DeviceReport(DeviceRecord device) {
		
		// device id
		this.deviceId = String.valueOf(device.deviceId).trim();
		
		this.deviceType = device.deviceType;
		
		// device model
		this.model = String.valueOf(device.model).trim();
		
		// device name
		String s = String.valueOf(device.name).trim();
		// trim already drops NULs at either end, so only an inner NUL reaches this check and cuts
		// the name there, e.g. "Cam\0xx" gives "Cam".
		int index = s.indexOf(0); // find NULL character
        if (index >= 0)
            this.name = s.substring(0, index);
        else
        	this.name = s;
        
        // manufacturer
		this.manufacturer = "HANWHATECHWIN";
	}

}
