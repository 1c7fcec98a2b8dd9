/*
 * Shows a dialog with a title, an optional description and a vertical stack of choice buttons.
 * `show` turns each `StringPair` choice into a `DialogButton` and hands the dialog to
 * `ModalDialogFragment`. The constructor stores the buttons before calling `initialize`, which
 * finds the views, colours them and adds the buttons. After the first layout pass, every button is
 * resized to the container's width.
 */
package app.dialog

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.base.BaseActivity
import com.fenvotor.android.view.CCDialog
import com.fenvotor.android.view.CCTextView
import com.fenvotor.android.view.CCView
import java.lang.ref.WeakReference

class ButtonDialog : CCDialog {
    private var _titleView: CCTextView? = null
    private var _descriptionView: CCTextView? = null
    private var _buttonContainer: LinearLayout? = null
    var buttons: Array<CCDialog.DialogButton>? = null

    constructor(context: Context, aTitle: String, description: String, buttons: Array<CCDialog.DialogButton>?) : super(context, null) {
        // This must be set before `initialize` runs, because `initialize` passes this field to
        // `setupButton`.
        this.buttons = buttons
        initialize(null)
        _titleView?.setText(aTitle)
        _descriptionView?.setText(description)

        // Hide description if it is blank.
        if (_descriptionView != null && _descriptionView!!.getText().isEmpty()) {
            _descriptionView?.visibility = View.GONE
        }
    }

    override fun layoutRes(): Int {
        return app.view.ids.LayoutRes.cc_button_dialog
    }

    /**
     * The `Configuration` is passed only to the superclass. Every view lookup tolerates a missing
     * id, leaving that field null.
     */
    override fun initialize(config: Configuration?) {
        super.initialize(config)
        _titleView = findViewById<CCTextView>(app.view.ids.ViewIds.title)
        val line: ConstraintLayout? = findViewById<ConstraintLayout>(app.view.ids.ViewIds.line)
        _descriptionView = findViewById<CCTextView>(app.view.ids.ViewIds.description)
        _buttonContainer = findViewById<LinearLayout?>(app.view.ids.ViewIds.buttonContainer)
        _titleView?.setTextColor(CCView.BodyTextColor())
        _descriptionView?.setTextColor(CCView.BodyTextColor())
        line?.setBackgroundColor(CCView.BorderColor())
        CCView.skin(this)
        setupButton(buttons)
    }

    /**
     * A null array leaves the container empty and registers no layout listener.
     */
    private fun setupButton(buttons: Array<CCDialog.DialogButton>?) {
        // Clearing the container first lets this method run again with the same button instances.
        // Otherwise `addView` would reject children that already have this container as their
        // parent.
        _buttonContainer?.removeAllViews()
        if (buttons != null) {
            for (button: CCDialog.DialogButton in buttons) {
                // A weak reference lets a button reach its dialog without keeping the dialog
                // alive.
                button.dialogRef = WeakReference<CCDialog?>(this)
                _buttonContainer?.addView(button)
            }

            // The container's width is still 0 before layout. Sizing therefore waits for the first
            // global layout, and the listener removes itself so it runs only once.
            getViewTreeObserver().addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Once laid out, give every button the container's width and a fixed height.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this)

                    val _buttons: Int = _buttonContainer?.getChildCount() ?: 0
                    for (i in 0..<_buttons) {
                        val child: View? = _buttonContainer?.getChildAt(i)
                        // The height is 44 dp in pixels. For example, at density 2.0 it is 88 px,
                        // and the margins on the next line are 10 px above and below. A missing
                        // container gives a width of 0.
                        val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(_buttonContainer?.getWidth() ?: 0, (44 * getResources().getDisplayMetrics().density).toInt())
                        val value: Int = (5 * getResources().getDisplayMetrics().density).toInt()
                        params.setMargins(0, value, 0, value)
                        child?.setLayoutParams(params)
                    }
                }
            })
        }
    }

    /**
     * Callback for the choice the user picks; `selected` may be null.
     */
    interface ChoiceListener {
        fun onSelect(selected: String?)
    }

    companion object {
        @JvmStatic
        fun show(
            activity: BaseActivity?,
            title: String,
            description: String,
            choices: Array<Any?>?,
            listener: ChoiceListener?
        ) {
            // Only `StringPair` entries become buttons; other entries and nulls are skipped. Every
            // listener gets this same list, so it also sees buttons added after it was created.
            val buttons = ArrayList<CCDialog.DialogButton>()
            if (choices != null) {
                for (_choice: Any? in choices) {
                    if ((_choice is CCDialog.StringPair)) {
                        val choice: CCDialog.StringPair = (_choice as CCDialog.StringPair)
                        buttons.add(
                            CCDialog.DialogButton.createButton(
                                activity,
                                choice.key,
                                choice.value,
                                ChoiceResultListener(
                                    choice,
                                    choices,
                                    activity,
                                    listener,
                                    buttons
                                )
                            )
                        )
                    }
                }
            }

            // `activity` must not be null here, because `!!` throws on a null one.
            val dialog: ButtonDialog = ButtonDialog(
                activity!!,
                title,
                description,
                buttons.toTypedArray()
            )
            ModalDialogFragment.show(activity.supportFragmentManager, dialog)
        }
    }
}
