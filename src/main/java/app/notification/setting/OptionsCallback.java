package app.notification.setting;

import android.widget.Toast;

import com.fenvotor.android.controller.activity.notification.NotificationSetting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import m.m0;

import p.c0;
import p.d;
import p.f_2;

/**
 * Loads the saved selections into setting.selectedNames, then starts loading the notification
 * categories.
 */
public class OptionsCallback implements f_2<m0> {
    public final NotificationSetting setting;

    public OptionsCallback(NotificationSetting setting1) {
        setting = setting1;
    }

    public void a(d<m0> call, c0<m0> response) {
        try {
            // A non-200 status skips the selections but still loads the categories.
            if (response.a.d == 200) {
                String string = response.b.o();
                // A null body hides the progress indicator and stops. Categories are not loaded on
                // this path.
                if (string == null) {
                    NotificationSetting.showProgressFor(setting, false, "");
                } else {
                    o.b.c jsonObject = new o.b.c(string);
                    Iterator keys = jsonObject.j();
                    while (keys.hasNext()) {
                        Object value = jsonObject.b((String) keys.next());
                        if (value instanceof o.b.a) {
                            o.b.a jsonArray = (o.b.a) value;
                            ArrayList arrayList = new ArrayList();
                            ArrayList arrayList2 = new ArrayList();
                            for (int i = 0; i < jsonArray.f(); i++) {
                                // Selections from every array key go into one flat list, so the
                                // key each name came from is lost.
                                setting.selectedNames.add(jsonArray.e(i));
                            }
                        }
                    }
                    o.b.c jsonObject2 = jsonObject;

                    // The "chc" value is stored as text alongside the names, and health rows are
                    // matched against it.
                    String chc = String.valueOf(jsonObject2.c("chc"));
                    setting.selectedNames.add(chc.toString());
                    NotificationSetting.loadNotifications(setting);
                }
            } else {
                NotificationSetting.loadNotifications(setting);
            }
        } catch (IOException | o.b.b_2 e) {
            // A read or parse failure only prints the trace; categories are not loaded.
            e.printStackTrace();
        }
    }

    public void b(d<m0> call, Throwable th) {
        Toast.makeText(setting.getApplicationContext(), "An error has occured", 1).show();
    }
}
