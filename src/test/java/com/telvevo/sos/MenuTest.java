/*
 * Tests the main menu under Robolectric: its labels and the ad consent question asked at first
 * start. It also tests how the stored consent shapes banner and interstitial requests, and where
 * the leaderboard, more-games and help buttons lead. Each launch() builds a new MainActivity,
 * while preferences written earlier in the same test stay. That is how an answer given on one
 * launch reaches the next.
 */
package com.telvevo.sos;

import static com.telvevo.sos.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static String label(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the private interstitial field and the request it was loaded with; this is null while
     * nothing was loaded.
     */
    private static AdRequest interstitialRequest(MainActivity activity) {
        return ((InterstitialAd) field(activity, "interstitial")).getLoadedRequest();
    }

    @Test
    public void startShowsLabelledMenuAndAsksForAdConsentBeforeAnyAd() {
        MainActivity activity = launch();
        assertEquals("SOS", label(activity, R.id.app_name_txt));
        // Every menu button in CLICKABLES must show some label.
        for (int id : MainActivity.CLICKABLES)
            assertFalse(label(activity, id).isEmpty());
        assertEquals(activity.getString(R.string.sound_on), label(activity, R.id.button_sound));
        // A first launch has no stored answer, so the consent dialog is already up.
        assertEquals(activity.getString(R.string.consent_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No request can be built before the answer, so no interstitial is loaded yet.
        assertNull(interstitialRequest(activity));
        // Prints the menu labels to the test output for a reader; it asserts nothing.
        System.out.println("Main menu: " + label(activity, R.id.button_single_play) + " | "
                + label(activity, R.id.button_two_play) + " | " + label(activity, R.id.button_high_score)
                + " | " + label(activity, R.id.button_sound) + " | " + label(activity, R.id.button_howtoplay)
                + " | " + label(activity, R.id.button_more_games) + " | " + label(activity, R.id.button_ad_prefs));
    }

    @Test
    public void adRequestsFollowTheStoredConsentAndAdPreferencesChangeIt() {
        MainActivity activity = launch();
        // Pressing No stores false, so requests from now on carry npa = 1.
        answer(DialogInterface.BUTTON_NEGATIVE);
        GameView game = startGame(activity, R.id.button_single_play);
        // The banner is the game view's child at index 5.
        AdView banner = (AdView) game.getChildAt(5);
        assertEquals("1", banner.getLoadedRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // A new launch reads the stored No without asking again.
        MainActivity restarted = launch();
        assertEquals("1", interstitialRequest(restarted).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        restarted.findViewById(R.id.button_ad_prefs).performClick();
        // The latest alert dialog is the one opened by the ad preferences button, and Yes
        // overwrites the stored answer.
        answer(DialogInterface.BUTTON_POSITIVE);

        AdRequest personalised = interstitialRequest(launch());
        assertNotNull(personalised);
        // A personalised request is built with no extras bundle, so the lookup gives null.
        assertNull(personalised.getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void highScoresOpensTheGamesLeaderboard() {
        MainActivity activity = launch();
        activity.findViewById(R.id.button_high_score).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The leaderboard is started for a result with request code 10003 and an intent naming the
        // leaderboard_id resource.
        assertEquals(10003, started.requestCode);
        assertEquals(activity.getString(R.string.leaderboard_id), started.intent.getStringExtra("leaderboard_id"));
    }

    @Test
    public void moreGamesOpensTheStoreLinkInABrowser() {
        MainActivity activity = launch();
        activity.findViewById(R.id.button_more_games).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the Play Store details prefix is checked, so the package id is not pinned.
        assertTrue(intent.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void howToPlayShowsHelpAndItsButtonsAndBackLeadOn() {
        // The help screen has three ways out, each checked in turn: its menu button, back, and its
        // new-game button.
        MainActivity activity = launch();
        activity.findViewById(R.id.button_howtoplay).performClick();
        assertFalse(label(activity, R.id.text_help).isEmpty());
        activity.findViewById(R.id.btn_result_main_menu).performClick();
        assertNotNull(activity.findViewById(R.id.button_single_play));

        activity.findViewById(R.id.button_howtoplay).performClick();
        activity.onBackPressed();
        assertNotNull(activity.findViewById(R.id.button_single_play));

        activity.findViewById(R.id.button_howtoplay).performClick();
        activity.findViewById(R.id.btn_result_new_game).performClick();
        // As with a game started from the menu, the game view appears only after the posted work
        // runs.
        idle(0);
        assertNotNull(shownGame(activity));
    }
}
