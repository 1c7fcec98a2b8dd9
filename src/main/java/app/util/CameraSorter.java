/*
 * Gives camera lists a user-controlled order that persists across runs, and filters cameras by the
 * current user's labels. sortCameras joins the cameras' hashes into a comma-separated string and
 * reconciles it with the order saved in Preferences. It drops hashes that are gone, appends new
 * ones and saves the result back. filterCamerasByLabel reads the user from
 * CameraSessionController.instance, keeps only cameras the user may see, and then hands the list
 * to sortCameras. The sorting and filtering also rely on Preferences, which needs
 * CameraSessionController.instance to be set.
 */
package app.util;

import app.camera.config.CameraSessionController;
import app.camera.config.UserRole;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraLabel;
import app.camera.settings2.CameraList;
import app.camera.settings2.CameraSettings2;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.model.user.UserModel;
import text.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;


public final class CameraSorter {

    /**
     * A null cameraList returns an empty CameraList and leaves Preferences untouched. When force
     * is true, the saved order is ignored and the current list order is used instead.
     */
    public static final CameraList sortCameras(CameraList cameraList, String pathPostfix, boolean force) {

        CameraList newSortedList = new CameraList();

        if (cameraList != null) {
            final String nameSpace = "CAMERA_PAGE_SORT_SAVE";
            // A null pathPostfix uses the namespace alone as the key. Otherwise the key is the
            // namespace, "_" and the postfix, so each postfix keeps its own saved order.
            String path = pathPostfix != null ? StringHelper.concat(nameSpace, "_", pathPostfix) : nameSpace;


            List<String> previousOrder;
            List<String> sortedNames;
            List<String> newlyAddedNames = new ArrayList<>();
            List<String> removedNames = new ArrayList<>();
            String newOrder;


            List<String> listFromCameras = new ArrayList<>();

            for (CameraItem camera : cameraList){
                listFromCameras.add(camera.getHash());
            }


            // The limit is -1, so every hash is joined and the "..." truncation marker never
            // appears; the default is the current list order.
            String defaultOrder = kotlin.collections.CollectionsKt.joinToString(listFromCameras, ",", "", "", -1, "...", null);

            // ignore the save if forced to ignore
            if (force) {
                newOrder = defaultOrder;
            } else {
                // If the key is missing, Preferences.get also saves defaultOrder under it before
                // returning it.
                newOrder = (String)Preferences.get(path, defaultOrder);
            }

            // Split the saved order on commas
            String[] delimiters = {","};
            // Splits on each comma: "a,b,c" gives [a, b, c], and a string without a comma gives a
            // one-element list.
            int start = 0;
            String delimiter = delimiters[0];
            if (delimiter.length() != 0) {
                int index = kotlin.text.StringsKt.indexOf(newOrder, delimiter, 0, false);
                if (index != -1) {
                    List<String> parts = new ArrayList<>(10);
                    do {
                        parts.add(newOrder.subSequence(start, index).toString());
                        start = delimiter.length() + index;
                        index = kotlin.text.StringsKt.indexOf(newOrder, delimiter, start, false);
                    } while (index != -1);
                    parts.add(newOrder.subSequence(start, newOrder.length()).toString());
                    previousOrder = parts;
                } else {
                    previousOrder = kotlin.collections.CollectionsKt.listOf(newOrder.toString());
                }
            } else {
                kotlin.sequences.Sequence<String> ranges = kotlin.text.StringsKt.splitToSequence(newOrder, delimiters, false, 0);
                Iterable<String> rangeIterable = kotlin.sequences.SequencesKt.asIterable(ranges);
                List<String> parts = new ArrayList<>((Object) rangeIterable instanceof Collection
                        ? ((Collection<?>) (Object) rangeIterable).size() : 10);
                for (String range : rangeIterable) {
                    parts.add(range);
                }
                previousOrder = parts;
            }

            // Identify camera names that were not in the previous sort data
            for (CameraItem camera : cameraList){
                String name = camera.getHash();
                if (!previousOrder.contains(name)) {
                    newlyAddedNames.add(camera.getHash());
                }
            }

            // A mutable copy, so the removals below leave previousOrder unchanged.
            sortedNames = kotlin.collections.CollectionsKt.toMutableList(previousOrder);


            // Identify camera names that previously existed but no longer do
            for (String name : sortedNames){
                CameraItem camera = findCameraByName(name, cameraList);
                if (camera == null) {
                    removedNames.add(name);
                }
            }

            // removeAll drops every occurrence of each stale name; the new names then go after all
            // surviving saved ones.
            sortedNames.removeAll(removedNames);
            sortedNames.addAll(newlyAddedNames);
            // The reconciled order is always written back, so a forced call also replaces the
            // saved order with the current one.
            Preferences.put(path, kotlin.collections.CollectionsKt.joinToString(sortedNames, ",", "", "", -1, "...", null));
            newSortedList = new CameraList();
            // Example: saved "a,b,c" and cameras [c, d, a] give removed [b] and added [d]. That
            // leaves sortedNames [a, c, d], which is saved as "a,c,d" and returned as cameras a,
            // c, d.
            for (String name : sortedNames){
                CameraItem camera = findCameraByName(name, cameraList);
                if (camera != null) {
                    newSortedList.add(camera);
                }
            }
        }
        return newSortedList;
    }

