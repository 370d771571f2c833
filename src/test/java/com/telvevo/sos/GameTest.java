/*
 * Plays the SOS game through its real views under Robolectric. play() taps a cell and picks a
 * letter, board() pre-fills cells without a move, and idle() advances the main looper so the
 * Android opponent's delayed moves run. The tests cover the single- and two-player flows, SOS
 * found in every direction but never across the edge, and the score box's in-turn bonus. They also
 * cover the stored sound setting and leaving a game from the back prompt.
 */
package com.telvevo.sos;

import static com.telvevo.sos.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.SoundPool;
import android.view.View;

import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    // Every cell an S but three O's and the empty cells (1,1), (5,3), (0,7) and (7,7).
    static final String[] NEARLY_FULL = {
        "SSSSSSSS",
        "S.OSSSSS",
        "SOSSSSSS",
        "SSSSO.SS",
        "SSSSSSSS",
        "SSSSSSSS",
        "SSSSSSSS",
        ".SSSSSS.",
    };

    /**
     * Reads the best_score extra of the leaderboard intent, which is -1 when the intent carries
     * none.
     */
    private static long bestScore(MainActivity activity) {
        return Games.Leaderboards.getLeaderboardIntent(activity.mGoogleApiClient,
                activity.getString(R.string.leaderboard_id)).getLongExtra("best_score", -1);
    }

    @Test
    public void singlePlayerPlacesLetterAndAndroidAnswersAfterDelay() {
        MainActivity activity = launch();
        activity.findViewById(R.id.button_single_play).performClick();
        // The wait screen shows first; idle(0) then lets the game replace it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_wait).getVisibility());
        idle(0);
        GameView game = shownGame(activity);

        play(game, 3, 4, 'O');
        assertEquals("O", cell(game, 3, 4).getText().toString());
        // Android has not answered 650 ms after the move but has by 750 ms, so its delay lies
        // between the two.
        idle(650);
        assertEquals(1, letters(game));
        idle(100);
        assertEquals(2, letters(game));
    }

    @Test
    public void singlePlayerGameEndsLostWhenAndroidTakesItsScoringMoveAndSubmitsScoreBox() {
        MainActivity activity = launch();
        GameView game = startGame(activity, R.id.button_single_play);
        // (5,3) completes S O S with (3,3) and (4,3). Android's (1,1) completes one SOS across
        // through (2,1) and (3,1) and one down through (1,2) and (1,3), which gives the 2 checked
        // below.
        board(game, NEARLY_FULL);

        play(game, 5, 3, 'S');      // S O S across: one SOS, worth 10, and the turn stays
        idle(1000);
        // Player buttons count SOS made, not points.
        assertEquals("1", text(game, "player1Btn"));
        play(game, 0, 7, 'S');      // no SOS: Android's turn, with (1,1) scoring 2 and (7,7) nothing
        idle(4000);

        assertEquals("2", text(game, "player2Btn"));
        assertEquals(activity.getString(R.string.you_lost), text(game, "scoreBtn"));
        assertTrue(game.isGameFinished);
        // The submitted score is the score box's 10, not the SOS count of 1.
        assertEquals(10, bestScore(activity));
    }

    @Test
    public void twoPlayersAlternateAndTheEndNamesTheWinnerWithoutSubmitting() {
        MainActivity activity = launch();
        GameView game = startGame(activity, R.id.button_two_play);
        board(game, NEARLY_FULL);
        // Overwrites rows 0 and 1 only, and the rest of NEARLY_FULL stays.
        board(game, "SSSSSSSS", "SSSSSSSS");   // (1,1) no longer scores

        play(game, 0, 7, 'S');      // player 1, no SOS
        play(game, 5, 3, 'S');      // player 2 scores and keeps the turn
        idle(1000);
        play(game, 7, 7, 'S');      // player 2, no SOS
        assertEquals("0", text(game, "player1Btn"));
        assertEquals("1", text(game, "player2Btn"));
        play(game, 1, 1, 'S');      // player 1 fills the board
        assertEquals(activity.getString(R.string.second_player_won), text(game, "scoreBtn"));
        // Nothing reaches the leaderboard in a two-player game, so the extra keeps its -1 default.
        assertEquals(-1, bestScore(activity));
    }

    @Test
    public void fullBoardWithEqualCountsIsADraw() {
        GameView game = startGame(launch(), R.id.button_two_play);
        board(game, NEARLY_FULL);
        // Every cell is now S but (7,7), so all three O's are gone.
        board(game, "SSSSSSSS", "SSSSSSSS", "SSSSSSSS", "SSSSSSSS", "SSSSSSSS", "SSSSSSSS", "SSSSSSSS", "SSSSSSS.");
        // An O in the corner has no pair of opposite neighbours, so nothing scores and the board
        // ends 0 to 0.
        play(game, 7, 7, 'O');
        assertEquals(game.getContext().getString(R.string.game_draw), text(game, "scoreBtn"));
    }

    @Test
    public void backInGameThenYesReturnsToMenuAndTheGameMakesNoFurtherMove() {
        MainActivity activity = launch();
        GameView game = startGame(activity, R.id.button_single_play);
        play(game, 0, 0, 'S');
        activity.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(activity.findViewById(R.id.button_single_play));
        // 3000 ms is well past Android's answer delay, and the count staying at 1 shows its
        // pending move was dropped.
        idle(3000);
        assertEquals(1, letters(game));
    }

    @Test
    public void soundIsStoredAndGameSoundsPlayOnlyWhenOn() {
        GameView game = startGame(launch(), R.id.button_single_play);
        play(game, 0, 0, 'S');
        // The shadow of the private SoundPool records which resources were played.
        assertTrue(shadowOf((SoundPool) field(game, "soundPool")).wasResourcePlayed(R.raw.letter));

        // The toggle made on one launch is stored, and the next launch reads it back.
        launch().findViewById(R.id.button_sound).performClick();
        MainActivity restarted = launch();
        assertEquals(restarted.getString(R.string.sound_off),
                ((android.widget.TextView) restarted.findViewById(R.id.button_sound)).getText().toString());
        game = startGame(restarted, R.id.button_single_play);
        play(game, 0, 0, 'S');
        assertFalse(shadowOf((SoundPool) field(game, "soundPool")).wasResourcePlayed(R.raw.letter));
    }

    @Test
    public void sosIsFoundInAllEightDirectionsThroughNewSAndAllFourAxesThroughNewO() {
        GameView game = startGame(launch(), R.id.button_two_play);
        board(game,
            "S.S.S...",
            ".OOO....",
            "SO.OS...",
            ".OOO....",
            "S.S.S...",
            ".....SSS",
            ".....S.S",
            ".....SSS");
        // The new S ends eight SOS at once, one per direction, such as (1,1) O with (0,0) S and
        // (3,3) O with (4,4) S; the turn stays with player 1.
        play(game, 2, 2, 'S');
        idle(7000);
        assertEquals("8", text(game, "player1Btn"));
        // The O in the S ring at (5,5)-(7,7) completes four more, on the row, the column and both
        // diagonals, so 8 + 4 = 12.
        play(game, 6, 6, 'O');
        idle(4000);
        assertEquals("12", text(game, "player1Btn"));
    }

    @Test
    public void noSosIsCountedAcrossTheBoardsEdge() {
        GameView game = startGame(launch(), R.id.button_two_play);
        board(game,
            "........",
            "........",
            ".S.....S",
            "O......S",
            ".S.....S");
        play(game, 1, 3, 'S');      // O at the edge has nothing beyond it
        play(game, 0, 2, 'O');      // S beyond the edge would only be reached by wrapping
        idle(2000);
        // Neither move scores, so both buttons stay at 0.
        assertEquals("0", text(game, "player1Btn"));
        assertEquals("0", text(game, "player2Btn"));
    }

    @Test
    public void scoreBoxAddsTheChainBonusWithinATurn() {
        GameView game = startGame(launch(), R.id.button_single_play);
        board(game, "SO.OS...", "........", "SO......");
        play(game, 2, 0, 'S');      // two SOS in one move: 10 + 40
        idle(2000);
        assertEquals("50", text(game, "scoreBtn"));
        play(game, 2, 2, 'S');      // one more in the same turn: 2 * 10 + 10
        idle(1000);
        assertEquals("80", text(game, "scoreBtn"));
        // Three SOS give 3 on the button, while the score box shows 80 because of the in-turn
        // bonus.
        assertEquals("3", text(game, "player1Btn"));
    }
}
