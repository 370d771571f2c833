/*
 * Tests the remote message under Robolectric. A JDK HttpServer on a loopback port serves the
 * message text and a promo image, and the receiver and image view fetch them on real background
 * threads. The tests poll the main looper until their posted results run. They check the dialog
 * built from the message, the image cache, the four-step cycle of back on the menu, and the link
 * or exit behind each dialog button.
 */
package com.telvevo.sos;

import static com.telvevo.sos.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.WebCachedImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    private HttpServer server;
    /**
     * Counts requests for the image, so a count of 1 proves the second showing came from the
     * cache.
     */
    private final AtomicInteger imageFetches = new AtomicInteger();
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The three comma-separated fields are the title text, an image URL on this server and a
        // store link.
        byte[] message = ("Try our new game!," + base + "/promo.png,market://details?id=com.example.newgame").getBytes("UTF-8");
        // A real PNG from the app's resources, so decoding yields a bitmap; the relative path
        // needs the module root as working folder.
        byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/android.png"));
        server.createContext("/message.txt", exchange -> {
            exchange.sendResponseHeaders(200, message.length);
            exchange.getResponseBody().write(message);
            exchange.close();
        });
        server.createContext("/promo.png", exchange -> {
            imageFetches.incrementAndGet();
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Starts the app, then has the receiver fetch the message from this machine as MainActivity does. */
    private MainActivity withMessage() throws InterruptedException {
        MainActivity activity = launch();
        network(true);
        // Replaces the receiver the launch made with one that points at this server.
        activity.telvevoMessageReceiver = new TelvevoMessageReceiver(activity, base + "/message.txt", activity.getPackageName());
        activity.telvevoMessageReceiver.Init();
        // Polls up to 500 × 10 ms = 5 s, and idle(0) runs the dialog-building Runnable that Init's
        // thread posts with runOnUiThread.
        for (int i = 0; i < 500 && activity.telveVoMessageDialog == null; i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertNotNull(activity.telveVoMessageDialog);
        return activity;
    }

    private static void waitForImage(WebCachedImageView image) throws InterruptedException {
        // Same 5 s bound, ending once the view shows a bitmap posted by its download thread.
        for (int i = 0; i < 500 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    private static void setTurn(MainActivity activity, int turn) {
        // Writes message_turn in the package-named preferences; a value of 2 makes the next back
        // on the menu show the message dialog.
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .edit().putInt("message_turn", turn).commit();
    }

    @Test
    public void fetchedMessageBuildsTheDialogAndItsImageIsCached() throws Exception {
        MainActivity activity = withMessage();
        AlertDialog dialog = activity.telveVoMessageDialog;
        // The dialog's views can be found only once show() has created its content.
        dialog.show();
        assertEquals("Try our new game!", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        WebCachedImageView image = dialog.findViewById(R.id.imgPromo);
        waitForImage(image);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);

        // A rebuilt dialog finds the cached file and decodes it synchronously in setImageUrl, so
        // no wait is needed and the server sees one fetch.
        activity.createTelvevoMessageDialog();
        activity.telveVoMessageDialog.show();
        image = activity.telveVoMessageDialog.findViewById(R.id.imgPromo);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, imageFetches.get());
    }

    @Test
    public void backOnTheMenuCyclesRatingExitMessageExit() throws Exception {
        MainActivity activity = withMessage();
        // Back on the menu steps through the turns 0 to 3: rating prompt, exit, message dialog,
        // exit.
        activity.onBackPressed();       // turn 0
        assertEquals(activity.getString(R.string.exit_rate_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();       // turn 1
        assertTrue(activity.isFinishing());
        // Clears the finishing flag so the next exit can be seen.
        shadowOf(activity).resetIsFinishing();
        activity.onBackPressed();       // turn 2
        assertTrue(activity.telveVoMessageDialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();       // turn 3
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutMessageOrNetworkBackAsksWhetherToExit() throws Exception {
        MainActivity activity = launch();
        network(true);
        // No message has been fetched in this launch, so back asks whether to exit.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_game_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity = withMessage();
        // A message is stored now, but with no network back still asks whether to exit.
        network(false);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_game_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingAndMessageButtonsOpenTheirLinksOrExit() throws Exception {
        MainActivity activity = withMessage();
        activity.ShowRatingDialog();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Rating Yes opens the app's own store page and keeps the app running, while No finishes
        // it.
        assertEquals("market://details?id=com.telvevo.sos", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());
        activity.ShowRatingDialog();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        shadowOf(activity).resetIsFinishing();
        setTurn(activity, 2);
        activity.onBackPressed();
        activity.telveVoMessageDialog.findViewById(R.id.btnyes).performClick();
        // The message's Yes opens the third field of the fetched text.
        assertEquals("market://details?id=com.example.newgame", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());
        activity.telveVoMessageDialog.findViewById(R.id.btnno).performClick();
        assertTrue(activity.isFinishing());
    }
}
