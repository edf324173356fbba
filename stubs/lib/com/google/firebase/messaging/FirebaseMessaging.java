// Stand-in for Firebase Cloud Messaging's FirebaseMessaging. With no push server, the registration
// token is a random one made once per process; no message ever arrives for it. As Firebase does
// with a new token, the app's first request for it hands the token to the app's messaging service
// (the one the manifest registers for com.google.firebase.MESSAGING_EVENT).
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseMessaging {
  private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
  private final String token = UUID.randomUUID().toString();
  // The app that was handed the token: a new start of the app (under Robolectric, each test's
  // Application) is handed it again.
  private Application tokenHandedTo;

  public static FirebaseMessaging getInstance() {
    return INSTANCE;
  }

  public Task<String> getToken() {
    Application app = ActivityThread.currentApplication();
    if (tokenHandedTo != app) {
      tokenHandedTo = app;
      handTokenToMessagingService(app);
    }
    return Tasks.forResult(token);
  }

  private void handTokenToMessagingService(Application app) {
    Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
    for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, 0)) {
      try {
        FirebaseMessagingService service =
            (FirebaseMessagingService) Class.forName(info.serviceInfo.name).getDeclaredConstructor().newInstance();
        service.handNewToken(app, token);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
