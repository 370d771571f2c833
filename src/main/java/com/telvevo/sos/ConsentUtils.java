/*
 * Asks whether ads may be personalised and stores the yes or no as a boolean in the preferences
 * file named after the package. It then turns that answer into ad requests. checkConsent asks only
 * while no answer is stored, and showRevokeDialog asks again at any time and overwrites the
 * answer. getAdRequest is static, so any code holding a Context can build a request that follows
 * the answer.
 */
package com.telvevo.sos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

/**
 * Asks whether ads may be personalised, keeps the answer in the app's preferences and builds the
 * ad requests that follow it.
 */
public class ConsentUtils {

    /**
     * Whether this key is present tells whether the user has answered; its value tells whether ads
     * may be personalised.
     */
    private static final String PERSONALIZED_KEY = "personalized_ads";

    private final Activity activity;

    public ConsentUtils(Activity activity)
    {
        this.activity = activity;
    }

    private static SharedPreferences getPreferences(Context context)
    {
        // Every Context of the app gets the same file here, because the name is the package name.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void checkConsent()
    {
        // Dismissing the dialog without pressing a button stores nothing, so the question comes
        // back at the next check.
        if (!getPreferences(activity).contains(PERSONALIZED_KEY))
            showRevokeDialog();
    }

    public void showRevokeDialog()
    {
        new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.consent_title))
        .setMessage(activity.getString(R.string.consent_message))
        .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                storeAnswer(true);
            }
        })
        .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                storeAnswer(false);
            }
        }).show();
    }

    private void storeAnswer(boolean personalized)
    {
        // commit() writes before returning, so a getAdRequest call made right after sees the new
        // answer.
        getPreferences(activity).edit().putBoolean(PERSONALIZED_KEY, personalized).commit();
    }

    /**
     * No request while the user has not answered; a non-personalised one carries npa = 1.
     */
    public static AdRequest getAdRequest(Context context)
    {
        SharedPreferences pref = getPreferences(context);
        // Callers must load no ad while this returns null.
        if (!pref.contains(PERSONALIZED_KEY))
            return null;
        AdRequest.Builder builder = new AdRequest.Builder();
        // The false default never applies here, because the contains check above has already
        // passed.
        if (!pref.getBoolean(PERSONALIZED_KEY, false))
        {
            Bundle extras = new Bundle();
            // An answer of No gives a request whose AdMobAdapter extras hold npa = "1"; an answer
            // of Yes gives a request with no such extras.
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
