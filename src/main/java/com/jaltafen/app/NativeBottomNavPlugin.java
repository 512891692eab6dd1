/*
 * Builds and manages a native three-tab bar docked at the bottom of the activity's content view,
 * driven by calls from the web layer. showBottomNav creates the container once through ensureNav,
 * then rebuilds the tabs on every call through render, so the same navContainer and row are reused
 * and only their children change. Each tab comes from navItem, which picks its tint and highlight
 * by comparing its key with the active key, and on tap sends its route back to the web page.
 * restartApp and getAppPackageName are separate utilities exposed on the same plugin.
 */
package com.jaltafen.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "NativeBottomNav")
public class NativeBottomNavPlugin extends Plugin {
  /**
   * Created once by ensureNav and null until the first showBottomNav; hideBottomNav and
   * bringToFront check for null, so they do nothing before that.
   */
  private FrameLayout navContainer;
  /**
   * Holds the tab items; render clears and refills it, and ensureNav always runs first so it
   * exists by then.
   */
  private LinearLayout row;

  @PluginMethod
  public void showBottomNav(PluginCall call) {
    // Defaults apply when the web call omits a key, so a bare call shows the home tab selected
    // with the built-in labels.
    String activeView = call.getString("active", "home");
    String searchLabel = call.getString("searchLabel", "搜索");
    String homeLabel = call.getString("homeLabel", "我的冰箱");
    String meLabel = call.getString("meLabel", "我的");

    // Views may only be changed on the UI thread, and the call is resolved only after the bar is
    // made visible and raised.
    getActivity().runOnUiThread(() -> {
      ensureNav();
      render(activeView, searchLabel, homeLabel, meLabel);
      navContainer.setVisibility(View.VISIBLE);
      // Raises the bar above sibling views in the content layout, such as the web view, even if
      // they were added after it.
      navContainer.bringToFront();
      call.resolve();
    });
  }

  @PluginMethod
  public void hideBottomNav(PluginCall call) {
    getActivity().runOnUiThread(() -> {
      if (navContainer != null) navContainer.setVisibility(View.GONE);
      call.resolve();
    });
  }

  @PluginMethod
  public void restartApp(PluginCall call) {
    getActivity().runOnUiThread(() -> {
      // The launch intent is the package's default entry activity; if the package declares none it
      // is null and the call fails.
      Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
      if (intent == null) {
        call.reject("Unable to restart app");
        return;
      }
      // CLEAR_TASK with NEW_TASK clears the current task so the relaunched activity starts fresh
      // rather than on top of the old stack.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
      // Resolved before the new activity starts and this one is finished by the next two steps.
      call.resolve();
      getActivity().startActivity(intent);
      getActivity().finish();
    });
  }

  @PluginMethod
  public void getAppPackageName(PluginCall call) {
    JSObject result = new JSObject();
    result.put("packageName", getContext().getPackageName());
    call.resolve(result);
  }

  /**
   * Re-raises the bar above siblings added after it; does nothing before ensureNav has run.
   */
  public void bringToFront() {
    if (navContainer != null) navContainer.bringToFront();
  }

  private void ensureNav() {
    // This guard keeps a single bar: repeated showBottomNav calls reuse the container instead of
    // stacking new ones.
    if (navContainer != null) return;

    FrameLayout content = getActivity().findViewById(android.R.id.content);
    navContainer = new FrameLayout(getContext());
    GradientDrawable background = new GradientDrawable();
    background.setColor(Color.WHITE);
    background.setStroke(dp(1), 0x1A26383B);
    navContainer.setBackground(background);
    navContainer.setElevation(dp(12));

    row = new LinearLayout(getContext());
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setGravity(Gravity.CENTER);
    // The bar is a fixed 76dp high, and the row fills it and centres its items.
    navContainer.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(76)));

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(76));
    // BOTTOM gravity pins the bar to the bottom edge of the content layout, drawn over the web
    // view.
    params.gravity = Gravity.BOTTOM;
    content.addView(navContainer, params);
  }

  private void render(String active, String searchLabel, String homeLabel, String meLabel) {
    // Removing the old tabs first lets each call redraw selection and labels without duplicating
    // tabs.
    row.removeAllViews();
    // Width 0 with weight 1 on each of the three tabs splits the row into equal thirds.
    row.addView(navItem("", searchLabel, "search", active, "/search"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    row.addView(navItem("", homeLabel, "home", active, "/"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    row.addView(navItem("", meLabel, "me", active, "/me"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
  }

  private LinearLayout navItem(String emoji, String label, String key, String active, String route) {
    // Exact string match: an active value that matches none of search, home or me leaves every tab
    // unselected.
    boolean selected = key.equals(active);
    int color = selected ? 0xFF4B8E68 : 0xFF7C8383;
    LinearLayout item = new LinearLayout(getContext());
    item.setOrientation(LinearLayout.VERTICAL);
    item.setGravity(Gravity.CENTER);
    item.setContentDescription(label);

    FrameLayout iconBox = new FrameLayout(getContext());
    // Only the selected tab gets the round background behind its icon; the others keep a bare 32dp
    // box.
    if (selected) {
      GradientDrawable capsule = new GradientDrawable();
      capsule.setShape(GradientDrawable.OVAL);
      capsule.setColor(0xFFE5F0E3);
      iconBox.setBackground(capsule);
    }

    ImageView icon = new ImageView(getContext());
    icon.setImageResource(iconResource(key));
    // The icon is tinted with the same colour as its label, so both switch together between
    // selected and unselected.
    icon.setColorFilter(color);
    iconBox.addView(icon, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
    item.addView(iconBox, new LinearLayout.LayoutParams(dp(32), dp(32)));

    TextView labelView = new TextView(getContext());
    labelView.setText(label);
    labelView.setTextSize(12);
    labelView.setTextColor(color);
    labelView.setGravity(Gravity.CENTER);
    item.addView(labelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    item.setClickable(true);
    item.setOnClickListener((v) -> {
      // Taps are passed to the web layer by calling window.JaltaFenMobile.navigate with this
      // item's route.
      getBridge().getWebView().evaluateJavascript("window.JaltaFenMobile.navigate('" + route + "')", null);
    });
    return item;
  }

  /**
   * Any key other than search or home falls back to the me icon.
   */
  private int iconResource(String key) {
    if ("search".equals(key)) return R.drawable.nav_search;
    if ("home".equals(key)) return R.drawable.nav_fridge;
    return R.drawable.nav_me;
  }

  /**
   * Converts dp to pixels using the screen density, rounded; for example 76dp at density 2.75
   * gives 209 pixels.
   */
  private int dp(int value) {
    return Math.round(value * getContext().getResources().getDisplayMetrics().density);
  }
}
