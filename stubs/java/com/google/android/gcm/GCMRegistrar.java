// Stand-in for Google Cloud Messaging's client library (com.google.android.gcm, gcm.jar), a push
// service that can't be had here: register hands the app's GCMIntentService a new registration id,
// as GCM would after registering; the registration state is kept in preferences.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_ON_SERVER = "onServer";
    private static final String APP_SERVICE = "com.solmelin.api.common.GCMIntentService";

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender ids");
        }
        Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
        if (found != null && !found.isEmpty()) {
            intent.setComponent(new ComponentName(found.get(0).serviceInfo.packageName,
                    found.get(0).serviceInfo.name));
        } else {
            intent.setClassName(context, APP_SERVICE);
        }
        // The id is made up here and handed at once to the app's own service, unlike the GCM
        // library, whose register only sends a request and whose id arrives later from GCM's
        // servers in a REGISTRATION broadcast.
        intent.putExtra("registration_id", "APA91" + UUID.randomUUID().toString().replace("-", ""));
        context.startService(intent);
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString(KEY_REG_ID, registrationId).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(KEY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
