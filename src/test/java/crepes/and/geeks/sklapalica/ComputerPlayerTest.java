/*
 * Robolectric tests of computer play and of the best-word search. Each test starts a game through
 * the menu helpers, sets the racks and board, and then waits with waitUntil for the background
 * search to change the turn, the submit count or the buttons. boardWords rebuilds every word on
 * the board from the flat letter list, so each word the computer formed can be checked against the
 * dictionary. The dictionary is reset before each test, so words learned in teach mode do not
 * carry over to the next test.
 */
package crepes.and.geeks.sklapalica;

import static crepes.and.geeks.sklapalica.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import crepes.and.geeks.sklapalica.game.Game;
import crepes.and.geeks.sklapalica.game.GameType;
import crepes.and.geeks.sklapalica.players.AIPlayer;
import crepes.and.geeks.sklapalica.utils.ChrIntPair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ComputerPlayerTest {

    @Before
    public void setUp() throws Exception {
        resetDictionary();
    }

    /** Every run of two or more letters on the board, across and down. */
    private static ArrayList<String> boardWords(Game game) {
        // The representation is a flat list of size*size entries in row order, and a blank square
        // holds a space.
        ArrayList<ChrIntPair> board = game.getBoard().getChrIntArrayRepresentation();
        int size = game.getBoardSize();
        ArrayList<String> words = new ArrayList<>();
        for (int line = 0; line < size; line++)
            for (boolean across : new boolean[] {true, false}) {
                StringBuilder word = new StringBuilder();
                for (int i = 0; i <= size; i++) {
                    // The loop runs one step past the end and treats that step as a blank, so a
                    // word that touches the edge is still flushed.
                    char c = i == size ? ' ' : board.get(across ? line * size + i : i * size + line).first;
                    if (c != ' ') {
                        word.append(c);
                    } else {
                        // A run of one letter is dropped, because a lone tile is not a word in
                        // that direction. It is still counted in the other direction if it is part
                        // of a word there.
                        if (word.length() > 1)
                            words.add(word.toString().toLowerCase());
                        word.setLength(0);
                    }
                }
            }
        return words;
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        // The dialog appears only after the background search posts its result to the UI thread,
        // not during the click, so it has to be waited for.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void computerAnswersWithAWordOfItsOwn() throws Exception {
        GameActivity activity = startGame(R.id.btnSPvsComputer, R.id.btn15x15).get();
        Game game = activity.game;
        AIPlayer computer = (AIPlayer) game.getPlayers().get(1);
        computer.setLetters(letters("МАМАЕОИ"));
        giveLetters(game, "БАНКАОИ");
        lay(activity, "БАНКА", 3, 7, true);
        activity.findViewById(R.id.btnSubmit).performClick();
        // The user's submit hands the turn to the computer, which starts its search at once. While
        // that search runs, the submit button is disabled and the status bar shows that it is
        // thinking.
        assertTrue(computer.isThinking());
        assertFalse(activity.findViewById(R.id.btnSubmit).isEnabled());
        assertEquals("Рачунар: размишља…", text(activity, R.id.statusBar));

        // Player 0 being on turn again marks the end of the computer's move.
        waitUntil(() -> game.getCurrentPlayerIdx() == 0);
        assertTrue(computer.getScore() > 0);
        // More than one word on the board means the computer laid a word next to or across БАНКА.
        // Every run it formed, crossings included, must be a dictionary word.
        assertTrue(boardWords(game).size() > 1);
        for (String word : boardWords(game))
            assertEquals(word, SmartDictionary.SDictResult.VALID, game.getSmartDictionary().check(word));
        assertTrue(activity.findViewById(R.id.btnSubmit).isEnabled());
        assertTrue(activity.findViewById(R.id.btnBestWord).isEnabled());
        assertEquals("На потезу: Играч 1", text(activity, R.id.statusBar));
    }

    @Test
    public void demoPlaysByItselfAndBackLeavesWithoutSaving() throws Exception {
        ActivityController<GameActivity> controller = startGame(R.id.btnDemoGame, 0);
        Game game = controller.get().game;
        // The demo plays by itself, so the test waits for two submits and some points. A demo that
        // only skipped would not pass this check.
        waitUntil(() -> game.getSubmittedCount() >= 2
                && game.getPlayers().get(0).getScore() + game.getPlayers().get(1).getScore() > 0);
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume(); // home, and back
        assertEquals(GameType.DEMO, controller.get().game.getType());
        // Back in a demo finishes the activity. Once paused, the game stops running and no "gtype"
        // key is written to the saved game.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause();
        assertFalse(game.isGameRunning());
        assertFalse(controller.get().getSharedPreferences("saved.game", 0).contains("gtype"));
    }

    @Test
    public void wordsAreLaidOnlyInsideASmallerBoard() throws Exception {
        Game game = startGame(R.id.btnSPvsComputer, R.id.btn11x11).get().game;
        // Across from column 8 on an 11x11 board, the word fills columns 8 to 10 of row 0, so
        // index 10 holds its last letter.
        game.getBoard().placeWordOnTheBoard(true, 8, 0, "аба");
        assertEquals("а", game.getBoard().getFieldsOnBoard().get(10).getLetter());
        // From column 9 in row 1, the third letter would need column 11. The placement throws
        // AssertionError and must not wrap: the wrapped index would be 1*11+11 = 22, row 2 column
        // 0, which stays empty.
        assertThrows(AssertionError.class, () -> game.getBoard().placeWordOnTheBoard(true, 9, 1, "аба"));
        assertEquals("", game.getBoard().getFieldsOnBoard().get(2 * 11).getLetter());
    }

    @Test
    public void teachModeAsksTheUserAboutLongWords() throws Exception {
        GameActivity activity = startGame(R.id.btnSPvsTeachComputer, R.id.btn15x15).get();
        Game game = activity.game;
        assertEquals(GameType.SP_VS_TEACH_COMPUTER, game.getType());
        AIPlayer computer = (AIPlayer) game.getPlayers().get(1);

        // the best-word hint of player 0, rejected: the word is learned as invalid, the turn stays
        giveLetters(game, "ЖЕЖЕЉ");
        // Resetting first means awaitDialog can only see the dialog this click opens.
        ShadowDialog.reset();
        activity.findViewById(R.id.btnBestWord).performClick();
        assertEquals("ЖЕЖЕЉ", awaitDialog().getListView().getAdapter().getItem(0));
        // Pressing OK without checking the offered word rejects it. The dictionary learns it as
        // invalid, and player 0 stays on turn.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SmartDictionary.SDictResult.INVALID, game.getSmartDictionary().check("жежељ"));
        assertEquals(0, game.getCurrentPlayerIdx());
        assertEquals("На потезу: Играч 1", text(activity, R.id.statusBar));

        // the computer's word, rejected: learned as invalid, and the computer moves again
        computer.setLetters(letters("ЧАЧАЧА"));
        ShadowDialog.reset();
        // Skipping gives the turn to the computer. In teach mode its search ends in the verify
        // dialog instead of a move.
        activity.findViewById(R.id.btnSkipTurn).performClick();
        assertEquals("ЧАЧАЧА", awaitDialog().getListView().getAdapter().getItem(0));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SmartDictionary.SDictResult.INVALID, game.getSmartDictionary().check("чачача"));
        waitUntil(() -> game.getCurrentPlayerIdx() == 0);
        assertEquals(2, game.getSubmittedCount()); // the user's skip, then the computer's second move
        // A rejected word is never laid, so the board stays empty.
        assertTrue(boardWords(game).isEmpty());

        // the computer's word, confirmed: it is laid and scores
        game.getSmartDictionary().addValidUserWord("жежељ");
        computer.setLetters(letters("ЖЕЖЕЉ"));
        ShadowDialog.reset();
        activity.findViewById(R.id.btnSkipTurn).performClick();
        AlertDialog dialog = awaitDialog();
        // Clicking item 0 checks the word. The OK that follows confirms it, so the computer lays
        // and submits it, and the turn comes back to player 0.
        dialog.getListView().performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[жежељ]", boardWords(game).toString());
        assertTrue(computer.getScore() > 0);
        assertEquals(0, game.getCurrentPlayerIdx());
    }

    @Test
    public void bestWordIsLaidAndSubmittedOrTheTurnStays() throws Exception {
        GameActivity activity = startGame(R.id.btnMPPass, R.id.btn15x15).get();
        Game game = activity.game;
        giveLetters(game, "ЏЏЏЏЏЏЏ");
        activity.findViewById(R.id.btnBestWord).performClick();
        // Submit is disabled while the search runs, so seeing it enabled again marks the end of
        // the search. With these letters the search finds nothing: a toast says so, the turn
        // stays, and nothing is submitted.
        waitUntil(() -> activity.findViewById(R.id.btnSubmit).isEnabled());
        assertEquals(activity.getString(R.string.best_word_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, game.getCurrentPlayerIdx());
        assertEquals(0, game.getSubmittedCount());

        giveLetters(game, "БАНКАОИ");
        activity.findViewById(R.id.btnBestWord).performClick();
        // With letters that can form a word, the hint lays the word and submits it for the player,
        // so the turn moves to player 1.
        waitUntil(() -> game.getSubmittedCount() == 1);
        assertTrue(game.getPlayers().get(0).getScore() > 0);
        assertEquals(1, game.getCurrentPlayerIdx());
        for (String word : boardWords(game))
            assertEquals(word, SmartDictionary.SDictResult.VALID, game.getSmartDictionary().check(word));
    }

    @Test
    public void leavingWhileTheComputerThinksSavesWithoutALateMove() throws Exception {
        ActivityController<GameActivity> controller = startGame(R.id.btnSPvsComputer, R.id.btn15x15);
        GameActivity activity = controller.get();
        Game game = activity.game;
        AIPlayer computer = (AIPlayer) game.getPlayers().get(1);
        giveLetters(game, "БАНКАОИ");
        lay(activity, "БАНКА", 3, 7, true);
        activity.findViewById(R.id.btnSubmit).performClick();
        assertTrue(computer.isThinking());
        // Pausing cancels the search and clears thinking at once. When the search's UI callback
        // runs later, it sees thinking false and returns without a move.
        controller.pause();
        assertFalse(computer.isThinking());

        // longer than the computer may think about this board
        long end = System.currentTimeMillis() + 5000;
        // The main looper is idled while real time passes, so the callback posted by the
        // background search really runs and can be seen to do nothing.
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the user's word is on the board and the computer has scored nothing. The save
        // written on pause records the game type and player index 1, the computer, still on turn.
        assertEquals("[банка]", boardWords(game).toString());
        assertEquals(0, computer.getScore());
        SharedPreferences save = activity.getSharedPreferences("saved.game", 0);
        assertEquals(GameType.SP_VS_COMPUTER.getValue(), save.getInt("gtype", 0));
        assertEquals(1, save.getInt("pIdx", -1));
    }
}
