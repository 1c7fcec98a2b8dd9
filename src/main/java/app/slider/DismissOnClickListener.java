package app.slider;

import android.view.View;

import app.ui.base.BaseActivity;

/*
 * Handle clear all
 */
public final class DismissOnClickListener implements View.OnClickListener {

	/*
	 * The listener using this for managing view sliding will be passed along
	 */
	public final SliderManager listener;
	/*
	 * The host activity whose sliders are cleared
	 */
	public final BaseActivity host;

    /*
     * Pass along the owner of this callback as well as the host associated with it
     */
	public DismissOnClickListener(SliderManager listener, BaseActivity host) {
		this.listener = listener;
		this.host = host;
	}

    /**
     * The user has clicked the dismiss button so we want to clear the sliders of the host
     *
     * @param view The view that was clicked on
     */
    @Override
    public void onClick(View view) {
        // Clears the sliders of the stored host, not those of whichever activity owns the clicked
        // view.
        listener.clearSliders(host, true);
    }
}
