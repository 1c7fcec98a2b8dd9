package app.camera.settings2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CameraList extends ArrayList<CameraItem> {

    public void sortByName() {
        // sort the array by friendly name ascending (A-Z - case insensitive)
        Collections.sort(this, new Comparator<CameraItem>() {
            public int compare(CameraItem o1, CameraItem o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
    }
}
