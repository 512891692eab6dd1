/*
 * Checks that starting MainActivity paints the window and the WebView the same paper colour. It
 * also checks that the flavour's plugins are registered: six in every flavour, plus three more
 * when the build's app id is the mainland one.
 */
package com.jaltafen.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void paintsWindowAndWebViewAndRegistersTheFlavoursPlugins() throws Exception {
    Page page = new Page();
    int paper = Color.rgb(251, 250, 247);
    assertEquals(paper, ((ColorDrawable) page.activity.getWindow().getDecorView().getBackground()).getColor());
    assertEquals(paper, shadowOf(page.webView).getBackgroundColor());

    List<String> expected = new ArrayList<>(Arrays.asList("NativeBottomNav", "NativeAd", "NativeMediaFiles",
        "NativeGoogleLogin", "NativeGoogleBilling", "NativeAlipaySandbox"));
    if (Page.MAINLAND) {
      expected.addAll(Arrays.asList("NativePayPalBrowser", "NativeNumberAuth", "NativePangle"));
    }
    List<String> registered = new ArrayList<>();
    // All nine names are probed in the order of expected, because list equality also checks order.
    for (String plugin : Arrays.asList("NativeBottomNav", "NativeAd", "NativeMediaFiles", "NativeGoogleLogin",
        "NativeGoogleBilling", "NativeAlipaySandbox", "NativePayPalBrowser", "NativeNumberAuth", "NativePangle")) {
      // A registered plugin lacks the method; an unregistered one is not there at all.
      if (Page.message(page.call(plugin, "noSuchMethod")).startsWith("No such method")) registered.add(plugin);
    }
    // A mainland-only plugin found in another flavour, or a missing one, breaks this equality.
    assertEquals(expected, registered);
  }
}
