/*
 * Upload task that, once bound, builds one upgrade item per camera returned by fetchCameras. Each
 * item copies the camera's identity, credentials and settings into ItemParams, plus firmware and
 * SDK file details when findFirmware matches the camera token. Every item is enqueued with
 * OBTAIN_IP_ADDRESS and no target. The task then removes itself from the manager: with true if
 * nothing is running after enqueueing, with false if no cameras produced items.
 */
package app.camera.upgrade;

import app.camera.settings2.CameraItem;
import app.camera.sdk.xml.UpgradeItem;
import app.upgrade.camera.UpgradeCenterItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class UnidenUpgradeCenterTask extends UploadManager.UploadTaskBase {
    public UnidenUpgradeCenterTask(ManagerCallback callback, String tag) {
        super(callback, tag);
    }

    @Override
    public boolean matchKey(String string, String regex) {
        // Uses find, so the regex may match anywhere: "v2.1.3" with regex 2\.1 is true. A null
        // string gives false; a null or malformed regex throws.
        if (string != null) {
            return Pattern.compile(regex).matcher(string).find();
        }
        return false;
    }

    @Override
    public String getTypeName() {
        return "UNIDEN_UPGRADE_CENTER";
    }

    @Override
    public void onItemReady(UpgradeCenterItem item) {
    }

    @Override
    public void onBound() {
        boolean supportsMd;

        List<CameraItem> cameras = fetchCameras();

        ArrayList<UpgradeCenterItem> manifest = new ArrayList<>();

        for (CameraItem camera : cameras) {
            UploadManager.ItemParams params = new UploadManager.ItemParams();
            // Every item starts NOT_DETERMINED; enqueueItem below is given OBTAIN_IP_ADDRESS.
            params.state = UpgradeCenterItem.ItemState.UpgradeCenterItemState_NOT_DETERMINED;
            params.putValue("ID", camera.getHash());
            params.putValue("CAMERA_TYPE", camera.getType());
            params.putValue("CAMERA_TOKEN", camera.getToken());
            params.putValue("MODEL", camera.getModel());
            params.putValue("USER_NAME", camera.getUsername());
            params.putValue("PASSWORD", camera.getPassword());
            params.putValue("MODEL", camera.getModel());
            params.putValue("CAMERA_NAME", camera.getName());
            params.putValue("CAMERA_QUALITY", camera.getQuality());
            params.putValue("CAMERA_LABELS", camera.getLabels());

//            Get firmware info
            UpgradeItem firmwareItem = findFirmware((String) params.getValue("CAMERA_TOKEN", true));
            if (firmwareItem != null) {
                params.putValue("FIRMWARE_XML_VERSION", firmwareItem.name);
                params.putValue("FIRMWARE_FILE_PATH", firmwareItem.getFilePath());
                params.putValue("FIRMWARE_FILE_NAME", firmwareItem.fileName);
                params.putValue("FIRMWARE_FILE_URL", firmwareItem.url);
                params.putValue("SDK_XML_VERSION", firmwareItem.folder.title);
                params.putValue("SDK_FILE_PATH", firmwareItem.folder.getDirectoryPath(true));
                params.putValue("SDK_FILE_NAME", firmwareItem.folder.subDir);
                params.putValue("SDK_FILE_URL", firmwareItem.folder.description);
                // True only when the firmware item is mandatory and its folder is forced.
                supportsMd = firmwareItem.mandatory && firmwareItem.folder.forced;
                params.putValue("SUPPORTS_MD", supportsMd);
            }

            manifest.add(UpgradeCenterItem.create(params, false));
        }

        if (manifest.size() > 0) {
            for (UpgradeCenterItem i : manifest) {
                enqueueItem(i, UpgradeCenterItem.ItemState.UpgradeCenterItemState_OBTAIN_IP_ADDRESS, UpgradeCenterItem.Target.NONE, false);
            }
            // Checked after enqueueing; while tasks are still running, removeTask is not called
            // here.
            if (runningTasks.size() <= 0) {
                ((UploadManager) manager).removeTask(this, true);
            }
        } else {
            ((UploadManager) manager).removeTask(this, false);
        }
    }
}
