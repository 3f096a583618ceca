// Stand-in for AppsFlyer's SDK (com.appsflyer), an install tracker whose served builds can't take
// this call (no public constructor, no onReceive): its install-referrer receiver, which only logs
// the referrer it is handed.
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppsFlyerLib extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AppsFlyerLib", "referrer: " + intent.getStringExtra("referrer"));
    }
}
