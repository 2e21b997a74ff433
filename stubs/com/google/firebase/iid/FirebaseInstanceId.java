// Stands in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid, not served by any registry): gives this
// installation a token, made once and kept in the default FirebaseApp's preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final SharedPreferences preferences;

    private FirebaseInstanceId(Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        String token = preferences.getString("token", null);
        if (token == null) {
            // Made on the device and kept until the preferences are cleared, whereas Firebase gets
            // its token from FCM servers.
            token = UUID.randomUUID().toString().replace("-", "").substring(0, 11) + ":" + UUID.randomUUID();
            preferences.edit().putString("token", token).apply();
        }
        String result = token;
        return Tasks.forResult(() -> result);
    }
}
