// Stand-in for Credential Manager (a sign-in service, not rebuilt): it signs a stand-in account in.
package androidx.credentials;

/** One kind of credential a request asks for. */
public abstract class CredentialOption {}
