/*
 * Handles completion of an FCM registration-token request for LaunchActivity. On failure it only
 * logs a warning with the exception. On success it stores the token on the activity and starts a
 * LoginUpdateTask with it. It then saves the token and the app's version code to the preference
 * file named after LaunchActivity.
 */
package app.ui.base;

import android.content.Context;
import android.util.Log;

import app.api.task.LoginUpdateTask;
import app.util.Preferences;

import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.controller.activity.LaunchActivity;

public class TokenCompleteListener implements com.google.android.gms.tasks.OnCompleteListener<String> {
   public final LaunchActivity activity;

   public TokenCompleteListener(LaunchActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onComplete(com.google.android.gms.tasks.Task<String> task) {
      if (!task.isSuccessful()) {
         Log.w("registerError", "Fetching FCM registration token failed", task.getException());
      } else {
         // Get new FCM registration token
         String token = task.getResult();
         this.activity.registrationId = token;
         // The request reads registrationId from the activity, so the token must be assigned
         // first.
         new LoginUpdateTask(this.activity, this.activity.new TokenListener(null))
               .execute(new LoginUpdateTask.LoginUpdateRequest[]{new LoginUpdateTask.LoginUpdateRequest(this.activity.registrationId)});
         FenvotorApplication application = (FenvotorApplication) this.activity.getApplication();
         Context context = this.activity.appContext;
         final int appVersion = application.getVersionCode(context);
         Log.i("FenvotorApplication", "Saving regId on app version " + appVersion);
         Preferences.putToFile(LaunchActivity.class.getSimpleName(), "registration_id", token);
         Preferences.putToFile(LaunchActivity.class.getSimpleName(), "appVersion", appVersion);
         Log.d("registerID=>", token);

      }
   }
}
