/*
 * Tests the dictionary singleton: lookups in the asset word sets, user lists that override them,
 * their persistence across a new instance, and the online submission of learned words. setUp picks
 * a free local port and makes it the JVM's HTTP proxy, so every Volley post goes there and fails
 * until a test starts WordServer on it. Loading and networking run on other threads, so tests wait
 * through waitUntil, which polls while running the main looper. tearDown clears the proxy so later
 * tests make no such detour.
 */
package crepes.and.geeks.sklapalica;

import static crepes.and.geeks.sklapalica.TestSupport.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.sun.net.httpserver.HttpServer;

import crepes.and.geeks.sklapalica.SmartDictionary.SDictResult;
import crepes.and.geeks.sklapalica.game.Game;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Set;

import wordserver.WordServer;

@RunWith(RobolectricTestRunner.class)
public class SmartDictionaryTest {

    /** Letter strings that are surely no Serbian words. */
    private static final String W1 = "кфжбљ", W2 = "џгфцк", W3 = "пшзхњ";

    /** Volley reaches the word server only through this proxy port; nothing listens unless a test starts the stand-in. */
    private int port;

    @Before
    public void setUp() throws Exception {
        resetDictionary();
        // Port 0 lets the system choose a free port; the socket is closed at once so that port
        // stays free for a server started later.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void loadsTheAssetsAndInvalidWordsWin() throws Exception {
        // An asset word checks VALID and a random letter string UNKNOWN until it is added to the
        // valid user list.
        SmartDictionary dictionary = loaded(Robolectric.buildActivity(MenuActivity.class).setup().get());
        assertEquals(SDictResult.VALID, dictionary.check("мама"));
        assertEquals(SDictResult.UNKNOWN, dictionary.check(W1));
        dictionary.addValidUserWord(W1);
        assertEquals(SDictResult.VALID, dictionary.check(W1));
        // An asset word put on the invalid user list checks INVALID, so that list outranks the
        // asset words.
        dictionary.addInvalidUserWord("мама");
        assertEquals(SDictResult.INVALID, dictionary.check("мама"));
    }

    @Test
    public void learnedWordsSurviveARestart() throws Exception {
        ActivityController<GameActivity> controller = startGame(R.id.btnSPPractice, R.id.btn15x15);
        Game game = controller.get().game;
        game.getSmartDictionary().addValidUserWord(W1);
        game.getSmartDictionary().addInvalidUserWord("кућа");
        controller.pause(); // onPause stops the game, which saves the user lists
        // The new instance has nothing in memory, so these results must come from what the pause
        // stored.
        resetDictionary();
        SmartDictionary restarted = loaded(Robolectric.buildActivity(MenuActivity.class).setup().get());
        assertEquals(SDictResult.VALID, restarted.check(W1));
        assertEquals(SDictResult.INVALID, restarted.check("кућа"));
    }

    /** Unsent words stay queued; a category of exactly three is posted whole and cleared on the 200, an empty one is not posted. */
    @Test
    public void queuedWordsArePostedOnceTheServerAnswers() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        SmartDictionary dictionary = loaded(activity);
        SharedPreferences online = activity.getSharedPreferences("online_words", 0);
        dictionary.addValidUserWord(W1);
        waitUntil(() -> errors() >= 1); // Volley gave up and delivered the error
        // Counts the Volley threads after the first post so the second post can be shown to add
        // none.
        long workers = volleyWorkers();
        dictionary.addValidUserWord(W2);
        waitUntil(() -> errors() >= 2);
        // After two failed posts both words are still queued in the VALID set.
        assertEquals(Set.of(W1, W2), online.getStringSet("VALID", null));
        assertEquals(workers, volleyWorkers()); // later posts go through the same queue

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Binds the server to the proxy port, logging each request into out.
        HttpServer server = WordServer.start(port, new PrintStream(out, true, UTF_8));
        try {
            // The third word completes the queue; waiting stops when the set is emptied or an
            // INVALID post shows up, which the one-line check below would reject.
            dictionary.addValidUserWord(W3);
            waitUntil(() -> online.getStringSet("VALID", Set.of()).isEmpty() || out.toString(UTF_8).contains("type=INVALID"));
        } finally {
            server.stop(0);
        }
        String log = out.toString(UTF_8);
        // Exactly one request: the three words went out in a single post and the empty INVALID
        // category was not posted.
        assertEquals(log, 1, log.lines().count());
        // The logged URI is absolute because the request came through the proxy; uid must equal
        // the id the dictionary stored.
        assertTrue(log, log.startsWith("POST http://studio.example/sklapalica/submit/submit.php {type=VALID, uid="
                + online.getString("uniqUserID", null) + ", words="));
        // Each word must be followed by a comma in the words value, which holds in any order the
        // set sends them.
        for (String word : new String[] {W1, W2, W3})
            assertTrue(log, log.contains(word + ","));
    }

    private static SmartDictionary loaded(AppCompatActivity activity) throws InterruptedException {
        SmartDictionary dictionary = SmartDictionary.getInstance(activity);
        waitUntil(dictionary::isLoaded);
        return dictionary;
    }

    private static long volleyWorkers() {
        // Counts live NetworkDispatcher threads, which each Volley request queue runs.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    /** Failed posts the dictionary logged. */
    private static int errors() {
        return ShadowLog.getLogsForTag("Error.Response").size();
    }
}
