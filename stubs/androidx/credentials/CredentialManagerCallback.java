// Stand-in for Credential Manager (a sign-in service, not rebuilt): it signs a stand-in account in.
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Throwable> {
    void onResult(R result);

    void onError(E error);
}
