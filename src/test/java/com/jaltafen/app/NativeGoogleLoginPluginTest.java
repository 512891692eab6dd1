/*
 * Checks that Google sign-in answers with an ID token whose payload carries the caller's nonce,
 * and that a missing, short or non-URL-safe nonce is rejected before signing in.
 */
package com.jaltafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class NativeGoogleLoginPluginTest {
  private final Page page = new Page();
  /**
   * The nonce has 43 characters, all from the URL-safe base64 alphabet.
   */
  private static final String NONCE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJ0123_-Z";

  private String signIn(String nonce) throws Exception {
    return page.call("NativeGoogleLogin", "signIn", "nonce", nonce).getJSONObject("data").getString("idToken");
  }

  @Test
  public void signInGivesAnIdTokenCarryingTheNonce() throws Exception {
    String token = signIn(NONCE);
    // The payload is the second dot-separated part of the token, base64url-decoded into JSON.
    JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8));
    assertEquals(NONCE, claims.getString("nonce"));
    // Changing one character of the nonce changes the token.
    assertNotEquals(token, signIn(NONCE.replace('Z', 'Y')));
  }

  @Test
  public void rejectsAMissingShortOrNonUrlSafeNonce() throws Exception {
    assertEquals("Invalid login request", Page.message(page.call("NativeGoogleLogin", "signIn")));
    // Dropping one character leaves 42, which is too short, and '+' is outside the URL-safe
    // alphabet.
    assertEquals("Invalid login request", Page.message(page.call("NativeGoogleLogin", "signIn", "nonce", NONCE.substring(1))));
    assertEquals("Invalid login request", Page.message(page.call("NativeGoogleLogin", "signIn", "nonce", NONCE.replace('Z', '+'))));
  }
}
