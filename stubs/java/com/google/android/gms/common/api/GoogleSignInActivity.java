// Stand-in for Google Play services' account sign-in screen (the resolution of a sign-in-required
// ConnectionResult): the user (in a run, a test) enters a Google identity; it becomes the signed-in
// account that GoogleApiClient and Plus report, and the screen finishes with RESULT_OK (or
// RESULT_CANCELED). Views are built in code.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.plus.model.people.Person;

public class GoogleSignInActivity extends Activity {

    public static final String EXTRA_ACCOUNT_NAME = "authAccount";

    private static String sAccountName;
    private static Person sPerson;

    private EditText emailField;
    private EditText imageField;

    public static synchronized String signedInAccountName() {
        return sAccountName;
    }

    public static synchronized Person signedInPerson() {
        return sPerson;
    }

    /** Forgets the signed-in account. */
    public static synchronized void signOut() {
        sAccountName = null;
        sPerson = null;
    }

    private static synchronized void setSignedIn(String accountName, Person person) {
        sAccountName = accountName;
        sPerson = person;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        emailField = new EditText(this);
        emailField.setHint("Account email");
        imageField = new EditText(this);
        imageField.setHint("Profile image URL");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(emailField.getText().toString(), imageField.getText().toString());
            }
        });
        layout.addView(emailField);
        layout.addView(imageField);
        layout.addView(signIn);
        setContentView(layout);
        setResult(RESULT_CANCELED);
    }

    /**
     * Signs in with the given Google identity and finishes with RESULT_OK. The profile image URL is
     * served with a size suffix "?sz=50" (appended unless the URL already has a "?sz=" suffix).
     */
    public void signIn(String accountEmail, String imageUrl) {
        String url = imageUrl == null ? "" : imageUrl;
        if (!url.contains("?sz=")) {
            url = url + "?sz=50";
        }
        setSignedIn(accountEmail, new Person(url));
        Intent result = new Intent();
        result.putExtra(EXTRA_ACCOUNT_NAME, accountEmail);
        setResult(RESULT_OK, result);
        finish();
    }
}
