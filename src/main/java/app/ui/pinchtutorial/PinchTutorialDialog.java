/*
 * Shows a dialog that teaches the pinch gesture, styling its title, divider line, animated gif,
 * description and close button from shared CCView colors and scaling their sizes by the shared UI
 * multiplier. The constructor calls initialize with a null configuration, which is the only case
 * that applies the styling, and the close button dismisses the dialog.
 */
package app.ui.pinchtutorial;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.view.ids.Drawables;
import app.view.ids.LayoutRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCDialog;
import com.fenvotor.android.view.CCGif;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

public class PinchTutorialDialog extends CCDialog {

    public PinchTutorialDialog(Context context) {
        super(context, null, 0);
        // Passing null here is what triggers the one-time styling below.
        initialize(null);
    }

    @Override
    public int layoutRes() {
        // Supplies the layout holding the title, line, gif, description and closeButton views
        // looked up in initialize.
        return LayoutRes.cc_cameras_page_pinch_view_tutorial;
    }

    @Override
    public void initialize(Configuration configuration) {
        super.initialize(configuration);
        // Each step multiplies the current size, so running it again would compound: with a
        // multiplier of 1.5, a 20 px title would become 30 px and then 45 px.
        if(configuration == null) {
            TextView v = (CCTextView) findViewById(ViewIds.title);
            v.setTextColor(CCView.BorderColor());
            // getTextSize returns pixels, so the scaled size is set in COMPLEX_UNIT_PX to keep it
            // from being read as sp.
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX,  v.getTextSize() * CCView.UIMULTIPLIER());

            View line = (View) findViewById(ViewIds.line);
            line.setBackgroundColor(CCView.BorderColor());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) line.getLayoutParams();
            // The scaled height is truncated to int, so a 3 px line with a multiplier of 1.5
            // becomes 4 px.
            layoutParams.height =(int)(layoutParams.height * CCView.UIMULTIPLIER());
            line.setLayoutParams(layoutParams);

            CCGif gif = (CCGif) findViewById(ViewIds.gif);
            gif.setGif(Drawables.pinch_and_spread);

            v = (CCTextView) findViewById(ViewIds.description);
            v.setTextColor(CCView.BodyTextColor());
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getTextSize() * CCView.UIMULTIPLIER());

            Button button = (CCButton) findViewById(ViewIds.closeButton);
            CCView.skin(button, CCView.BorderColor(), 10.0F, 10, CCView.BorderColor());
            ViewGroup.LayoutParams lp = button.getLayoutParams();
            // The button height is scaled the same way as the line, through its generic layout
            // params.
            lp.height =(int)(lp.height * CCView.UIMULTIPLIER());
            button.setLayoutParams(lp);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getTextSize() * CCView.UIMULTIPLIER());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing passes no listener to dismissWithListener.
                    dismissWithListener(null);
                }
            });
        }
    }

}
