/*
 * Builds the two notifications the app posts, a travel notice and a global ATM notice, each with
 * auto-cancel, big-text style and a custom RemoteViews layout. Both public builders have the same
 * shape. They differ in layout, in where the text comes from, in which activity a tap opens, and
 * in whether a parent activity sits beneath it in the back stack. The shared PendingIntent helper
 * tags the launch intent with NotificationsSettings extras, so the opened activity can tell it
 * came from a notification and can read its context string. If an activity class cannot be found,
 * the notification is still built, only without a tap action.
 */
package com.dorrifen.banking.android.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.RemoteViews;

import com.dorrifen.banking.android.locator.R;

public class Notifications {

    private static final String TAG = Notifications.class.getSimpleName();

    private static final String KEY_LAUNCH_ACTIVITY = "org.dorrifen.bank.travelNotification.targetActivity";
    private static final String KEY_PARENT_ACTIVITY = "org.dorrifen.bank.travelNotification.parentActivity";

    public static Notification getTravelNotification(final Context ctx,
                                                     final ComponentInfo componentInfo,
                                                     final String geofenceId) {

        // Title and body come from string resources here, unlike the global ATM notice, whose
        // caller supplies them.
        final String title = ctx.getResources().getString(R.string.notification_title_travel);
        final String text = ctx.getResources().getString(R.string.notification_text_travel);
        final String packageName = ctx.getPackageName();
        final RemoteViews contentView = new RemoteViews(packageName, R.layout.notification_travel);

        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text);

        // Build notification
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                .setSmallIcon(R.drawable.notification_icon)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(bigTextStyle)
                .setWhen(0);

        // The travel notice opens the sign-in screen on its own in a new task, because the parent
        // class is null; the geofence id becomes the notification context.
        try {
            final Class launchActivityClass = Class.forName("com.dorrifen.banking.android.wbc.activity.SignInActivity");
            final Class parentActivityClass = null;
            PendingIntent pIntent = getPendingIntent(ctx, componentInfo, geofenceId, launchActivityClass, parentActivityClass);
            builder.setContentIntent(pIntent);
        }
        catch (PackageManager.NameNotFoundException | ClassNotFoundException ex) {
            // Failures are only logged, so the notification below is still built, without a
            // content intent.
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, ex.getMessage(), ex);
            }
        }

        // Add Big View Specific Configuration
        Notification notification = builder.build();
        // The custom layout is set on the built Notification, replacing the standard views the
        // builder produced; bigContentView is only assigned from Jelly Bean on, hence the version
        // check.
        notification.contentView = contentView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = contentView;
        }

        return notification;
    }

    public static Notification getGlobalAtmNotification(Context ctx,
                                                        final ComponentInfo componentInfo,
                                                        final String title,
                                                        final String text,
                                                        final String country) {

        final String packageName = ctx.getPackageName();
        final RemoteViews contentView = new RemoteViews(packageName, R.layout.notification_global_atms);
        // This layout is filled with the caller's title and text here, whereas the travel layout
        // is inflated as is.
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.text, text);

        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text);

        // Build notification
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                .setSmallIcon(R.drawable.notification_icon)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(bigTextStyle)
                .setWhen(0);

        // Tapping opens the map with the login screen beneath it, so navigating back from the map
        // lands on login; the country string is passed as the notification context.
        try {
            final Class launchActivityClass = Class.forName("com.dorrifen.banking.android.locator.activity.MapActivity");
            final Class parentActivityClass = Class.forName("com.dorrifen.banking.android.wbc.activity.LoginActivity");
            PendingIntent pIntent = getPendingIntent(ctx, componentInfo, country, launchActivityClass, parentActivityClass);
            builder.setContentIntent(pIntent);
        }
        catch (PackageManager.NameNotFoundException | ClassNotFoundException ex) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, ex.getMessage(), ex);
            }
        }

        // Add Big View Specific Configuration
        Notification notification = builder.build();
        notification.contentView = contentView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = contentView;
        }

        return notification;
    }

    /**
     * Builds the tap action as an explicit intent to launchActivityClass in this package, carrying
     * NOTIFICATION_INTENT set to true and the given context string. It is wrapped either alone in
     * a new task or on top of a synthetic back stack with parentActivityClass below it.
     */
    private static PendingIntent getPendingIntent(final Context ctx,
                                                  final ComponentInfo componentInfo,
                                                  final String notificationContext,
                                                  final Class launchActivityClass,
                                                  final Class parentActivityClass)
            throws PackageManager.NameNotFoundException, ClassNotFoundException {

        // The metadata values are read but not used; the activity classes are passed in
        componentInfo.metaData.getString(KEY_LAUNCH_ACTIVITY);
        componentInfo.metaData.getString(KEY_PARENT_ACTIVITY);

        // Create intent to launch the targeted launchActivity
        int requestID = (int) System.currentTimeMillis();
        // requestID truncates the current millisecond time to an int, so notifications built at
        // different moments get different request codes and their pending intents stay distinct.
        final Intent targetIntent = new Intent();
        targetIntent.setComponent(new ComponentName(ctx.getPackageName(), launchActivityClass.getName()));
        targetIntent.putExtra(NotificationsSettings.NOTIFICATION_INTENT, true);
        targetIntent.putExtra(NotificationsSettings.NOTIFICATION_CONTEXT, notificationContext);

        PendingIntent pendingIntent;

        // If there is no parent activity, have the target activity at top of a new task
        if (parentActivityClass == null) {
            // With no parent, FLAG_ACTIVITY_NEW_TASK lets the activity start outside any existing
            // task, and FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent before
            // creating this one.
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pendingIntent = PendingIntent.getActivity(ctx, requestID, targetIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        else {
            // Put the parent activity beneath the target activity so navigating back returns to it
            Intent callbackIntent = new Intent();
            callbackIntent.setComponent(new ComponentName(ctx.getPackageName(), parentActivityClass.getName()));
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(ctx);
            // Order matters: the first intent added becomes the bottom of the stack, so the parent
            // must go in before the target.
            taskStackBuilder.addNextIntent(callbackIntent);
            taskStackBuilder.addNextIntent(targetIntent);

            pendingIntent = taskStackBuilder.getPendingIntent(requestID, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        return pendingIntent;
    }

}
