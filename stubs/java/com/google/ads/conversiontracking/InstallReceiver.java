// Stand-in for Google's AdWords conversion tracking SDK (com.google.ads.conversiontracking), an install tracker that can't be had here: its
// install-referrer receiver, which only logs the referrer it is handed.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("InstallReceiver", "referrer: " + intent.getStringExtra("referrer"));
    }
}
