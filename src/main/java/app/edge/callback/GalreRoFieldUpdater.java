/*
 * Copies one named value into the target json, looking first in the zone's JSON and then in the
 * area's zone fields at the stored index. Nothing is written when neither source has the name.
 */
package app.edge.callback;

import app.util.AppUtils;
import app.util.FieldSetter;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;

import org.json.JSONObject;

import java.util.ArrayList;

public class GalreRoFieldUpdater implements FieldSetter {
    public final GalreRoManager.GalreRoField_Area area;
    public final int index;
    public final JSONObject json;
    public final GalreRoManager.GalreRoField_Zone zone;

    public GalreRoFieldUpdater(GalreRoManager.GalreRoField_Area area, GalreRoManager.GalreRoField_Zone zone, int index, JSONObject json) {
        this.area = area;
        this.zone = zone;
        this.index = index;
        this.json = json;
    }

    /**
     * The name is the lookup key in both sources; a field's own value is read from its "value"
     * entry. A null result from both sources leaves json unchanged.
     */
    public void putValue(String name, Object value) {
        Object val = AppUtils.getJsonValue(this.zone.json, name);
        if (val == null) {
            // Fall back to the area's zone fields; the last matching field wins
            for (GalreRoManager.GalreRoField field : (ArrayList<GalreRoManager.GalreRoField>) (ArrayList) this.area.getZoneFields(this.index)) {
                if (field.getName().equals(name)) {
                    val = AppUtils.getJsonValue(field.json, "value");
                }
            }
        }
        if (val != null) {
            AppUtils.putJsonValue(this.json, name, val);
        }
    }
}
