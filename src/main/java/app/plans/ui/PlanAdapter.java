/*
 * Shows a list of plan usage entries in a RecyclerView, one row per UserPlanObject. Each row is
 * inflated from a single layout in onCreateViewHolder. onBindViewHolder then builds one sentence
 * from the plan's title, consumed and available counts and two localized strings, and puts it in
 * the row's only TextView. The list passed to the constructor is kept by reference, so the row
 * count follows its current size.
 */
package app.plans.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import java.util.ArrayList;

public class PlanAdapter extends RecyclerView.Adapter {

    public ArrayList<UserPlanObject> plans;

    public PlanAdapter(ArrayList<UserPlanObject> userPlans) {
        plans = userPlans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.plan_adapter, viewGroup, false);
        return new PlanViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        PlanViewHolder planViewHolder = (PlanViewHolder) holder;
        StringBuilder sb;
        String description;
        // The position is used directly as a list index, so a list that shrank without the adapter
        // being told throws IndexOutOfBoundsException here.
        UserPlanObject plansData = plans.get(position);

        String str = plansData.title;
        int consumed = plansData.consumed;
        int available = plansData.available;

        // For title Cameras, consumed 2 and available 5, the text reads "Cameras: 2 <out_off_text>
        // 5 Cameras <camera_add_on_text>", so the title appears twice.
        sb = new StringBuilder();
        sb.append(str);
        sb.append(": ");
        sb.append(consumed);
        sb.append(" ");
        sb.append(planViewHolder.planText.getContext().getString(StringRes.out_off_text));
        sb.append(" ");
        sb.append(available);
        sb.append(" ");
        sb.append(str + " ");
        sb.append(planViewHolder.planText.getContext().getString(StringRes.camera_add_on_text));

        description = sb.toString();
        // The shown text is prefixed with ". ", in the same way as the camera limit label.
        planViewHolder.planText.setText(". " + description);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    public static class PlanViewHolder extends RecyclerView.ViewHolder {
        public TextView planText;

        public PlanViewHolder(View itemView) {
            super(itemView);
            // The TextView is looked up once per holder, so binding does not search the view tree
            // again.
            this.planText = (TextView) itemView.findViewById(ViewIds.planText);
        }
    }
}
