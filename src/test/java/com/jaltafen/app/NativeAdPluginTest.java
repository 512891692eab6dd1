/*
 * Drives the NativeAd plugin through Page calls under Robolectric and checks what it attaches over
 * the content view: native ad slots keyed by slotId, one banner, and their margins, sizes and
 * visibility. Each test builds its own Page. `send` starts a call without waiting, and `answer`
 * reads its result later. This lets a test overlap two shows and see the earlier one answered
 * ADMOB_CANCELLED. Ads are found by rescanning the content view on each check, so a count reflects
 * what is attached at that moment.
 */
package com.jaltafen.app;

import static com.jaltafen.app.Page.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdPluginTest {
  private final Page page = new Page();

  /** What the content view holds of the given kind: native ad cards' containers, or the banner. */
  private List<View> attached(Class<?> kind) {
    ViewGroup content = page.activity.findViewById(android.R.id.content);
    List<View> found = new ArrayList<>();
    for (int i = 0; i < content.getChildCount(); i++) {
      View child = content.getChildAt(i);
      // A child counts when it is of the kind itself or is a FrameLayout whose first child is.
      // Native cards are matched through their wrapping container, and the container is what gets
      // returned, so its layout params carry the slot's placement.
      if (kind.isInstance(child) || child instanceof FrameLayout && kind.isInstance(((FrameLayout) child).getChildAt(0))) found.add(child);
    }
    return found;
  }

  /**
   * The cast holds only for children of the FrameLayout content view; leftMargin and topMargin
   * here are the slot's left and top.
   */
  private static FrameLayout.LayoutParams place(View view) {
    return (FrameLayout.LayoutParams) view.getLayoutParams();
  }

  @Test
  public void environmentGivesTheTestUnitOnlyInDebuggableBuilds() throws Exception {
    // Without FLAG_DEBUGGABLE the environment reports the configured native unit. Setting the flag
    // on the live ApplicationInfo switches the next call to the test unit with debug true.
    assertEquals("YOUR_ADMOB_NATIVE_UNIT_ID", page.call("NativeAd", "getNativeAdEnvironment").getJSONObject("data").getString("unit"));
    page.activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    JSONObject debug = page.call("NativeAd", "getNativeAdEnvironment").getJSONObject("data");
    assertTrue(debug.getBoolean("debug"));
    assertEquals("ca-app-pub-3940256099942544/2247696110", debug.getString("unit"));
  }

  @Test
  public void nativeSlotsShowSideBySideMoveHideAndCancel() throws Exception {
    String first = page.send("NativeAd", "showNativeAd", "slotId", "a", "left", 10, "top", 20, "width", 300, "height", 250);
    // Slot b is shown twice before either load answers. The second show for the same slot cancels
    // the first (replaced), while slot a is unaffected.
    String replaced = page.send("NativeAd", "showNativeAd", "slotId", "b", "width", 300, "height", 250);
    String second = page.send("NativeAd", "showNativeAd", "slotId", "b", "top", 300, "width", 300, "height", 250);
    assertEquals("ADMOB_CANCELLED", code(page.answer(replaced)));
    JSONObject loaded = page.answer(first).getJSONObject("data");
    assertTrue(loaded.getBoolean("loaded"));
    assertFalse(loaded.getBoolean("test"));
    assertEquals("YOUR_ADMOB_NATIVE_UNIT_ID", loaded.getString("unit"));
    assertTrue(page.answer(second).getBoolean("success"));
    List<View> slots = attached(NativeAdView.class);
    assertEquals(2, slots.size());
    // The scan order of the two containers is not pinned by this test, so slot a is picked by the
    // top margin of 20 it was shown with.
    View slotA = place(slots.get(0)).topMargin == 20 ? slots.get(0) : slots.get(1);
    assertEquals(10, place(slotA).leftMargin);
    assertEquals(250, place(slotA).height);

    // An invalid show leaves the slot's ad in place.
    assertEquals("ADMOB_INVALID_SLOT", code(page.call("NativeAd", "showNativeAd", "slotId", "a", "width", 0, "height", 250)));
    assertEquals(2, attached(NativeAdView.class).size());

    // Unlike a show, an update with width 0 is not rejected: it hides the slot as INVISIBLE. The
    // following update with width 200 makes it visible again and applies the new top and width.
    page.call("NativeAd", "updateNativeAdPosition", "slotId", "a", "left", 5, "top", 6, "width", 0, "height", 100);
    assertEquals(View.INVISIBLE, slotA.getVisibility());
    page.call("NativeAd", "updateNativeAdPosition", "slotId", "a", "left", 5, "top", 6, "width", 200, "height", 100);
    assertEquals(View.VISIBLE, slotA.getVisibility());
    assertEquals(6, place(slotA).topMargin);
    assertEquals(200, place(slotA).width);

    // With a slotId only that slot is removed (2 to 1); without one every remaining slot goes (1
    // to 0).
    page.call("NativeAd", "hideNativeAd", "slotId", "a");
    assertEquals(1, attached(NativeAdView.class).size());
    page.call("NativeAd", "hideNativeAd");
    assertEquals(0, attached(NativeAdView.class).size());
  }

  @Test
  public void bannerChecksWidthCentresInTheSlotMovesAndHides() throws Exception {
    // A width of 319 is below what the banner accepts, while 400 passes.
    assertEquals("ADMOB_INVALID_SLOT", code(page.call("NativeAd", "showBannerAd", "width", 319)));
    String replaced = page.send("NativeAd", "showBannerAd", "width", 400);
    String banner = page.send("NativeAd", "showBannerAd", "left", 10, "top", 500, "width", 400);
    assertEquals("ADMOB_CANCELLED", code(page.answer(replaced)));
    // The loaded banner reports a height of 50 for the 400-wide slot.
    assertEquals(50, page.answer(banner).getJSONObject("data").getInt("height"));
    View view = attached(AdView.class).get(0);
    // The adaptive banner fills the slot's width, so centring leaves it at the slot's left.
    assertEquals(400, place(view).width);
    assertEquals(10, place(view).leftMargin);
    assertEquals(500, place(view).topMargin);

    // With visible false the banner becomes INVISIBLE but still moves, here to top 40.
    page.call("NativeAd", "updateBannerPosition", "left", 0, "top", 40, "width", 320, "visible", false);
    assertEquals(View.INVISIBLE, view.getVisibility());
    assertEquals(40, place(view).topMargin);
    // The banner's refresh loads it again where it stands.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    // After a minute of main-looper time the refresh has run: there is still exactly one banner,
    // and it keeps the top of 40 set by the last update.
    assertEquals(1, attached(AdView.class).size());
    assertEquals(40, place(view).topMargin);
    page.call("NativeAd", "hideBannerAd");
    assertTrue(attached(AdView.class).isEmpty());
  }

  @Test
  public void destroyRemovesEveryAdAndRejectsPendingCalls() throws Exception {
    page.call("NativeAd", "showNativeAd", "slotId", "shown", "width", 300, "height", 250);
    page.call("NativeAd", "showBannerAd", "width", 400);
    String slot = page.send("NativeAd", "showNativeAd", "slotId", "pending", "width", 300, "height", 250);
    String banner = page.send("NativeAd", "showBannerAd", "width", 400);
    // Tearing the activity down answers both shows that were still waiting with ADMOB_CANCELLED
    // and removes the native slot and banner already shown.
    page.controller.pause().stop().destroy();
    assertEquals("ADMOB_CANCELLED", code(page.answer(slot)));
    assertEquals("ADMOB_CANCELLED", code(page.answer(banner)));
    assertTrue(attached(NativeAdView.class).isEmpty());
    assertTrue(attached(AdView.class).isEmpty());
  }
}
