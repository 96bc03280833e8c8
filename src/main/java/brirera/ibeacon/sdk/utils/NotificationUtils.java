/*
 * Builds and posts status-bar notifications through NotificationCompat and the system
 * NotificationManager, using one lazily created shared instance. getNotification builds an ongoing
 * notification and keeps it; updateNotification and cancelNotification() post and remove that
 * notification under the fixed id 1. createNotification posts one-off notifications under ids the
 * caller chooses, which cancelNotification(int) removes. Each PendingIntent takes a new request
 * code from a shared counter.
 */
package brirera.ibeacon.sdk.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import brirera.ibeacon.sdk.BrireraApplication;

import unnamed.VibrationPatterns;

/**
 *  Работа с нотификацией
 */
public class NotificationUtils {

    private static NotificationUtils instance;

    /**
     * Incremented for every PendingIntent so each gets a distinct request code; with
     * FLAG_CANCEL_CURRENT, this keeps a new intent from cancelling the one behind an earlier
     * notification.
     */
    private int requestCounter = 0;
    private Notification notification;
    private Uri soundUri;

    private NotificationUtils() {
        // Resolved once and used as the sound of every notification from createNotification.
        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    /**
     * Получить единый экземпляр объекта
     */
    public static NotificationUtils getInstance() {
        if (instance == null) {
            instance = new NotificationUtils();
        }
        return instance;
    }

    /**
     * Получить нотификацию
     */
    public Notification getNotification(Context context, Class activityClass, int iconId, String title, String message) {
        Intent intent;

        if (activityClass == null) {
            // With no activity class, the content intent is an empty Intent that names no target
            // activity.
            intent = new Intent();
        } else {
            intent = new Intent(context, activityClass);
        }

        PendingIntent pIntent = PendingIntent.getActivity(context, requestCounter++, intent, PendingIntent
                .FLAG_CANCEL_CURRENT);

        notification = new NotificationCompat.Builder(context)
                .setOngoing(true)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pIntent)
                .setWhen(0)
                .build();

        return notification;
    }

    /**
     * Обновить нотификацию
     */
    public Notification updateNotification() {
        NotificationManager manager = getManager();
        // Posts the notification last built by getNotification under id 1, so getNotification has
        // to run first.
        manager.notify(1, notification);
        return notification;
    }

    public void createNotification(Intent noteIntent, int id, int iconId, String title,
                                   String text, boolean statusBar) {

        PendingIntent pIntent = PendingIntent.getActivity(BrireraApplication.getContext(), requestCounter++,
                noteIntent, PendingIntent
                .FLAG_CANCEL_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(BrireraApplication.getContext())
                .setOngoing(statusBar)
                .setAutoCancel(!statusBar)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pIntent)
                .setVibrate(statusBar ? VibrationPatterns.vibratePatternShort : VibrationPatterns.vibratePatternLong)
                .setSound(soundUri);

        // ARGB light colour, blinking 350 ms on and 1000 ms off.
        builder.setLights(0xFF0098E8, 350, 1000);

        Notification notification = builder.build();

        NotificationManager manager = getManager();
        manager.notify(id, notification);
    }

    private NotificationManager getManager() {
        return (NotificationManager) BrireraApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Удалить нотификацию
     */
    public void cancelNotification() {
        NotificationManager manager = getManager();
        manager.cancel(1);
    }

    /**
     * Удалить нотификацию по ид.
     */
    public void cancelNotification(int notificationId) {
        NotificationManager manager = getManager();
        manager.cancel(notificationId);
    }
}
