// Stand-in for Credential Manager (a sign-in service, not rebuilt): it signs a stand-in account in.
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    public CustomCredential(String type, Bundle data) {
        super(type, data);
    }
}
