/*
 * Opens a URL in whichever app handles ACTION_VIEW for it, such as a browser or a store.
 */
package com.telvevo.sos;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ShareActionUtils {

    public static void goToUrl(Activity activity, String url)
    {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
