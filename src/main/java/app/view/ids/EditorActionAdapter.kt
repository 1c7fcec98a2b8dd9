package app.view.ids

import android.view.KeyEvent
import android.widget.TextView

/**
 * Runs the given action when the keyboard's action key (Done, Send, or Enter on a hardware
 * keyboard) is pressed in a text field. A hardware key runs it once, on the press; its release is
 * consumed as well.
 */
class EditorActionAdapter(private val action: () -> Unit) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (event == null || event.action == KeyEvent.ACTION_DOWN) {
            action()
        }
        return true
    }
}
