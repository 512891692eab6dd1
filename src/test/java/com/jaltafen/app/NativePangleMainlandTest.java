/*
 * Tests the mainland Pangle ads plugin. Every show needs privacyAccepted and valid dimensions, and
 * shows made before the SDK is ready wait in a queue. A banner is centred in its slot, and native
 * feed slots are kept per slotId. Ads move and hide on request, and a dislike tap closes an ad and
 * emits an event. setUp clears TTAdSdk's static ready flag by reflection before building the Page,
 * so every test sees the SDK start afresh.
 */
package com.jaltafen.app;

import static com.jaltafen.app.Page.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativePangleMainlandTest {
  private Page page;

  @Before
  public void setUp() throws Exception {
    // Each test starts with an SDK that has not started yet.
    Field ready = TTAdSdk.class.getDeclaredField("ready");
    // The static ready field would otherwise keep the started state from an earlier test, and
    // shows would stop queueing.
    ready.setAccessible(true);
    ready.set(null, false);
    page = new Page();
  }

  /** The ad containers over the content view, in order. */
  private List<FrameLayout> ads() {
    ViewGroup content = page.activity.findViewById(android.R.id.content);
    List<FrameLayout> found = new ArrayList<>();
    for (int i = 0; i < content.getChildCount(); i++) {
      // Every content child except the WebView is taken as an ad container.
      if (content.getChildAt(i) != page.webView) found.add((FrameLayout) content.getChildAt(i));
    }
    return found;
  }

  private static FrameLayout.LayoutParams place(View view) {
    return (FrameLayout.LayoutParams) view.getLayoutParams();
  }

  private void dislike(FrameLayout ad) {
    ArrayList<View> close = new ArrayList<>();
    // The close control is found by its content description, and clicking it is how a dislike is
    // made.
    ad.findViewsWithText(close, "不感兴趣", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
    close.get(0).performClick();
  }

  @Test
  public void environmentNamesTheApplication() throws Exception {
    JSONObject environment = page.call("NativePangle", "getNativeAdEnvironment").getJSONObject("data");
    // The whole JSON string is compared, so any extra key or change in key order fails the test.
    assertEquals("{\"provider\":\"pangle\",\"applicationId\":\"YOUR_PANGLE_APPLICATION_ID\",\"placementConfigured\":true}", environment.toString());
  }

  @Test
  public void bannerWaitsForTheSdkCentresMovesAndCloses() throws Exception {
    assertEquals("PANGLE_PRIVACY_REQUIRED", code(page.call("NativePangle", "showBannerAd", "width", 400)));
    // A width of 299 is refused for the banner once privacy is accepted.
    assertEquals("PANGLE_INVALID_SLOT", code(page.call("NativePangle", "showBannerAd", "privacyAccepted", true, "width", 299)));
    // Both shows wait in the queue while the SDK starts.
    String replaced = page.send("NativePangle", "showBannerAd", "privacyAccepted", true, "width", 400);
    // This second banner show replaces the queued first one, which is answered PANGLE_CANCELLED.
    String banner = page.send("NativePangle", "showBannerAd", "privacyAccepted", true, "left", 10, "top", 500, "width", 400);
    String slot = page.send("NativePangle", "showNativeAd", "privacyAccepted", true, "width", 300, "height", 250);
    assertEquals("PANGLE_CANCELLED", code(page.answer(replaced)));
    assertEquals(75, page.answer(banner).getJSONObject("data").getInt("height"));
    assertTrue(page.answer(slot).getBoolean("success"));
    // The banner's container is identified by its ad child's height of 75, since the order of the
    // two containers is not pinned.
    FrameLayout shown = ads().get(0).getChildAt(0).getLayoutParams().height == 75 ? ads().get(0) : ads().get(1);
    // The 300-wide banner is centred in the 400-wide slot at left 10: 10 + (400 - 300) / 2 = 60.
    assertEquals(10 + (400 - 300) / 2, place(shown).leftMargin);
    assertEquals(500, place(shown).topMargin);

    // This update omits left; with visible false it sets top 20 and makes the banner INVISIBLE.
    page.call("NativePangle", "updateBannerPosition", "top", 20, "width", 300, "visible", false);
    assertEquals(View.INVISIBLE, shown.getVisibility());
    assertEquals(20, place(shown).topMargin);
    String closed = page.listen("NativePangle", "bannerAdClosed");
    dislike(shown);
    // The dislike emits bannerAdClosed once and removes the banner, leaving only the native slot.
    assertEquals(1, page.answers(closed).size());
    assertEquals(1, ads().size());
    page.call("NativePangle", "showBannerAd", "privacyAccepted", true, "width", 400);
    page.call("NativePangle", "hideBannerAd");
    // Hiding right after a new show leaves one container, so the new banner is gone and only the
    // native slot remains.
    assertEquals(1, ads().size());
  }

  @Test
  public void feedSlotsShowAtTheirPlaceMoveCloseAndHide() throws Exception {
    assertEquals("PANGLE_PRIVACY_REQUIRED", code(page.call("NativePangle", "showNativeAd", "width", 300, "height", 250)));
    // A height of 0 makes the slot invalid.
    assertEquals("PANGLE_INVALID_SLOT", code(page.call("NativePangle", "showNativeAd", "privacyAccepted", true, "width", 300, "height", 0)));
    String a = page.send("NativePangle", "showNativeAd", "privacyAccepted", true, "slotId", "a", "left", 5, "top", 6, "width", 300, "height", 250);
    String replaced = page.send("NativePangle", "showNativeAd", "privacyAccepted", true, "slotId", "b", "width", 300, "height", 100);
    String b = page.send("NativePangle", "showNativeAd", "privacyAccepted", true, "slotId", "b", "top", 300, "width", 300, "height", 100);
    // Slot b's first show was replaced by its second and was cancelled.
    assertEquals("PANGLE_CANCELLED", code(page.answer(replaced)));
    JSONObject loaded = page.answer(a).getJSONObject("data");
    assertTrue(loaded.getBoolean("loaded"));
    // The loaded answer reports the requested height of 250.
    assertEquals(250, loaded.getInt("height"));
    assertTrue(page.answer(b).getBoolean("success"));
    // Here slot a is the first container and slot b the second.
    FrameLayout slotA = ads().get(0);
    FrameLayout slotB = ads().get(1);
    assertEquals(5, place(slotA).leftMargin);
    assertEquals(250, place(slotA).height);

    page.call("NativePangle", "updateNativeAdPosition", "slotId", "a", "top", 40);
    // An update with only top keeps left 5 and the ad's inner width of 300.
    assertEquals(5, place(slotA).leftMargin);
    assertEquals(40, place(slotA).topMargin);
    assertEquals(300, place(slotA.getChildAt(0)).width);

    String closed = page.listen("NativePangle", "pangleAdClosed");
    dislike(slotB);
    // The close event names the disliked slot, and that slot's container is removed.
    assertEquals("b", page.answers(closed).get(0).getJSONObject("data").getString("slotId"));
    assertEquals(1, ads().size());
    page.call("NativePangle", "showNativeAd", "privacyAccepted", true, "slotId", "c", "width", 300, "height", 100);
    page.call("NativePangle", "hideNativeAd", "slotId", "a");
    // After showing c and hiding a, only slot c is left.
    assertEquals(1, ads().size());
    // With no slotId, every remaining slot is removed.
    page.call("NativePangle", "hideNativeAd");
    assertTrue(ads().isEmpty());
  }

  @Test
  public void destroyClearsEveryAdAndRejectsPendingCalls() throws Exception {
    page.call("NativePangle", "showNativeAd", "privacyAccepted", true, "slotId", "shown", "width", 300, "height", 250);
    page.call("NativePangle", "showBannerAd", "privacyAccepted", true, "width", 400);
    String slot = page.send("NativePangle", "showNativeAd", "privacyAccepted", true, "slotId", "pending", "width", 300, "height", 250);
    String banner = page.send("NativePangle", "showBannerAd", "privacyAccepted", true, "width", 400);
    // Destroying the activity cancels both queued shows and removes the ads already shown.
    page.controller.pause().stop().destroy();
    assertEquals("PANGLE_CANCELLED", code(page.answer(slot)));
    assertEquals("PANGLE_CANCELLED", code(page.answer(banner)));
    assertTrue(ads().isEmpty());
  }
}
