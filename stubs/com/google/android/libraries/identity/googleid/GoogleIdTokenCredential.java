// Stand-in for Sign in with Google (a sign-in service, not rebuilt; see androidx.credentials.CredentialManager).
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

/** A Google ID token, carried in a custom credential's data. */
public final class GoogleIdTokenCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
        "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private static final String ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";

    private final String idToken;

    private GoogleIdTokenCredential(String idToken) {
        this.idToken = idToken;
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        String idToken = data.getString(ID_TOKEN);
        if (idToken == null) throw new IllegalArgumentException("No Google ID token in the credential's data");
        return new GoogleIdTokenCredential(idToken);
    }

    /** The credential that Credential Manager hands back for this token. */
    public static CustomCredential toCredential(String idToken) {
        Bundle data = new Bundle();
        data.putString(ID_TOKEN, idToken);
        return new CustomCredential(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    public String getIdToken() {
        return idToken;
    }
}
