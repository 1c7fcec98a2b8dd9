// Stand-in for Firebase's instance-id hook (not served here): FirebaseMessaging has none here,
// so it makes push tokens itself.
package com.google.firebase.iid.internal;

import com.google.android.gms.tasks.Task;

public interface FirebaseInstanceIdInternal {
    Task<String> getTokenTask();
}
