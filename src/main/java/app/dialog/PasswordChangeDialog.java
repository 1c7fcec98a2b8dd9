/*
 * Shows a modal form with two password fields and a column of buttons, and reports which button
 * was pressed together with both entered values. show turns each key and label pair into a
 * password button and appends a cancel button last. The constructor stores title, description and
 * buttons before calling initialize, which reads them. A text watcher on both fields copies the
 * current texts into every password button's data map and enables those buttons only while both
 * fields are non-empty. setupButton fills the button container and, after the next layout pass,
 * gives every button the container's width and a fixed height.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.R;
import app.ui.base.BaseActivity;

import com.fenvotor.android.view.CCDialog;
import com.fenvotor.android.view.CCEditText;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dialog that asks for a new password and its confirmation.
 */
public class PasswordChangeDialog extends CCDialog {
    public interface PasswordChangeCallback {
        void onSubmit(boolean result, String buttonKey, String password, String password2);
    }

    public String title;
    public String description;
    public List<DialogButton> buttons;
    public LinearLayout buttonContainer;
    public CCEditText passwordField;
    public CCEditText confirmField;

    /**
     * Keys under which both field texts are stored in each password button's data and read back
     * from the result map in show.
     */
    private static final String PASSWORD_CHANGE_VALUE = "PASSWORD_CHANGE_VALUE";
    private static final String PASSWORD_CONFIRM_CHANGE_VALUE = "PASSWORD_CONFIRM_CHANGE_VALUE";
    /**
     * Marks buttons that carry the password values and wait for both fields to be filled; the
     * cancel button has a null key and is never disabled here.
     */
    static final String BUTTON_TYPE_PASSWORD = "BUTTON_TYPE_PASSWORD";

    public PasswordChangeDialog(Context context, String title, String description, List<DialogButton> buttons) {
        super(context, null);
        this.title = title;
        this.description = description;
        this.buttons = buttons;

        initialize(null);
    }

    public static void show(BaseActivity activity, final String title, final String description, List<StringPair> buttonStrings, final PasswordChangeCallback callback) {
        List<DialogButton> buttons = new ArrayList<>();
        for (final StringPair pair : buttonStrings) {
            // pair.value becomes the button label and pair.key is passed back to the callback, so
            // the caller learns which of its buttons was pressed.
            final DialogButton button = DialogButton.createButton(activity, BUTTON_TYPE_PASSWORD, pair.value, new ResultListener() {
                @Override
                public void onResult(HashMap<String, Object> result) {
                    callback.onSubmit(true, pair.key, (String) result.get(PASSWORD_CHANGE_VALUE), (String) result.get(PASSWORD_CONFIRM_CHANGE_VALUE));
                }
            });
            buttons.add(button);
        }

        // Cancel reports false with a null key and null passwords, and sits after all the password
        // buttons.
        DialogButton cancel = DialogButton.createButton(activity, null, activity.getString(R.string.label_alert_cancel), new ResultListener() {
            @Override
            public void onResult(HashMap<String, Object> result) {
                callback.onSubmit(false, null, null, null);
            }
        });
        buttons.add(cancel);

        PasswordChangeDialog dialog = new PasswordChangeDialog(activity, title, description, buttons);
        ModalDialogFragment.Companion.show(activity.getSupportFragmentManager(), dialog);
    }

    /**
     * The same watcher is attached to both fields, so typing in either one refreshes the state of
     * all password buttons.
     */
    private void setupEditText(final CCEditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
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
                // A null text on either field leaves the buttons and their stored values
                // untouched.
                if (passwordField.getText() == null) {
                    return;
                }
                if (confirmField.getText() == null) {
                    return;
                }
                // The two texts are not compared here; matching is left to the callback. Example:
                // password "abc" and confirmation "" give false, so the password buttons stay
                // disabled while still holding "abc" and "" in their data.
                boolean enable = passwordField.getText().length() > 0 && confirmField.getText().length() > 0;
                int childCount = buttonContainer.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    // Every child of buttonContainer is cast to DialogButton, so only DialogButton
                    // views may be added to it.
                    DialogButton button = (DialogButton) buttonContainer.getChildAt(index);
                    // only the password buttons need to check
                    if (button.key != null && button.key.equals(BUTTON_TYPE_PASSWORD)) {
                        button.data.put(PASSWORD_CHANGE_VALUE, passwordField.getText().toString());
                        button.data.put(PASSWORD_CONFIRM_CHANGE_VALUE, confirmField.getText().toString());
                        button.setEnabled(enable);
                    }
                }
            }
        });
    }

    @Override
    public boolean canShow() {
        passwordField.hideKeyboard();
        confirmField.hideKeyboard();
        return true;
    }

    @Override
    public int layoutRes() {
        return R.layout.cc_password_change_dialog;
    }

    @Override
    public void initialize(Configuration configuration) {
        super.initialize(configuration);
        // A null configuration means a first build: views are looked up, styled, wired and filled
        // only then, while later calls with a configuration reuse the fields found earlier and
        // only rebuild the buttons.
        if (configuration == null) {

            CCTextView title = findViewById(R.id.title);
            ConstraintLayout line = findViewById(R.id.line);
            CCTextView description = findViewById(R.id.description);
            passwordField = findViewById(R.id.password);
            confirmField = findViewById(R.id.password2);
            buttonContainer = findViewById(R.id.buttonContainer);
            title.setTextColor(CCView.BodyTextColor());
            description.setTextColor(CCView.BodyTextColor());

            line.setBackgroundColor(CCView.BorderColor());
            CCView.skin(passwordField);
            CCView.skin(confirmField);

            passwordField.setTextColor(CCView.BodyTextColor());
            confirmField.setTextColor(CCView.BodyTextColor());
            passwordField.setHint(getResources().getString(R.string.password_change_dialog_hint_1));
            confirmField.setHint(getResources().getString(R.string.password_change_dialog_hint_2));

            CCView.skin(this);

            setupEditText(passwordField);
            setupEditText(confirmField);

            title.setText(this.title);
            description.setText(this.description);

            // An empty description is removed from the layout instead of leaving a blank line.
            if (description.getText().length() <= 0) {
                description.setVisibility(View.GONE);
            }
        }
        setupButton(this.buttons);
    }

    /**
     * Clears the container first, so calling this again replaces the buttons instead of adding
     * duplicates.
     */
    public void setupButton(final List<DialogButton> buttons) {
        buttonContainer.removeAllViews();
        for (DialogButton button : buttons) {
            button.dialogRef = new WeakReference<CCDialog>(this);
            if (button.key != null && button.key.equals(BUTTON_TYPE_PASSWORD)) {
                // Password buttons start disabled on every call; within this class only the text
                // watcher enables them again.
                button.setEnabled(false);
            }
            buttonContainer.addView(button);
        }

        // have to wait for the button height to finish resizing
        // in order to set the height of buttons
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the sizing runs once per setupButton call.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final int containerHeight = buttonContainer.getChildCount();
                for (int index = 0; index < containerHeight; index++) {
                    final View container = buttonContainer.getChildAt(index);
                    // Each button gets the full container width and a 44 dp height with 5 dp above
                    // and below; at density 2.0 that is 88 px high with 10 px margins.
                    final int buttonWidth = buttonContainer.getWidth();
                    final float density = getResources().getDisplayMetrics().density;
                    final int buttonSpacing = (int) (5 * density);
                    final int buttonHeight = (int) (44.0f * density);
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                    layoutParams.setMargins(0, buttonSpacing, 0, buttonSpacing);
                    container.setLayoutParams(layoutParams);
                }
            }
        });
    }
}
