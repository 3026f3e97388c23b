// Stand-in for Google Sign-In (a sign-in service, not rebuilt here): a signed-in account,
// read from the extras of the sign-in screen's result.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

public class GoogleSignInAccount {
    public static final String EXTRA_ID = "id";

    private final Bundle extras;

    GoogleSignInAccount(Bundle extras) {
        this.extras = extras;
    }

    public String getId() {
        return extras.getString(EXTRA_ID);
    }

    public String getIdToken() {
        return extras.getString("idToken");
    }

    public String getEmail() {
        return extras.getString("email");
    }

    public String getDisplayName() {
        return extras.getString("displayName");
    }

    public String getGivenName() {
        return extras.getString("givenName");
    }

    public String getFamilyName() {
        return extras.getString("familyName");
    }

    public Uri getPhotoUrl() {
        String photoUrl = extras.getString("photoUrl");
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
