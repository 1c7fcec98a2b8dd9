/*
 * Restarts firmware catalogue loading for every upload task that the UploadManager holds. For each
 * non-null entry it clears the task's groups and starts a fresh CameraSdkXmlTask named by
 * getTypeName with the task as listener; that listener's onFamiliesLoaded then stores the groups
 * and calls onBound.
 */
package app.camera.upgrade;

import app.camera.sdk.xml.CameraSdkXmlTask;
import app.util.AppUtils;

import java.util.Map;

public class TaskStarter implements AppUtils.Task {
    public final UploadManager manager;

    public TaskStarter(UploadManager upgradeManager) {
        this.manager = upgradeManager;
    }

    @Override
    public void run() {
        for (Map.Entry<String, UploadManager.UploadTaskBase> entry : manager.tasks.entrySet()) {
            UploadManager.UploadTaskBase task = entry.getValue();
            if (task != null) {
                task.groups = null;
                task.asyncTask = new CameraSdkXmlTask(task.getTypeName(), task.cameraType, task);
                task.asyncTask.execute();
            }
        }
    }
}
