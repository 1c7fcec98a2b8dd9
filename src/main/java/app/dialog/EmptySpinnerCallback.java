/*
 * A SpinnerCallback whose completion does nothing; the spinner passed to the constructor is not
 * kept.
 */
package app.dialog;

import com.fenvotor.android.view.CCDialogSpinner;

public class EmptySpinnerCallback implements CCDialogSpinner.SpinnerCallback
{
    public EmptySpinnerCallback(CCDialogSpinner spinner)
    {

    }

    @Override
    public void onComplete()
    {

    }
}
