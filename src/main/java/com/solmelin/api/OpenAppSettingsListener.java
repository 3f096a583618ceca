/*
 * Dialog button handler that opens this app's system application-details settings page in a new
 * task, then sends the main activity's task to the back, kills the process, finishes and exits.
 */
package com.solmelin.api;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

class OpenAppSettingsListener implements DialogInterface.OnClickListener {
    final PermissionResultAction owner;

    OpenAppSettingsListener(PermissionResultAction owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The "package:" URI with the main activity's package name points the settings screen at
        // this app's own entry.
        Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + Ilovegame.mainActivity.getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Ilovegame.mainActivity.startActivityForResult(myAppSettings, 200);
        Ilovegame.mainActivity.moveTaskToBack(true);
        Process.killProcess(Process.myPid());
        Ilovegame.mainActivity.finish();
        System.exit(0);
    }
}
