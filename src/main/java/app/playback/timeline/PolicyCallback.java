package app.playback.timeline;

import android.util.Log;

import com.fenvotor.android.controller.activity.timeline.TimelineActivity;

import java.io.IOException;

import m.m0;

import o.b.a;
import o.b.b_2;
import o.b.c;

import p.c0;
import p.d;
import p.f_2;

/**
 * Collects permissions from group policies and reloads the shown timeline once for each matching
 * policy.
 */
public class PolicyCallback implements f_2<m0> {

    public final TimelineActivity activity;

    public PolicyCallback(TimelineActivity activity){
        this.activity = activity;
    }

    @Override
    public void a(d<m0> call, c0<m0> response) {
        try {
            // lets the catch below name the exceptions the body may throw
            if (false) {
                throw (IOException) null;
            }
            if (false) {
                throw (b_2) null;
            }

            // Any other status leaves the permission list unchanged.
            if (response.a.d == 200) {

                String str = response.b.o();

                c jsonObject = new c(str);

                a policiesArray = jsonObject.e("policies");

                for (int i = 0; i < policiesArray.f(); i++) {

                    c obj = policiesArray.c(i);
                    a principalsArray = obj.e("principals");

                    // Only the first principal is checked. A policy with no principals, or whose
                    // first principal's type is not "Group" (case ignored), adds nothing.
                    if (principalsArray.f() > 0 && principalsArray.c(0).h("type").equalsIgnoreCase("Group")) {

                        a permissions = obj.e("permissions");

                        for (int j = 0; j < permissions.f(); j++) {
                            // Permissions are added to a static list that this method does not
                            // clear.
                            TimelineActivity.permissionArray.add(permissions.e(j));
                        }

                        // The fragment in the content container reloads its current source after
                        // each matching policy. Without an attached fragment the reload is
                        // skipped.
                        TimelineFragment fragment = (TimelineFragment) activity.e().b(android.R.id.content);
                        if (fragment != null) {
                            fragment.reloadSource(fragment.getSourceKey());
                        }

                        Log.e("permissionArray =>", TimelineActivity.permissionArray.toString());
                    }
                }
            }
        }catch (IOException | b_2 e) {
            e.printStackTrace();
        }
    }

    @Override
    public void b(d<m0> call, Throwable t) {

    }
}
