package com.fenvotor.android.model.user;

import java.util.HashMap;

/**
 * One entry of the server's time zone list: the name shown to the user, the zone ID stored on
 * the account (for example "America/New_York"), and the keys some camera makers use for the same
 * zone.
 */
public class CCTimezone {
    public String name;
    public String value;
    public HashMap<String, String> manufacturerValues = new HashMap<String, String>();

    public CCTimezone(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the maker's key for this zone, or null when the list gives none for that maker.
     */
    public String getValueForManufacturer(String manufacturer) {
        return manufacturerValues.get(manufacturer);
    }
}
