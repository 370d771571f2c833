// Stand-in for Google Mobile Ads, an ad service that no registry here serves: only the members
// that the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
