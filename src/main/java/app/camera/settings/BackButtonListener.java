package app.camera.settings;

import android.view.View;

/**
 * Ignores the back button while the camera is in the 'active' state.
 */
public class BackButtonListener implements View.OnClickListener {

    public final EdgeStorageFragment fragment;

    public BackButtonListener(EdgeStorageFragment fragment){

        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Back navigation happens only when active is false. Otherwise the tap does nothing.
        if(fragment.camera.data.settings.active == false) {
            fragment.getActivity().onBackPressed();
        }
    }
}
