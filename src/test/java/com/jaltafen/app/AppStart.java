package com.jaltafen.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start command (see README): launches MainActivity under Robolectric and shows what came up. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  @Test
  public void start() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    System.out.println("MainActivity is up as " + activity.getPackageName());
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Capacitor")) System.out.println(item.msg);
  }
}
