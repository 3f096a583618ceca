// Stand-in for TNK Factory's ad SDK (com.tnkfactory.ad), an install tracker that can't be had here: its
// install-referrer receiver, which only logs the referrer it is handed.
package com.tnkfactory.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TnkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("TnkReceiver", "referrer: " + intent.getStringExtra("referrer"));
    }
}
