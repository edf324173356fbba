// Stand-in for FirebaseUI Auth's sign-in screen. It shows a name field, an email field and a
// "Sign in" button. Tapping the button with an email typed signs that user in locally
// (FirebaseAuth.signIn; the uid is derived from the email, so the same email gives the same uid)
// and finishes with RESULT_OK. Back finishes with RESULT_CANCELED and no data (sign-in cancelled).
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class KickoffActivity extends Activity {
  public EditText nameView;
  public EditText emailView;
  public Button signInButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    nameView = new EditText(this);
    nameView.setHint("Name");
    emailView = new EditText(this);
    emailView.setHint("Email");
    emailView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    signInButton = new Button(this);
    signInButton.setText("Sign in");
    signInButton.setOnClickListener(v -> signIn());
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(nameView);
    layout.addView(emailView);
    layout.addView(signInButton);
    setContentView(layout);
  }

  private void signIn() {
    String email = emailView.getText().toString().trim();
    if (email.isEmpty()) {
      emailView.setError("Enter your email");
      return;
    }
    String uid = UUID.nameUUIDFromBytes(
        email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString();
    FirebaseAuth.getInstance().signIn(
        new FirebaseUser(uid, nameView.getText().toString().trim(), email));
    setResult(RESULT_OK);
    finish();
  }
}
