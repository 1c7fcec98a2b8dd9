/*
 * A Runnable that makes a text field copy every edit into the panel's step values, under the
 * field's name.
 */
package app.camera.settings2;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenvotor.android.view.camera.CCFieldTextField;

public class TextFieldWatcherBinder implements Runnable
{
    public final CameraSetupModel panel;
    public final CCFieldTextField field;

    public TextFieldWatcherBinder(CameraSetupModel panel, CCFieldTextField field)
    {
        this.panel = panel;
        this.field = field;
    }

    @Override
    public void run()
    {
        // Watchers are cleared before the new one is added, so each run starts from the cleared
        // set.
        this.field.clearTextWatchers();
        this.field.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable updatedText) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence updatedText, int start, int before, int count)
            {
                // Writes on every change: typing "ab" stores "a" and then "ab", and String.valueOf
                // turns a null text into the string "null".
                TextFieldWatcherBinder.this.panel.putStepValue(TextFieldWatcherBinder.this.field.getName(), String.valueOf(TextFieldWatcherBinder.this.field.getText()));
            }
        });
    }
}
