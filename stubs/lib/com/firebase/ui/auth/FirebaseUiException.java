// Stand-in for FirebaseUI Auth's FirebaseUiException (a sign-in error with its ErrorCodes code).
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
  private final int errorCode;

  public FirebaseUiException(int errorCode) {
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
