package app.camera.settings;

import android.view.View;

/**
 * Ignores the back button while a storage command of the camera is running.
 */
public class BackButtonListener implements View.OnClickListener {

    public final EdgeStorageFragment fragment;

    public BackButtonListener(EdgeStorageFragment fragment){

        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Back navigation happens only when no command runs. Otherwise the tap does nothing.
        if(fragment.cameraModel.isBusy() == false) {
            fragment.getActivity().onBackPressed();
        }
    }
}
