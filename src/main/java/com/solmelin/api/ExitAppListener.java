/*
 * Dialog button handler that shuts the app down: it sends the main activity's task to the back,
 * kills the current process, then finishes and exits.
 */
package com.solmelin.api;

import android.content.DialogInterface;
import android.os.Process;

class ExitAppListener implements DialogInterface.OnClickListener {
    final PermissionResultAction owner;

    ExitAppListener(PermissionResultAction owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        Ilovegame.mainActivity.moveTaskToBack(true);
        Process.killProcess(Process.myPid());
        Ilovegame.mainActivity.finish();
        System.exit(0);
    }
}
