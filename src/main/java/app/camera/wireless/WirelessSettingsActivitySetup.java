/*
 * Holds fourteen final fields that describe a wireless settings setup: title, step, camera
 * identity and settings, prior actions and output, and the retrieve, scan, save and button modes.
 * Only title and camera type are checked for null when the object is built. The other references
 * may be null, and equals, hashCode and toString all tolerate that. Equality compares every field,
 * and hashCode folds in the same fields so that equal instances hash alike. The list and map are
 * stored as the caller's own references, so later changes to them alter equality and hash.
 */
package app.camera.wireless;

import app.camera.settings2.CameraSettings2;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

public final class WirelessSettingsActivitySetup {

	public final String title;
	public final int step;
	public final boolean isAutoConfig;
	public final String cameraType;
	public final String cameraToken;
	public final CameraSettings2 cameraSettings;
	public final ArrayList<String> lastActions;
	public final HashMap<String, Object> lastOutput;
	public final boolean obtainSSIDFromDevice;
	public final RetrieveType retrieveType;
	public final RetrieveType scanType;
	public final RetrieveType saveType;
	public final SettingsAction saveResponseAction;
	public final SaveButtonType executeSaveType;

	public WirelessSettingsActivitySetup(final String title, final int aStep, final boolean isAutoConfig,
			final String aCameraType, final String aCameraToken,
			final CameraSettings2 aCameraSettings, final ArrayList<String> lastActions,
			final HashMap<String, Object> lastOutput, final boolean obtainSSIDFromDevice,
			final RetrieveType retrieveType, final RetrieveType scanType,
			final RetrieveType saveType, final SettingsAction saveResponseAction,
			final SaveButtonType executeSaveType) {
		super();
		// A null title or camera type throws a NullPointerException naming the parameter, before
		// any field is assigned.
		if (title == null) {
			throw new NullPointerException("title");
		} else {
			if (aCameraType == null) {
				throw new NullPointerException("aCameraType");
			} else {
				this.title = title;
				this.step = aStep;
				this.isAutoConfig = isAutoConfig;
				this.cameraType = aCameraType;
				this.cameraToken = aCameraToken;
				this.cameraSettings = aCameraSettings;
				this.lastActions = lastActions;
				this.lastOutput = lastOutput;
				this.obtainSSIDFromDevice = obtainSSIDFromDevice;
				this.retrieveType = retrieveType;
				this.scanType = scanType;
				this.saveType = saveType;
				this.saveResponseAction = saveResponseAction;
				this.executeSaveType = executeSaveType;
			}
		}
	}

	@Override
	public boolean equals(Object other) {
		// The same reference is equal at once; otherwise every field must match, with
		// Intrinsics.areEqual treating two nulls as equal and otherwise calling equals.
		if (this != other) {
			if (!(other instanceof WirelessSettingsActivitySetup)) {
				return false;
			} else {
				WirelessSettingsActivitySetup setup = (WirelessSettingsActivitySetup) other;
				if (!Intrinsics.areEqual(this.title, setup.title) || this.step != setup.step
						|| this.isAutoConfig != setup.isAutoConfig
						|| !Intrinsics.areEqual(this.cameraType, setup.cameraType)
						|| !Intrinsics.areEqual(this.cameraToken, setup.cameraToken)
						|| !Intrinsics.areEqual(this.cameraSettings, setup.cameraSettings)
						|| !Intrinsics.areEqual(this.lastActions, setup.lastActions)
						|| !Intrinsics.areEqual(this.lastOutput, setup.lastOutput)
						|| this.obtainSSIDFromDevice != setup.obtainSSIDFromDevice
						|| !Intrinsics.areEqual(this.retrieveType, setup.retrieveType)
						|| !Intrinsics.areEqual(this.scanType, setup.scanType)
						|| !Intrinsics.areEqual(this.saveType, setup.saveType)
						|| !Intrinsics.areEqual(this.saveResponseAction, setup.saveResponseAction)
						|| !Intrinsics.areEqual(this.executeSaveType, setup.executeSaveType)) {
					return false;
				}
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		String title = this.title;
		// Each step adds a field's hash and multiplies by 31, with null as 0 and booleans as 1 or
		// 0; for example, a null title and step 2 give (0*31+2)*31 = 62, and a true isAutoConfig
		// then gives (62+1)*31 = 1953. Int overflow wraps, which still yields a usable hash.
		int result = (((title != null ? title.hashCode() : 0) * 31 + this.step) * 31);
		result = (result + (this.isAutoConfig ? 1 : 0)) * 31;
		String cameraType = this.cameraType;
		result = (result + (cameraType != null ? cameraType.hashCode() : 0)) * 31;
		String cameraToken = this.cameraToken;
		result = (result + (cameraToken != null ? cameraToken.hashCode() : 0)) * 31;
		CameraSettings2 cameraSettings = this.cameraSettings;
		result = (result + (cameraSettings != null ? cameraSettings.hashCode() : 0)) * 31;
		ArrayList<String> lastActions = this.lastActions;
		result = (result + (lastActions != null ? lastActions.hashCode() : 0)) * 31;
		HashMap<String, Object> lastOutput = this.lastOutput;
		result = (result + (lastOutput != null ? lastOutput.hashCode() : 0)) * 31;
		result = (result + (this.obtainSSIDFromDevice ? 1 : 0)) * 31;
		RetrieveType type = this.retrieveType;
		result = (result + (type != null ? type.hashCode() : 0)) * 31;
		type = this.scanType;
		result = (result + (type != null ? type.hashCode() : 0)) * 31;
		type = this.saveType;
		result = (result + (type != null ? type.hashCode() : 0)) * 31;
		SettingsAction action = this.saveResponseAction;
		result = (result + (action != null ? action.hashCode() : 0)) * 31;
		SaveButtonType buttonType = this.executeSaveType;
		// The last field is added with no trailing multiply, ending the fold.
		result += buttonType != null ? buttonType.hashCode() : 0;
		return result;
	}

	@Override
	public String toString() {
		// The labels use the constructor's parameter names, such as aStep and aCameraType, rather
		// than the field names.
		return "WirelessSettingsActivitySetup(title=" + this.title + ", aStep=" + this.step + ", isAutoConfig="
				+ this.isAutoConfig + ", aCameraType=" + this.cameraType + ", aCameraToken=" + this.cameraToken
				+ ", aCameraSettings=" + this.cameraSettings + ", lastActions=" + this.lastActions + ", lastOutput="
				+ this.lastOutput + ", obtainSSIDFromDevice=" + this.obtainSSIDFromDevice + ", retrieveType="
				+ this.retrieveType + ", scanType=" + this.scanType + ", saveType=" + this.saveType
				+ ", saveResponseAction=" + this.saveResponseAction + ", executeSaveType=" + this.executeSaveType + ")";
	}
}
