/*
 * Helpers a fragment calls to show HUD messages, OK and two-button dialogs, and a
 * CCSelectorActivity picker from its hosting BaseActivity. The HUD helpers target the activity's
 * android.R.id.content view. The confirm helpers share TwoButtonDialog, with default cancel and OK
 * labels for showConfirmAlert. The selector passes its state through the SelectorState instance
 * and reports back through this fragment's SelectionListener methods. onLayoutReady is the hook
 * LayoutListener calls.
 */
package app.ui.base;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.dialog.OkDialog;
import app.dialog.TwoButtonDialog;
import app.view.ids.AnimRes;
import app.view.ids.StringRes;
import app.util.AppUtils;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.controller.activity.CCSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base fragment with dialog, HUD and selector helpers. All of them go through requireActivity() cast to
 * BaseActivity.
 */
public class MessageFragment extends Fragment implements CCSelectorActivity.SelectionListener {

    public void showInfoMessage(String title, String message, boolean expire) {
        BaseActivity activity = (BaseActivity)requireActivity();
        if (null != activity) {
            ViewGroup view = activity.findViewById(android.R.id.content);
            activity.updateHud(title, message, expire, 0.0F, view);
        }
    }

    public void showAlert(String title, String message) {
        OkDialog.show((BaseActivity)requireActivity(), title, message, null);
    }

    public void showConfirmDialog(String title, String message, OkDialog.ResultCallback callback,  String labelCancel, String labelOK) {
        TwoButtonDialog.show((BaseActivity)requireActivity(), title, message, null, callback, labelCancel, labelOK);
    }

    public void showWarningMessage(String title, String message, boolean expire) {
        BaseActivity activity = (BaseActivity)requireActivity();
        if (null != activity) {
            ViewGroup view = activity.findViewById(android.R.id.content);
            activity.showHudIn(title, message, expire, -1.0F, view);
        }
    }

    /**
     * Results come back to this fragment as the SelectionListener, so subclasses that call this
     * must override onSelectorDismissed.
     */
    public void showSelector(String title, CCSelectorActivity.SelectedItems data, boolean multipleSelectionEnable, HashMap<String, Object> params) {
        Intent intent = new Intent(requireActivity(), CCSelectorActivity.class);

        // Items, extra params and this fragment as listener are stored on the object
        // SelectorState.getInstance returns, not in the Intent; a later showSelector call
        // overwrites these fields on that object.
        CCSelectorActivity.SelectorState config = CCSelectorActivity.SelectorState.getInstance();
        config.listener = this;
        config.items = data;
        config.extras = params;

        // Only the title and the multi-select flag travel as Intent extras, keyed by string
        // resources that the selector activity must read with the same keys.
        intent.putExtra(getString(StringRes.key_cc_selector_title), title);
        intent.putExtra(getString(StringRes.key_cc_selector_is_multi), multipleSelectionEnable);
        startActivityForResult(intent, 0);
        // Called right after starting the activity so the push-left-in and fade-out animations
        // apply to this transition.
        super.requireActivity().overridePendingTransition(AnimRes.push_left_in, AnimRes.fadeout);
    }

    @Override
    public void onSelectorDismissed(ArrayList<CCSelectorActivity.Item> arrayList, HashMap<String, Object> params) {
        // Fails an AppUtils.check by default, so a subclass that opens a selector without
        // overriding this hits that check when results arrive.
        AppUtils.check(false, "Need To Implement When using showSelector");
    }

    @Override
    public void onItemSelected(CCIndexPath indexPath, CCSelectorActivity.SelectorAdapter row) {

    }
    @Override
    public void onItemDeselected(CCIndexPath indexPath, CCSelectorActivity.SelectorAdapter row) {

    }

    /**
     * Empty hook a LayoutListener calls after the first layout pass; override it for work that
     * needs measured sizes.
     */
    public void onLayoutReady() {
    }

    public void showAlertWithListener(String title, String message, View.OnClickListener listener) {
        OkDialog.show((BaseActivity)requireActivity(), title, message, listener);
    }

    public void showConfirmAlert(String title, String message, OkDialog.ResultCallback callback) {

        // Labels come from the alert cancel and OK string resources.
        this.showConfirmDialog(title, message, callback, this.getString(StringRes.label_alert_cancel), this.getString(StringRes.label_alert_ok));
    }
}
