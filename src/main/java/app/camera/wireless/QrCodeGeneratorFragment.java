/*
 * Inflates a QR code generator screen inside the add-camera flow. When its next button is pressed,
 * it reports an ADD action with copies of the last actions and output held by the base fragment.
 */
package app.camera.wireless;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.camera.config.ActionType;
import app.camera.settings.AddCameraFragment;
import app.view.ids.LayoutRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.view.CCButton;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class QrCodeGeneratorFragment extends AddCameraFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppUtils.log(getActivity(), "QRCodeGeneratorFragment", "onCreateView");
		// Gives no view at all while the base fragment is not initialized.
		if (initialized == false) {
			return null;
		}
		View v = inflater.inflate(LayoutRes.activity_qr_code_generator, null);
		
		Button nextButton = (CCButton) v.findViewById(ViewIds.nextButton);
		if (nextButton != null) {
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// New collections are passed, so the receiver can change them without touching
					// this fragment's lastActions or lastOutput.
					onActionsReady(ActionType.ADD,
							new ArrayList<>(lastActions),
							new HashMap<String, Object>(lastOutput));
				}
			});
		}
		return v;
	}
}
