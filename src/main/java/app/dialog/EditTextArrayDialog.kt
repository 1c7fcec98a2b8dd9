/*
 * Builds a modal form with one single-line EditText per entry of an EditTextObjectList, followed
 * by caller-supplied cancel and OK buttons, inside the LinearLayout of its inflated layout. The
 * companion show constructs the dialog, whose init builds the fields at once, and hands it to
 * ModalDialogFragment for display. After the user edits, collectEditTextObjects reads the fields
 * back in layout order into a fresh list, so the caller keeps the returned dialog to call it
 * later.
 */
package app.dialog

import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.base.BaseActivity
import app.util.AppUtils
import app.view.ids.LayoutRes
import app.view.ids.ViewIds
import app.view.ids.StringRes
import com.fenvotor.android.view.CCDialog
import com.fenvotor.android.view.CCView

class EditTextArrayDialog(
    activity: BaseActivity,
    var editTextArrayObjects: EditTextObjectList?,
    var cancelButton: Button?,
    var okButton: Button?
) : CCDialog(activity, null) {

    init {
        this.initialize(null)
    }

    override fun layoutRes(): Int {
        return LayoutRes.cc_edit_text_array_view
    }

    override fun initialize(newConfig: Configuration?) {
        super.initialize(newConfig)

        // Fields are built only when newConfig is null, which is what the constructor's init
        // passes; a call with a configuration adds nothing here, so entries are not added twice.
        if (newConfig == null)
        {
            (this.getChildAt(0) as? ConstraintLayout)?.let {
                (it.findViewById<View>(ViewIds.linearlayout) as? LinearLayout)?.let { layout ->
                    if (editTextArrayObjects != null)
                    {
                        // The !! repeats the null check above because a var property cannot be
                        // smart-cast.
                        for (editTextObject in editTextArrayObjects!!)
                        {
                            EditText(context).apply {
                                this.hint = editTextObject.hintValue
                                // Hint text uses the body text color at 30% alpha.
                                this.setHintTextColor(AppUtils.withAlpha(CCView.BodyTextColor(), 0.3f))
                                this.setText(editTextObject.textValue)
                                this.setTextColor(CCView.BodyTextColor())
                                // The key is kept as the view tag, and collectEditTextObjects
                                // reads it back with a String cast, so each key must be a non-null
                                // String.
                                this.tag = editTextObject.key
                                this.background = ColorDrawable(editTextObject.position)
                                this.setSingleLine(true)
                                this.invalidate()
                            }.let {
                                layout.addView(it)
                            }
                        }
                    }
                    CCView.skin(cancelButton)
                    CCView.skin(okButton)
                    cancelButton?.setTextColor(CCView.BodyTextColor())
                    okButton?.setTextColor(CCView.BodyTextColor())
                    cancelButton?.setText(StringRes.label_alert_cancel)
                    okButton?.setText(StringRes.label_alert_ok)
                    // Buttons are added after all fields, so they follow them in the layout; a
                    // button that already has a parent view would make addView throw.
                    cancelButton?.let { button -> layout.addView(button) }
                    okButton?.let { button -> layout.addView(button) }
                }
            }
        }
    }

    fun collectEditTextObjects(): EditTextObjectList
    {
        var editTextObjectList = EditTextObjectList()

        (this.getChildAt(0) as? ConstraintLayout)?.let {
            (it.findViewById<View>(ViewIds.linearlayout) as? LinearLayout)?.let {
                // Children that are not EditText, such as the two buttons, are skipped; for
                // example two entries give children [field, field, cancel, OK] and a list of two
                // objects.
                for (j in 0 until it.childCount)
                {
                    (it.getChildAt(j) as? EditText)?.let {
                        var hintValue = it.hint.toString()
                        var textValue = it.getText().toString()
                        var key = it.tag as String
                        // Position is not read back and is 0 in each returned object.
                        editTextObjectList.add(
                            EditTextObject(
                                hintValue,
                                textValue,
                                key,
                                0
                            )
                        )
                    }
                }
            }
        }

        return editTextObjectList
    }

    companion object {

        @JvmStatic fun show(activity: BaseActivity, editTextObjectList: EditTextObjectList?, cancelButton: Button?, okButton: Button?): EditTextArrayDialog {
            val ccDialog: EditTextArrayDialog = EditTextArrayDialog(activity, editTextObjectList, cancelButton, okButton)
            ModalDialogFragment.show(activity.supportFragmentManager, ccDialog)
            return ccDialog
        }

    }

}
