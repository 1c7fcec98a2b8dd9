/*
 * Fills a region's parameter map from one field section per call; Region.resetDefaults runs it
 * over its field list through forEachLive.
 */
package app.camera.mdareas;

import androidx.annotation.NonNull;

import app.util.WeakArrayList;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.Section;

import java.util.ArrayList;

public class RegionFieldFiller implements WeakArrayList.IndexedPredicate
{
    public final MDAreasFragment.Region region;

    public RegionFieldFiller(MDAreasFragment.Region region)
    {
        this.region = region;
    }

    @Override
    public boolean test(@NonNull Object section, int index)
    {
        ArrayList<CameraField> fieldList = ((Section)section).getFields();
        for (CameraField field : fieldList)
        {
            String key = field.getName();
            String type = field.getType();
            String value = field.getValue();
            // A field's own value takes precedence. Only a null value falls back to the region's
            // default for that name and type, and that default is itself null for names
            // defaultValue does not know.
            if (value == null)
            {
                value = region.defaultValue(key, type);
            }
            region.values.put(key, value);
        }
        return false;
    }


}
