/*
 * One downloadable entry of an UpgradeFolder, whose file is placed inside that folder's directory.
 */
package app.camera.sdk.xml;

import java.io.File;
import java.util.List;

public class UpgradeItem {
	public String dirName;
	public String url;
	public String name;
	public List<String> children;
	public String fileName;
	public UpgradeFolder folder;
	public boolean mandatory;

	public UpgradeItem(UpgradeFolder folder, String dirName, String url, String name, List<String> children, String description, String fileName, boolean mandatory) {
		this.folder = folder;
		this.dirName = dirName;
		this.name = name;
		this.url = url;
		this.children = children;
		this.fileName = fileName;
		this.mandatory = mandatory;
	}

	/**
	 * Starts from the folder path without its subDir, then adds dirName, and fileName when set:
	 * folder path F, dirName x and fileName y give F/x/y, and a null fileName gives F/x.
	 */
	public String getFilePath() {
		File dir = new File(folder.getDirectoryPath(false));
		File itemDir = new File(dir, dirName);

		if (fileName != null)
			itemDir = new File(itemDir, fileName);

		return itemDir.getAbsolutePath();
	}
}
