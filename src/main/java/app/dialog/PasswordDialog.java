/*
 * Asks for a single password with cancel and OK buttons and reports the outcome to the
 * CompletionListener stored in the public listener field, if one is set. initialize looks up the
 * views, keeps OK disabled and half-transparent until the field holds text, and wires both
 * buttons. Each button dismisses the dialog before calling the listener.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.R;

import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCDialog;
import com.fenvotor.android.view.CCEditText;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

import java.lang.ref.WeakReference;

public class PasswordDialog extends CCDialog {
    public interface CompletionListener {
        void onComplete(boolean result, String password);
    }

    public CCTextView title;
    public CCTextView description;
    public CCButton okButton;
    public CCEditText passwordField;

    public CompletionListener listener;

    public PasswordDialog(Context context) {
        super(context, null, 0);
    }

    @Override
    public int layoutRes() {
        return R.layout.cc_password_dialog;
    }

    @Override
    public void initialize(Configuration configuration) {
        super.initialize(configuration);
        title = findViewById(R.id.title);
        description = findViewById(R.id.description);
        CCButton cancelButton = findViewById(R.id.indicator);
        okButton = findViewById(R.id.okButton);
        passwordField = findViewById(R.id.password);
        View line = findViewById(R.id.line);

        // OK starts disabled at half opacity; the watcher below restores full opacity only while
        // the field has at least one character.
        okButton.setEnabled(false);
        okButton.setAlpha(0.5f);

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (passwordField.getText() != null) {
                    okButton.setEnabled(passwordField.getText().toString().length() > 0);
                }
                // Alpha follows isEnabled even when the text is null, so after each change it
                // matches the button's current state.
                okButton.setAlpha(okButton.isEnabled() ? 1.0f : 0.5f);
            }
        });

        title.setTextColor(CCView.BodyTextColor());
        description.setTextColor(CCView.BodyTextColor());
        line.setBackgroundColor(CCView.BorderColor());

        // Both click handlers reach the listener through this weak reference and skip the callback
        // if it has been cleared or no listener is set.
        final WeakReference<CCDialog> dialogRef = new WeakReference<CCDialog>(this);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports false with an empty string rather than null.
                dismissWithListener(null);
                if (dialogRef.get() != null && ((PasswordDialog) dialogRef.get()).listener != null) {
                    ((PasswordDialog) dialogRef.get()).listener.onComplete(false, "");
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithListener(null);
                // OK reports true with the field's text; since the watcher enables OK only for
                // non-empty text, the password reported is normally at least one character long.
                if (dialogRef.get() != null && ((PasswordDialog) dialogRef.get()).listener != null && passwordField.getText() != null) {
                    ((PasswordDialog) dialogRef.get()).listener.onComplete(true, passwordField.getText().toString());
                }
            }
        });
    }
}
