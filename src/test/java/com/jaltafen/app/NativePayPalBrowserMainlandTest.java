/*
 * Robolectric tests that drive the NativePayPalBrowser plugin through Page, calling it the way the
 * web page does. They cover three behaviours: opening a PayPal approval link in a browser picked
 * from fake installed packages, rejecting links that are not on PayPal's https hosts, and handing
 * return deep links to page listeners. Each test registers browsers in the shadow package manager
 * before calling the plugin. It then reads the launched intent back from the activity's shadow.
 */
package com.jaltafen.app;

import static com.jaltafen.app.Page.code;
import static com.jaltafen.app.Page.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativePayPalBrowserMainlandTest {
  private static final String APPROVAL = "https://www.sandbox.paypal.com/webapps/billing/subscriptions?ba_token=BA-1";
  private final Page page = new Page();
  /**
   * This is the shadow of the same package manager the activity uses, so packages installed here
   * are what the plugin sees when it looks for browsers.
   */
  private final ShadowPackageManager packages = shadowOf(page.activity.getPackageManager());

  /**
   * Registers an activity that answers http VIEW and MAIN with APP_BROWSER. With customTabs it
   * also registers a service for the Custom Tabs action, which is what the CustomTabsClient stub
   * resolves to decide that a package serves tabs.
   */
  private void installBrowser(String packageName, boolean customTabs) {
    ComponentName activity = new ComponentName(packageName, packageName + ".Browser");
    packages.addActivityIfNotPresent(activity);
    IntentFilter browse = new IntentFilter(Intent.ACTION_VIEW);
    browse.addDataScheme("http");
    packages.addIntentFilterForActivity(activity, browse);
    IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
    main.addCategory(Intent.CATEGORY_APP_BROWSER);
    packages.addIntentFilterForActivity(activity, main);
    // A plain browser stops here, with no tabs service.
    if (!customTabs) return;
    ComponentName service = new ComponentName(packageName, packageName + ".Tabs");
    packages.addServiceIfNotPresent(service);
    packages.addIntentFilterForService(service, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
  }

  @Test
  public void opensTheApprovalLinkInACustomTabsBrowser() throws Exception {
    // The plain browser is registered first, so picking the tabs browser cannot just be taking the
    // first one installed.
    installBrowser("org.example.plain", false);
    installBrowser("org.example.tabs", true);
    assertTrue(page.call("NativePayPalBrowser", "openApprovalUrl", "url", APPROVAL).getJSONObject("data").getBoolean("opened"));
    Intent opened = shadowOf(page.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals(APPROVAL, opened.getDataString());
    // The intent targets the tabs package rather than the plain browser.
    assertEquals("org.example.tabs", opened.getPackage());
  }

  /** The system's answer for the default browser ("android": the chooser); Robolectric resolves no selector intent itself. */
  private void defaultBrowser(String packageName) {
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = packageName;
    Intent probe = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
    // Drops the answer the "android" chooser gave, which an earlier call may have added, so a
    // second call replaces the default instead of adding a second candidate.
    packages.removeResolveInfosForIntent(probe, "android");
    packages.addResolveInfoForIntent(probe, info);
  }

  @Test
  public void fallsBackToTheDefaultBrowserOrRejectsWithoutOne() throws Exception {
    // The default is only the chooser and no browser is installed, so the call must fail with this
    // error code.
    defaultBrowser("android");
    assertEquals("PAYPAL_BROWSER_UNAVAILABLE", code(page.call("NativePayPalBrowser", "openApprovalUrl", "url", APPROVAL)));
    installBrowser("org.example.plain", false);
    defaultBrowser("org.example.plain");
    // The answer is ignored; only the launched intent is checked.
    page.call("NativePayPalBrowser", "openApprovalUrl", "url", APPROVAL);
    assertEquals("org.example.plain", shadowOf(page.activity).getNextStartedActivity().getPackage());
  }

  @Test
  public void rejectsLinksOffPayPalsHttpsHosts() throws Exception {
    // Each link breaks one rule: plain http, a host that only starts with paypal.com, user info, a
    // non-default port, and no url at all (sent with no options).
    for (String url : new String[] {"http://www.paypal.com/x", "https://paypal.com.example/x", "https://user@paypal.com/x",
        "https://paypal.com:8443/x", null}) {
      JSONObject answer = url == null ? page.call("NativePayPalBrowser", "openApprovalUrl")
          : page.call("NativePayPalBrowser", "openApprovalUrl", "url", url);
      // The url is the assertion message, so a failure names its case.
      assertEquals(url, "Invalid PayPal approval link", message(answer));
    }
  }

  @Test
  public void returnLinkReachesThePageEvenBeforeItListens() throws Exception {
    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jaltafen://paypal/return?outcome=approved&subscription_id=I-ABC123"));
    // The manifest must route this link to MainActivity.
    assertEquals(MainActivity.class.getName(), page.activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);
    // These three links arrive before any listener: one valid, one on the wrong path, and one with
    // an unknown outcome.
    page.controller.newIntent(link);
    page.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jaltafen://paypal/other?outcome=approved")));
    page.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jaltafen://paypal/return?outcome=maybe")));
    String events = page.listen("NativePayPalBrowser", "paypalReturn");
    // This link arrives after listening, with a subscription id of "bad".
    page.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jaltafen://paypal/return?outcome=cancelled&subscription_id=bad")));
    List<JSONObject> got = page.answers(events);
    // There are two answers: the queued valid link, delivered once the page listens, and the
    // cancelled one. The wrong path and the "maybe" outcome produce nothing.
    assertEquals(2, got.size());
    assertEquals("{\"outcome\":\"approved\",\"subscriptionId\":\"I-ABC123\"}", got.get(0).getJSONObject("data").toString());
    // The id "bad" comes out empty, while I-ABC123 above passes through unchanged.
    assertEquals("{\"outcome\":\"cancelled\",\"subscriptionId\":\"\"}", got.get(1).getJSONObject("data").toString());
  }
}