    /**
     * Linear scan that returns the first camera whose hash equals name, compared null-safely; it
     * returns null if none match. Two cameras sharing a hash both resolve to the first.
     */
    public static final CameraItem findCameraByName(String name, CameraList cameraList) {
        for (CameraItem camera : cameraList){
            if (kotlin.jvm.internal.Intrinsics.areEqual(camera.getHash(),name)) {
                return camera;
            }
        }
        return null;
    }


    /**
     * label does not filter anything. The user's own labels decide which cameras are visible, and
     * label is used only as the sort-key postfix.
     */
    public static final CameraList filterCamerasByLabel(CameraList cameraList, String label) {
        CameraList filteredCameras = new CameraList();
        List<CameraItem> list;
        if (cameraList != null) {
            list = new CameraList();

            list.addAll(cameraList);

            CameraSessionController model = CameraSessionController.instance;
            // Without a session controller or a user, the result stays empty and no sorting
            // happens.
            if (model != null && model.user != null){
                model = CameraSessionController.instance;
                UserModel userModel = model.user;
                // Non-admin users only see cameras that share one of their labels
                if (!userModel.getUser().hasUserAccess(UserRole.ADMIN)) {
                    List<CameraItem> cameraList2 = new CameraList();
                    model = CameraSessionController.instance;
                    UserModel userModel2;
                    User user;
                    List<CameraLabel> userLabels;

                    // Any missing link in the chain leaves userLabels null, which yields an empty
                    // list for the user.
                    if ( model == null || (userModel2 = model.user) == null || (user = userModel2.getUser()) == null ) {
                        userLabels = null;
                    } else {
                        userLabels = user.getCameraLabels();
                    }
                    if (userLabels != null) {
                        for (CameraItem camera : list) {
                            CameraSettings2 cameraSettings = camera.data;
                            for (String cameraLabel : cameraSettings.getCameraLabels()) {
                                // Skips a camera already added through an earlier label, so a
                                // camera matching several labels appears once.
                                if (!cameraList2.contains(camera)) {
                                    for (CameraLabel userLabel : userLabels){
                                        // A camera matches when one of its label strings equals a
                                        // user label's id; the break ends only the search over
                                        // user labels.
                                        if (kotlin.jvm.internal.Intrinsics.areEqual(userLabel.getLabelId(),cameraLabel)) {
                                            cameraList2.add(camera);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    list = cameraList2;
                }

                filteredCameras.addAll(list);
                // Each label gets its own saved order through the postfix.
                filteredCameras = sortCameras(filteredCameras,label, false);
            }
        }
        return filteredCameras;
    }
}
