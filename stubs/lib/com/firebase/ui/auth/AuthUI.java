// Stand-in for FirebaseUI Auth's AuthUI (com.firebaseui:firebase-ui-auth), which needs the
// unserved firebase-auth. The sign-in intent opens the stand-in sign-in screen KickoffActivity
// (implicit action SIGN_IN_ACTION; the manifest declares the activity with that action). The
// providers, logo and Smart Lock settings are accepted and not used: the screen signs in with a
// name and an email. signOut signs the local user out at once.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import java.util.List;

public class AuthUI {
  public static final String SIGN_IN_ACTION = "com.firebase.ui.auth.SIGN_IN";
  private static final AuthUI INSTANCE = new AuthUI();

  public static AuthUI getInstance() {
    return INSTANCE;
  }

  public SignInIntentBuilder createSignInIntentBuilder() {
    return new SignInIntentBuilder();
  }

  public Task<Void> signOut(Context context) {
    FirebaseAuth.getInstance().signOut();
    return Tasks.forResult(null);
  }

  public static class IdpConfig {
    private IdpConfig() {}

    public static class GoogleBuilder {
      public IdpConfig build() {
        return new IdpConfig();
      }
    }

    public static class FacebookBuilder {
      public IdpConfig build() {
        return new IdpConfig();
      }
    }

    public static class EmailBuilder {
      public IdpConfig build() {
        return new IdpConfig();
      }
    }

    public static class PhoneBuilder {
      public IdpConfig build() {
        return new IdpConfig();
      }
    }
  }

  public static class SignInIntentBuilder {
    public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
      return this;
    }

    public SignInIntentBuilder setLogo(int logo) {
      return this;
    }

    public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
      return this;
    }

    public Intent build() {
      return new Intent(SIGN_IN_ACTION);
    }
  }
}
