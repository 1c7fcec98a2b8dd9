package app.plans.ui;

import com.fenvotor.android.controller.activity.settings.management.PlanActivity;

import m.m0;

import o.b.a;
import o.b.c;

import p.c0;
import p.d;
import p.f_2;

/**
 * Reads the plan limits reply and shows the camera limit in the activity.
 */
public final class PlanCameraLimitCallback implements f_2<m0> {


    @Override
    public void a(d<m0> call, c0<m0> response) {
        String responseString = null;
        m0 body = response.b;

        if (body != null) {
            responseString = body.o();
        }


        // With no body the limit field and its text keep their old values.
        if (responseString != null) {
            a jsonArray = new a(responseString);

            for (int i = 0, count = jsonArray.f(); i < count; i++) {
                c jsonObjectPlan = jsonArray.c(i);
                String planName = jsonObjectPlan.h("name");
                // Only the entry named "cameras" is used and others are skipped. If several match,
                // the last one wins.
                switch (planName) {
                    case "cameras": {
                        activity.planIndex = jsonObjectPlan.d("limit");

                        // Example: a limit of 8 shows ". Camera Limit: 8".
                        activity.cameraLimitText.setText(". Camera Limit: " + String.valueOf(activity.planIndex));
                        break;
                    }
                }
            }
        }
    }

    /**
     * On failure only the loading state is turned off.
     */
    @Override
    public void b(d<m0> call, Throwable t) {
        PlanActivity.toggleLoading(activity,false, "");
    }

    public final PlanActivity activity;

    public PlanCameraLimitCallback(PlanActivity activity) {
        this.activity = activity;
    }
}
