// Stand-in for the Facebook SDK's login and share screens.
//
// Login (LoginManager.logInWithReadPermissions): an e-mail field, a name field and a "Log in"
// button, which ends with RESULT_OK and the extras "id" (the user id: digits made from the
// lower-cased e-mail, the same for each login with it), "name" and "email". Share
// (ShareDialog.show, the extras "title" and "url"): the link and a "Share" button, which ends
// with RESULT_OK. Back ends with RESULT_CANCELED. The result comes back through the host
// activity's onActivityResult to its CallbackManager; a test may answer it with those extras.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import java.util.Locale;

public class FacebookActivity extends Activity {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        layout.addView(title);
        Button button = new Button(this);
        if (getIntent().hasExtra(EXTRA_URL)) {
            title.setText("Share on Facebook\n" + getIntent().getStringExtra(EXTRA_TITLE) + "\n"
                    + getIntent().getStringExtra(EXTRA_URL));
            button.setText("Share");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
            title.setText("Log in to Facebook app " + FacebookSdk.getApplicationId() + "\nIt asks for: "
                    + (permissions != null ? TextUtils.join(", ", permissions) : ""));
            final EditText email = new EditText(this);
            email.setHint("E-mail");
            email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            final EditText name = new EditText(this);
            name.setHint("Name");
            layout.addView(email);
            layout.addView(name);
            button.setText("Log in");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String address = email.getText().toString().trim();
                    if (address.isEmpty()) {
                        email.setError("E-mail needed");
                        return;
                    }
                    // The mask clears the sign bit so the id is never negative. The Facebook SDK
                    // takes the id from Facebook's servers instead.
                    String id = String.valueOf(address.toLowerCase(Locale.US).hashCode() & 0x7fffffff);
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID, id)
                            .putExtra(EXTRA_NAME, name.getText().toString().trim()).putExtra(EXTRA_EMAIL, address));
                    finish();
                }
            });
        }
        layout.addView(button);
        setContentView(layout);
    }

    public static Intent newLoginIntent(Context context, Collection<String> permissions) {
        return new Intent(context, FacebookActivity.class)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
    }

    public static Intent newShareIntent(Context context, String title, Uri url) {
        return new Intent(context, FacebookActivity.class).putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_URL, String.valueOf(url));
    }
}
