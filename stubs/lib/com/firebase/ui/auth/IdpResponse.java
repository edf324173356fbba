// Stand-in for FirebaseUI Auth's IdpResponse (the outcome a sign-in screen returns). A result
// Intent carrying EXTRA_ERROR_CODE is a failed sign-in; no Intent (back pressed) gives null.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
  public static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.ERROR_CODE";
  private final FirebaseUiException error;

  private IdpResponse(FirebaseUiException error) {
    this.error = error;
  }

  public static IdpResponse fromResultIntent(Intent data) {
    if (data == null) {
      return null;
    }
    return new IdpResponse(data.hasExtra(EXTRA_ERROR_CODE)
        ? new FirebaseUiException(data.getIntExtra(EXTRA_ERROR_CODE, 0)) : null);
  }

  public FirebaseUiException getError() {
    return error;
  }
}
