/*
 * Holds a Google Play Games client for subclasses. The client is built in onCreate, connects in
 * onStart and disconnects in onStop, so it is connected only while the activity is started.
 * Submitting a score and showing the leaderboard both check that connection first.
 */
package com.telvevo.sos;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * The app's base activity for Google Play Games: it keeps the client connected while the activity
 * is started, submits scores and shows the leaderboard.
 */
public abstract class BaseGameActivity extends Activity
implements GoogleApiClient.ConnectionCallbacks {

    protected GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(Games.API)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    public void submitScore(int score, String leaderboardId)
    {
        // While the client is not connected, the score is dropped, not queued.
        if (mGoogleApiClient.isConnected())
            Games.Leaderboards.submitScore(mGoogleApiClient, leaderboardId, score);
    }

    public void showLeaderboards()
    {
        // When not connected, this only starts connecting, and a later call opens the leaderboard;
        // the result comes back under REQUEST_LEADERBOARD.
        if (mGoogleApiClient.isConnected())
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
                    getString(R.string.leaderboard_id)), MainActivity.REQUEST_LEADERBOARD);
        else
            mGoogleApiClient.connect();
    }
}
