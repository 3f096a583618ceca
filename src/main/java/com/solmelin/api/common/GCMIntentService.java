/*
 * Receives push messages through the GCM base service and turns them into in-game actions or
 * system notifications. Registration callbacks forward the token to the static iloveapi handle,
 * which the constructor fills before any callback runs. onMessage first drops a repeat of the last
 * seen push id, which is kept in SharedPreferences. It then handles the ticker and kill types
 * directly and passes everything else to generateNotification. That method picks a custom coloured
 * layout on API 20 and below or a big-text style on newer releases, and both builders post under
 * the same notification id.
 */
package com.solmelin.api.common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.galrodex.xgame.UnityPlayerNativeActivity;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;
import com.solmelin.zlzr.R;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    static Notification myNotification;
    static NotificationManager notificationManager;

    /**
     * Static handle that every callback checks for null before use. While it is null, ticker
     * messages and the kill command are dropped silently.
     */
    public static Ilovegame iloveapi = null;

    /**
     * Same preferences file name that ReferrerCatcher writes to. The keys differ, so the two
     * classes do not overwrite each other's values.
     */
    private final String SAHREDNAME = "IloveGameSDK";
    private final String KEY_PREVPUSHID = "PrevPushId";

    public GCMIntentService() {

        // The sender id from Settings is handed to the base service, which uses it when
        // registering.
        super(Settings.get_sender_id());
        iloveapi = IloveApi.getInstance();
    }

    @Override
    protected void onRegistered(Context context, String registrationId)
    {
        if (iloveapi != null) {
            iloveapi.GCMRegister(registrationId);
        }

        // The registration is marked as sent to the server even when iloveapi is null and the id
        // was not forwarded.
        GCMRegistrar.setRegisteredOnServer(context, true);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId)
    {
        if (iloveapi != null) {
            iloveapi.GCMUnRegister(registrationId);
        }
        Toast.makeText(getApplicationContext(), "unregister success", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDeletedMessages(Context context, int total)
    {
        Toast.makeText(getApplicationContext(), "Received deleted messages notification", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Context context, String errorId) {
        Toast.makeText(getApplicationContext(), errorId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

    /**
     * 푸시 message를 받는 Method.
     * msgtype: ticker / kill / popup (그 외에는 notification)
     */

    @Override
    protected void onMessage(Context context, Intent intent) {

        if(intent == null)
            return;

        Log.d(TAG, "onMessage : " + intent.getExtras().toString());

        String message = intent.getStringExtra("message");
        String image = intent.getStringExtra("image");
        String msgtype = intent.getStringExtra("msgtype");
        String titleColor = intent.getStringExtra("titlecolor");

        // The id check runs before any type handling, so a repeated ticker or kill push is dropped
        // too. A push without an id is never treated as a duplicate.
        if (intent.hasExtra("id") && IsDuplicate(context, intent.getStringExtra("id")))
        {
            Log.d(TAG, "IsDuplicate : true");
            return;
        }

        Log.d(TAG, "IsDuplicate : false");

        // An empty or absent msgtype skips straight to the notification path.
        if (!TextUtils.isEmpty(msgtype)) {
            if (msgtype.equals("ticker")) {

                if (iloveapi != null) {
                    Log.d(TAG, "message received: " + message);
                    iloveapi.addTickerMessage(message);
                }
                return;
            }
            else if (msgtype.equals("kill")) {
                if (iloveapi != null) {
                    // Ends the whole process, not just the activity, and no notification is shown.
                    System.exit(0);
                }
                return;
            }
        }

        // This default colour only matters on the custom-layout path used for API 20 and below.
        // The big-text builder ignores titleColor.
        if (TextUtils.isEmpty(titleColor)) {
            titleColor = "#FFFF24";
        }
        // 푸시에서 message 받음.
        if (message == null) {
            // A push with no message text is only logged, and no notification is posted.
            Log.d(TAG, "message received: " + message);
        } else {
            generateNotification(context, message, msgtype, image, titleColor);
        }
    }

    /**
     * Remembers only the single most recent id. For ids 5, 7, 5, the third push counts as new
     * because 7 overwrote 5. The first push ever is compared against the default of -1. A
     * non-numeric id makes parseInt throw, which the empty catch swallows, so the method returns
     * false and the stored id stays unchanged.
     */
    private boolean IsDuplicate(Context context, String PUSHID)
    {
        boolean ret = false;

        try
        {
            SharedPreferences settings = context.getSharedPreferences(SAHREDNAME, Context.MODE_PRIVATE);

            int npushid = Integer.parseInt(PUSHID);
            int nPrevPushId = settings.getInt(KEY_PREVPUSHID, -1);

            Log.d(TAG, "PREVPUSHID : " + nPrevPushId + ", PUSHID: " + npushid);

            if (nPrevPushId == npushid)
            {
                ret = true;
            }
            else
            {
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt(KEY_PREVPUSHID, npushid);
                // commit writes synchronously, so the new id is stored before the next push is
                // checked.
                editor.commit();
            }
        }
        catch (Exception e)
        {

        }

        return ret;
    }

    private static int getNotificationSmallIcon() {
        // Lollipop (API 21) and later get the silhouette icon. generateNotification uses the
        // custom layout only up to API 20, so that path always gets the regular app icon.
        boolean isNewIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return isNewIcon ? R.drawable.icon_silhouette: R.drawable.app_icon;
    }
    
    private static void notificationWithColorFont(Context context, String title, String titleColor, String message, int icon, Class<?> activityClass){

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), icon);
        
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.push);
        
        Intent notificationIntent = new Intent(context, activityClass);
        // CLEAR_TOP together with SINGLE_TOP brings an already running game activity forward
        // instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and refreshes it
        // on each post.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder  = new NotificationCompat.Builder(context)
            .setAutoCancel(true)
            .setSmallIcon(getNotificationSmallIcon())
            .setTicker(message)
            .setContentTitle(title)
            .setContentText(message)
            .setContentIntent(pIntent)
            .setContent(contentView);
            

        contentView.setTextViewText(R.id.push_text, title);
        // Color.parseColor throws IllegalArgumentException on strings it cannot parse, so a pushed
        // titlecolor must be in a form such as #RRGGBB.
        contentView.setTextColor(R.id.push_text, Color.parseColor(titleColor));
        contentView.setTextViewText(R.id.push_message, message);
        long when = System.currentTimeMillis();
        Date date = new Date(when);
        // Uses a 24-hour clock, so a push at 2:05 pm shows as 14:05 in the device's default time
        // zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String strTime = dateFormat.format(date);
        contentView.setTextViewText(R.id.push_date, strTime);

        //Sound Setting
        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        // Vibration comes from the defaults, while the sound is set explicitly to the default
        // notification tone.
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 100 means each new push replaces the one already shown rather than adding
        // another.
        notificationManager.notify(100, notificationBuilder.build());
    }
    
    
    private static void notificationWithBigText(Context context, String title, String message, int icon, Class<?> activityClass){
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), icon);
        
        Intent notificationIntent = new Intent(context, activityClass);
        // Unlike the custom-layout path, no activity flags are set here, so tapping the
        // notification uses the default launch behaviour.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder  = new NotificationCompat.Builder(context)
            .setSmallIcon(getNotificationSmallIcon())
            .setLargeIcon(largeIcon)
            .setTicker(message)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true);
        
        //Style
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        // The big-text style lets a long message expand in full instead of being cut to one line.
        bigTextStyle.bigText(message);
        notificationBuilder.setStyle(bigTextStyle);
        
        // Intent
        notificationBuilder.setContentIntent(pIntent);

        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Uses the same id 100 as the custom-layout builder, so notifications from either path
        // replace each other.
        notificationManager.notify(100, notificationBuilder.build());
    }

    @SuppressLint("NewApi")
    public static void generateNotification(Context context, String message, String msgtype, String image, String  titleColor) {
        int icon = R.drawable.app_icon;
        String title = context.getString(R.string.app_name);

        // popup: Notification 없음.
        if (!"popup".equals(msgtype)) { // notification (default)
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                notificationWithColorFont(context, title, titleColor, message, icon, UnityPlayerNativeActivity.class);
            } else {
                notificationWithBigText(context, title, message, icon, UnityPlayerNativeActivity.class);
            }
        }
    }
}
