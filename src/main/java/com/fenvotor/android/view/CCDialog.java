/*
 * Bordered, rounded dialog view whose action buttons close a ModalDialogFragment and then deliver
 * their data. A DialogButton reaches its CCDialog through dialogRef, which the caller must set. On
 * a click the button checks the dialog's canShow gate, and dismissWithListener attaches a dismiss
 * listener to the fragment's Dialog. That listener passes the button's data map to its
 * ResultListener.
 */
package com.fenvotor.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;

import app.dialog.ModalDialogFragment;

import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CCDialog extends CCView {
    static public interface ResultListener {
        void onResult(HashMap<String, Object> data);
    }
    
    /**
     * The data map is sent to callback in whatever state it holds when the dismissal finishes, and
     * callback is invoked then, so it must be non-null by that time.
     */
    static public class DialogButton extends CCButton {
        public WeakReference<CCDialog> dialogRef;
        public String key;
        public HashMap<String, Object> data = new HashMap<String, Object>();
        public ResultListener callback = null;

        public DialogButton(Context context) {
            super(context, null, 0);
        }

        public static DialogButton createButton(Context context, String key, String text, ResultListener callback) {
            DialogButton button = null;
            try {
                // Buttons are built on a context themed with ButtonTextStyle, so their text style
                // comes from that theme and not from XML attributes.
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, CCView.ButtonTextStyle());
                button = new DialogButton(contextThemeWrapper);
                button.setGravity(Gravity.CENTER);
                button.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                CCView.skin(button, BorderColor(), CCView.CornerRadius(), 0, 0);
                button.key = key;
                button.callback = callback;
                button.setText(text);
                CCView.resizeText(button, 16);
                // The click listener reaches the button only through this weak reference, so the
                // listener does not keep the button reachable. Once the reference is cleared,
                // clicks do nothing.
                final WeakReference<DialogButton> buttonRef = new WeakReference<DialogButton>(button);
                button.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        DialogButton clicked = buttonRef.get();
                        if (clicked != null) {
                            // Clicks are ignored until a caller sets dialogRef, after the dialog
                            // has been collected, or while canShow returns false.
                            if (clicked.dialogRef != null) {
                                CCDialog dialog = clicked.dialogRef.get();
                                if (dialog != null && dialog.canShow()) {
                                    dialog.dismissWithListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            clicked.callback.onResult(clicked.data);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            } catch(Exception e) {
                // Any failure is logged and the method still returns. It returns null if the
                // failure came before the button existed, otherwise a partly configured button.
                AppUtils.log("DEBUG_LOG", e.getMessage());
            }

            return button;
        }
    }

    static public class StringPair {
        public String key;
        public String value;

        public StringPair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public ModalDialogFragment dialogFragment = null;

    public CCDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
    }

    public CCDialog(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // Subclasses may override this; the dialog buttons only dismiss the dialog while this returns true
    public boolean canShow() {
        return true;
    }

    /**
     * Needs dialogFragment to be set. The listener is attached only when it and the fragment's
     * Dialog e0 are both non-null. Otherwise p2(false) still runs, but no result is delivered.
     */
    public void dismissWithListener(DialogInterface.OnDismissListener listener) {
         ModalDialogFragment dialog = dialogFragment;
         if (listener != null) {
            Dialog d = dialog.e0;
            if (d != null) {
                d.setOnDismissListener(listener);
            }
         }
        dialog.p2(false);
    }

    @Override
    public int layoutRes() {
        return 0;
    }

    @Override
    public void initialize(Configuration config) {
        super.initialize(config);

        setBorderColor(BorderColor());
        // Sizes scale with density and UIMULTIPLIER and are truncated to int. At density 2.0 and
        // multiplier 1.0 the border is 6 px and the radius 20 px; at density 1.5 the border is 4
        // px, not 4.5.
        setBorderWidth((int) (getScreenDensity() * 3.0f * UIMULTIPLIER()));
        setCornerRadius((int) (getScreenDensity() * 10.0f * UIMULTIPLIER()));
        setBackgroundColor(BGColor());
    }
}
