/*
 * Hosts a CCDialog in a DialogFragment whose full-screen transparent window holds a
 * ConstraintLayout: an optional blurred backdrop of the activity, the dialog view inset by
 * buttonPadding, and optional round close and back buttons at the dialog's top corners. The
 * companion show or showWithOptions creates the fragment and adds it through a transaction.
 * onCreateDialog builds the layout once and reuses it later, detaching it from any old parent, and
 * onDestroyView detaches it again so it can be re-shown. openDialogs holds each fragment from
 * dialog creation until its view is destroyed.
 */
package app.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.ui.base.BaseActivity
import app.util.AppUtils
import com.fenvotor.android.view.CCDialog
import com.fenvotor.android.view.CCView
import com.joanzapata.iconify.widget.IconButton
import eightbitlab.com.blurview.BlockingBlurController
import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur

class ModalDialogFragment(
    val ccDialog: CCDialog,
    var animationRes: Int,
    var outsideTouchDismiss: Boolean,
    var showBlur: Boolean,
    var showCloseButton: Boolean,
    var showBackButton: Boolean
) : DialogFragment()
{
    init {
        // Gives the dialog a reference to the fragment that hosts it, set at construction before
        // any transaction runs.
        this.ccDialog.dialogFragment = this
    }
    /**
     * Built on the first onCreateDialog and kept afterwards, so later dialogs reuse the same view
     * tree.
     */
    var contentLayout: ConstraintLayout? = null

    companion object {
        /**
         * Size in pixels of the close and back buttons: 44 dp scaled by CCView.UIMULTIPLIER; at
         * density 2 with a multiplier of 1 this is 88 px.
         */
        val buttonSize = (CCView.UIMULTIPLIER() * (CCView.getScreenDensity() * 44)).toInt()
        /**
         * Margin on each side of the dialog view, 32 dp; at density 2 this is 64 px.
         */
        val buttonPadding = (CCView.getScreenDensity() * 32).toInt()
        private val openDialogs = ArrayList<ModalDialogFragment>()
        @JvmStatic fun show(fragmentManager: FragmentManager, ccDialog: CCDialog)
        {
            // Defaults: no outside-touch dismissal, no blur and neither close nor back button.
            showWithOptions(fragmentManager, ccDialog, false, false, false, false)
        }

        @JvmStatic fun showWithOptions(
            fragmentManager: FragmentManager,
            ccDialog: CCDialog,
            outsideTouchDismiss: Boolean,
            showBlur: Boolean,
            showCloseButton: Boolean,
            showBackButton: Boolean
        ) {

            val modalDialogFragment = ModalDialogFragment(
                ccDialog,
                app.view.ids.StyleRes.DialogAnimation,
                outsideTouchDismiss,
                showBlur,
                showCloseButton,
                showBackButton
            )
            val fragmentTransaction = fragmentManager.beginTransaction()
            val tag:String? = null
            // Container id 0 and a null tag add the fragment without placing it in any view, so it
            // appears only through its own dialog window; commit is asynchronous, so nothing is
            // shown yet when this returns.
            fragmentTransaction.add(0, modalDialogFragment, tag)
            fragmentTransaction.commit()
        }

    }

    override fun onDestroyView() {
        // With the dismiss message cleared before the base class tears down, closing the dialog
        // here sends no dismiss message through it.
        if (showsDialog && dialog != null) {
            dialog!!.setDismissMessage(null)
        }

        super.onDestroyView()

        // The layout is detached from the old window's view tree so onCreateDialog can set it as
        // content of a new dialog.
        contentLayout?.let{
            AppUtils.removeFromParent(it)

            // Don't null out content layout, in case it needs to be redisplayed
        }

        openDialogs.remove(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The activity is needed both to create the Dialog and, with blur on, as the source of the
        // backdrop.
        if (activity == null) {
            throw IllegalStateException("Activity cannot be null")
        }

        showsDialog = true

        val dialog = Dialog(activity!!)

        // No-title must be requested before setContentView below, as a window feature cannot be
        // requested once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        if (contentLayout == null)
        {
            contentLayout = ConstraintLayout(requireContext()).apply layout@{
                this.id = View.generateViewId()
                this.layoutParams =
                    ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT
                    )
                this.clipChildren = false
                this.clipToPadding = false
                // The click listener sits on the full-screen backing layout, which covers the area
                // around the dialog view.
                if (outsideTouchDismiss) {
                    this.setOnClickListener(DialogBackListener(this@ModalDialogFragment))
                }
                if (showBlur) {
                    val blurView = BlurView(requireContext()).apply {
                        this.id = View.generateViewId()
                        this.layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
                        )

                        // Blurring requires the host to be a BaseActivity; any other host makes
                        // this !! throw. The backdrop source is the root of its content view.
                        var rootView = (activity as? BaseActivity)!!.let {
                            it.contentView.rootView as ViewGroup
                        }
                        val windowDecorView = activity!!.window.decorView
                        val windowBackground = windowDecorView.background

                        // Replace the view's blur controller with one drawing the activity's root view
                        val controller = BlockingBlurController(this, rootView, this.c)
                        this.b.a()
                        this.b = controller

                        controller.n = windowBackground
                        controller.d = RenderScriptBlur(requireContext())

                        // Blur radius and dark tint over the blurred backdrop
                        controller.a = 20f
                        val tintColor = AppUtils.withAlpha(Color.BLACK, 0.75f)
                        if (controller.h != tintColor) {
                            controller.h = tintColor
                            controller.g.invalidate()
                        }
                        controller.o = false
                    }

                    this.addView(blurView)

                    val constraintSet = ConstraintSet()
                    constraintSet.clone(this)

                    // Zero margins on all four sides stretch the blur view over the whole backing
                    // layout.
                    val m = 0
                    constraintSet.connect(blurView.id, ConstraintSet.TOP, this.id, ConstraintSet.TOP, m)
                    constraintSet.connect(blurView.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT, m)
                    constraintSet.connect(blurView.id, ConstraintSet.BOTTOM, this.id, ConstraintSet.BOTTOM, m)
                    constraintSet.connect(blurView.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT, m)

                    constraintSet.applyTo(this)
                    this.setConstraintSet(null)
                }

                ccDialog?.let {
                    it.apply {
                        // ConstraintSet connections are keyed by view id, so a dialog without one
                        // gets a generated id first.
                        if (ccDialog.id == View.NO_ID) {
                            ccDialog.id = View.generateViewId()
                        }
                        this.layoutParams =
                            ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)

                    }

                    this.addView(it)

                    val constraintSet = ConstraintSet()
                    constraintSet.clone(this)
                    // Top and bottom constraints around a WRAP_CONTENT height center the dialog
                    // vertically, with buttonPadding as the margin on each side, 64 px at density
                    // 2.
                    constraintSet.connect(it.id, ConstraintSet.TOP, this.id, ConstraintSet.TOP, buttonPadding)
                    constraintSet.connect(it.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT, buttonPadding)
                    constraintSet.connect(it.id, ConstraintSet.BOTTOM, this.id, ConstraintSet.BOTTOM, buttonPadding)
                    constraintSet.connect(it.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT, buttonPadding)

                    constraintSet.applyTo(this)
                    this.setConstraintSet(null)

                    if (showCloseButton) {
                        // The close button is added only when the dialog view is itself a
                        // ConstraintLayout; it is a sibling in the backing layout, constrained by
                        // the dialog's id.
                        val parentLayout = it as? ConstraintLayout
                        if (parentLayout != null) {

                            val iconText = IconButton(parentLayout.context).apply {
                                this.setOnClickListener(DialogCloseListener(this@ModalDialogFragment))
                                // Glyph text is 80% of the button: 70.4 px for an 88 px button.
                                this.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    (buttonSize * 0.8).toFloat()
                                )
                                this.setText(this@ModalDialogFragment.resources.getString(app.view.ids.StringRes.APP_CLOSE_BUTTON), TextView.BufferType.NORMAL)
                                this.setTextColor(CCView.BorderColor())
                                this.id = View.generateViewId()
                                this.layoutParams = ConstraintLayout.LayoutParams(
                                    buttonSize,
                                    buttonSize
                                )
                                // A quarter-size shift right and up, 22 px each for an 88 px
                                // button, so the button overhangs the dialog's top-right corner.
                                this.translationX = (buttonSize * 0.25f)
                                this.translationY = -(buttonSize * 0.25f)

                                this@layout.addView(this)

                                var constraintSet = ConstraintSet()
                                constraintSet.clone(this@layout)
                                constraintSet.connect(
                                    this.id,
                                    ConstraintSet.TOP,
                                    parentLayout.id,
                                    ConstraintSet.TOP,
                                    0
                                )
                                constraintSet.connect(
                                    this.id,
                                    ConstraintSet.RIGHT,
                                    parentLayout.id,
                                    ConstraintSet.RIGHT,
                                    0
                                )
                                constraintSet.applyTo(this@layout)
                                this@layout.setConstraintSet(null)

                                CCView.skin(this, CCView.BGColor(), buttonSize * 0.5f, CCView.BorderWidth(), CCView.BorderColor())
                            }
                        }
                    }

                    // Mirror of the close button at the dialog's top-left corner, shifted left and
                    // up by a quarter size, with a dismiss listener instead.
                    if (showBackButton) {
                        val parentLayout = it as? ConstraintLayout
                        if (parentLayout != null) {

                            val iconText = IconButton(parentLayout.context).apply {
                                this.setOnClickListener(DialogDismissListener(this@ModalDialogFragment))
                                this.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    (buttonSize * 0.8).toFloat()
                                )
                                this.setText(this@ModalDialogFragment.resources.getString(app.view.ids.StringRes.APP_BACK_BUTTON), TextView.BufferType.NORMAL)
                                this.setTextColor(CCView.BorderColor())
                                this.id = View.generateViewId()
                                this.layoutParams = ConstraintLayout.LayoutParams(
                                    buttonSize,
                                    buttonSize
                                )
                                this.translationX = -(buttonSize * 0.25f)
                                this.translationY = -(buttonSize * 0.25f)
                                this@layout.addView(this)

                                var constraintSet = ConstraintSet()
                                constraintSet.clone(this@layout)
                                constraintSet.connect(
                                    this.id,
                                    ConstraintSet.TOP,
                                    parentLayout.id,
                                    ConstraintSet.TOP,
                                    0
                                )
                                constraintSet.connect(
                                    this.id,
                                    ConstraintSet.LEFT,
                                    parentLayout.id,
                                    ConstraintSet.LEFT,
                                    0
                                )
                                constraintSet.applyTo(this@layout)
                                this@layout.setConstraintSet(null)

                                CCView.skin(this, CCView.BGColor(), buttonSize * 0.5f, CCView.BorderWidth(), CCView.BorderColor())
                            }
                        }
                    }
                }
            }
        } else {
            // On later calls the kept layout is detached first, since a view that still has a
            // parent cannot become a new window's content.
            AppUtils.removeFromParent(contentLayout!!)
        }

        contentLayout?.let {
            dialog.setContentView(it)
        }
        // A transparent, full-screen window lets the backing layout, with or without blur, cover
        // the entire screen.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)

        // Animations are applied only for a non-negative style id; showWithOptions always passes
        // DialogAnimation.
        if (animationRes >= 0) {
            dialog.window!!.setWindowAnimations(animationRes)
        }

        // Paired with the removal in onDestroyView.
        openDialogs.add(this)

        return dialog
    }

}
