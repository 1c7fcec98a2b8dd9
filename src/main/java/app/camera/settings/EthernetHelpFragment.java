package app.camera.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.R;

/**
 * Wired-setup step of the add-camera flow: tells how to connect the camera by cable; Next goes on
 * to the following step of the camera type's form.
 */
public class EthernetHelpFragment extends AddCameraFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!initialized) {
            return null;
        }
        View root = inflater.inflate(R.layout.fragment_ethernet_help, container, false);
        root.findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextStep();
            }
        });
        viewCreated = true;
        requireActivity().setTitle(getString(R.string.Step_Title_ethernet_wifi_setup));
        return root;
    }

    /** Close leaves the flow: nothing pending runs on, and the starting screen comes back. */
    public void handleClose() {
        if (controller != null) {
            controller.cancelPendingTasks();
        }
        returnToParent();
    }
}
