// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:
// firebase-messaging), which no registry here serves. There is no push server, so no message arrives;
// the stand-in FirebaseMessaging hands the app's service its token when the app first asks for it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public void onMessageReceived(RemoteMessage message) {}

  public void onNewToken(String token) {}

  /** Stand-in plumbing: FirebaseMessaging hands its new token to the app's service. */
  void handNewToken(Context context, String token) {
    attachBaseContext(context);
    onNewToken(token);
  }
}
