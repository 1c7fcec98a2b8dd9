/*
 * Extends the one-button dialog with a second button and an optional hint line with an icon. The
 * static show method builds the dialog and presents it through ModalDialogFragment. The inherited
 * button is wired through ButtonClickListener to report false, while the second button dismisses
 * the dialog and reports true. Both outcomes go to the same ResultCallback.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

import app.R;
import app.ui.base.BaseActivity;
import app.util.AppUtils;

public class TwoButtonDialog extends OkDialog {
    public static void show(final BaseActivity activity, String title, String description, String hint, ResultCallback callback, String okButtonText, String okButton2Text) {
        TwoButtonDialog dialog = new TwoButtonDialog(activity, title, description, hint, callback, okButtonText, okButton2Text);
        ModalDialogFragment.Companion modalDialogFragment = ModalDialogFragment.Companion;
        modalDialogFragment.show(activity.getSupportFragmentManager(), dialog);
    }

    public CCButton okButton2;
    public IconTextView hintIcon;
    public CCTextView hintView;
    public OkDialog.ResultCallback callback;

    public TwoButtonDialog(Context context, String title, String description, String hint, ResultCallback callback, String okButtonText, String okButton2Text) {
        super(context, null, 0);
        // Binds and styles the views, including okButton2 and the hint views, before the setters
        // below use them.
        initialize(null);
        ButtonClickListener clickListener = new ButtonClickListener(this, callback);
        titleView.setText(title);
        descriptionView.setText(description);
        // Stored in the inherited clickListener field. ButtonClickListener passes false to the
        // callback.
        this.clickListener = clickListener;
        okButton.setText(okButtonText);
        okButton2.setText(okButton2Text);

        View hintIcon = this.hintIcon;
        // A null hint hides both the icon and the text; any non-null hint, even an empty one,
        // shows them.
        if (hint != null) {
            hintIcon.setVisibility(VISIBLE);
            hintView.setVisibility(VISIBLE);
            hintView.setText(hint);
        } else {
            hintIcon.setVisibility(GONE);
            hintView.setVisibility(GONE);
        }
        // Set after initialize has attached the okButton2 listener, but that listener reads the
        // field only when clicked, so it still sees this value.
        this.callback = callback;
    }

    @Override
    public void initialize(Configuration config) {
        super.initialize(config);

        okButton2 = (CCButton) findViewById(R.id.okButton);
        CCView.resizeHeight(findViewById(R.id.percentRelativeLayout), 50);
        okButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then reports true only when a callback is present, so with a
                // null callback the button just closes the dialog.
                dismissWithListener(null);
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
        CCView.resizeText(okButton2, 16);
        CCView.skin(okButton2, CCView.BorderColor(), CCView.CornerRadius(), 0, 0);
        hintIcon = (IconTextView) findViewById(R.id.hintIcon);
        hintView = (CCTextView) findViewById(R.id.hint);
        // The hint icon and the hint text share the body colour at 80% opacity.
        int color = AppUtils.withAlpha(CCView.BodyTextColor(), 0.8f);
        hintIcon.setTextColor(color);
        hintView.setTextColor(color);
    }

    @Override
    public int layoutRes() {
        return R.layout.cc_two_button_dialog;
    }
}
