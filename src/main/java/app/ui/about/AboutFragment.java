/*
 * Builds the about screen: it sets the activity title, inflates the about layout and hands its
 * RecyclerView to a new AboutScreenAdapter, whose reference is not kept here.
 */
package app.ui.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.about.AboutScreenAdapter;
import app.ui.base.BaseModelFragment;
import app.util.AppUtils;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

public class AboutFragment extends BaseModelFragment {

    @Override
    public String getLogTag() {
        return "AboutFragment";
    }


    @Override
    public void initModel(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.log(requireActivity(), "AboutFragment", "onCreateView");
        // modelReady comes from BaseModelFragment.onCreate. When no controller instance existed,
        // no view is built and null is returned.
        if (!modelReady) { return null; }

        requireActivity().setTitle(" " + getResources().getString(StringRes.title_about));
        View aboutView = inflater.inflate(LayoutRes.activity_about, container, false);
        RecyclerView recyclerView = ((RecyclerView)aboutView.findViewById(ViewIds.recyclerView));

        new AboutScreenAdapter(recyclerView);

        return aboutView;
    }
}
