/*
 * Turns an intent carrying flag, id, date and message extras into a JSON string for native code,
 * then posts a system notification with the same message. The native call comes first, but if it
 * fails the notification is still shown. The flag doubles as the notification ID, so a later
 * intent with the same flag replaces the earlier notification.
 */
package com.zennovio.totsukitoka;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationInetService extends IntentService {

  public LocalNotificationInetService() {
    super(LocalNotificationInetService.class.getName());
  }

  public LocalNotificationInetService(String name) {
    super(name);
  }

  /**
   * Implemented in native code; if that code is not loaded, calling it throws
   * UnsatisfiedLinkError, which onHandleIntent catches.
   */
  public static native void callReceiveLocalNotification(String type, int flag, String json);

  private void sendNotification(Context context, int flag, String message) {

    Intent intent = new Intent(context, AppActivity.class);
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    // With the launcher action and category, tapping the notification opens the game activity and
    // clears any activities above it in its task.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one PendingIntent,
    // updated on each call.
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
    mBuilder.setContentTitle(context.getString(R.string.app_name));
    mBuilder.setContentText(message);
    mBuilder.setSmallIcon(R.mipmap.ic_launcher);
    mBuilder.setLargeIcon(bitmap);
    mBuilder.setTicker(message);
    mBuilder.setAutoCancel(true);
    mBuilder.setDefaults(Notification.DEFAULT_ALL);
    mBuilder.setContentIntent(contentIntent);

    Notification notification = mBuilder.build();
    // Assigning replaces any flags the builder set, leaving only auto-cancel.
    notification.flags = Notification.FLAG_AUTO_CANCEL;

    NotificationManager mNotificationManager = (NotificationManager)
        context.getSystemService(Context.NOTIFICATION_SERVICE);

    mNotificationManager.notify(flag, notification);

  }

  @Override
  protected void onHandleIntent(Intent intent) {

    Bundle bundle = intent.getExtras();
    // Missing keys give 0 for ints and null for strings, and a null extras bundle would throw
    // here.
    int flag = bundle.getInt("flag");
    int id = bundle.getInt("id");
    String date = bundle.getString("date");
    String message = bundle.getString("message");

    JSONObject json;
    try {
      json = new JSONObject();
      json.put("flag", flag);
      json.put("id", id);
      json.put("date", date);
      json.put("message", message);

      callReceiveLocalNotification("loc", flag, json.toString());
    } catch (UnsatisfiedLinkError | JSONException e) {
      // native side unavailable or JSON failed; still show the notification
    }

    sendNotification(this, flag, message);

  }

}
