/*
 * Builds a modal dialog around a recycler view and hands that view back to the caller to fill.
 * show creates the dialog, whose constructor stores the texts and save listener and then calls
 * initialize. It displays the dialog through ModalDialogFragment with the given option flags and
 * returns the recycler view, or null when no activity is given. initialize looks up the views,
 * sets title and subtitle text in the border color, and shows a save button only when a save
 * listener exists.
 */
package app.dialog;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.ui.base.BaseActivity;

import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCDialog;
import com.fenvotor.android.view.CCRecyclerView;
import com.fenvotor.android.view.CCView;

/**
 * Dialog that shows a table in a recycler view, with a title, an optional subtitle
 * and an optional save button.
 */
public final class TableViewDialog extends CCDialog {
    public TextView titleView;
    public TextView subtitleView;
    public View lineView;
    public CCRecyclerView recyclerView;
    public CCButton bottomButton;

    public String titleText;
    public String subtitleText;
    public SaveListener saveListener;

    public TableViewDialog(BaseActivity activity, String title, String subTitle,
                    SaveListener saveListener) {
        super(activity, null);
        this.titleText = title;
        this.subtitleText = subTitle;
        this.saveListener = saveListener;
        // initialize must run after the fields are set because it reads titleText, subtitleText
        // and saveListener.
        initialize(null);
    }

    public static RecyclerView show(BaseActivity activity, boolean indicator,
                                     boolean okButton, boolean cancelButton,
                                     boolean body, String title, String subTitle,
                                     SaveListener saveListener) {
        RecyclerView recyclerView = null;
        if (activity != null) {
            // the save button is shown only when a save listener is given
            TableViewDialog dialog = new TableViewDialog(activity, title, subTitle,
                    saveListener);
            ModalDialogFragment.Companion dialogFragment = ModalDialogFragment.Companion;
            FragmentManager fm = activity.getSupportFragmentManager();
            dialogFragment.showWithOptions(fm, dialog,
                    indicator, okButton, cancelButton, body);
            // The recycler view is already looked up, since initialize ran in the constructor
            // before the dialog was shown.
            recyclerView = dialog.getRecyclerView();
        }
        return recyclerView;
    }

    @Override
    public int layoutRes() {
        return R.layout.dialog_tableview;
    }

    @Override
    public void initialize(Configuration configuration) {
        super.initialize(configuration);
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subTitle);
        lineView = findViewById(R.id.line);
        recyclerView = findViewById(R.id.recyclerView);
        bottomButton = findViewById(R.id.bottomButton);

        // Each view is null-checked because findViewById gives null when the layout lacks that id.
        if (titleView != null) {
            titleView.setText(titleText);
        }
        if (titleView != null) {
            titleView.setTextColor(CCView.BorderColor());
        }

        // The bottom button is skinned before the listener check, so it gets the border color and
        // corner radius whether it is shown or hidden.
        CCView.skin(
                bottomButton,
                CCView.BorderColor(),
                CCView.CornerRadius(),
                0, 0);
        if (saveListener != null) {
            if (bottomButton != null) {
                bottomButton.setText(getContext().getString(R.string.save));
            }
            if (bottomButton != null) {
                bottomButton.setVisibility(View.VISIBLE);
            }
            if (bottomButton != null) {
                bottomButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The listener is read at click time, so replacing saveListener later
                        // changes what the click calls, though the button's visibility is fixed at
                        // initialize.
                        final SaveListener listener = saveListener;
                        if (listener != null) {
                            listener.onSave();
                        }
                    }
                });
            }
        } else {
            if (bottomButton != null) {
                bottomButton.setVisibility(View.GONE);
            }
        }

        // Only a null subtitle hides the view; an empty string keeps it visible with no text.
        if (subtitleText != null) {
            if (subtitleView != null) {
                subtitleView.setVisibility(View.VISIBLE);
            }
            if (subtitleView != null) {
                subtitleView.setText(subtitleText);
            }
            if (subtitleView != null) {
                subtitleView.setTextColor(CCView.BorderColor());
            }
        } else {
            if (subtitleView != null) {
                subtitleView.setVisibility(View.GONE);
            }
        }
        if (lineView != null) {
            lineView.setBackgroundColor(CCView.BorderColor());
        }
    }

    public final View getLine() {
        return lineView;
    }

    public final CCRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public final TextView getTitle() {
        return titleView;
    }

    /**
     * The setters only swap the stored references; they do not restyle the new views or move
     * existing text onto them.
     */
    public final void setLine(View lineView) {
        this.lineView = lineView;
    }

    public final void setRecyclerView(CCRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public final void setTitle(TextView titleView) {
        this.titleView = titleView;
    }
}
