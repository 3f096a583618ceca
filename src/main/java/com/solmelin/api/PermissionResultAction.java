/*
 * Callback for a permission check that receives the granted and denied permission names. When any
 * permission was denied, it maps the denied names to Korean category labels and shows a
 * non-cancelable dialog listing them. The dialog's two buttons, OpenAppSettingsListener and
 * ExitAppListener, both end the process. When nothing was denied, it notifies
 * Ilovegame.mPermissionCheckListener if one is registered.
 */
package com.solmelin.api;

import android.app.AlertDialog;
import android.util.Log;

import com.solmelin.permission.Result;

class PermissionResultAction implements Result.Action1 {
    public void call(String[] hasPermission, String[] noPermission) {
        Ilovegame.logDebug("hasPermission = " + hasPermission.toString() + " noPermission = " + noPermission.toString());
        Log.d("permission", "hasPermission = " + hasPermission.toString() + " noPermission = " + noPermission.toString());
        // A non-empty denied list always leads to the dialog; an empty one goes to the listener
        // branch.
        if (noPermission.length > 0) {
            Ilovegame.logDebug("noPermission = " + noPermission.toString());
            Log.d("permission", "noPermission = " + noPermission.toString());
            StringBuilder message = new StringBuilder();
            // Header saying the listed permissions are needed to run this app.
            message.append("이 앱을 구동하기 위해서는 아래와 같은 권한이 필요합니다.").append("\n");

            StringBuilder permissionMsg = new StringBuilder();

            String strTempPermission;
            // Each denied permission maps to a category label. The indexOf check adds a label only
            // once, so READ_CONTACTS plus GET_ACCOUNTS yields a single "* 주소록" line.
            for (int n = 0; n < noPermission.length; ++n) {
                strTempPermission = noPermission[n];
                if (strTempPermission.equals("android.permission.READ_CALENDAR") || strTempPermission.equals("android.permission.WRITE_CALENDAR")) {
                    if (permissionMsg.indexOf("* 캘린더 \n") == -1) {
                        permissionMsg.append("* 캘린더 \n");
                    }
                } else if (strTempPermission.equals("android.permission.CAMERA")) {
                    if (permissionMsg.indexOf("* 카메라 \n") == -1) {
                        permissionMsg.append("* 카메라 \n");
                    }
                } else if (strTempPermission.equals("android.permission.READ_CONTACTS") || strTempPermission.equals("android.permission.WRITE_CONTACTS") || strTempPermission.equals("android.permission.GET_ACCOUNTS")) {
                    if (permissionMsg.indexOf("* 주소록 \n") == -1) {
                        permissionMsg.append("* 주소록 \n");
                    }
                } else if (strTempPermission.equals("android.permission.ACCESS_FINE_LOCATION") || strTempPermission.equals("android.permission.ACCESS_COARSE_LOCATION")) {
                    if (permissionMsg.indexOf("* 위치 \n") == -1) {
                        permissionMsg.append("* 위치 \n");
                    }
                } else if (!strTempPermission.equals("android.permission.READ_PHONE_STATE") && !strTempPermission.equals("android.permission.CALL_PHONE") && !strTempPermission.equals("android.permission.READ_CALL_LOG") && !strTempPermission.equals("android.permission.WRITE_CALL_LOG") && !strTempPermission.equals("com.android.voicemail.permission.ADD_VOICEMAIL") && !strTempPermission.equals("android.permission.USE_SIP") && !strTempPermission.equals("android.permission.PROCESS_OUTGOING_CALLS")) {
                    if (strTempPermission.equals("android.permission.BODY_SENSORS")) {
                        if (permissionMsg.indexOf("* 센서 \n") == -1) {
                            permissionMsg.append("* 센서 \n");
                        }
                    } else if (!strTempPermission.equals("android.permission.SEND_SMS") && !strTempPermission.equals("android.permission.RECEIVE_SMS") && !strTempPermission.equals("android.permission.READ_SMS") && !strTempPermission.equals("android.permission.RECEIVE_WAP_PUSH") && !strTempPermission.equals("android.permission.RECEIVE_MMS")) {
                        if (!strTempPermission.equals("android.permission.READ_EXTERNAL_STORAGE") && !strTempPermission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                            if (strTempPermission.equals("android.permission.RECORD_AUDIO")) {
                                if (permissionMsg.indexOf("* 오디오 녹음 \n") == -1) {
                                    permissionMsg.append("* 오디오 녹음 \n");
                                }
                            } else {
                                // Permissions with no category are listed by their raw name with
                                // no duplicate check, so a name repeated in noPermission is listed
                                // twice.
                                permissionMsg.append("* ").append(strTempPermission).append("\n");
                            }
                        } else if (permissionMsg.indexOf("* 저장 \n") == -1) {
                            permissionMsg.append("* 저장 \n");
                        }
                    } else if (permissionMsg.indexOf("* SMS \n") == -1) {
                        permissionMsg.append("* SMS \n");
                    }
                } else if (permissionMsg.indexOf("* 전화 \n") == -1) {
                    permissionMsg.append("* 전화 \n");
                }
            }

            // The list sits between blank lines, followed by the instruction to grant all the
            // listed permissions on the settings page.
            message.append("\n" + permissionMsg + "\n");
            message.append("계속 진행 하시려면 설정 페이지에 권한 항목 중 해당 권한을 모두 허가 해주시기 바랍니다.");

            // Built on Ilovegame.getParent(). setCancelable(false) stops back or outside taps from
            // dismissing it, so only the two buttons close it.
            AlertDialog.Builder builder = new AlertDialog.Builder(Ilovegame.getParent());
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("설정 페이지로 이동", new OpenAppSettingsListener(this));
            builder.setNegativeButton("종료", new ExitAppListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Log.d("permission", "gain Permission = " + hasPermission.toString());
            // With no listener registered, a fully granted result does nothing beyond logging.
            if (Ilovegame.mPermissionCheckListener != null) {
                Ilovegame.mPermissionCheckListener.onResult();
            }
        }

    }
}
