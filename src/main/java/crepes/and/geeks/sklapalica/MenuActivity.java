/*
 * Runs the main menu: onCreate wires each game button to a game type, and onResume rechecks
 * whether a saved game exists in private shared preferences. Every game button goes through
 * startNewGameIfThereIsNoSavedGame. For a continued or demo game it starts at once. For a new game
 * it asks before overwriting a save, or opens the board-size dialog directly. That dialog is built
 * by chooseBoardSizeAndStartGame behind the userMadeAChoice guard, and each size button ends in
 * startGameActivity. startGameActivity launches GameActivity with the type and size as extras and
 * cancels the dialog. The About button shows a bundled HTML page and is clicked automatically on
 * the very first resume.
 */
package crepes.and.geeks.sklapalica;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import crepes.and.geeks.sklapalica.game.Game;
import crepes.and.geeks.sklapalica.game.GameSerializer;
import crepes.and.geeks.sklapalica.game.GameType;
import crepes.and.geeks.sklapalica.utils.CustomAlertDialogBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class MenuActivity extends AppCompatActivity {

    /**
     * Set in onResume from the saved-game preferences and read when a new game is requested, to
     * decide whether to warn before overwriting a save.
     */
    private boolean savedGameExists = false;
    /**
     * Stops a second board-size dialog from opening, for example on a quick double tap; cleared
     * when the dialog is cancelled and on every resume.
     */
    private boolean userMadeAChoice = false;

    /**
     * Latest board-size dialog, kept so startGameActivity can close it once the game has been
     * launched.
     */
    AlertDialog chooseBoardSize = null;

    /**
     * Name of a preferences file that holds only the first_run flag, separate from the saved-game
     * preferences.
     */
    private static String GAME_SETTINGS = "game-settings";

    @Override
    protected void onResume()
    {
        super.onResume();

        // A save counts as existing when the stored game type differs from UNKNOWN, which is also
        // the default returned when no type was ever written.
        SharedPreferences prefs = getSharedPreferences(
                GameSerializer.SAVED_GAME_FILENAME,
                MODE_PRIVATE);

        savedGameExists = prefs.getInt(
                Game.GAME_TYPE_KEY,
                GameType.UNKNOWN.getValue()) != GameType.UNKNOWN.getValue();

        // Enabled exactly while a save exists, and enabled once more after a short delay below
        findViewById(R.id.btnContinueGame).setEnabled(savedGameExists);

        final Handler handler = new Handler();
        // Rereads the preferences half a second later and can only enable the button, never
        // disable it, so a save written in that window still unlocks Continue.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = getSharedPreferences(
                        GameSerializer.SAVED_GAME_FILENAME,
                        MODE_PRIVATE);

                if (prefs.getInt(
                        Game.GAME_TYPE_KEY,
                        GameType.UNKNOWN.getValue()) != GameType.UNKNOWN.getValue()) {
                    findViewById(R.id.btnContinueGame).setEnabled(true);
                }
            }
        }, 500);

        SharedPreferences settings = getSharedPreferences(GAME_SETTINGS, 0);
        // The missing key defaults to true, so a fresh install opens the About dialog on its first
        // resume; committing false straight away keeps it from opening again.
        if (settings.getBoolean("first_run", true))
        {
            findViewById(R.id.btnAboutGame).performClick();
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("first_run", false);
            editor.commit();
        }

        // Hidden on every resume, which keeps this game type out of the menu even though a
        // listener is wired for it below.
        findViewById(R.id.btnSPvsTeachComputer).setVisibility(View.GONE);

        // Reset so a board size can be chosen again after coming back from a game.
        userMadeAChoice = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        configureButtons();
    }

    /**
     * Every game button passes its type to startNewGameIfThereIsNoSavedGame; About and Exit are
     * handled separately.
     */
    private void configureButtons()
    {
        Button btnContinueGame = findViewById(R.id.btnContinueGame);
        Button btnSPPractice = findViewById(R.id.btnSPPractice);
        Button btnSPvsComputer = findViewById(R.id.btnSPvsComputer);
        Button btnSPvsTeachComputer = findViewById(R.id.btnSPvsTeachComputer);
        Button btnMPPass = findViewById(R.id.btnMPPass);

        btnContinueGame.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startNewGameIfThereIsNoSavedGame(GameType.CONTINUE);
            }
        });
        btnSPPractice.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startNewGameIfThereIsNoSavedGame(GameType.SP_EXERCISE);
            }
        });
        btnSPvsComputer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startNewGameIfThereIsNoSavedGame(GameType.SP_VS_COMPUTER);
            }
        });
        btnSPvsTeachComputer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startNewGameIfThereIsNoSavedGame(GameType.SP_VS_TEACH_COMPUTER);
            }
        });
        btnMPPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNewGameIfThereIsNoSavedGame(GameType.MP_PASS);
            }
        });

        Button btnAboutGame = findViewById(R.id.btnAboutGame);
        Button btnDemoGame = findViewById(R.id.btnDemoGame);
        Button btnExitGame = findViewById(R.id.btnExitGame);

        btnAboutGame.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                WebView wv = new WebView(getApplicationContext());

                String data = "";
                try {
                    // readLine strips line breaks, so the page is joined into one string without
                    // them; if the asset cannot be read, data stays empty and the dialog still
                    // opens with a blank page.
                    BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open("about/about.html")));
                    String line;
                    StringBuilder buffer = new StringBuilder(1024 * 10);
                    while ((line=in.readLine())!=null)
                        buffer.append(line);
                    in.close();

                    data = buffer.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The asset base URL lets relative links and images in the page resolve inside the
                // about asset folder.
                wv.loadDataWithBaseURL("file:///android_asset/about/", data, "text/html", "utf-8", null);

                // Transparent so the dialog's themed background shows behind the page.
                wv.setBackgroundColor(Color.TRANSPARENT);

                CustomAlertDialogBuilder alertDialogBuild=new CustomAlertDialogBuilder(
                        MenuActivity.this,
                        R.style.CustomAlertDialogTheme);

                alertDialogBuild.setTitle(
                        getResources().getString(R.string.about_game),
                        CustomAlertDialogBuilder.DialogType.NEUTRAL);

                // The neutral button has no listener, so it only dismisses the dialog.
                alertDialogBuild
                        .getBuilder()
                        .setView(wv)
                        .setNeutralButton(
                                getResources().getString(R.string.ok),
                                null)
                        .show();
            }
        });

        btnDemoGame.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startNewGameIfThereIsNoSavedGame(GameType.DEMO);
            }
        });

        btnExitGame.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void chooseBoardSizeAndStartGame(GameType gameType) {

        // A dialog is already open or a size was already picked, so this request is ignored until
        // the flag is cleared.
        if (userMadeAChoice) {
            return;
        }

        userMadeAChoice = true;

        CustomAlertDialogBuilder alertDialogBuild=new CustomAlertDialogBuilder(
                MenuActivity.this,
                R.style.CustomAlertDialogTheme);

        alertDialogBuild.setTitle(
                getResources().getString(R.string.choose_board_size),
                CustomAlertDialogBuilder.DialogType.NEUTRAL);

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Inflated without a parent; setView below makes the dialog its container.
        View dialogButtons = inflater.inflate(R.layout.board_size_layout, null, false);

        alertDialogBuild.getBuilder().setView(dialogButtons);

        Button btn15x15 = dialogButtons.findViewById(R.id.btn15x15);
        Button btn13x13 = dialogButtons.findViewById(R.id.btn13x13);
        Button btn11x11 = dialogButtons.findViewById(R.id.btn11x11);

        // Each size button disables all three before launching, so a second tap cannot start
        // another game while this one is opening.
        btn15x15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn11x11.setEnabled(false);
                btn13x13.setEnabled(false);
                btn15x15.setEnabled(false);

                startGameActivity(gameType, 15);
            }
        });

        btn13x13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn11x11.setEnabled(false);
                btn13x13.setEnabled(false);
                btn15x15.setEnabled(false);

                startGameActivity(gameType, 13);
            }
        });

        btn11x11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn11x11.setEnabled(false);
                btn13x13.setEnabled(false);
                btn15x15.setEnabled(false);

                startGameActivity(gameType, 11);
            }
        });

        // Runs both when the user backs out and when startGameActivity calls cancel(), so either
        // way the guard is lifted.
        alertDialogBuild.getBuilder().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                userMadeAChoice = false;
            }
        });

        alertDialogBuild.getBuilder().setCancelable(true);

        // Kept in the field so startGameActivity can close it after launching.
        chooseBoardSize = alertDialogBuild.getBuilder().create();
        chooseBoardSize.show();
    }

    /**
     * Routes a menu choice: CONTINUE starts with size 0, which is not sent, DEMO always uses 15,
     * and other types either confirm overwriting a save or go straight to the size dialog.
     */
    private void startNewGameIfThereIsNoSavedGame(GameType gameType)
    {
        if (gameType == GameType.CONTINUE) {
            startGameActivity(gameType, 0);
        } else if (gameType == GameType.DEMO) {
            startGameActivity(gameType, 15);
        } else if (savedGameExists && gameType != GameType.CONTINUE) {
            // Reached only for new-game types while a save exists; the dialog is not cancelable,
            // so the user must answer Yes, which leads to the size dialog, or No, which does
            // nothing.
            CustomAlertDialogBuilder alertDialogBuild=new CustomAlertDialogBuilder(
                    MenuActivity.this,
                    R.style.CustomAlertDialogTheme);

            alertDialogBuild.setTitle(
                    getResources().getString(R.string.app_name_cir),
                    CustomAlertDialogBuilder.DialogType.WARNING);
            alertDialogBuild.setMessage(getResources().getString(R.string.new_game_over_saved_one));

            alertDialogBuild
                    .getBuilder()
                    .setPositiveButton(
                            getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    chooseBoardSizeAndStartGame(gameType);
                                }
                            })
                    .setNegativeButton(
                            getResources().getString(R.string.no),
                            null)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            chooseBoardSizeAndStartGame(gameType);
        }
    }

    private void startGameActivity(GameType gameType, int boardSize) {
        Intent gameIntent = new Intent(MenuActivity.this, GameActivity.class);
        gameIntent.putExtra(Game.GAME_TYPE_KEY, gameType);
        // For CONTINUE the boardSize argument is not passed on; only the game type goes in the
        // intent.
        if (gameType != GameType.CONTINUE) {
            gameIntent.putExtra(Game.BOARD_SIZE_KEY, boardSize);
        }
        startActivity(gameIntent);
        // Null until a size dialog has been built; cancelling it closes the dialog behind the
        // launched game and, through its cancel listener, clears userMadeAChoice.
        if (chooseBoardSize != null) {
            chooseBoardSize.cancel();
        }
    }
}
