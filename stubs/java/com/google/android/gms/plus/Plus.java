// Stand-in for Google Play services' Plus entry point: the API/scope tokens a GoogleApiClient is built
// with, and the account/people calls, which report the account signed in through GoogleSignInActivity
// while the client is connected.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleSignInActivity;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    private Plus() {
    }

    public static final class Account {
        private Account() {
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            GoogleSignInActivity.signOut();
        }

        public String getAccountName(GoogleApiClient client) {
            return client != null && client.isConnected() ? GoogleSignInActivity.signedInAccountName() : null;
        }
    }

    public static final class People {
        private People() {
        }

        public Person getCurrentPerson(GoogleApiClient client) {
            return client != null && client.isConnected() ? GoogleSignInActivity.signedInPerson() : null;
        }
    }
}
