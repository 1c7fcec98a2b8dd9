/*
 * Shows a modal dialog with a title, an optional description, one text field and a column of
 * buttons, and reports which button was pressed along with the typed text. The static show method
 * builds one input-dependent button per key/label pair, then a trailing cancel button, constructs
 * the dialog and hands it to ModalDialogFragment. Input-dependent buttons carry the key
 * BUTTON_TYPE_DISABLE_IF_EMPTY. They start disabled, and a text watcher enables them once the
 * field has text and copies that text into each button's data map. Their listeners read it back
 * under getValueKey when clicked.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.fenvotor.android.view.CCDialog;
import com.fenvotor.android.view.CCEditText;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

import app.R;
import app.ui.base.BaseActivity;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextFieldDialog extends CCDialog {
    public enum TextFieldType {
        TEXTFIELD_DIALOG_TYPE_DEFAULT,
        TEXTFIELD_DIALOG_TYPE_PASSWORD,
    }
    public interface ResultCallback {
        void onResult(boolean success, String key, String value);
    }
    /**
     * Map key shared by the text watcher, which writes the current input under it, and the button
     * listeners in show, which read it back.
     */
    public static String getValueKey() {
        return "TEXTFIELD_DIALOG_VALUE";
    }
    public static void show(final BaseActivity activity,
                             final String title,
                             final String description,
                             final List<StringPair> buttons,
                             final String tag,
                             final TextFieldType type,
                             String hint,
                             final ResultCallback callback) {
        // Buttons are added in list order, so the caller's pairs appear first and the cancel
        // button is always last.
        List<DialogButton> keyPairs = new ArrayList<>();
        for(final StringPair pair : buttons) {
            // The key string marks this button for the text watcher and setupButton. The callback
            // receives the pair's key, not its label, so the caller can tell the buttons apart.
            DialogButton dialogButton = DialogButton.createButton(activity,
                    "BUTTON_TYPE_DISABLE_IF_EMPTY",
                    pair.value, new ResultListener() {
                @Override
                public void onResult(HashMap<String, Object> data) {
                    // need to capture edit text result
                    callback.onResult(true, pair.key, (String)data.get(TextFieldDialog.getValueKey()));
                }
            });
            keyPairs.add(dialogButton);
        }
        // A null key keeps cancel enabled whatever the input. It reports failure with a null key
        // and a null value.
        DialogButton dialogButton = DialogButton.createButton(activity, null, activity.getString(R.string.label_alert_cancel), new ResultListener() {
            @Override
            public void onResult(HashMap<String, Object> data) {
                callback.onResult(false, null, null);
            }
        });
        keyPairs.add(dialogButton);
        TextFieldDialog dialog = new TextFieldDialog(activity, title, description,
                keyPairs, tag, type, hint);
        ModalDialogFragment.Companion modalDialogFragment = ModalDialogFragment.Companion;
        modalDialogFragment.show(activity.getSupportFragmentManager(), dialog);
    }

    public CCTextView titleView;
    public CCTextView descriptionView;
    public View divider;
    public LinearLayout buttonContainer;
    public CCEditText inputView;
    public TextFieldDialog(Context context,
                          String title,
                          String description,
                          List<DialogButton> buttons,
                          String tag,
                          TextFieldType type,
                          String hint) {
        super(context, null);

        // initialize must run before anything else because it looks up the views that setupButton
        // and the lines below use. A null configuration is passed through to the superclass.
        initialize(null);

        setupButton(buttons);
        CCView.resizeText(titleView, 20);
        titleView.setText(title);
        descriptionView.setText(description);
        // An empty or unset description collapses its view, so no blank space is left in the
        // dialog.
        if (descriptionView.getText().length() <=0 ) {
            descriptionView.setVisibility(GONE);
        }
        // Only the default type uses the hint argument, and it turns null into an empty hint. The
        // password type always shows its own placeholder resource and sets icons for showing and
        // hiding the entry.
        switch (type) {
            case TEXTFIELD_DIALOG_TYPE_DEFAULT:
                if(hint == null) {
                    hint = "";
                }
                inputView.setHint(hint);
                inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                inputView.setToggleSecureTextEntryButtonOn(0);
                inputView.setToggleSecureTextEntryButtonOff(0);
                break;
            case TEXTFIELD_DIALOG_TYPE_PASSWORD:
                inputView.setHint(R.string.label_camera_wireless_ssid_password_placeholder);
                inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                inputView.setToggleSecureTextEntryButtonOff(R.string.EYE_FA);
                inputView.setToggleSecureTextEntryButtonOn(R.string.EYE_SLASH_FA);
                break;
            default:
                break;
        }
        // Only afterTextChanged does any work; the other two callbacks are required by the
        // interface.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled exactly when the field holds at least one character. For example, typing
                // "a" enables the input buttons, and deleting it disables them again.
                boolean enabled = false;
                if(inputView.getText() != null && inputView.getText().length() > 0) {
                    enabled = true;
                }
                int childCount = buttonContainer.getChildCount();
                for(int i =0; i < childCount; i++) {
                    // setupButton adds only DialogButton children to the container, and this cast
                    // relies on that.
                    DialogButton button = (DialogButton) buttonContainer.getChildAt(i);
                    if (button.key != null && button.key.equals("BUTTON_TYPE_DISABLE_IF_EMPTY")) {
                        button.setEnabled(enabled);
                        // The value is refreshed on every edit, so the listener in show sees the
                        // text as it was when the button was pressed.
                        button.data.put(getValueKey(), inputView.getText().toString());
                    }
                }
            }
        };
        inputView.addTextChangedListener(textWatcher);
    }

    @Override
    public boolean canShow() {
        // Hides the soft keyboard before display and always allows the dialog to show.
        inputView.hideKeyboard();
        return true;
    }

    @Override
    public void initialize(Configuration config) {
        super.initialize(config);
        // Views are bound from the layout given by layoutRes and then styled, so any code that
        // reads these fields must run after this method.
        titleView = (CCTextView)findViewById(R.id.title);
        descriptionView = (CCTextView)findViewById(R.id.description);
        inputView = (CCEditText)findViewById(R.id.editText);
        buttonContainer = (LinearLayout)findViewById(R.id.buttonContainer);
        divider = (View)findViewById(R.id.line);
        titleView.setTextColor(CCView.BodyTextColor());
        descriptionView.setTextColor(CCView.BodyTextColor());
        divider.setBackgroundColor(CCView.BorderColor());
        CCView.skin(inputView);
        inputView.setTextColor(CCView.BodyTextColor());
        // The hint uses the body text colour at half opacity.
        inputView.setHintTextColor(AppUtils.withAlpha(CCView.BodyTextColor(), 0.5f));
        CCView.resizeHeight(divider, 4);
        CCView.skin(this);
        CCView.resizeText(descriptionView, 16);
        CCView.resizeText(inputView, 20);
    }

    @Override
    public int layoutRes() {
        return R.layout.cc_textfield_dialog;
    }

    /**
     * Attaches each button to this dialog through a weak reference and disables the
     * input-dependent ones until text is typed. It then appends the buttons to the container in
     * order.
     */
    public void setupButton(List<DialogButton> buttons) {
        for(DialogButton button: buttons) {
            button.dialogRef = new WeakReference<>(this);
            if (button.key != null && button.key.equals("BUTTON_TYPE_DISABLE_IF_EMPTY")) {
                button.setEnabled(false);
            }
            buttonContainer.addView(button);
        }
        // Button sizes depend on the container's measured width, which is known only after layout,
        // so sizing is deferred to the first global layout.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first, so the resizing runs once rather than on every later
                // layout pass.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int count = buttonContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    View button = buttonContainer.getChildAt(i);
                    int width = buttonContainer.getWidth();
                    // Height scales 50 by the UI multiplier and the screen density, and the
                    // margins are 5 times density. For example, multiplier 1 at density 2 gives
                    // 100 px tall buttons with 10 px above and below.
                    int height = (int) (CCView.UIMULTIPLIER() * 50 * getResources().getDisplayMetrics().density);
                    int padding = (int) (5 * getResources().getDisplayMetrics().density);
                    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(width, height);
                    lParams.setMargins(0, padding, 0, padding);
                    button.setLayoutParams(lParams);
                }
            }
        });
    }
}
