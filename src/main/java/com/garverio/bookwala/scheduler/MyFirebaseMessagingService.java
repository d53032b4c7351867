/*
 * Turns each incoming push message into a system notification. onMessageReceived takes the title
 * from the notification payload and the body text from the data map's "message" entry, then
 * sendNotification builds a notification that opens MainActivity when tapped. Every notification
 * is posted with the same id, so a new one replaces the one already showing. The number shown on
 * it comes from a counter that grows with each message handled by this service instance.
 */
package com.garverio.bookwala.scheduler;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.garverio.bookwala.MainActivity;
import com.garverio.bookwala.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * The count lives only in this instance and is not stored, so it starts again at 0 whenever a
     * new service instance is created.
     */
    private int noti_count = 0;
    private SQLiteDatabase db;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        // getNotification() is null for data-only messages, which then have no body, tag or title.
        RemoteMessage.Notification payload = remoteMessage.getNotification();
        Log.e(TAG, "Notification Message Body: " + (payload == null ? null : payload.getBody()));
        String tag = payload == null ? null : payload.getTag();
        // The displayed text comes from the data payload, not from the notification body. If the
        // data map has no "message" key, null is passed as the content text.
        String notification = remoteMessage.getData().get("message");
        String title = payload == null ? null : payload.getTitle();
        Log.e(TAG, "Tag: " + tag);
        Log.e(TAG, "Notification: " + notification);
        Log.e(TAG, "Notification: " + title);
        sendNotification(title, notification, tag);
    }

    private void sendNotification(String title, String messageBody, String tag) {

        noti_count++;

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task instead of
        // stacking them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is the same for every message. FLAG_ONE_SHOT lets this pending intent be
        // sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Auto-cancel dismisses the notification when it is tapped. setNumber shows the running
        // count, for example 3 after this instance has handled its third message.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_alert)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setNumber(noti_count); //count

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the id is fixed at 0, each notify call replaces the notification already showing
        // rather than adding another.
        int notification_id = 0;
        notificationManager.notify(notification_id, notificationBuilder.build());
    }
}
