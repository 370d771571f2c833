// Stand-in for Google Mobile Ads, an ad service that no registry here serves: only the members
// that the app calls.
// Names the network whose extras carry npa.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
