// Stand-in for IGAWorks' SDK (com.igaworks), an install tracker that can't be had here: its
// install-referrer receiver, which only logs the referrer it is handed.
package com.igaworks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IgawReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("IgawReceiver", "referrer: " + intent.getStringExtra("referrer"));
    }
}
