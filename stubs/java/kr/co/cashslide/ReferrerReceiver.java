// Stand-in for Cashslide's referrer SDK (kr.co.cashslide), an install tracker that can't be had here: its
// install-referrer receiver, which only logs the referrer it is handed.
package kr.co.cashslide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ReferrerReceiver", "referrer: " + intent.getStringExtra("referrer"));
    }
}
