/*
 * Describes a folder of upgrade items and builds its location under the app's private files
 * directory.
 */
package app.camera.sdk.xml;

import app.camera.config.CameraSessionController;

import java.io.File;
import java.util.List;

public class UpgradeFolder {

    /**
     * Builds filesDir/upgrade_center_2/[parentDir]/dirName/[subDir]; parentDir is skipped when
     * null, and subDir is added only when getCameraSdkFolder is true and subDir is set. For
     * parentDir a, dirName b, subDir c and true, the path ends in upgrade_center_2/a/b/c.
     */
    public String getDirectoryPath(boolean getCameraSdkFolder) {
        File dir = new File(CameraSessionController.instance.context.getFilesDir(), "upgrade_center_2");
        if (parentDir != null)
            dir = new File(dir, parentDir);

        File itemDir = new File(dir, dirName);
        if (getCameraSdkFolder && subDir != null)
            itemDir = new File(itemDir, subDir);
        return itemDir.getAbsolutePath();
    }

    public String title;
    public String dirName;
    public String description;
    public List<UpgradeItem> items;
    public String parentDir, subDir;
    public boolean forced;

    public UpgradeFolder(String dirName, String title, String description, List<UpgradeItem> items, String parentDir, String subDir, boolean forced) {
        this.dirName = dirName;
        this.title = title;
        this.description = description;
        this.items = items;
        this.parentDir = parentDir;
        this.subDir = subDir;
        this.forced = forced;
    }
}
