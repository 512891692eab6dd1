/*
 * Obtains a Google ID token through the Credential Manager sign-in flow and returns it to the web
 * layer. signIn checks the caller's nonce, builds a sign-in request carrying it, and starts the
 * flow on the UI thread. On result it accepts only a Google ID token credential and resolves with
 * its token; any other credential type, a parse failure or a flow error rejects the call.
 */
package com.jaltafen.app;

import android.content.MutableContextWrapper;
import android.os.CancellationSignal;

import androidx.core.content.ContextCompat;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

@CapacitorPlugin(name = "NativeGoogleLogin")
public class NativeGoogleLoginPlugin extends Plugin {
  private static final String WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

  @PluginMethod
  public void signIn(PluginCall call) {
    String nonce = call.getString("nonce");
    // The nonce must be exactly 43 URL-safe base64 characters, the length of 32 bytes encoded
    // without padding; anything else is rejected before any UI appears.
    if (nonce == null || !nonce.matches("[A-Za-z0-9_-]{43}")) {
      call.reject("Invalid login request");
      return;
    }

    // Credential Manager shows UI, so the request is built and started on the UI thread.
    getActivity().runOnUiThread(() -> {
      try {
        // The nonce is set on the request so it appears in the issued ID token.
        GetSignInWithGoogleOption googleOption = new GetSignInWithGoogleOption.Builder(WEB_CLIENT_ID)
            .setNonce(nonce)
            .build();
        GetCredentialRequest request = new GetCredentialRequest.Builder()
            .addCredentialOption(googleOption)
            .build();
        // Callbacks run on the main executor, and this CancellationSignal is never cancelled here,
        // so the flow runs until the user finishes or it fails.
        CredentialManager.create(getContext()).getCredentialAsync(
            new MutableContextWrapper(getActivity()),
            request,
            new CancellationSignal(),
            ContextCompat.getMainExecutor(getActivity()),
            new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
              @Override public void onResult(GetCredentialResponse response) {
                try {
                  Credential credential = response.getCredential();
                  // Only a CustomCredential of the Google ID token type is accepted; throwing
                  // sends any other type to the same rejection as a parse failure.
                  if (!(credential instanceof CustomCredential)
                      || !GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                    throw new IllegalArgumentException();
                  }
                  GoogleIdTokenCredential google = GoogleIdTokenCredential.createFrom(credential.getData());
                  JSObject result = new JSObject();
                  result.put("idToken", google.getIdToken());
                  call.resolve(result);
                } catch (Exception error) {
                  call.reject("Google identity unavailable");
                }
              }

              @Override public void onError(GetCredentialException error) {
                // The exception type is passed as the error code, so the web side can tell
                // cancellation from other failures.
                call.reject("Google sign-in cancelled or unavailable", error.getType());
              }
            }
        );
      } catch (Exception error) {
        // Catches failures while building or starting the request.
        call.reject("Google sign-in unavailable");
      }
    });
  }
}
