/*
 * Lists the session user's notification e-mail addresses, with single selection and an empty-state
 * text. onCreate copies the addresses from the user model into a list that the adapter shares, and
 * it sets isReady, which guards view creation and listener use. onResume registers for user-model
 * updates and errors, and onPause removes them; each callback refills the list from the model.
 * Every layout change ends in reportSelection, which enables the host activity's delete action and
 * stores the selected index so that a recreated view keeps it.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvotor.android.controller.activity.settings.EditNotificationEmailsActivity;
import com.fenvotor.android.model.user.UserModel;

import app.R;
import app.camera.config.CameraSessionController;
import app.net.request.ResultCode;
import app.ui.base.MessageFragment;
import app.ui.adapter.ChecklistAdapter;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The list fragment for editing the notification e-mail addresses.  Uses the address list in the
 * user object of the session.
 *
 */
public class EditNotificationEmailsFragment extends MessageFragment implements UserModel.UserModelUpdateListener, UserModel.UserModelErrorListener, ChecklistAdapter.SelectionListener {

    /**
     * Holds the adapter's selection across view rebuilds; -1 means nothing is selected.
     */
    public int selectedIndex = -1;
    /**
     * Set only in onCreate, and false when the session controller or its user model was missing;
     * every later lifecycle step returns early when it is false.
     */
    public boolean isReady = false;

    public UserModel userModel = null;
    public ListView emailsList = null;
    public ChecklistAdapter adapter = null;
    public TextView emptyView = null;

    public List<String> emails = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppUtils.log(requireActivity(), "EditNotificationEmailsFragment", "onCreate");

        // The instance is retained, so the selectedIndex and emails fields outlive the view and
        // are reused when it is rebuilt.
        mRetainInstance = true;
        isReady = true;

        // Check if the model and its user model are available.
        CameraSessionController model = CameraSessionController.instance;
        if (model != null) {

            userModel = model.user;
            if (userModel != null) {
                emails.clear();
                // The adapter is built over this same list, so later reloads refill it in place.
                emails.addAll(userModel.getUser().getNotificationEmails());

            } else {
                AppUtils.log(requireActivity(), "EditNotificationEmailsFragment", "Null user model");
                isReady = false;
            }
        } else {
            AppUtils.log(requireActivity(), "EditNotificationEmailsFragment", "Null model");
            isReady = false;
        }

        // The fields are set before the superclass runs, so it already sees the ready state and
        // the loaded addresses.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppUtils.log(requireActivity(), "EditNotificationEmailsFragment", "onCreateView");

        if (!isReady) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.layout_basic_list_view_spinner, container, false);

        // Get the bind the list view.
        emailsList = (ListView) rootView.findViewById(R.id.basic_list_view);
        adapter = new ChecklistAdapter(requireActivity(), emails, false, this);
        // Restores the selection kept from an earlier view, or -1 on the first build.
        adapter.selectedIndex = selectedIndex;

        emptyView = (TextView) rootView.findViewById(R.id.basic_list_view_text_view);
        if (emptyView != null) {
            emptyView.setText(requireActivity().getResources().getString(R.string.label_user_settings_notification_emails_none_set));
        }

        // Must follow adapter creation, because updateEmptyState calls reportSelection, which
        // reads the adapter.
        updateEmptyState();

        // Bing the adapter to the ListView.
        if (adapter != null) {
            emailsList.setAdapter(adapter);
        }

        // Set the ActionBar's title.
        requireActivity().setTitle(getResources().getString(R.string.label_user_settings_notification_emails));

        return rootView;
    }

    /**
     * Unregisters the listeners that onResume adds.
     */
    @Override
    public void onPause() {
        AppUtils.log(requireActivity(), "EditNotificationEmailsFragment", "onPause");

        super.onPause();

        // When not ready, onResume registered nothing, so nothing is removed.
        if (!isReady) {
            return;
        }

        // Remove the listener.
        userModel.removeErrorListener(this);
        userModel.removeUpdateListener(this);
    }

    @Override
    public void onResume() {
        AppUtils.log(requireActivity(), "EditNotificationEmailsFragment", "onResume");

        super.onResume();

        if (!isReady) {
            return;
        }

        // Add a listener for user model errors and updates.
        userModel.addErrorListener(this);
        userModel.addUpdateListener(this);

        // A change still in progress keeps the warning up; otherwise any message left over from
        // before is cleared.
        if (userModel.isProcessingChange()) {
            showWarningMessage(getString(R.string.label_add_camera_processing), null, true);
        } else {
            showInfoMessage(null, null, true);
        }

        reportSelection();
    }

    @Override
    public void onUserModelUpdate() {
        // Refills the shared list in place from the model, then redraws and re-checks the empty
        // state and the selection.
        emails.clear();
        emails.addAll(userModel.getUser().getNotificationEmails());

        adapter.notifyDataSetChanged();
        updateEmptyState();

        showInfoMessage(null, null, true);
    }

    @Override
    public void onUserModelError(ResultCode result) {
        // On an error the list is reloaded to match the model, so an address removed from the
        // adapter early reappears if the model still has it.
        onUserModelUpdate();
    }

    // Update the action bar based on the selection.
    public void reportSelection() {
        AppUtils.log(requireActivity(), "EditNotificationEmailsFragment", "reportSelection");

        // The host must be EditNotificationEmailsActivity; the cast fails with any other activity.
        EditNotificationEmailsActivity activity = (EditNotificationEmailsActivity) requireActivity();
        String s = adapter.getSelectedItem();

        if (s != null) {
            // Copies the adapter's index into the fragment so that onCreateView can restore it;
            // with no selection both the index and the delete action are reset.
            selectedIndex = adapter.selectedIndex;
            activity.setDeleteEnabled(true);

        } else {
            activity.setDeleteEnabled(false);
            selectedIndex = -1;
        }
    }

    public final void updateEmptyState() {
        // With no addresses the list is hidden and the "none set" text is shown; with one or more,
        // the reverse.
        if (emails.size() < 1) {
            if (emptyView != null)
                emptyView.setVisibility(View.VISIBLE);
            if (emailsList != null)
                emailsList.setVisibility(View.GONE);

        } else {
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
            if (emailsList != null)
                emailsList.setVisibility(View.VISIBLE);
        }

        // The selection is re-checked after every change to visibility.
        reportSelection();
    }
}
