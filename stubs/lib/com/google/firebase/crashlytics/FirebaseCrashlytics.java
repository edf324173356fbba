// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry
// here serves. Nothing leaves the process: while collection is enabled, messages and exceptions go
// to android.util.Log only.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
  private static final String TAG = "Crashlytics";
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
  private boolean collectionEnabled = true;

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void setCrashlyticsCollectionEnabled(boolean enabled) {
    collectionEnabled = enabled;
  }

  public void log(String message) {
    if (collectionEnabled) {
      Log.i(TAG, message);
    }
  }

  public void recordException(Throwable throwable) {
    if (collectionEnabled) {
      Log.e(TAG, "Recorded exception", throwable);
    }
  }
}
