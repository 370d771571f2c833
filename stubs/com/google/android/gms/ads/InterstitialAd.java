// Stand-in for Google Mobile Ads, an ad service that no registry here serves: only the members
// that the app calls.
// An ad counts as loaded once loadAd gets a request; showing it ends at once in onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;
    private AdRequest loadedRequest;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loadedRequest = request;
    }

    public boolean isLoaded() {
        return loadedRequest != null;
    }

    public void show() {
        if (loadedRequest == null)
            return;
        loadedRequest = null;
        // Skips onAdOpened, which the library calls before onAdClosed.
        if (listener != null)
            listener.onAdClosed();
    }

    /** The request of the ad now loaded, or null; read by the tests. */
    public AdRequest getLoadedRequest() {
        return loadedRequest;
    }
}
