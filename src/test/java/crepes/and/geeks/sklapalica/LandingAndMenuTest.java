/*
 * Drives the landing and menu screens on Robolectric's paused main looper: idle advances virtual
 * time and next reads the activity each screen started. The landing tests check the timed hand-off
 * to the menu and how pausing, resuming and the logo click change it. The menu tests check the
 * first-run about page, the board-size dialog and the overwrite warning before new games, the
 * demo, continue and exit buttons. Preferences are written into the app's own files before a
 * screen is built or resumed, so the screen reads them then.
 */
package crepes.and.geeks.sklapalica;

import static crepes.and.geeks.sklapalica.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import crepes.and.geeks.sklapalica.game.GameType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LandingAndMenuTest {

    @Before
    public void setUp() throws Exception {
        // Drops the dictionary singleton so no test reuses one bound to an earlier test's
        // application.
        resetDictionary();
    }

    @Test
    public void landingOpensMenuAfter1200msUnlessLeftBefore() {
        ActivityController<WelcomeActivity> landing = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // 600 ms pass, then the pause, and the 2000 ms after it start nothing, so the hand-off
        // does not fire while paused. After the resume, 1100 ms still start nothing and the menu
        // comes at 1200 ms, so the full delay counts again from the resume and the 600 ms before
        // the pause are not credited.
        idle(600);
        landing.pause();
        idle(2000);
        assertNull(next(landing.get()));
        landing.resume();
        idle(1100);
        assertNull(next(landing.get()));
        idle(100);
        assertEquals(MenuActivity.class.getName(), next(landing.get()).getComponent().getClassName());
        assertTrue(landing.get().isFinishing()); // back from the menu leaves the app
    }

    @Test
    public void logoOpensStudioPageAndMenuRightOnReturn() {
        ActivityController<WelcomeActivity> landing = Robolectric.buildActivity(WelcomeActivity.class).setup();
        landing.get().findViewById(R.id.company_logo).performClick();
        Intent web = next(landing.get());
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.studio.example/", web.getDataString());
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Coming back from the browser opens the menu at once instead of waiting out the delay.
        landing.pause().resume();
        assertEquals(MenuActivity.class.getName(), next(landing.get()).getComponent().getClassName());
        assertTrue(landing.get().isFinishing());
        // Idling well past the delay starts nothing more, so the timed hand-off was dropped and
        // the menu is started only once.
        idle(2000);
        assertNull(next(landing.get()));
    }

    @Test
    public void aboutShowsTheAboutPageOnFirstRunOnly() {
        // No first_run value is stored yet, so building the menu shows the about page.
        Robolectric.buildActivity(MenuActivity.class).setup();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        WebView page = find(about.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Џокер (?) може да замени било које слово."));
        // The count of shown dialogs staying at 1 proves the second menu showed no about page.
        Robolectric.buildActivity(MenuActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void newGamesAskBoardSizeAndWarnOverASave() {
        // Marking the first run as done keeps the about page away, so the latest dialog is the one
        // the buttons open.
        prefs("game-settings").edit().putBoolean("first_run", false).commit();
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        int[] buttons = {R.id.btnSPPractice, R.id.btnSPvsComputer, R.id.btnMPPass};
        int[] sizes = {R.id.btn15x15, R.id.btn13x13, R.id.btn11x11};
        GameType[] types = {GameType.SP_EXERCISE, GameType.SP_VS_COMPUTER, GameType.MP_PASS};
        // Each round pairs a button with a size: i = 0 gives practice at 15, i = 1 versus the
        // computer at 13, i = 2 pass-and-play at 11, matching 15 - 2 * i.
        for (int i = 0; i < 3; i++) {
            menu.get().findViewById(buttons[i]).performClick();
            assertNull(next(menu.get()));
            ShadowDialog.getLatestDialog().findViewById(sizes[i]).performClick();
            assertGame(next(menu.get()), types[i], 15 - 2 * i);
            // Runs work already posted to the looper without moving time, then puts the menu
            // through pause and resume before the next round.
            idle(0);
            menu.pause().resume();
        }

        // A stored gtype alone makes the menu treat a save as present once it resumes.
        prefs("saved.game").edit().putInt("gtype", GameType.SP_EXERCISE.getValue()).commit();
        menu.pause().resume();
        menu.get().findViewById(R.id.btnSPvsComputer).performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // The warning is a different dialog from the size picker: it has no size buttons.
        assertNull(warning.findViewById(R.id.btn15x15));
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts no game yet; the size dialog appears only after the looper runs.
        idle(0);
        assertNull(next(menu.get()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn13x13).performClick();
        assertGame(next(menu.get()), GameType.SP_VS_COMPUTER, 13);
    }

    @Test
    public void demoStarts15GameAtOnceEvenOverASave() {
        prefs("game-settings").edit().putBoolean("first_run", false).commit();
        prefs("saved.game").edit().putInt("gtype", GameType.SP_EXERCISE.getValue()).commit();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.btnDemoGame).performClick();
        assertGame(next(menu), GameType.DEMO, 15);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void continueIsEnabledExactlyWhileASaveExists() {
        prefs("game-settings").edit().putBoolean("first_run", false).commit();
        prefs("saved.game").edit().putInt("gtype", GameType.MP_PASS.getValue()).commit();
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        View cont = menu.get().findViewById(R.id.btnContinueGame);
        assertTrue(cont.isEnabled());
        cont.performClick();
        Intent game = next(menu.get());
        assertEquals(GameType.CONTINUE, game.getSerializableExtra("gtype"));
        assertFalse(game.hasExtra("boardsize"));

        prefs("saved.game").edit().clear().commit();
        menu.pause().resume();
        idle(1000);
        assertFalse(cont.isEnabled());
    }

    @Test
    public void exitFinishesTheMenu() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.btnExitGame).performClick();
        assertTrue(menu.isFinishing());
    }

    private static void assertGame(Intent game, GameType type, int boardSize) {
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(type, game.getSerializableExtra("gtype"));
        // A missing board size reads as the default 0 and fails the comparison instead of
        // throwing.
        assertEquals(boardSize, game.getIntExtra("boardsize", 0));
    }

    private static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE; these are the same files the app reads and writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private static Intent next(Activity activity) {
        // Removes and returns the oldest intent started and not yet read, or null when there is
        // none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then; 0 runs only what
        // is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first search returning the first view of the type, or null; leaves end the loop since
     * they fail the ViewGroup check.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }
}
