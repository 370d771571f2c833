// Stand-in for Google Mobile Ads, an ad service that no registry here serves: only the members
// that the app calls.
// The banner counts as loaded once loadAd gets a request, and then shows a plain label.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView {

    private AdRequest loadedRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Unlike the library, needs no ad size or unit id set first.
     */
    public void loadAd(AdRequest request) {
        loadedRequest = request;
        setText("Ad");
    }

    /** The request of the last load, or null; read by the tests. */
    public AdRequest getLoadedRequest() {
        return loadedRequest;
    }
}
