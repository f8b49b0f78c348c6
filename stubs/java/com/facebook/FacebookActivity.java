// Stand-in for the Facebook SDK's sign-in screen (FacebookActivity): the user (in a run, a test) enters
// an identity; it finishes with RESULT_OK and a result Intent carrying that user's id and email, or
// RESULT_CANCELED. Views are built in code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FacebookActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "id";
    public static final String EXTRA_EMAIL = "email";

    private EditText idField;
    private EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        idField = new EditText(this);
        idField.setHint("Facebook user id");
        emailField = new EditText(this);
        emailField.setHint("Email");
        Button logIn = new Button(this);
        logIn.setText("Log In");
        logIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(idField.getText().toString(), emailField.getText().toString());
            }
        });
        layout.addView(idField);
        layout.addView(emailField);
        layout.addView(logIn);
        setContentView(layout);
        setResult(RESULT_CANCELED);
    }

    /** Signs in as the given user: finishes with RESULT_OK and the identity in the result Intent. */
    public void signIn(String id, String email) {
        Intent result = new Intent();
        result.putExtra(EXTRA_USER_ID, id);
        result.putExtra(EXTRA_EMAIL, email);
        setResult(RESULT_OK, result);
        finish();
    }
}
