/*
 * Stand-in for the Google+ API entry points (the real library is not served on Maven Central).
 * The "signed-in person" is the device's own Google account that the stand-in GoogleApiClient
 * connected with; nothing is fetched from Google.
 */
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Object API = "Plus.API";
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static final People PeopleApi = new People();
    public static final Accounts AccountApi = new Accounts();

    private Plus() {}

    public static final class PlusOptions {
        private PlusOptions() {}

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class People {
        /**
         * The connected account's profile: its name is the e-mail's local part; the picture is
         * the app's own icon (a local placeholder), with the size parameter Google's URLs carry.
         */
        public Person getCurrentPerson(GoogleApiClient client) {
            String email = client.getAccountName();
            if (email == null) return null;
            int at = email.indexOf('@');
            Context context = client.getContext();
            String picture = "android.resource://" + context.getPackageName() + "/"
                    + context.getApplicationInfo().icon + "?sz=50";
            return new Person(at > 0 ? email.substring(0, at) : email, picture);
        }
    }

    public static final class Accounts {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccountName();
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            client.clearAccount();
        }
    }
}
