package crepes.and.geeks.sklapalica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import crepes.and.geeks.sklapalica.game.Game;
import crepes.and.geeks.sklapalica.game.LetterBlock;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Shared steps of the tests: a fresh dictionary per test, games started through the menu's own
 * intent, and letters dragged through the shelf's and board's own listeners.
 */
class TestSupport {

    /** The dictionary is a singleton; each test gets a new one bound to its own application. */
    static void resetDictionary() throws Exception {
        Field singleton = SmartDictionary.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Clicks a menu button (and the board size, when asked) and returns the intent it starts. As
     * behind the landing screen, the dictionary has loaded by then.
     */
    static Intent menuIntent(int buttonId, int sizeButtonId) throws InterruptedException {
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        waitUntil(() -> SmartDictionary.getInstance(menu.get()).isLoaded());
        menu.get().getSharedPreferences("game-settings", 0).edit().putBoolean("first_run", false).commit();
        menu.get().findViewById(buttonId).performClick();
        if (sizeButtonId != 0)
            ShadowDialog.getLatestDialog().findViewById(sizeButtonId).performClick();
        return shadowOf(menu.get()).getNextStartedActivity();
    }

    static ActivityController<GameActivity> startGame(int buttonId, int sizeButtonId) throws Exception {
        return Robolectric.buildActivity(GameActivity.class, menuIntent(buttonId, sizeButtonId)).setup();
    }

    static ArrayList<Character> letters(String letters) {
        ArrayList<Character> list = new ArrayList<>();
        for (char c : letters.toCharArray())
            list.add(c);
        return list;
    }

    /** Gives the player on turn these letters, on the shelf too. */
    static void giveLetters(Game game, String letters) {
        game.getCurrentPlayer().setLetters(letters(letters));
        game.getLettersShelf().showTheseLetters(letters(letters), true);
    }

    /** Drags the shelf letter to board field (x, y): the drop lands two rows below the field. */
    static void drag(GameActivity activity, char letter, int x, int y) {
        LetterBlock block = activity.game.getLettersShelf().getLetter(letter);
        block.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        LetterBlock under = activity.game.getBoard().getFieldsOnBoard().get((y + 2) * activity.game.getBoardSize() + x);
        View shelf = activity.findViewById(R.id.letters);
        under.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, block));
        shelf.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, block));
        under.dispatchDragEvent(event(DragEvent.ACTION_DROP, block));
        shelf.dispatchDragEvent(event(DragEvent.ACTION_DRAG_ENDED, block));
    }

    /** Lays a word from (x, y), across or down, letter by letter from the shelf. */
    static void lay(GameActivity activity, String word, int x, int y, boolean across) {
        for (int i = 0; i < word.length(); i++)
            drag(activity, word.charAt(i), across ? x + i : x, across ? y : y + i);
    }

    /** Presses a button of the latest dialog; the dialog hands the click on through the main looper. */
    static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DragEvent event(int action, Object localState) {
        return DragEventBuilder.newBuilder().setAction(action).setLocalState(localState).build();
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
