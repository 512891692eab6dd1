/*
 * Exercises the bottom navigation plugin. Tests show and hide its bar over the content view, check
 * label texts and the colour of the active item, and check that a tap calls the page's navigate
 * function through the WebView. They also cover restarting the app and reporting the package name.
 * The helpers assume the bar is the content view's last child, holding a row of items that each
 * keep their label as second child.
 */
package com.jaltafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeBottomNavPluginTest {
  private final Page page = new Page();

  private FrameLayout bar() {
    FrameLayout content = page.activity.findViewById(android.R.id.content);
    return (FrameLayout) content.getChildAt(content.getChildCount() - 1);
  }

  private TextView label(int index) {
    // Index 0 is the search item, 1 home and 2 me, in the order of the labels passed to
    // showBottomNav.
    return (TextView) ((LinearLayout) ((LinearLayout) bar().getChildAt(0)).getChildAt(index)).getChildAt(1);
  }

  @Test
  public void showsTheBarHighlightsTheActiveItemAndNavigatesOnTap() throws Exception {
    // Hiding before any show still answers success.
    assertTrue(page.call("NativeBottomNav", "hideBottomNav").getBoolean("success"));
    page.call("NativeBottomNav", "showBottomNav", "active", "me", "searchLabel", "Search", "homeLabel", "Fridge", "meLabel", "Me");
    assertEquals(View.VISIBLE, bar().getVisibility());
    assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) bar().getLayoutParams()).gravity);
    assertEquals("Search", label(0).getText().toString());
    // Inactive labels use 0xFF7C8383 and the active label uses 0xFF4B8E68; with active "me", item
    // 2 is the highlighted one.
    assertEquals(0xFF7C8383, label(0).getCurrentTextColor());
    assertEquals(0xFF4B8E68, label(2).getCurrentTextColor());

    ((View) label(0).getParent()).performClick();
    assertEquals("window.JaltaFenMobile.navigate('/search')", shadowOf(page.webView).getLastEvaluatedJavascript());

    page.call("NativeBottomNav", "hideBottomNav");
    assertEquals(View.GONE, bar().getVisibility());
    // A bare show brings the same bar back with the defaults: home selected.
    page.call("NativeBottomNav", "showBottomNav");
    assertEquals(View.VISIBLE, bar().getVisibility());
    // The default home label replaces "Fridge", so a bare show resets labels as well as the active
    // item.
    assertEquals("我的冰箱", label(1).getText().toString());
    assertEquals(0xFF4B8E68, label(1).getCurrentTextColor());
    assertEquals(0xFF7C8383, label(2).getCurrentTextColor());
  }

  @Test
  public void restartAppStartsTheLaunchActivityInAFreshTaskAndFinishes() throws Exception {
    assertTrue(page.call("NativeBottomNav", "restartApp").getBoolean("success"));
    Intent restart = shadowOf(page.activity).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    // Masking keeps only the two checked flags, so other flags on the intent do not affect the
    // comparison.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
        restart.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
    assertTrue(page.activity.isFinishing());
  }

  @Test
  public void getAppPackageNameGivesTheFlavoursId() throws Exception {
    // Page.APP_ID differs between flavours, so the test follows whichever flavour it runs in.
    assertEquals(Page.APP_ID, page.call("NativeBottomNav", "getAppPackageName").getJSONObject("data").getString("packageName"));
  }
}
