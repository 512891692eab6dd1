/*
 * Tests the mainland one-tap number login. The test expects `login` to put a login page over the
 * activity and to answer with a token only after the agreements box is ticked and the login button
 * is tapped. It expects only one login to run at a time, missing or overlong keys to be rejected,
 * and a login still pending at teardown to be answered with a closed message.
 */
package com.jaltafen.app;

import static com.jaltafen.app.Page.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeNumberAuthMainlandTest {
  private final Page page = new Page();

  /** The first view of exactly this class on screen (the login page's), or null. */
  private <T extends View> T find(Class<T> type, View view) {
    // An exact class match keeps a CheckBox, a Button subclass, from being taken for the login
    // button.
    if (view.getClass() == type) return type.cast(view);
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(type, ((ViewGroup) view).getChildAt(i));
      if (found != null) return found;
    }
    return null;
  }

  private String loginToken(String id) throws Exception {
    // There is no answer before any tap, and the first tap, made without ticking the box, still
    // gives none.
    assertTrue(page.answers(id).isEmpty());
    find(Button.class, page.activity.getWindow().getDecorView()).performClick();
    // The login waits for the agreements to be ticked.
    assertTrue(page.answers(id).isEmpty());
    find(CheckBox.class, page.activity.getWindow().getDecorView()).setChecked(true);
    find(Button.class, page.activity.getWindow().getDecorView()).performClick();
    return page.answer(id).getJSONObject("data").getString("token");
  }

  @Test
  public void loginGivesATokenOnceTheUserTapsLoginAndOnlyOneRunsAtATime() throws Exception {
    String first = page.send("NativeNumberAuth", "login", "sdkKey", "key");
    assertEquals("认证正在进行", message(page.call("NativeNumberAuth", "login", "sdkKey", "key")));
    assertTrue(loginToken(first).length() > 0);
    // Once the token is given, the login page's button is gone from the window.
    assertNull(find(Button.class, page.activity.getWindow().getDecorView()));
    // A second login works once the first has finished.
    assertTrue(loginToken(page.send("NativeNumberAuth", "login", "sdkKey", "key")).length() > 0);
  }

  @Test
  public void rejectsMissingOrOverlongKeysAndAPendingLoginAtTeardown() throws Exception {
    assertEquals("号码认证暂不可用", message(page.call("NativeNumberAuth", "login")));
    assertEquals("号码认证暂不可用", message(page.call("NativeNumberAuth", "login", "sdkKey", "")));
    // An empty key and a key of 16385 characters fail the same way as a missing one.
    assertEquals("号码认证暂不可用", message(page.call("NativeNumberAuth", "login", "sdkKey", "k".repeat(16385))));
    String pending = page.send("NativeNumberAuth", "login", "sdkKey", "key");
    page.answers(pending);
    page.controller.pause().stop().destroy();
    assertEquals("认证已关闭，请重试", message(page.answer(pending)));
  }
}
