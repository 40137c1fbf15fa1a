/*
 * Runs one game session on screen. It reads the game type and board size from the launching intent
 * or the saved state, then in onResume builds the players, sack, shelf, board and word algorithms
 * and registers them with Game; a continued game is loaded from GameSerializer and its unsubmitted
 * letters are put back on the board. onPause records those pending letters in preferences and
 * serializes the running game, and onSaveInstanceState marks the session as one to continue. The
 * GameEventListener answers events raised by Game: refilling letters and adding score, the
 * end-of-game dialog, locking the controls while another player thinks, and letting the user
 * confirm computer words. Button handlers drive submitting, retreating, shuffling, exchanging,
 * skipping, dictionary lookups and a background best-word search.
 */
package crepes.and.geeks.sklapalica;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import crepes.and.geeks.sklapalica.algorithm.AlgoResult;
import crepes.and.geeks.sklapalica.algorithm.AlgoResultsCode;
import crepes.and.geeks.sklapalica.algorithm.BestWordAlgorithm;
import crepes.and.geeks.sklapalica.algorithm.SklapalicaAlgorithm;
import crepes.and.geeks.sklapalica.freescroll.FreeScrollView;
import crepes.and.geeks.sklapalica.freescroll.ZoomListener;
import crepes.and.geeks.sklapalica.game.Board;
import crepes.and.geeks.sklapalica.game.BoardFieldsConfigurations;
import crepes.and.geeks.sklapalica.game.Game;
import crepes.and.geeks.sklapalica.game.GameEventListener;
import crepes.and.geeks.sklapalica.game.GameSerializer;
import crepes.and.geeks.sklapalica.game.GameType;
import crepes.and.geeks.sklapalica.game.LetterBlock;
import crepes.and.geeks.sklapalica.game.LettersSack;
import crepes.and.geeks.sklapalica.game.LettersSackConfigurations;
import crepes.and.geeks.sklapalica.game.LettersShelf;
import crepes.and.geeks.sklapalica.players.AIPlayer;
import crepes.and.geeks.sklapalica.players.Player;
import crepes.and.geeks.sklapalica.players.PlayerWidget;
import crepes.and.geeks.sklapalica.players.UserPlayer;
import crepes.and.geeks.sklapalica.utils.ChrIntPair;
import crepes.and.geeks.sklapalica.utils.CustomAlertDialogBuilder;
import crepes.and.geeks.sklapalica.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

/**
 * Activity that owns the session. Its game objects are built again on each onResume and saved on
 * each onPause, so they live only between those two calls.
 */
public class GameActivity extends AppCompatActivity {

    // saving and resuming games
    private GameSerializer gameSerializer;

    // these things must be created always
    Game game = null;
    /**
     * Looked up on each onResume. It hosts the player widgets and is disabled together with the
     * buttons while another player is thinking.
     */
    private RelativeLayout header = null;
    /**
     * Built in onResume before any event can reach gameEventListener, which writes turn and
     * thinking messages to it.
     */
    private StatusBar statusBar = null;
    /**
     * Created from the letters left after dealing. The exchange button reads how many letters it
     * still holds.
     */
    private LettersSack lettersSack = null;

    // those we will create here
    private SklapalicaAlgorithm algorithm = null;
    /**
     * Also handed to Game, so code that goes through game.getBoard() uses this same instance.
     */
    private Board board = null;
    private LettersShelf lettersShelf = null;
    private BestWordAlgorithm bestWordAlgorithm = null;

    /**
     * Starts as UNKNOWN and is set by readBundle. A continued game replaces it with the loaded
     * game's own type, and onSaveInstanceState switches it to CONTINUE except for a demo.
     */
    private GameType gameType = GameType.UNKNOWN;
    /**
     * Stays 0 until readBundle sets it for a new game, or until the loaded game supplies it for a
     * continued one.
     */
    private int boardSize = 0;

    /**
     * True between anotherPlayerStartsThinking and anotherPlayerStopsThinking. A second start call
     * while it is set throws, and onPause clears it because the whole game is rebuilt on resume.
     */
    private boolean otherPlayerIsThinking = false;

