package crepes.and.geeks.sklapalica;

import static crepes.and.geeks.sklapalica.TestSupport.*;
import static org.junit.Assert.*;

import crepes.and.geeks.sklapalica.game.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Before
    public void setUp() throws Exception {
        resetDictionary();
    }

    @Test
    public void validWordScoresAndPassesTheTurn() throws Exception {
        long t = System.currentTimeMillis();
        ActivityController<GameActivity> controller = startGame(R.id.btnMPPass, R.id.btn15x15);
        System.out.println("loaded in " + (System.currentTimeMillis() - t));
        GameActivity activity = controller.get();
        Game game = activity.game;
        giveLetters(game, "МАМАЕОИ");
        lay(activity, "МАМА", 6, 7, true);
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals(8, game.getPlayers().get(0).getScore());
        assertEquals(1, game.getCurrentPlayerIdx());
        assertEquals(7, game.getPlayers().get(0).getLetters().size());
        System.out.println(text(activity, R.id.statusBar) + " / " + text(activity, R.id.pwScore1) + " / " + text(activity, R.id.txtLettersLeft));
    }
}
