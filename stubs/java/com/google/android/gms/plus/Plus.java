// Stand-in for Google+'s Plus: its API and login scope, and the account and people calls, which
// answer from the signed-in account (see SignInActivity).
package com.google.android.gms.plus;

import com.google.android.gms.common.SignInActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    private Plus() {
    }

    public static final class Account {

        /**
         * Works without a connected client; Play services requires the client to be connected.
         */
        public String getAccountName(GoogleApiClient client) {
            return SignInActivity.getAccount(client.getContext());
        }

        /** Signs the account out, so the next connection asks for one again. */
        public void clearDefaultAccount(GoogleApiClient client) {
            SignInActivity.clearAccount(client.getContext());
        }
    }

    public static final class People {

        /** The signed-in user, or null when nobody is signed in. */
        public Person getCurrentPerson(GoogleApiClient client) {
            String name = SignInActivity.getName(client.getContext());
            return name != null ? new Person(name) : null;
        }
    }
}
