/*
 * Robolectric tests that drive the game screen the way a user would. Games are started from the
 * menu, racks are set with giveLetters, tiles are laid with lay or drag, and buttons are clicked;
 * the results are read from the game model and from the views. Dialogs are answered through press
 * and ShadowDialog, and toasts are read through ShadowToast. Several tests follow one game through
 * many steps, so the order of steps inside a test matters, and the dictionary is reset before each
 * test.
 */
package crepes.and.geeks.sklapalica;

import static crepes.and.geeks.sklapalica.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.appcompat.app.AlertDialog;

import crepes.and.geeks.sklapalica.game.Game;
import crepes.and.geeks.sklapalica.game.LetterBlock;
import crepes.and.geeks.sklapalica.players.UserPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Before
    public void setUp() throws Exception {
        resetDictionary();
    }

    private static void submit(GameActivity activity) {
        activity.findViewById(R.id.btnSubmit).performClick();
    }

    /**
     * Expected messages are read from the string resources rather than written as literals.
     */
    private static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void newGamesDealSevenLettersAndShowWhoIsOnTurn() throws Exception {
        GameActivity practice = startGame(R.id.btnSPPractice, R.id.btn15x15).get();
        assertEquals(1, practice.game.getPlayers().size());
        assertEquals(7, practice.game.getCurrentPlayer().getLetters().size());
        assertEquals(7, ((LinearLayout) practice.findViewById(R.id.letters)).getChildCount());
        // After dealing seven letters to the only player, the sack shows 99 left. The second
        // header widget stays GONE, since a view is only made visible when a PlayerWidget is built
        // for it.
        assertEquals("99", text(practice, R.id.txtLettersLeft));
        assertEquals("На потезу: Играч 1", text(practice, R.id.statusBar));
        assertEquals(View.GONE, practice.findViewById(R.id.pwWidget2).getVisibility());

        GameActivity pass = startGame(R.id.btnMPPass, R.id.btn11x11).get();
        assertEquals(11, pass.game.getBoardSize());
        assertEquals(7, pass.game.getPlayers().get(1).getLetters().size());
        // With two players dealt, the counter is compared with the sack itself instead of a fixed
        // number.
        assertEquals(String.valueOf(pass.game.getLettersSack().getLettersLeft()), text(pass, R.id.txtLettersLeft));
        assertEquals("Играч 2", text(pass, R.id.pwName2));
        assertEquals(View.VISIBLE, pass.findViewById(R.id.pwWidget2).getVisibility());
    }

    @Test
    public void validWordScoresWithBonusesRefillsTheShelfAndPassesTheTurn() throws Exception {
        GameActivity activity = startGame(R.id.btnMPPass, R.id.btn15x15).get();
        Game game = activity.game;
        giveLetters(game, "БАНКАОИ");
        int left = game.getLettersSack().getLettersLeft();
        // (3,7) doubles its letter, the start field (7,7) doubles the word: (4*2+1+1+2+1)*2
        lay(activity, "БАНКА", 3, 7, true);
        submit(activity);
        assertEquals(26, game.getPlayers().get(0).getScore());
        assertEquals("26", text(activity, R.id.pwScore1));
        // The shelf is refilled to seven, drawing one letter per laid tile, so five leave the
        // sack.
        assertEquals(7, game.getPlayers().get(0).getLetters().size());
        assertEquals(left - 5, game.getLettersSack().getLettersLeft());
        assertEquals(1, game.getCurrentPlayerIdx());
        assertEquals("На потезу: Играч 2", text(activity, R.id.statusBar));
        // Fields are indexed row*15+column, so 7*15+3 is the Б at column 3, row 7, which is now
        // fixed to the board.
        assertTrue(game.getBoard().getFieldsOnBoard().get(7 * 15 + 3).isStickedToTheBoard());
    }

    @Test
    public void eachRefusedMoveShowsItsMessage() throws Exception {
        GameActivity activity = startGame(R.id.btnSPPractice, R.id.btn15x15).get();
        Game game = activity.game;
        giveLetters(game, "БАНКАМА");
        // Submitting with nothing laid gives the word-not-found message.
        submit(activity);
        assertEquals(string(R.string.algo_word_not_found), text(activity, R.id.statusBar));

        // On the first move, a word that misses the centre is refused. Retreat then takes its
        // tiles back to the shelf.
        lay(activity, "БАНКА", 0, 0, true);
        submit(activity);
        assertEquals(string(R.string.algo_not_through_the_center), text(activity, R.id.statusBar));
        activity.findViewById(R.id.btnRetreat).performClick();

        // A single tile on the centre is refused as too short.
        drag(activity, 'Б', 7, 7);
        submit(activity);
        assertEquals(string(R.string.algo_word_too_short), text(activity, R.id.statusBar));

        // A second tile diagonal to the first forms no line, so the shape is refused. Both tiles
        // are then retreated.
        drag(activity, 'А', 8, 8);
        submit(activity);
        assertEquals(string(R.string.algo_word_incorrect_shape), text(activity, R.id.statusBar));
        activity.findViewById(R.id.btnRetreat).performClick();

        lay(activity, "БАНКА", 3, 7, true);
        submit(activity);
        // Practice has one player, so after БАНКА is accepted the same player moves again. МАМА in
        // the corner touches nothing, so it is refused as disconnected and the submit count stays
        // 1.
        giveLetters(game, "МАМАЕОИ");
        lay(activity, "МАМА", 0, 0, true);
        submit(activity);
        assertEquals(string(R.string.algo_words_disconnected), text(activity, R.id.statusBar));
        assertEquals(1, game.getSubmittedCount());
    }

    @Test
    public void unknownWordAsksWhetherItExists() throws Exception {
        GameActivity activity = startGame(R.id.btnSPPractice, R.id.btn15x15).get();
        Game game = activity.game;
        giveLetters(game, "МАМЕНАА");
        lay(activity, "МАМЕ", 6, 7, true);
        submit(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative answer means the word does not exist. A toast says so and the dictionary
        // learns it as invalid, so the next submit is refused at once in the status bar without
        // asking.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Реч МАМЕ није у речнику.", ShadowToast.getTextOfLatestToast());
        assertEquals(SmartDictionary.SDictResult.INVALID, game.getSmartDictionary().check("маме"));
        submit(activity);
        assertEquals("Реч МАМЕ сигурно није у речнику.", text(activity, R.id.statusBar));
        activity.findViewById(R.id.btnRetreat).performClick();

        // НАМА also asks. The positive answer teaches it as valid, and the move is accepted and
        // scored.
        lay(activity, "НАМА", 6, 7, true);
        submit(activity);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SmartDictionary.SDictResult.VALID, game.getSmartDictionary().check("нама"));
        assertEquals(1, game.getSubmittedCount());
        assertEquals(8, game.getCurrentPlayer().getScore());
    }

    @Test
    public void droppedJokerAsksForItsLetter() throws Exception {
        GameActivity activity = startGame(R.id.btnSPPractice, R.id.btn15x15).get();
        giveLetters(activity.game, "??АБВГД");
        LetterBlock field = activity.game.getBoard().getFieldsOnBoard().get(7 * 15 + 7);
        drag(activity, '?', 7, 7);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText("nj");
        // The joker takes the typed letter: Latin "nj" becomes Њ. The field scores 0, since the
        // joker has no value of its own.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Њ", field.getLetter());
        assertEquals(0, field.getScore());

        LetterBlock next = activity.game.getBoard().getFieldsOnBoard().get(7 * 15 + 8);
        drag(activity, '?', 8, 7);
        // Cancelling the letter dialog leaves the field empty and puts the joker back on the
        // shelf.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", next.getLetter());
        assertNotNull(activity.game.getLettersShelf().getLetter('?'));
    }

    @Test
    public void shelfButtonsRetreatShuffleAndExchange() throws Exception {
        GameActivity activity = startGame(R.id.btnSPPractice, R.id.btn15x15).get();
        Game game = activity.game;
        LinearLayout shelf = activity.findViewById(R.id.letters);
        giveLetters(game, "БАНКАОИ");
        lay(activity, "БАН", 7, 7, true);
        // Three laid letters leave four on the shelf. Retreat brings all seven back and empties
        // the fields.
        assertEquals(4, shelf.getChildCount());
        activity.findViewById(R.id.btnRetreat).performClick();
        assertEquals(7, shelf.getChildCount());
        assertEquals("", game.getBoard().getFieldsOnBoard().get(7 * 15 + 8).getLetter());

        // All seven are laid, so the shuffle below acts on an empty shelf.
        lay(activity, "БАНКАОИ", 4, 7, true);
        activity.findViewById(R.id.btnShuffle).performClick(); // an empty shelf has nothing to mix
        assertEquals(0, shelf.getChildCount());
        activity.findViewById(R.id.btnRetreat).performClick();

        activity.findViewById(R.id.btnShuffle).performClick();
        ArrayList<Character> shown = new ArrayList<>();
        for (int i = 0; i < shelf.getChildCount(); i++)
            shown.add(((LetterBlock) shelf.getChildAt(i)).getLetter().charAt(0));
        // Shuffle may change only the order, so the letters shown are sorted and compared with the
        // rack that was given.
        shown.sort(null);
        assertEquals(Arrays.asList('А', 'А', 'Б', 'И', 'К', 'Н', 'О'), shown);

        int left = game.getLettersSack().getLettersLeft();
        activity.findViewById(R.id.btnExchange).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Items 0 and 2 are chosen. Two letters go back to the sack and two are drawn, so the sack
        // count is unchanged, the shelf stays at seven, and the exchange counts as a submitted
        // move.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 2, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(left, game.getLettersSack().getLettersLeft());
        assertEquals(7, game.getCurrentPlayer().getLetters().size());
        assertEquals(1, game.getSubmittedCount());

        game.getLettersSack().setLettersFromLoad(new ArrayList<>(Arrays.asList('А', 'Б', 'В', 'Г', 'Д', 'Е')));
        // Resetting first means the null check below proves that no exchange dialog opened when
        // the sack held only six letters.
        ShadowDialog.reset();
        activity.findViewById(R.id.btnExchange).performClick();
        assertEquals(string(R.string.exchange_not_possible), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void skipDictionaryLookUpAndZoom() throws Exception {
        GameActivity activity = startGame(R.id.btnMPPass, R.id.btn15x15).get();
        Game game = activity.game;
        giveLetters(game, "БАНКАОИ");
        drag(activity, 'Б', 7, 7);
        activity.findViewById(R.id.btnSkipTurn).performClick();
        assertEquals(1, game.getCurrentPlayerIdx());
        // The laid Б goes back when the turn is skipped, so the centre field shows its own label
        // "Ст" again.
        assertEquals("Ст", game.getBoard().getFieldsOnBoard().get(7 * 15 + 7).getLetter());

        activity.findViewById(R.id.btnDictionary).performClick();
        // Idling lets the dictionary dialog open before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.input);
        input.setText("кућа");
        // The neutral button checks the word and keeps the dialog open, so several words can be
        // checked one after another.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("Реч кућа је у речнику.", ShadowToast.getTextOfLatestToast());
        input.setText("кућаа");
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("Реч кућаа није у речнику.", ShadowToast.getTextOfLatestToast());
        // The private loaded flag is cleared through reflection to reach the still-loading branch.
        // That branch shows a toast and leaves the dialog open.
        java.lang.reflect.Field loaded = SmartDictionary.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.set(game.getSmartDictionary(), false);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(string(R.string.dictionary_still_loading), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // pinch: two fingers moving apart on the board's scroll view
        View scroll = activity.findViewById(R.id.free_scroll);
        int width = activity.findViewById(R.id.board).getLayoutParams().width;
        long t = SystemClock.uptimeMillis();
        // The pinch starts with a spread of 150 and widens by 40 on each move. The board has to
        // grow wider, and the field text has to scale with it, beyond 0.4 of an unzoomed field's
        // width.
        scroll.onTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150));
        for (int i = 1; i <= 5; i++)
            scroll.onTouchEvent(pinch(t + 20 * i, MotionEvent.ACTION_MOVE, 150 + 40 * i));
        TableLayout board = activity.findViewById(R.id.board);
        assertTrue(board.getLayoutParams().width > width);
        LetterBlock field = game.getBoard().getFieldsOnBoard().get(0);
        assertTrue(((android.widget.TextView) field.findViewById(R.id.letter)).getTextSize() > width / 15 * 0.4f);

        // pinching on past the largest zoom (3) moves the board no more
        View across = activity.findViewById(R.id.hScroll);
        for (int i = 6; i <= 12; i++) {
            scroll.onTouchEvent(pinch(t + 20 * i, MotionEvent.ACTION_MOVE, 150 + 40 * i));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // At the largest zoom, the board is exactly three times its starting width.
        assertEquals(3 * width, board.getLayoutParams().width);
        int scrolled = across.getScrollX();
        scroll.onTouchEvent(pinch(t + 260, MotionEvent.ACTION_MOVE, 700));
        // One more spread at full zoom must not scroll the board either.
        assertEquals(scrolled, across.getScrollX());

        // one finger stays down after the pinch and moves on: the board follows it without a jump
        scroll.onTouchEvent(pinch(t + 280, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 700));
        scroll.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 300, 300, 0));
        // The real sleep separates the two one-finger moves in time. The board must then move by
        // exactly the 10 pixels the finger moved left, from 300 to 290.
        Thread.sleep(600);
        scroll.onTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 290, 300, 0));
        assertEquals(scrolled + 10, across.getScrollX());
    }

    private static MotionEvent pinch(long time, int action, int spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits at 150-spread and pointer 1 at 150+spread, both at y 150, so the
            // fingers are 2*spread apart. For example, spread 150 puts them at 0 and 300.
            coords[i].x = 150 + (i == 0 ? -spread : spread);
            coords[i].y = 150;
        }
        // The event carries two pointers, with precision 1 on both axes and zero for the meta
        // state, button state, device, edge flags, source and flags.
        return MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void backSavesAndContinueRestoresTheGame() throws Exception {
        ActivityController<GameActivity> controller = startGame(R.id.btnMPPass, R.id.btn13x13);
        GameActivity activity = controller.get();
        Game game = activity.game;
        giveLetters(game, "БАНКАОИ");
        // On 13x13, БАНКА from column 2 of row 6 covers columns 2 to 6 and crosses the centre at
        // (6,6). Its fourth letter, К, lands at index 6*13+5.
        lay(activity, "БАНКА", 2, 6, true);
        submit(activity);
        giveLetters(game, "МАМАЕОИ");
        drag(activity, 'О', 2, 7); // laid, not submitted
        // Copies are taken before saving, so the comparison after loading uses the values as they
        // were at save time.
        ArrayList<Character> secondPlayersLetters = new ArrayList<>(game.getPlayers().get(1).getLetters());
        ArrayList<Character> sack = new ArrayList<>(game.getLettersSack().getLettersForSave());

        activity.onBackPressed();
        // Back asks whether to save, and the positive answer saves and finishes the activity.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        // Continuing from the menu loads the saved game into a new activity.
        GameActivity restored = Robolectric.buildActivity(GameActivity.class, menuIntent(R.id.btnContinueGame, 0)).setup().get();
        Game loaded = restored.game;
        assertEquals(13, loaded.getBoardSize());
        assertEquals(1, loaded.getCurrentPlayerIdx());
        assertTrue(loaded.getPlayers().get(1) instanceof UserPlayer);
        assertEquals(game.getPlayers().get(0).getScore(), loaded.getPlayers().get(0).getScore());
        assertEquals(secondPlayersLetters, loaded.getPlayers().get(1).getLetters());
        assertEquals(sack, loaded.getLettersSack().getLettersForSave());
        assertEquals("К", loaded.getBoard().getFieldsOnBoard().get(6 * 13 + 5).getLetter());
        assertTrue(loaded.getBoard().getFieldsOnBoard().get(6 * 13 + 5).isStickedToTheBoard());
        assertEquals("О", loaded.getBoard().getFieldsOnBoard().get(7 * 13 + 2).getLetter());
        // The submitted К comes back fixed to the board. The О at 7*13+2 comes back laid but not
        // fixed, so the restored shelf holds six letters.
        assertFalse(loaded.getBoard().getFieldsOnBoard().get(7 * 13 + 2).isStickedToTheBoard());
        assertEquals(6, ((LinearLayout) restored.findViewById(R.id.letters)).getChildCount());
        assertEquals("На потезу: Играч 2", text(restored, R.id.statusBar));
    }

    @Test
    public void bottomButtonWithoutTextSizeKeepsTheLayoutsSize() {
        // The attribute set gives an icon and a text but no text size. The button must still show
        // both.
        BottomIconButton button = new BottomIconButton(org.robolectric.RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.bibIcon, "ic_shuffle").addAttribute(R.attr.bibText, "Мешај").build());
        assertEquals("Мешај", ((android.widget.TextView) button.findViewById(R.id.bottom_icon_button_text)).getText().toString());
        assertNotNull(((android.widget.ImageView) button.findViewById(R.id.bottom_icon_button_image_view)).getDrawable());
    }

    @Test
    public void gameEndsWithTheWinnerAndClearsTheSave() throws Exception {
        GameActivity activity = startGame(R.id.btnMPPass, R.id.btn15x15).get();
        Game game = activity.game;
        // A save is written first, so the end of the game can be seen to remove it.
        activity.getSharedPreferences("saved.game", 0).edit().putInt("gtype", 30).commit();
        game.getLettersSack().setLettersFromLoad(new ArrayList<>(Arrays.asList('А', 'Б')));
        game.getPlayers().get(0).setLetters(new ArrayList<>(Arrays.asList('А', '?')));
        game.getPlayers().get(1).setLetters(new ArrayList<>(Arrays.asList('Б')));
        // With two letters in the sack and small racks, four skips in a row, two per player, end
        // the game.
        for (int i = 0; i < 4; i++)
            activity.findViewById(R.id.btnSkipTurn).performClick();

        // letters left are taken off the score, the joker as 20
        assertEquals(-21, game.getPlayers().get(0).getScore());
        // Player 2 keeps only Б, worth 4. Player 1's -21 is А plus the joker's 20. The higher
        // score, -4, wins.
        assertEquals(-4, game.getPlayers().get(1).getScore());
        assertFalse(game.isGameRunning());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Игра је завршена. Победник је Играч 2 са -4 поена.",
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.getSharedPreferences("saved.game", 0).contains("gtype"));
        // Confirming the end-of-game dialog finishes the activity.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