    // GAME EVENTS
    GameEventListener gameEventListener = new GameEventListener() {

        // A joker dropped on the board opens the dialog that asks which letter it stands for.
        @Override
        public void jokerDropped(LetterBlock jokerBlock) {
            makeJokerDialog(jokerBlock);
        }

        // Runs before a submitted move is finished. It takes the placed letters out of the current
        // player's rack, refills the rack from the sack, and adds the move's score.
        @Override
        public void preBoardSubmitted(AlgoResult result) {
            // A null result returns before the rack or the score is touched.
            if(result == null)
                return;

            // remove the placed letters from current players letters
            ArrayList<Character> currentPlayerLetters = game.getCurrentPlayer().getLetters();
            // Each new letter is upper-cased and one matching entry is removed;
            // List.remove(Object) drops only the first match, so a rack [A, B, A] with new letter
            // 'a' becomes [B, A]. A letter missing from the rack is skipped.
            for (Character ch : board.getNewLetters(true)) {
                if(currentPlayerLetters.contains(Character.toUpperCase(ch)))
                    currentPlayerLetters.remove(Character.valueOf(Character.toUpperCase(ch)));
            }
            // The edited list is written back to the player.
            game.getCurrentPlayer().setLetters(currentPlayerLetters);

            // draw the new letters from the sack
            while (game.getCurrentPlayer().getLetters().size() < 7) {
                Character randomLetter = lettersSack.getRandomLetter();
                if(randomLetter == null)
                    break; // no more letters left
                game.getCurrentPlayer().getLetters().add(randomLetter);
            }

            // update the score
            game.getCurrentPlayer().setScore(game.getCurrentPlayer().getScore() + result.score);
        }

        // Nothing happens here once a move has been submitted.
        @Override
        public void postBoardSubmitted() {

        }

        // May be called on a background thread, so the dialog is wrapped in a Runnable that runs
        // directly on the main thread or is posted to it with runOnUiThread.
        @Override
        public void gameEnded(final String playerName, final int winnerScore) {

            // The saved game is cleared first, on whichever thread made the call, before the
            // dialog is built.
            gameSerializer.clearSavedGame();

            Runnable endOfGameRunnable = new Runnable() {
                @Override
                public void run() {
                    // GAME OVER
                    CustomAlertDialogBuilder dialogBuilder = new CustomAlertDialogBuilder(GameActivity.this, R.style.CustomAlertDialogTheme);
                    dialogBuilder.setTitle(getResources().getString(R.string.congratulations), CustomAlertDialogBuilder.DialogType.SUCCESS);
                    // An exercise has only one player, so its message has no winner. The other
                    // game types format the winner's name and score into the message.
                    if (game.getType() == GameType.SP_EXERCISE) {
                        dialogBuilder.setMessage(getResources().getString(R.string.game_over_sp_message));
                    } else {
                        dialogBuilder.setMessage(String.format(getResources().getString(R.string.game_over_mp_message), playerName, winnerScore));
                    }
                    // The dialog cannot be cancelled, so the only way out is OK, which closes the
                    // activity.
                    dialogBuilder.getBuilder().setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            GameActivity.this.finish();
                                        }
                                    }).create().show();
                }
            };

            // Do the thing above in the context of the UI-Thread.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                // UI-Thread
                endOfGameRunnable.run();
            } else {
                // BackgroundThread
                GameActivity.this.runOnUiThread(endOfGameRunnable);
            }
        }

        @Override
        public void playerTurnChanged(String playerName) {
            // The turn message is shown in green with the name given by Game.
            statusBar.setGreen(String.format(getResources().getString(R.string.player_turn), playerName));
        }

        @Override
        public void anotherPlayerStartsThinking(String nameOfTheAIPlayer, boolean isComputer) {

            // Nested thinking is not allowed. A second call before anotherPlayerStopsThinking
            // throws instead of stacking.
            if(otherPlayerIsThinking)
                throw new AssertionError("Another player is still thinking.");
            otherPlayerIsThinking = true;

            // disable all buttons
            ArrayList<View> btns = new ArrayList<>();
            // Every action button and the header are collected so that none of them can start a
            // move while the other player is working.
            btns.add(findViewById(R.id.btnRetreat));
            btns.add(findViewById(R.id.btnSubmit));
            btns.add(findViewById(R.id.btnDictionary));
            btns.add(findViewById(R.id.btnBestWord));
            btns.add(findViewById(R.id.btnExchange));
            btns.add(findViewById(R.id.btnShuffle));
            btns.add(findViewById(R.id.btnSkipTurn));
            btns.add(header);

            // disable all of the views
            for (View b : btns) {
                b.setEnabled(false);
            }

            // change the color of bottom two buttons
            ((Button) findViewById(R.id.btnRetreat)).setTextColor(Color.GRAY);
            ((Button) findViewById(R.id.btnSubmit)).setTextColor(Color.GRAY);

            // show to the user that computer is thinking
            statusBar.setNeutral(nameOfTheAIPlayer + ": " + getResources().getString(R.string.thinking));


        }

        @Override
        public void anotherPlayerStopsThinking() {
            // The flag is reset without checking that it was set, so a call while nobody is
            // thinking just enables everything again.
            otherPlayerIsThinking = false;

            // enable all buttons
            ArrayList<View> btns = new ArrayList<>();
            // Same set of views as in anotherPlayerStartsThinking. The two lists must stay the
            // same, or a control would stay disabled after thinking ends.
            btns.add(findViewById(R.id.btnRetreat));
            btns.add(findViewById(R.id.btnSubmit));
            btns.add(findViewById(R.id.btnDictionary));
            btns.add(findViewById(R.id.btnBestWord));
            btns.add(findViewById(R.id.btnExchange));
            btns.add(findViewById(R.id.btnShuffle));
            btns.add(findViewById(R.id.btnSkipTurn));
            btns.add(header);

            // enable all of the views
            for (View b : btns) {
                b.setEnabled(true);
            }

            // change the color of bottom two buttons
            ((Button) findViewById(R.id.btnRetreat)).setTextColor(Color.WHITE);
            ((Button) findViewById(R.id.btnSubmit)).setTextColor(Color.WHITE);
        }

        // Shows the computer's words to the user for confirmation. The move is only placed and
        // submitted if every word shown is confirmed; otherwise the turn is repeated.
        @Override
        public void verifyComputersResult(AlgoResult algoResult, boolean horizontal, int x, int y, String word) {
            // the only purpose of this dialog is to train SmartDictionary so computer does not make illegal moves.
            // the user checks the words that exist; unchecked words are learned as invalid.

            if(!game.isGameRunning())
                return;

            // The dialog cannot be cancelled, so the Done button always runs and the thinking
            // state is always cleared.
            CustomAlertDialogBuilder dialogBuilder = new CustomAlertDialogBuilder(GameActivity.this, R.style.CustomAlertDialogTheme);
            dialogBuilder.getBuilder().setCancelable(false);
            dialogBuilder.setTitle(getResources().getString(R.string.verify_computer_title), CustomAlertDialogBuilder.DialogType.NEUTRAL);

            // only check words longer than 3 letters
            ArrayList<String> vWords = new ArrayList<>();
            // Only words of 4 or more letters are shown. Shorter ones are neither asked about nor
            // learned, and they do not block the move.
            for(String s : algoResult.words) {
                if (s.length() > 3) {
                    vWords.add(s);
                }
            }

            ArrayList<Integer> selectedItems;

            // When no word is long enough, the else branch submits the move at once without a
            // dialog.
            if(vWords.size() > 0) {
                String[] upperCaseWords = new String[vWords.size()];
                for (int i = 0; i < vWords.size(); i++) {
                    upperCaseWords[i] = vWords.get(i).toUpperCase();
                }
                selectedItems = new ArrayList<>();
                // All checkboxes start unchecked (null checked array), so a word the user leaves
                // alone counts as rejected.
                dialogBuilder.getBuilder().setMultiChoiceItems(upperCaseWords, null, new DialogInterface.OnMultiChoiceClickListener() {
                    // indexSelected contains the index of item (of which checkbox checked)
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
                        // selectedItems holds indexes into vWords. Unchecking removes the boxed
                        // Integer value, not the element at that position.
                        if (isChecked) {
                            // If the user checked the item, add it to the selected items
                            selectedItems.add(whichButton);
                        } else if (selectedItems.contains(whichButton)) {
                            // if the item is already selected then remove it
                            selectedItems.remove(Integer.valueOf(whichButton));
                        }
                    }                }
                );

                dialogBuilder.getBuilder().setIcon(android.R.drawable.ic_dialog_info);
                // Each shown word is recorded as valid or invalid in the SmartDictionary according
                // to its checkbox.
                dialogBuilder.getBuilder().setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // proccess checkboxes
                        for(int i = 0; i < vWords.size(); i++){
                            // Index i matches both the checkbox and vWords, because upperCaseWords
                            // was built from vWords in the same order.
                            if(selectedItems.contains(i))
                                game.getSmartDictionary().addValidUserWord(vWords.get(i));
                            else game.getSmartDictionary().addInvalidUserWord(vWords.get(i));
                        }

                        // Thinking ends before submit or repeatTurn run, so the flag is already
                        // clear if either one leads to anotherPlayerStartsThinking, which throws
                        // while the flag is set.
                        game.getGameEventListener().anotherPlayerStopsThinking();

                        // Counts are compared, which works because a checkbox index appears at
                        // most once. With words [KUĆA, STOLA] and only STOLA checked, 2 ≠ 1, so
                        // the turn is repeated.
                        if (vWords.size() == selectedItems.size()) { // all words confirmed, submit
                            game.getBoard().placeWordOnTheBoard(horizontal, x, y, word);
                            game.submit(algoResult);
                        } else { // some word was rejected, repeat the turn
                            game.repeatTurn();
                        }
                    }
                });
                dialogBuilder.getBuilder().create().show();
            } else {
                // No word to verify, so the move goes ahead the same way it would after full
                // confirmation.
                game.getGameEventListener().anotherPlayerStopsThinking();
                game.getBoard().placeWordOnTheBoard(horizontal, x, y, word);
                game.submit(algoResult);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before readBundle and onResume look up views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // Made here so that onResume and onPause can load and save games through it.
        gameSerializer = new GameSerializer(this);

        // inform the dictionary what is the current activity
        SmartDictionary.getInstance(this).updateCurrentActivity(this);

        // A re-created activity reads its own saved state, where onSaveInstanceState has stored
        // CONTINUE (for a demo, DEMO and its board size), so it reloads the serialized game
        // instead of dealing a new one from the launching intent.
        readBundle(savedInstanceState == null ? this.getIntent().getExtras() : savedInstanceState);
    }

    /**
     * Checks that the bundle names a known game type and, unless it is CONTINUE, a non-zero board
     * size. Any failed check throws AssertionError.
     */
    private void readBundle(Bundle extras) {
        if (extras == null)
            throw new AssertionError("Extras are null.");

        // check if game type has been set (board size might be 0 if game type is CONTINUE)
        if (!extras.containsKey(Game.GAME_TYPE_KEY))
            throw new AssertionError("No game type specified.");

        // Read as a Serializable and cast, which is how onSaveInstanceState stores it.
        gameType = (GameType) extras.get(Game.GAME_TYPE_KEY);

        if (gameType == GameType.UNKNOWN)
            throw new AssertionError("Game type is Unknown.");

        // A continued game takes its board size from the saved game, so no size is needed here.
        if (gameType == GameType.CONTINUE)
            return;

        // game type is not CONTINUE, now check if board size is given
        if (!extras.containsKey(Game.BOARD_SIZE_KEY))
            throw new AssertionError("Game type is not continue, and board size is not specified.");

        // A missing size was already caught above. A stored 0 still fails the check below.
        boardSize = (Integer) extras.get(Game.BOARD_SIZE_KEY);

        // check if board size is ok
        if (boardSize == 0)
            throw new AssertionError("Game board size is 0.");
    }

    /**
     * Runs on every resume and builds the whole game again. A fresh deal happens unless gameType
     * is CONTINUE, in which case the game saved by onPause is loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // get the header
        header = findViewById(R.id.header);

        // Filled by the switch for a new game, or replaced by the loaded players when continuing.
        ArrayList<Player> players = new ArrayList<>();
        ArrayList<ChrIntPair> boardRepresentation = null;
        ArrayList<Character> sackLetters;
        int currentPlayerIdx;
        // Kept apart from gameType, which the loaded game's type replaces below.
        final boolean continued = gameType == GameType.CONTINUE;

        // ALL BOARDS
        if (!continued) {
            // The full letter set for this board size. Dealing below removes letters from it, and
            // the rest becomes the sack.
            sackLetters = LettersSackConfigurations.getSackSet(boardSize);

            // Add players to the game
            switch (gameType) {
                // An exercise has a single user player, so only one widget is set up later.
                case SP_EXERCISE:
                    players.add(new UserPlayer(true, getResources().getString(R.string.player) + " 1"));
                    break;

                case MP_PASS:
                    players.add(new UserPlayer(true, getResources().getString(R.string.player) + " 1"));
                    players.add(new UserPlayer(false, getResources().getString(R.string.player) + " 2"));
                    break;

                // Both computer modes use the same players; the teaching mode differs only in Game
                // and in the verify dialog.
                case SP_VS_COMPUTER:
                case SP_VS_TEACH_COMPUTER:
                    players.add(new UserPlayer(true, getResources().getString(R.string.player) + " 1"));
                    players.add(new AIPlayer(false, getResources().getString(R.string.computer)));
                    break;

                // A demo pits two AI players in demo mode against each other.
                case DEMO:
                    AIPlayer ai = new AIPlayer(true, getResources().getString(R.string.computer));
                    ai.setDemoMode(true);
                    AIPlayer ai2 = new AIPlayer(false, getResources().getString(R.string.computer));
                    ai2.setDemoMode(true);
                    players.add(ai);
                    players.add(ai2);
                    break;

                // These types are declared but have no setup, so starting one throws.
                case MP_BLUETOOTH:
                case MP_WIFI:
                case MP_INTERNET:
                    throw new AssertionError("Non implemented game type invoked.");

                default:
                    throw new AssertionError("Unknown game type invoked.");
            }

            // give each player seven letters to start with
            Random random = new Random();
            // Deals round-robin: each of 7 rounds gives every player one randomly picked letter.
            // With 2 players that takes 14 letters from sackLetters before it becomes the sack.
            for (int j = 0; j < 7; j++) {
                Character r = null;
                for (int i = 0; i < players.size(); i++) {
                    r = sackLetters.get(random.nextInt(sackLetters.size()));
                    sackLetters.remove(r);
                    if (r == null) break;
                    players.get(i).getLetters().add(r);
                }
                if (r == null) break;
            }
            // A new game sets the index to the last player.
            currentPlayerIdx = players.size() - 1;
        } else {
            // GameType is CONTINUE - load the last played game from file
            GameSerializer.GameConfigPack gamePack = gameSerializer.loadGame();
            // The real type replaces CONTINUE, so later checks such as the widget choice and
            // onBackPressed see the game's own type.
            gameType = gamePack.gameType;

            boardSize = gamePack.boardSize;
            sackLetters = gamePack.sackLettersSet;
            boardRepresentation = gamePack.boardRepresentation;

            players = gamePack.players;

            // The saved index is advanced by one and wrapped. With 2 players a saved index of 1
            // becomes 0.
            currentPlayerIdx = gamePack.playerIdx;
            currentPlayerIdx += 1;
            currentPlayerIdx %= players.size();
        }
        // END CONTINUE

        // Set widget for the first player
        PlayerWidget pw1 = new PlayerWidget(header, true);
        // Stays null for an exercise, which has only one player.
        PlayerWidget pw2 = null;

        // Set widget for the second player if the game requires
        if (gameType != GameType.SP_EXERCISE) {
            pw2 = new PlayerWidget(header, false);
        }

        // assign each player a widget in the header
        players.get(0).setWidget(this, pw1);
        // Only a second player gets the second widget. Assigning it needs pw2 to exist, which
        // holds for every type except an exercise.
        if(players.size() == 2) {
            players.get(1).setWidget(this, pw2);
        }

        // initialize the game
        game = new Game(this, boardSize, gameType, players, currentPlayerIdx);

        // assign to every player a game
        for (Player p : players) {
            // Each player gets the new Game, so AI and user players act on this session's state.
            p.setGame(game);
        }

        // initialize the main words algorithm
        algorithm = new SklapalicaAlgorithm(game);
        // Registered with Game so that code holding only the game can reach the algorithm.
        game.setSklapalicaAlgorithm(algorithm);
        
        // configure user screen
        configureDisplay();
        // The window size is read once and passed to both the shelf and the board for sizing.
        Point windowSize = Utils.getWindowSize(getWindowManager());

        // set the actual header from game activity to global engine
        game.setAboveTheBoardHeader(header);

        // initialize status bar
        statusBar = new StatusBar(getApplicationContext(), findViewById(R.id.statusBar));

        // Needs the header and footer views from the layout. It only changes their padding,
        // margins and heights.
        optimizeUISize();

        // tell the game who are the listeners of important events
        game.setGameEventListener(gameEventListener);

        // specify the sack of letters
        HashMap<Character, Integer> letterValueMap = LettersSackConfigurations.getSackLetterValues();
        // Uses the letters left after dealing, so letters already in racks cannot be drawn again.
        lettersSack = new LettersSack(game, sackLetters, letterValueMap);

        // set the letters sack to global game engine so its accessible to everything
        game.setLettersSack(lettersSack);

        // Create the shelven letters
        lettersShelf = new LettersShelf(
                getApplicationContext(),
                windowSize,
                lettersSack,
                findViewById(R.id.letters)
        );

        // set the letters shelf to global game engine so its accessible to everything
        game.setLettersShelf(lettersShelf);

        // Create the board with tiles
        BoardFieldsConfigurations bfc = new BoardFieldsConfigurations(this, boardSize);
        // For a continued game the saved board layout is passed in. For a new game it is null.
        board = new Board(
                this,
                game,
                boardSize,
                bfc,
                boardRepresentation,
                windowSize,
                findViewById(R.id.board)
        );

        // set the board to global game engine so its accessible to everything
        game.setBoard(board);

        // create best word algorithm
        bestWordAlgorithm = new BestWordAlgorithm(game);

        // set the bestWordAlgorithm to global game engine so its accessible to everything
        game.setBestWordAlgorithm(bestWordAlgorithm);

        // set action listeners to buttons
        configureButtons();

        // register listeners
        FreeScrollView scrollView = findViewById(R.id.free_scroll);
        // The scroll view is made a square of the board's pixel size.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(board.getBoardSizePx(), board.getBoardSizePx()));

        // register on zoom listener
        scrollView.setZoomListener(new ZoomListener() {
            @Override
            public void onZoomGestureDetected(float newScale) {
                // Each pinch gesture passes its new scale to the board.
                board.boardZoom(newScale);
            }
        });


        // START THE GAME
        if (continued) {
            // The loaded game runs again first, so the shelf holds the letters of the player on
            // turn before the unsubmitted ones go back on the board.
            game.startNewGame();

            // place the letters on the board from the saved game
            SharedPreferences sp = getSharedPreferences("NEWLETTERS", MODE_PRIVATE);
            // The entry is removed right after it is read, so it is used once. When there is no
            // entry the default "" splits to one empty slot and nothing is placed.
            String newLetters = sp.getString("board", "");
            sp.edit().remove("board").commit();
            // Slot i is the board field with index i. onPause writes ",b,c," for fields [A, b, c];
            // split drops trailing empties and gives ["", "b", "c"], so b goes to field 1 and c to
            // field 2.
            String[] slots = newLetters.split(",");
            for (int i = 0; i < slots.length; i++) {
                if (!slots[i].equals("") && slots[i].length() > 0) {
                    // Only the first character of the upper-cased slot is looked up on the shelf.
                    LetterBlock lsrcBlock = lettersShelf.getLetter(slots[i].toUpperCase().charAt(0));
                    // A letter not found on the shelf is taken to be a joker. The '?' block gets
                    // the saved letter, and its score is set to 0.
                    if (lsrcBlock == null) {
                        // this must be a joker
                        lsrcBlock = lettersShelf.getLetter('?');
                        if (lsrcBlock == null)
                            throw new AssertionError("Letter not found on the shelf.");

                        // assign the saved letter to the joker
                        lsrcBlock.setText(slots[i].toUpperCase(), 0);
                    }
                    // After the block is dropped it is taken off the shelf, so it is not shown
                    // twice.
                    board.dropLetterOnBoard(board.getFieldsOnBoard().get(i), lsrcBlock);
                    lettersShelf.removeBlock(lsrcBlock);
                }
            }

        } else {
            // New games start here, after all the objects above are registered with Game.
            game.startNewGame();
        }
    }

    /**
     * Empty, so the superclass does not restore view state. The game is rebuilt in onResume
     * instead.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {}

    @Override
    public void onPause() {
        // Saves only while a game is running. A finished game has already cleared its save in
        // gameEnded.
        super.onPause();
        // remember the letters placed on the board but not yet submitted
        if (game.isGameRunning()) {
            // A lower-case character marks a letter placed this turn but not yet submitted.
            final ArrayList<ChrIntPair> tiles = game.getBoard().getChrIntArrayRepresentation();
            final StringBuilder newLetters = new StringBuilder(tiles.size() * 2);

            boolean newLettersFlag = false;
            for (ChrIntPair pair : tiles) {
                // Each field adds its pending letter, if any, then a comma, so slot positions line
                // up with field indexes when onResume reads them back.
                if (Character.isLowerCase(pair.first)) {
                    newLettersFlag = true;
                    newLetters.append(pair.first);
                }
                newLetters.append(',');
            }

            // Nothing is written when no letter is pending; an earlier entry is removed, so it
            // never goes with a later save (a demo is not saved, so it leaves the entry alone).
            if (newLettersFlag) {
                // commit writes synchronously, so the entry is on disk before the game is stopped
                // and saved.
                SharedPreferences sp = getSharedPreferences("NEWLETTERS", MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ed.putString("board", newLetters.toString());
                ed.commit();
            } else if (gameType != GameType.DEMO) {
                getSharedPreferences("NEWLETTERS", MODE_PRIVATE).edit().remove("board").commit();
            }

            // The game is stopped before it is serialized.
            game.stopGame();

            // serialize the game which was running
            gameSerializer.saveGame(game);

            // Cleared here because onResume builds new objects, and a thinking state left over
            // from this instance would make the next anotherPlayerStartsThinking throw.
            otherPlayerIsThinking = false;
        }
    }

    @Override
    public void onStop() {
        // Only calls the superclass.
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The field is switched as well as the bundle, so this instance and a re-created one both
        // treat the game as one to continue. A demo is never saved, so it starts anew.
        if (gameType != GameType.DEMO)
            gameType = GameType.CONTINUE;
        // stored as the enum itself, since readBundle reads it back as a GameType
        savedInstanceState.putSerializable(Game.GAME_TYPE_KEY, gameType);
        // Kept for a demo, which restarts from scratch and needs its size. For CONTINUE,
        // readBundle ignores it.
        savedInstanceState.putInt(Game.BOARD_SIZE_KEY, boardSize);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {

        // Switches on the running game's type. For a continued game that is the loaded type, never
        // CONTINUE.
        switch (game.getType()) {
            // Every user-played type asks before leaving. Yes finishes the activity, and onPause
            // then saves the game.
            case SP_EXERCISE:
            case MP_PASS:
            case SP_VS_COMPUTER:
            case SP_VS_TEACH_COMPUTER:
                CustomAlertDialogBuilder dialogBuilder = new CustomAlertDialogBuilder(GameActivity.this, R.style.CustomAlertDialogTheme);
                dialogBuilder.setTitle(getResources().getString(R.string.exit_game), CustomAlertDialogBuilder.DialogType.WARNING);
                dialogBuilder.setMessage(getResources().getString(R.string.q_end_game_and_save));
                dialogBuilder.getBuilder().setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GameActivity.this.finish();
                    }
                }).setNegativeButton(getResources().getString(R.string.no), null).create().show();
                break;

            // A demo leaves at once without asking.
            case DEMO:
                super.onBackPressed();
                break;

            case MP_BLUETOOTH:
            case MP_WIFI:
            case MP_INTERNET:
                throw new AssertionError("Impossible. Not implemented yet.");

            // onResume replaces CONTINUE with the loaded type, and readBundle rejects UNKNOWN, so
            // neither should reach here.
            case CONTINUE:
            case UNKNOWN:
                // game type may not be CONTINUE or UNKNOWN at the end of the game
                throw new AssertionError("This should not be here at the end of the game.");
        }
    }

    /**
     * Keeps the screen from turning off while the activity's window is shown.
     */
    private void configureDisplay() {
        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Attaches the click handlers. It must run after board, lettersShelf, lettersSack and
     * algorithm exist, because the handlers use those fields.
     */
    private void configureButtons() {

        final BottomIconButton btnBack = findViewById(R.id.btnBack);
        final Button btnRetreat = findViewById(R.id.btnRetreat);
        final Button btnSubmit = findViewById(R.id.btnSubmit);
        final BottomIconButton btnShuffle = findViewById(R.id.btnShuffle);
        final BottomIconButton btnExchange = findViewById(R.id.btnExchange);
        final BottomIconButton btnDictionary = findViewById(R.id.btnDictionary);
        final BottomIconButton btnSkipTurn = findViewById(R.id.btnSkipTurn);
        final BottomIconButton btnBestWord = findViewById(R.id.btnBestWord);

        // set up button listeners
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The on-screen back button goes through the same confirmation as the system back
                // key.
                onBackPressed();
            }
        });

        btnSkipTurn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pending letters go back before the turn is skipped, so none of them stay on the
                // board.
                board.retreatNewLetters();
                game.skipTurn();
            }
        });

        // Pulls the pending letters off the board and rebuilds the shelf from the current player's
        // letter list, so the shelf matches the rack again.
        btnRetreat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // retreat from the board, one by one
                board.retreatNewLetters();

                // reset the shelf to the inital position
                LinearLayout shelf = findViewById(R.id.letters);
                // All old blocks are removed first. Without this the rebuilt letters would be
                // added next to the existing ones.
                shelf.removeAllViews();

                ArrayList<Character> currentPlayerLetters = game.getCurrentPlayer().getLetters();

                for (int i = 0; i < currentPlayerLetters.size(); i++)
                {
                    // Each block shows the letter and its value from the sack.
                    LetterBlock newLetter = new LetterBlock(getApplicationContext(), currentPlayerLetters.get(i).toString(), lettersSack.getLetterValue(currentPlayerLetters.get(i).toString().charAt(0)));
                    newLetter.setBackgroundResource(R.drawable.letter_block);

                    newLetter.setTextColor(Color.BLACK);
                    newLetter.setVisibility(View.VISIBLE);
                    {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(lettersShelf.getShelfBlockSize(), lettersShelf.getShelfBlockSize());
                        newLetter.setLayoutParams(lp);
                        // The block is measured and laid out right away at the shelf's block size,
                        // before it is added to the shelf.
                        newLetter.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
                        newLetter.layout(0, 0, newLetter.getMeasuredWidth(), newLetter.getMeasuredHeight());
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        newLetter.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    newLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX, lettersShelf.getShelfBlockTextSize());

                    // The shelf's own listeners are reused, so rebuilt blocks can be dragged like
                    // the original ones.
                    newLetter.setOnTouchListener(lettersShelf.letterOnTouchListener);
                    newLetter.setOnDragListener(lettersShelf.letterDragListener);
                    newLetter.setVisibility(View.VISIBLE);
                    shelf.addView(newLetter, shelf.getChildCount());
                }
            }
        });

        btnShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get the shelf gui
                LinearLayout shelf = findViewById(R.id.letters);

                // do 20 times to shuffle once
                final Random random = new Random();
                // Moves a random letter to the end of the shelf 20 times, which mixes the letter
                // views without touching the player's letter list. An empty shelf stays as it is.
                for (int i = 0; i < 20 && shelf.getChildCount() > 0; ++i) {
                    final int childCount = shelf.getChildCount();
                    // position lies between 0 and childCount − 1, so the index is always valid.
                    final int position = random.nextInt(childCount);
                    View letterView = shelf.getChildAt(position);
                    shelf.removeViewAt(position);
                    shelf.addView(letterView);
                }
            }
        });

        // Checks the board through the algorithm and either shows why the move fails, asks about
        // an unknown word, or submits the move.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // if the dictionary has not been loaded no word checking is possible
                if (game.getSmartDictionary() == null) {
                    // Without a dictionary no word can be checked, so the tap is ignored apart
                    // from a message shown for 1000 ms.
                    statusBar.setTemporaryRed(getResources().getString(R.string.dictionary_still_loading), 1000);
                    return;
                }

                // check the letters on the board
                ArrayList<ChrIntPair> letters = board.getChrIntArrayRepresentation();

                // firstWord is passed so the algorithm can apply the first-move rule that
                // NOT_THROUGH_THE_START reports. Only this button clears it; moves submitted
                // through the event listener leave it unchanged.
                final AlgoResult algoResult = algorithm.compute(letters, firstWord);

                // Each rejection code shows its own red message for 1000 ms and leaves the letters
                // on the board.
                if(algoResult.code == AlgoResultsCode.DISCONNECTED_WORD) {
                    statusBar.setTemporaryRed(getResources().getString(R.string.algo_words_disconnected), 1000);

                } else if(algoResult.code == AlgoResultsCode.INVALID_WORD) {
                    statusBar.setTemporaryRed(getResources().getString(R.string.algo_word_incorrect_shape), 1000);

                } else if(algoResult.code == AlgoResultsCode.WORD_NOT_FOUND) {
                    statusBar.setTemporaryRed(getResources().getString(R.string.algo_word_not_found), 1000);

                } else if(algoResult.code == AlgoResultsCode.WORD_TOO_SHORT) {
                    statusBar.setTemporaryRed(getResources().getString(R.string.algo_word_too_short), 1000);

                } else if(algoResult.code == AlgoResultsCode.IN_INVALID_DICTIONARY) {
                    // Only the first word of the result is named in the message.
                    statusBar.setTemporaryRed(String.format(getResources().getString(R.string.word_is_definetely_not_in_dictionary), algoResult.words.get(0).toUpperCase()), 1000);

                }
                else if(algoResult.code == AlgoResultsCode.NOT_THROUGH_THE_START) {
                    statusBar.setTemporaryRed(getResources().getString(R.string.algo_not_through_the_center), 1000);

                } else if(algoResult.code == AlgoResultsCode.NOT_IN_DICTIONARY) {
                    // the word is not in the dictionary file
                    // it may be that it is still a valid word, so the user is asked
                    final ArrayList<String> vWords = new ArrayList<>();
                    // The word is stored in lower case, the same form used when it is learned
                    // below.
                    vWords.add(algoResult.words.get(0).toLowerCase());

                    // ask user if the word exists
                    CustomAlertDialogBuilder dialogBuilder = new CustomAlertDialogBuilder(GameActivity.this, R.style.CustomAlertDialogTheme);
                    dialogBuilder.setTitle(getResources().getString(R.string.dictionary), CustomAlertDialogBuilder.DialogType.WARNING);
                    dialogBuilder.setMessage(String.format(getResources().getString(R.string.q_word_does_not_exists_in_dictionart_shoud_it), algoResult.words.get(0).toUpperCase()));

                    // Yes teaches the word and taps Submit again, so the whole check reruns and
                    // should now pass the dictionary step.
                    dialogBuilder.getBuilder().setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // learn a new word
                            game.getSmartDictionary().addValidUserWord(algoResult.words.get(0).toLowerCase());

                            // now repeat the submit button click, but this time, it should succeed.
                            btnSubmit.performClick();

                        }
                    }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No records the word as invalid, and the letters stay on the board.
                            game.getSmartDictionary().addInvalidUserWord(algoResult.words.get(0).toLowerCase());
                            Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.word_is_not_in_dictionary), algoResult.words.get(0).toUpperCase()), Toast.LENGTH_SHORT).show();
                        }
                    }).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).show();

                    // The move is not submitted here. Submission waits for the answer in the
                    // dialog.
                    return;

                } else if (algoResult.code == AlgoResultsCode.NO_ERROR) {
                    // submit
                    game.submit(algoResult);

                    // set first word to false
                    firstWord = false;

                    // Picks one of four turn-end messages. nextInt(4) gives 0 to 3, so stringId is
                    // always set to one of them.
                    final int h = new Random().nextInt(4);
                    int stringId = 0;
                    switch (h) {
                        case 0:
                            stringId = R.string.turn_end_1;
                            break;
                        case 1:
                            stringId = R.string.turn_end_2;
                            break;
                        case 2:
                            stringId = R.string.turn_end_3;
                            break;
                        case 3:
                            stringId = R.string.turn_end_4;
                            break;
                    }

                    // The message is formatted with the move's score.
                    Toast.makeText(getApplicationContext(), String.format(getResources().getString(stringId), algoResult.score), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exchange needs at least 7 letters left in the sack. With 6 left, the tap only
                // shows a toast.
                if (lettersSack.getLettersLeft() < 7) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.exchange_not_possible), Toast.LENGTH_SHORT).show();
                    return;
                }

                // prepare items for display inside dropdown dialog menu
                ArrayList<String> _letters = new ArrayList<>();
                for(Character ch : game.getCurrentPlayer().getLetters()) {
                    _letters.add(ch.toString());
                }
                // The items follow the rack order, so a checked index is also the letter's index
                // in the player's list.
                final CharSequence[] items = _letters.toArray(new CharSequence[_letters.size()]);
                final ArrayList<Integer> selectedItems = new ArrayList<>(); //this will store the indices of selected items

                CustomAlertDialogBuilder dialogBuilder = new CustomAlertDialogBuilder(GameActivity.this, R.style.CustomAlertDialogTheme);
                dialogBuilder.setTitle(getResources().getString(R.string.exchange_window_title), CustomAlertDialogBuilder.DialogType.NEUTRAL);
                dialogBuilder.getBuilder().setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
                    // indexSelected contains the index of item (of which checkbox checked)
                    @Override
                    public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {

                        if (isChecked) {
                            // If the user checked the item, add it to the selected items
                            selectedItems.add(indexSelected);
                        } else if (selectedItems.contains(indexSelected)) {
                            // if the item is already selected then remove it
                            selectedItems.remove(Integer.valueOf(indexSelected));
                        }
                    }                }
                )
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Pending letters are retreated and the shelf is rebuilt before
                                // the rack changes.
                                btnRetreat.performClick();

                                // sort selected items from big to small
                                Collections.sort(selectedItems, Collections.reverseOrder());
                                // turn selected items into characters
                                final ArrayList<Character> toExchange = new ArrayList<>();
                                // Indexes are read against the rack as it was when the dialog
                                // opened; retreating does not change that list.
                                for (int idx : selectedItems) {
                                    toExchange.add(game.getCurrentPlayer().getLetters().get(idx));
                                }
                                // finally exchange the letters
                                game.getCurrentPlayer().exchangeLetters(toExchange);
                                // and skip the turn
                                game.skipTurn();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), null).create().show();
            }
        });

        // Opens a lookup dialog that checks typed words against the SmartDictionary.
        btnDictionary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialogBuilder dialogBuilder = new CustomAlertDialogBuilder(GameActivity.this, R.style.CustomAlertDialogTheme);
                dialogBuilder.setTitle(getResources().getString(R.string.dictionary), CustomAlertDialogBuilder.DialogType.NEUTRAL);

                LayoutInflater li = LayoutInflater.from(getApplicationContext());
                View layout = li.inflate(R.layout.custom_dialog, null, false);
                final EditText input = layout.findViewById(R.id.input);
                TextView message1 = layout.findViewById(R.id.message1);
                TextView message2 = layout.findViewById(R.id.message2);

                message1.setText(getResources().getString(R.string.dictionary_message));
                message1.setTextColor(Color.WHITE);

                message2.setText(getResources().getString(R.string.dictionary_two_letters_words));
                message2.setTextColor(Color.WHITE);

                // The Search button gets a null listener here and its real handler in onShow.
                dialogBuilder.getBuilder().setView(layout)
                        .setNeutralButton(getResources().getString(R.string.search), null)
                        .setNegativeButton(getResources().getString(R.string.close), null);
                final AlertDialog dialog = dialogBuilder.getBuilder().create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // Setting the click listener after the dialog is shown replaces the
                        // dialog's default handling, so Search no longer closes the dialog and
                        // several words can be looked up.
                        Button button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // No lookup happens until the dictionary has loaded.
                                if (!game.getSmartDictionary().isLoaded()) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            getResources().getString(R.string.dictionary_still_loading),
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // The input is lower-cased before the check. Any result other than
                                // VALID is reported as not in the dictionary.
                                if (game.getSmartDictionary().check(input.getText().toString().toLowerCase()) != SmartDictionary.SDictResult.VALID) {
                                    Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.word_is_not_in_dictionary), input.getText().toString()), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.word_is_in_dictionary), input.getText().toString()), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });

                dialog.show();
            }
        });

        // Retreats the pending letters, locks the controls, and looks for the best move on a
        // worker thread. The result is then submitted, or sent for confirmation in teaching mode.
        btnBestWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shelf is reset first, so the search sees the full rack and an empty set of
                // pending letters.
                btnRetreat.callOnClick();

                // The best_word string is shown as the thinking player's name while all controls
                // are disabled.
                game.getGameEventListener().anotherPlayerStartsThinking(getResources().getString(R.string.best_word), false);

                // The search runs off the main thread. Board and dialog changes go back to it
                // through runOnUiThread.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // prepare the letters for AI
                        ArrayList<ChrIntPair> letters = new ArrayList<>();
                        for(Character ch : game.getCurrentPlayer().getLetters()) {
                            // Jokers ('?') are left out of the letters passed to the search.
                            if (ch == '?')
                                continue;
                            letters.add(new ChrIntPair(ch, game.getLettersSack().getLetterValue(ch)));
                        }

                        // The limit is given in milliseconds: 9 × 1000L = 9000. The L keeps the
                        // product a long.
                        final int timeInSec = 9;

                        // for the moment, the only AI is Best Word
                        final AlgoResult result = game.getBestWordAlgorithm().findBestWord(letters, game.getBoard().getChrIntArrayRepresentation(), 6, 1000L * timeInSec);

                        // notify that computer finished thinking, if something has been found
                        game.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // A found result is logged and then either confirmed or placed.
                                // With no result, only the thinking state is cleared and a toast
                                // is shown.
                                if (result != null) {
                                    Log.d("AIdeb", result.words.get(0) + " at " + String.valueOf(result.newWordStart.x) + "," + String.valueOf(result.newWordStart.y) + "  is: " + (result.horizontal ? "horizontal" : "vertical") + " scored: " + String.valueOf(result.score));

                                    // In teaching mode the verify dialog clears the thinking state
                                    // and decides whether to submit.
                                    if (game.getType() == GameType.SP_VS_TEACH_COMPUTER) {
                                        game.getGameEventListener().verifyComputersResult(result, result.horizontal, result.newWordStart.x, result.newWordStart.y, result.words.get(0));
                                    } else {
                                        // Thinking ends before the word is placed and submitted.
                                        game.getGameEventListener().anotherPlayerStopsThinking();
                                        // place the best word on the board
                                        if (result != null) {
                                            game.getBoard().placeWordOnTheBoard(result.horizontal, result.newWordStart.x, result.newWordStart.y, result.words.get(0));
                                            game.submit(result);
                                        }
                                    }
                                } else {
                                    // The controls are enabled again even when nothing was found.
                                    game.getGameEventListener().anotherPlayerStopsThinking();
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.best_word_not_found), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
                // The thread is started and not kept; this handler returns right away.
                t.start();
            }
        });
    }


    // --------------------------------------------------------------------------------------------------------------------------------
    boolean firstWord = true;

    /**
     * Asks which letter a dropped joker stands for. OK with a listed letter sets the block's text;
     * an unlisted entry or Cancel takes the joker off the board and puts '?' back on the shelf.
     */
    private void makeJokerDialog(final LetterBlock jokerBlock) {
        // The block must still be a plain '?' worth 0, and must not yet be stuck to the board.
        if (!jokerBlock.getLetter().equals("?")) {
            throw new AssertionError("Joker block must be ?");
        }
        if (jokerBlock.getScore() != 0) {
            throw new AssertionError("Joker block must have a score of 0");
        }
        if(jokerBlock.isStickedToTheBoard()) {
            throw new AssertionError("Joker is not sticked to the board before assigning a letter to it.");
        }

        // The dialog reuses the custom_dialog layout, with only message2 and the input filled in.
        CustomAlertDialogBuilder dialogBuilder = new CustomAlertDialogBuilder(GameActivity.this, R.style.CustomAlertDialogTheme);
        dialogBuilder.setTitle(getResources().getString(R.string.joker), CustomAlertDialogBuilder.DialogType.NEUTRAL);

        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        View layout = li.inflate(R.layout.custom_dialog, null, false);
        dialogBuilder.getBuilder().setView(layout);
        TextView message2 =  layout.findViewById(R.id.message2);
        message2.setText(getResources().getString(R.string.joker_dialog_text));
        message2.setTextColor(Color.WHITE);

        final EditText input = layout.findViewById(R.id.input);
        // The keyboard is asked for capitals, but input is still upper-cased before lookup, so
        // lower case also matches.
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        input.setTextColor(Color.WHITE);
        // two characters, for digraphs like LJ
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});

        dialogBuilder.getBuilder().setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The two arrays are parallel: the entry at index i of latinLetters maps
                        // to the entry at index i of cyrillicLetters. Both hold 30 entries.
                        final String[] cyrillicLetters = new String[] {
                                "\u0410", "\u0411", "\u0412", "\u0413", "\u0414", "\u0415", "\u0416", "\u0417", "\u0418", "\u0408", "\u041a", "\u041b", "\u041c", "\u041d", "\u041e", "\u041f", "\u0420", "\u0421", "\u0422", "\u0423", "\u0424", "\u0425", "\u0426", "\u0427", "\u0428", "\u0409", "\u040a", "\u040f", "\u0402", "\u040b"
                        };
                        final String[] latinLetters = new String[] {
                                "A", "B", "V", "G", "D", "E", "ZH", "Z", "I", "J", "K", "L", "M", "N", "O", "P", "R", "S", "T", "U", "F", "H", "C", "CH", "SH", "LJ", "NJ", "DZ", "DJ", "CJ"
                        };
                        HashMap<String, String> latinToCyrillicMap = new HashMap<String, String>();
                        for (int i = 0; i < cyrillicLetters.length; i++) {
                            latinToCyrillicMap.put(latinLetters[i], cyrillicLetters[i]);
                        }

                        // Typing "lj" becomes "LJ" and finds an entry. "Q" is not among
                        // latinLetters and gives null.
                        String letterInCyrillic = latinToCyrillicMap.get(input.getText().toString().toUpperCase());

                        // if non-cyrillic character, reset the joker to original outfit
                        if (letterInCyrillic == null) {
                            // An unmatched entry undoes the drop: the block is removed if not
                            // stuck, and a new '?' is put on the shelf.
                            board.removeIfNotStickedToTheBoard(jokerBlock);
                            lettersShelf.addThisLetter('?',true);
                            return;
                        } else {
                            // The joker shows the mapped letter but keeps a score of 0.
                            jokerBlock.setText(letterInCyrillic, 0);
                        }
                    }
                });

        // Cancel undoes the drop the same way as an unmatched entry.
        dialogBuilder.getBuilder().setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        board.removeIfNotStickedToTheBoard(jokerBlock);
                        lettersShelf.addThisLetter('?',true);
                    }
                });
        // The dialog cannot be dismissed without a button, so the joker is always either given a
        // letter or returned.
        dialogBuilder.getBuilder().setCancelable(false);
        dialogBuilder.getBuilder().create().show();
    }

    /**
     * Adjusts the header and footer to the screen's height-to-width ratio. Tall screens get a
     * thinner header and a taller footer, short ones a compact header.
     */
    private void optimizeUISize() {
        Point size = Utils.getWindowSize(getWindowManager());

        // Uses the window size from Utils.getWindowSize. For 2340×1080, ratio is 2340 / 1080 ≈
        // 2.17, which takes the tall branch.
        float ratio = size.y / (float) size.x;

        // for tall screens - reduce the header padding and enlarge the footer
        if (ratio > 1.85) {
            // Header padding becomes 4 dp top and bottom, and the footer becomes 68 dp tall.
            RelativeLayout ll = findViewById(R.id.header);
            int fourDpInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            ll.setPadding(ll.getPaddingLeft(), fourDpInPixels, ll.getPaddingRight(), fourDpInPixels);
            RelativeLayout.LayoutParams footerParams;

            {
                LinearLayout footer = findViewById(R.id.footer2);
                footerParams = (RelativeLayout.LayoutParams) footer.getLayoutParams();
                footerParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, getResources().getDisplayMetrics());
                footer.setLayoutParams(footerParams);
            }
            // The return keeps the short-screen branch from also running. A ratio between 1.7 and
            // 1.85, such as 1920×1080 ≈ 1.78, changes nothing.
            return;
        }

        // For 1280×800, ratio is 1.6: both player icons become 32 sp tall with no side margins,
        // and each name and icon sit side by side.
        if (ratio < 1.7) {
            RelativeLayout ll = findViewById(R.id.header);
            ImageView img = ll.findViewById(R.id.pwIcon1);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginStart(0);
                layoutParams.setMarginEnd(0);
            }
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, getResources().getDisplayMetrics());
            img.setLayoutParams(layoutParams);
            TextView tv = ll.findViewById(R.id.pwName1);
            LinearLayout ll2 = (LinearLayout) tv.getParent();
            ll2.setOrientation(LinearLayout.HORIZONTAL);
            ll2.setGravity(Gravity.CENTER_VERTICAL);
            img = ll.findViewById(R.id.pwIcon2);
            layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, getResources().getDisplayMetrics());
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginStart(0);
                layoutParams.setMarginEnd(0);
            }
            img.setLayoutParams(layoutParams);
            tv = ll.findViewById(R.id.pwName2);
            ll2 = (LinearLayout) tv.getParent();
            ll2.setOrientation(LinearLayout.HORIZONTAL);
            ll2.setGravity(Gravity.CENTER_VERTICAL);
            if (ll2.getChildAt(0) != tv) // direction must be ltr
                Utils.reverseLLViewsOrder(ll2);

            {
                // The footer is set to 50 dp on short screens, compared with 68 dp on tall ones.
                LinearLayout footer = findViewById(R.id.footer2);
                RelativeLayout.LayoutParams footerParams = (RelativeLayout.LayoutParams) footer.getLayoutParams();
                footerParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
                footer.setLayoutParams(footerParams);
            }
        }
    }
}
