/*
 * Receives Google Cloud Messaging broadcasts and turns data messages into system notifications.
 * onReceive filters by message type and passes the message and uri extras to prepareNotification.
 * That method resolves the uri to an app Intent through NavigationHelper and picks a notification
 * ID. sendNotification then makes sure the notification channel exists and posts the notification.
 * Failures while building are logged to Crashlytics with every extra instead of being thrown, and
 * the receiver then completes the broadcast.
 */
package be.zentevan.vtm.hetnieuws.core.gcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.NavigationHelper;
import be.zentevan.vtm.hetnieuws.ui.news.NewsActivity;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Random;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = "GcmIntentService";
    /**
     * Channel ID from earlier installs; createNotificationChannel deletes this channel on API 26
     * and later.
     */
    public static final String CHANNEL_ID_OLD = "news-push";    // Only used for removing previous channel
    public static final String CHANNEL_ID = "news-push-channel";

    public GcmBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; any other message type is ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.e(TAG, "Message type send error");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.e(TAG, "Message type deleted error");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                try {

                    prepareNotification(context, extras.getString("message"), extras.getString("uri"));
                } catch (Exception e) {
                    Log.e("", e.getMessage(), e);
                    // Records each extra's key, value and class, so the crash report shows the
                    // payload that failed.
                    for (String key : extras.keySet()) {
                        Object value = extras.get(key);
                        Crashlytics.log(TAG + String.format(" %s %s (%s)", key, value.toString(), value.getClass().getName()));
                    }
                    Crashlytics.logException(e);
                }
            }
        }
        // completeWakefulIntent releases a wake lock only when the intent carries the ID that
        // startWakefulService adds; otherwise it returns false. setResultCode reports RESULT_OK as
        // the result of the ordered broadcast.
        completeWakefulIntent(intent);
        setResultCode(Activity.RESULT_OK);
    }

    public void prepareNotification(Context context, String message, String uri) {

        Intent landingIntent = null;
        String newsIds = null;

        // Tries the uri as given first. Uri.parse throws on a null uri, and that, like any other
        // failure here, is swallowed so the fallback below runs.
        try {
            landingIntent = NavigationHelper.handleUrl(context,Uri.parse(uri).toString());
        } catch (Exception ignored) {
            // ignored
        }
        if (landingIntent == null) {
            landingIntent = NavigationHelper.handleUrl(context, "vtm://"+uri);
        }
        if (landingIntent != null) {
            newsIds = landingIntent.getStringExtra("NewsIds");
            // Puts back the same NewsIds value and marks the Intent as opened from a push; Intents
            // without NewsIds are left unchanged.
            if (newsIds != null) {
                landingIntent.putExtra("NewsIds", newsIds);
                landingIntent.putExtra("Activity.From.Push", true);
            }
        }

        int notificationId;
        try {
            // A numeric NewsIds value becomes the ID, e.g. "4521" gives 4521, so a later push for
            // the same value replaces that notification. A null or non-numeric value makes
            // parseInt throw NumberFormatException, and a random ID is used instead.
            notificationId = Integer.parseInt(newsIds);
        } catch (NumberFormatException ignored) {
            // if not parseable, use a random id
            notificationId = new Random().nextInt();
        }

        sendNotification(context, landingIntent, message, notificationId);

    }

    // Put the message into a notification and post it.
    private void sendNotification(Context context, Intent landingIntent, String msg, int notificationId) {
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and later the channel must exist before notify, or the system does not show
        // the notification.
        createNotificationChannel(context);

        // A null or empty message is replaced by the app name, so the body is not left blank.
        if (msg == null || msg.length() == 0) {
            msg = context.getResources().getString(R.string.app_name);
        }
        android.support.v4.app.NotificationCompat.BigTextStyle bigStyle = new android.support.v4.app.NotificationCompat.BigTextStyle();
        bigStyle.bigText(msg);

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_launcher_layerlist);
        // setLargeIcon takes a Bitmap, so the launcher layer-list drawable is rendered into one.
        Bitmap largeIcon = drawableToBitmap(drawable);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ico_notification_small)
                .setLargeIcon(largeIcon)
                .setStyle(bigStyle)
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(msg)
                .setSound(Uri.parse("android.resource://"
                        + context.getPackageName() + "/" + R.raw.knock))
                .setAutoCancel(true);

        if (landingIntent != null) {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity starts from a receiver,
            // outside any activity. Using notificationId as the request code keeps one
            // PendingIntent per ID, and FLAG_UPDATE_CURRENT refreshes its extras when an ID is
            // reused.
            landingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, landingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);

        } else {
            Intent homeIntent = new Intent(context.getApplicationContext(), NewsActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
        }

        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    private void createNotificationChannel(@NonNull Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel is created only when missing; once it exists, the system keeps its sound
            // and importance, so creating it again would not change them.
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_notification_channel_title), importance);
                channel.enableLights(true);
                channel.setShowBadge(false);
                channel.enableVibration(true);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                        .build();
                Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.knock);
                channel.setSound(uri, audioAttributes);

                notificationManager.createNotificationChannel(channel);
            }

            // Runs on every call, whether or not the new channel was just created.
            notificationManager.deleteNotificationChannel(CHANNEL_ID_OLD);
        }
    }

    private Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        // Other drawables, such as layer lists, are drawn onto a new ARGB_8888 bitmap at their
        // intrinsic size. createBitmap throws for a width or height of zero or less, and a
        // drawable with no intrinsic size reports -1.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
