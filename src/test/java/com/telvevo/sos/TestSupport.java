/*
 * Static helpers that let the Robolectric tests drive MainActivity as a user would: launching it,
 * faking connectivity, advancing the main looper and pressing dialog buttons. They also start a
 * game and play or pre-fill the 8 × 8 board. Cells are found by their view tag "i-j", and private
 * fields are read by reflection. Most actions only post work, so callers run idle() before
 * checking results.
 */
package com.telvevo.sos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** Drives the app as a user would: starts MainActivity, taps cells and picks letters. */
final class TestSupport {

    static MainActivity launch() {
        // AsyncTasks run inline on the calling thread, so their work ends within setup().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Wi-Fi and mobile data both connected, or neither. */
    static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (String type : new String[] {"WIFI", "MOBILE"}) {
            int typeId = type.equals("WIFI") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
            // The last argument picks connected or disconnected for both types alike.
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, typeId, 0, true,
                    connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            // Sets the name that getTypeName returns, "WIFI" or "MOBILE".
            ReflectionHelpers.setField(info, "mTypeName", type);
            shadowOf(cm).setNetworkInfo(typeId, info);
        }
    }

    static void idle(long millis) {
        // Runs main-looper tasks due within millis while advancing its clock; idle(0) runs only
        // those due now.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Presses a button of the alert dialog shown last. */
    static void answer(int whichButton) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(whichButton).performClick();
        // Lets the click's posted work run before the caller checks.
        idle(0);
    }

    static GameView startGame(MainActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // The game view replaces the wait screen only after posted work runs.
        idle(0);
        return shownGame(activity);
    }

    static GameView shownGame(MainActivity activity) {
        // Throws ClassCastException when the first content child is not a GameView, such as while
        // another screen shows.
        return (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static Button cell(GameView game, int i, int j) {
        // Cell (3,4) has tag "3-4"; an unknown tag gives null.
        return game.findViewWithTag(i + "-" + j);
    }

    /** Writes letters on the board: rows[j].charAt(i) is cell (i, j), '.' stays empty. */
    static void board(GameView game, String... rows) {
        // Sets text only, bypassing the game's move handling, so no score, turn change or sound
        // follows; cells outside the given rows stay as they are. For example, board(game, ".O")
        // sets only (1,0).
        for (int j = 0; j < rows.length; j++)
            for (int i = 0; i < rows[j].length(); i++)
                if (rows[j].charAt(i) != '.')
                    cell(game, i, j).setText("" + rows[j].charAt(i));
    }

    /** Taps cell (i, j) and picks the letter in the dialog. */
    static void play(GameView game, int i, int j, char letter) {
        cell(game, i, j).performClick();
        // The latest dialog is the letter picker that the tap opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Any letter other than 'S' picks O.
        dialog.findViewById(letter == 'S' ? R.id.sBtn : R.id.oBtn).performClick();
    }

    static int letters(GameView game) {
        int count = 0;
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 8; j++)
                if (cell(game, i, j).getText().length() > 0)
                    count++;
        return count;
    }

    static String text(Object owner, String buttonField) {
        return ((TextView) field(owner, buttonField)).getText().toString();
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField searches only the owner's own class, not its superclasses.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field becomes a test failure.
            throw new AssertionError(e);
        }
    }
}
