/*
 * A list of NAS configurations that can return their names.
 */
package app.camera.settings2;

import java.util.ArrayList;

public class NasConfigList
        extends ArrayList<NasConfig>
{
    public NasConfigList() {}

    /**
     * Names come back in list order, one per entry, null names included.
     */
    public ArrayList<String> getNames()
    {
        ArrayList<String> names = new ArrayList();
        for (NasConfig config : this) {
            names.add(config.name);
        }
        return names;
    }
}
