// Stand-in for Credential Manager (a sign-in service, not rebuilt): it signs a stand-in account in.
// A request that holds a Sign in with Google option is answered, on the given executor, with a Google
// ID token for the stand-in account, made from the option's server client id and nonce.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

public final class CredentialManager {
    private CredentialManager() {}

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        for (CredentialOption option : request.getCredentialOptions()) {
            if (!(option instanceof GetSignInWithGoogleOption)) continue;
            String token = idToken((GetSignInWithGoogleOption) option);
            executor.execute(() -> {
                if (!cancellationSignal.isCanceled()) callback.onResult(new GetCredentialResponse(GoogleIdTokenCredential.toCredential(token)));
            });
            return;
        }
        executor.execute(() -> callback.onError(new GetCredentialException(
            "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL", "No credential available")));
    }

    /** An unsigned JWT (header.payload.) for the stand-in account. */
    private static String idToken(GetSignInWithGoogleOption option) {
        try {
            JSONObject payload = new JSONObject()
                .put("iss", "stand-in")
                .put("aud", option.getServerClientId())
                .put("sub", "stand-in-account")
                .put("nonce", option.getNonce())
                .put("iat", System.currentTimeMillis() / 1000);
            return encode("{\"alg\":\"none\"}") + "." + encode(payload.toString()) + ".";
        } catch (Exception impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
