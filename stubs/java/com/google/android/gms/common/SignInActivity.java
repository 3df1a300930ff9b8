// Stand-in for Google Play services' account sign-in and consent screens, and for the signed-in
// account it keeps (in the SharedPreferences "com.google.android.gms.accounts").
//
// Started for result with no "authAccount" extra it is the sign-in screen (GoogleApiClient's
// resolution): an e-mail field, a name field and a "Sign in" button. The button makes that
// account the signed-in one, grants it the scopes in the "scopes" extra, and ends with RESULT_OK
// and the extras "authAccount" (the e-mail) and "name" (the name, the e-mail when left empty).
// Started with "authAccount" it is the consent screen (UserRecoverableAuthException's intent):
// an "Allow" button grants that account the scopes and ends the same way. Back ends with
// RESULT_CANCELED. The account is kept when the button is pressed, as Play services keeps it:
// the app only reconnects on the result, so a test runs this screen rather than answering it.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class SignInActivity extends Activity {

    public static final String EXTRA_ACCOUNT = "authAccount";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_SCOPES = "scopes";

    private static final String PREFERENCES = "com.google.android.gms.accounts";
    private static final String SCOPES_OF = "scopes:";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String consentAccount = getIntent().getStringExtra(EXTRA_ACCOUNT);
        final ArrayList<String> scopes = getIntent().getStringArrayListExtra(EXTRA_SCOPES);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        layout.addView(title);
        final EditText email = new EditText(this);
        final EditText name = new EditText(this);
        Button button = new Button(this);
        if (consentAccount == null) {
            title.setText("Sign in with Google");
            email.setHint("E-mail");
            email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            name.setHint("Name");
            layout.addView(email);
            layout.addView(name);
            button.setText("Sign in");
        } else {
            title.setText(consentAccount + "\nThis app asks to see:\n"
                    + (scopes != null ? TextUtils.join("\n", scopes) : ""));
            button.setText("Allow");
        }
        layout.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = consentAccount;
                if (account == null) {
                    account = email.getText().toString().trim();
                    // Any non-empty e-mail is taken, with no password and no check of its form.
                    if (account.isEmpty()) {
                        email.setError("E-mail needed");
                        return;
                    }
                    String displayName = name.getText().toString().trim();
                    preferences(SignInActivity.this).edit().putString(EXTRA_ACCOUNT, account)
                            .putString(EXTRA_NAME, displayName.isEmpty() ? account : displayName).commit();
                }
                grantScopes(SignInActivity.this, account, scopes);
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account)
                        .putExtra(EXTRA_NAME, getName(SignInActivity.this)));
                finish();
            }
        });
        setContentView(layout);
    }

    /** The sign-in screen when account is null, else the consent screen for that account. */
    public static Intent newIntent(Context context, String account, Collection<String> scopes) {
        return new Intent(context, SignInActivity.class).putExtra(EXTRA_ACCOUNT, account)
                .putStringArrayListExtra(EXTRA_SCOPES, new ArrayList<>(scopes));
    }

    /** The signed-in account's e-mail, or null. */
    public static String getAccount(Context context) {
        return preferences(context).getString(EXTRA_ACCOUNT, null);
    }

    public static String getName(Context context) {
        return preferences(context).getString(EXTRA_NAME, null);
    }

    /** Signs the account out; the scopes it was granted stay granted. */
    public static void clearAccount(Context context) {
        preferences(context).edit().remove(EXTRA_ACCOUNT).remove(EXTRA_NAME).commit();
    }

    public static Set<String> getGrantedScopes(Context context, String account) {
        return new HashSet<>(preferences(context).getStringSet(SCOPES_OF + account, new HashSet<String>()));
    }

    private static void grantScopes(Context context, String account, Collection<String> scopes) {
        Set<String> granted = getGrantedScopes(context, account);
        if (scopes != null) {
            granted.addAll(scopes);
        }
        preferences(context).edit().putStringSet(SCOPES_OF + account, granted).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
