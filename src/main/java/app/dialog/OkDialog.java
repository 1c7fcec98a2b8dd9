/*
 * Builds a modal alert with a title, a description and one button, and shows it through
 * ModalDialogFragment. The static show method labels the button with the app's OK string, while
 * the constructor accepts any label. The constructor calls initialize first because the view
 * fields are null until initialize looks them up and styles them. Pressing the button closes the
 * dialog first and then forwards the click to the optional listener.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.R;
import app.ui.base.BaseActivity;

import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCDialog;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

/**
 * Alert dialog with a title, a description and a single OK button.
 */
public class OkDialog extends CCDialog {
    public interface ResultCallback {
        void onResult(boolean result);
    }

    public CCTextView titleView;
    public CCTextView descriptionView;
    public CCButton okButton;

    public View.OnClickListener clickListener;

    public OkDialog(Context context, String title, String description,
             View.OnClickListener clickListener, String okLabel) {
        super(context, null, 0);
        initialize(null);
        titleView.setText(title);
        descriptionView.setText(description);
        this.clickListener = clickListener;
        okButton.setText(okLabel);
    }

    /**
     * Does not call initialize, so on this path the view fields and the click listener stay null.
     */
    public OkDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void show(BaseActivity activity, String title, String description,
                     View.OnClickListener clickListener) {
        OkDialog dialog = new OkDialog(activity, title, description, clickListener,
                activity.getString(R.string.label_alert_ok));

        ModalDialogFragment.Companion dialogFragment = ModalDialogFragment.Companion;
        FragmentManager fm = activity.getSupportFragmentManager();
        dialogFragment.show(fm, dialog);
    }

    @Override
    public int layoutRes() {
        return R.layout.cc_ok_dialog;
    }

    @Override
    public void initialize(Configuration configuration) {
        super.initialize(configuration);
        titleView = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);
        okButton = findViewById(R.id.indicator);
        View line = findViewById(R.id.line);

        // Text and line sizes are passed as plain numbers to CCView's resizing helpers; the title
        // is set larger than the description, 20 against 16.
        CCView.resizeText(titleView, 20);
        CCView.resizeHeight(line, 4);

        titleView.setTextColor(CCView.BodyTextColor());
        descriptionView.setTextColor(CCView.BodyTextColor());
        CCView.resizeText(descriptionView, 16);
        line.setBackgroundColor(CCView.BorderColor());

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes before the callback, so the listener runs while the dialog is
                // already closing; a null listener just closes it.
                dismissWithListener(null);
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        CCView.skin(okButton, CCView.BorderColor(), CCView.CornerRadius(), 0, 0);
        CCView.resizeText(okButton, 16);
    }
}
