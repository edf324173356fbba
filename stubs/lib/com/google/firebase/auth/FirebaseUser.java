// Stand-in for Firebase Authentication's FirebaseUser, which no registry here serves.
//
// A user signed in by the stand-in sign-in screen (com.firebase.ui.auth.KickoffActivity) with the
// "google.com" provider, so the email counts as verified. getIdToken returns an UNSIGNED JWT
// ("alg":"none"): base64url(header) + "." + base64url(payload) + "." (empty signature), the
// payload being {"user_id": uid, "sub": uid, "name": displayName, "email": email}. The app's
// server replacement accepts it by decoding the payload; it proves nothing and is meant for that
// local server only.
package com.google.firebase.auth;

import android.util.Base64;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseUser {
  private final String uid;
  private final String email;
  private String displayName;

  public FirebaseUser(String uid, String displayName, String email) {
    this.uid = uid;
    this.displayName = displayName;
    this.email = email;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getPhoneNumber() {
    return null;
  }

  public boolean isEmailVerified() {
    return true;
  }

  /** As Firebase reports it: entry 0 is Firebase itself, entry 1 the provider signed in with. */
  public List<UserInfo> getProviderData() {
    return Arrays.asList(new UserInfo("firebase"), new UserInfo("google.com"));
  }

  public Task<Void> reload() {
    return Tasks.forResult(null);
  }

  public Task<Void> sendEmailVerification() {
    return Tasks.forResult(null);
  }

  public Task<Void> updateProfile(UserProfileChangeRequest request) {
    displayName = request.displayName;
    return Tasks.forResult(null);
  }

  public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
    try {
      JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
      JSONObject payload = new JSONObject().put("user_id", uid).put("sub", uid)
          .put("name", displayName == null ? "" : displayName).put("email", email);
      return Tasks.forResult(new GetTokenResult(encode(header) + "." + encode(payload) + "."));
    } catch (JSONException e) {
      return Tasks.forException(e);
    }
  }

  private static String encode(JSONObject json) {
    return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
        Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
  }
}
