// Stand-in for Google Mobile Ads, an ad service that no registry here serves: only the members
// that the app calls.
package com.google.android.gms.ads;

/**
 * Holds no width or height here, unlike the library's banner size.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize();
}
