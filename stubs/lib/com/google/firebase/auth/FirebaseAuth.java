// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry here
// serves. Sign-in is local: no user is signed in when the process starts; the stand-in sign-in
// screen of com.firebase.ui.auth (KickoffActivity) signs a user in through signIn(FirebaseUser),
// and AuthUI.signOut signs them out. The user lives in this process only.
package com.google.firebase.auth;

public class FirebaseAuth {
  private static final FirebaseAuth INSTANCE = new FirebaseAuth();
  private FirebaseUser currentUser;

  public static FirebaseAuth getInstance() {
    return INSTANCE;
  }

  public FirebaseUser getCurrentUser() {
    return currentUser;
  }

  /** Stand-in plumbing: called by the stand-in sign-in screen once a user has signed in. */
  public void signIn(FirebaseUser user) {
    currentUser = user;
  }

  public void signOut() {
    currentUser = null;
  }
}
