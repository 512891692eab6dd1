// Stand-in for AndroidX Browser (not served by any registry here): the Custom Tabs members the app calls, doing the Android work.
package androidx.browser.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class CustomTabsClient {
    /** The action of the service a Custom Tabs browser offers. */
    private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    private CustomTabsClient() {}

    /**
     * The first of packages (or, when null, of the installed browsers, the default one first) that
     * serves Custom Tabs, or null.
     */
    public static String getPackageName(Context context, List<String> packages) {
        PackageManager pm = context.getPackageManager();
        List<String> candidates = packages;
        if (candidates == null) {
            candidates = new ArrayList<>();
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
            ResolveInfo defaultBrowser = pm.resolveActivity(browse, 0);
            if (defaultBrowser != null && defaultBrowser.activityInfo != null) candidates.add(defaultBrowser.activityInfo.packageName);
            for (ResolveInfo browser : pm.queryIntentActivities(browse, 0)) candidates.add(browser.activityInfo.packageName);
        }
        for (String candidate : candidates) {
            Intent service = new Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage(candidate);
            if (pm.resolveService(service, 0) != null) return candidate;
        }
        return null;
    }
}
