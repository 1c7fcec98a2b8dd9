package app.camera.task;

import android.content.Context;

import java.util.ArrayList;

import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraTasks;
import app.util.CameraSorter;
import app.view.ids.IntegerResources;
import kotlin.jvm.internal.Intrinsics;

public final class AutoStartHelper {

	public static boolean autoStartEnabled = true;

	public static final void startAutoStartCameras(boolean force) {

		//Get auto start count
		final CameraSessionController model = CameraSessionController.instance;
		Intrinsics.checkExpressionValueIsNotNull(model, "Model.getInstance()");
		Context context = model.context;
		Intrinsics.checkExpressionValueIsNotNull(context, "Model.getInstance().context");
		int autoStartCount = context.getResources().getInteger(IntegerResources.CAMERA_AUTO_START_COUNT);

		//Only start if a value > 0 is set, and auto start is still enabled or forced
		if(autoStartCount > 0 && (autoStartEnabled || force)) {

			//Pull camera list from model
			CameraTasks cameraModel = model.cameraRepository;
			Intrinsics.checkExpressionValueIsNotNull(cameraModel, "Model.getInstance().cameraModel");
			ArrayList<CameraItem> sortedCameras = CameraSorter.filterCamerasByLabel(cameraModel.cameras, null);

			//Keep auto start enabled unless cameras get started below
			autoStartEnabled = true;

			//Get item count & ensure > 0
			if(sortedCameras.size() > 0) {

				int startCount = 0;

				for(CameraItem camera : sortedCameras) {

					//Ensure count is being met before continuing
					if(startCount >= autoStartCount) {

						break;

					}


					Intrinsics.checkExpressionValueIsNotNull(camera, "camera");
					String hash = camera.getHash();
					Intrinsics.checkExpressionValueIsNotNull(hash, "camera.cameraHash()");
					new AutoStartTask(hash);
					startCount++;

				}

				autoStartEnabled = false;

			}


		}

	}

}
