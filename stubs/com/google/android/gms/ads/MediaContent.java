// Stand-in for Google Mobile Ads (an ad service, not rebuilt): serves a plain ad.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

/** The main image of a native ad. */
public interface MediaContent {
    Drawable getMainImage();
}
