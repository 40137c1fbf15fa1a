/*
 * Coordinates a turn-based letter game: it holds the board, shelf, sack, algorithms and players,
 * moves the turn through playerIdx, and reports submissions and the end of play to a
 * GameEventListener. Callers must set the shelf, sack, board, header and listener before
 * startNewGame, because nextPlayer and submit use them directly. Each submit, a skip included,
 * sticks the new board letters, counts the submission and passes the turn on. skipTurn and endGame
 * decide when play stops, and endGame subtracts leftover letter values from the scores.
 */
package crepes.and.geeks.sklapalica.game;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import crepes.and.geeks.sklapalica.R;
import crepes.and.geeks.sklapalica.SmartDictionary;
import crepes.and.geeks.sklapalica.algorithm.AlgoResult;
import crepes.and.geeks.sklapalica.algorithm.AlgoResultsCode;
import crepes.and.geeks.sklapalica.algorithm.BestWordAlgorithm;
import crepes.and.geeks.sklapalica.algorithm.SklapalicaAlgorithm;
import crepes.and.geeks.sklapalica.players.AIPlayer;
import crepes.and.geeks.sklapalica.players.Player;

import java.util.ArrayList;

public class Game {

    public final static String GAME_TYPE_KEY = "gtype";
    public final static String BOARD_SIZE_KEY = "boardsize";
    private AppCompatActivity activity = null;

    private LettersShelf lettersShelf = null;
    private LettersSack lettersSack = null;
    private Board board = null;

    private SklapalicaAlgorithm sklapalicaAlgorithm = null;
    private BestWordAlgorithm bestWordAlgorithm = null;
    private SmartDictionary smartDictionary = null;

    private RelativeLayout header = null;

    private GameType type = GameType.UNKNOWN;
    /**
     * Stays -1 until the constructor or configure sets it; nextPlayer rejects any value outside
     * 0..players.size()-1.
     */
    private int playerIdx = -1;
    private ArrayList<Player> players = new ArrayList<Player>();
    private boolean gameIsRunning = false;
    private GameEventListener gameEventListener = null;
    /**
     * Rises once per submit, skips included, since skipTurn passes through submit(null).
     */
    private int boardSubmittedCount = 0;
    private int boardSize = 0;
    /**
     * Counts skips since the last placed word; submit resets it only for a non-null result.
     */
    private int consecutiveSkipsCount = 0;


    /**
     * The players list is kept as given, not copied. playerIdx names the seat before the first
     * mover, since startGame advances once before anyone plays.
     */
    public Game(AppCompatActivity activity, int boardSize, GameType type, ArrayList<Player> players, int playerIdx){
        this.activity = activity;
        this.boardSize = boardSize;
        this.type = type;
        this.players = players;
        this.playerIdx = playerIdx;
    }


    public void setGameEventListener(GameEventListener listener) {
        gameEventListener = listener;
    }

    public GameEventListener getGameEventListener() {
        if (gameEventListener == null)
            throw new AssertionError("Value not set: gameEventListener");
        return gameEventListener;
    }

    public int getSubmittedCount() {
        return boardSubmittedCount;
    }

    public int getBoardSize() {
        return this.boardSize;
    }

    public void skipTurn() {
        ++consecutiveSkipsCount;
        // Case 1 needs at least four skips in a row, fewer than seven letters in the sack and the
        // last seat holding the turn; with two players, two skips each reach four on the second
        // player's turn. Case 2 ends play at round end when the current or next rack is empty.
        // Otherwise the skip is a submission with no word, which leaves the counter as it is.
        if (consecutiveSkipsCount >= 4 && lettersSack.getLettersLeft() < 7 && isLastPlayerInRound()) /* this solves 'case 1': skip on all players */
            endGame();
        else if (isLastPlayerInRound() && (getCurrentPlayer().getLetters().size() == 0 || getNextPlayer().getLetters().size() == 0)) /* this solves 'case 2': last letter goes to me */
            endGame();
        else
            this.submit(null);
    }


    public int getCurrentPlayerIdx() {
        return this.playerIdx;
    }

    /**
     * Stepping the index back (from player 0 to the last player) before advancing lands on the
     * same player again, and the turn flags and shelf are refreshed.
     */
    public void repeatTurn() {
        // Adding players.size() before subtracting keeps the value non-negative, because Java's %
        // keeps the sign: with two players, index 0 gives (0+2-1)%2 = 1, and nextPlayer then wraps
        // back to 0.
        this.playerIdx = (this.playerIdx + players.size() - 1) % players.size();
        this.nextPlayer();
    }

    public ArrayList<Player> getPlayers() {
        return players;
    }

    /**
     * Unlike the constructor, an index at the last seat is reset to 0: with two players, 1 becomes
     * 0 and 0 stays 0. The turn flags and the UI are not refreshed here.
     */
    public void configure(ArrayList<Player> players, int playerIdx) {
        this.players = players;
        this.playerIdx = playerIdx;
        if (playerIdx+1 >= players.size())
            this.playerIdx = 0;
    }




    /**
     * A null result means a skipped turn. Calls made after stopGame or endGame return at once.
     */
    public void submit(AlgoResult res) {
        if (!isGameRunning())
            return;

        if (gameEventListener == null)
            throw new AssertionError("Event listener is null");

        // A placed word must carry NO_ERROR before it can be committed.
        if (res != null && res.code != AlgoResultsCode.NO_ERROR)
            throw new AssertionError("Submit board with invalid result?");

        // if user had placed right word, then reset 'consecutive skipped counter'
        if (res != null)
            consecutiveSkipsCount = 0;


        // The listener sees the result before the new letters are stuck to the board;
        // postBoardSubmitted runs after the count rises but before the turn moves on.
        gameEventListener.preBoardSubmitted(res);
        board.stickNewLetters();

        boardSubmittedCount++;

        gameEventListener.postBoardSubmitted();

        this.nextPlayer();
    }

    public GameType getType() {
        return type;
    }

    public void setAboveTheBoardHeader(RelativeLayout header) {
        this.header = header;
    }
    public RelativeLayout getAboveTheBoardHeader() {
        if (header == null)
            throw new AssertionError("Value not set: header");
        return header;
    }

    public LettersShelf getLettersShelf() {
        if (lettersShelf == null)
            throw new AssertionError("Value not set: lettersShelf");
        return lettersShelf;
    }

    public void setLettersShelf(LettersShelf l) {
        this.lettersShelf = l;
    }

    public LettersSack getLettersSack() {
        if (lettersSack == null)
            throw new AssertionError("Value not set: lettersSack");
        return lettersSack;
    }

    public void setLettersSack(LettersSack l) {
        this.lettersSack = l;
    }

    public Board getBoard() {
        if (board == null)
            throw new AssertionError("Value not set: board");
        return board;
    }

    public void setBoard(Board b) {
        this.board = b;
    }

    public SklapalicaAlgorithm getSklapalicaAlgorithm() {
        if (sklapalicaAlgorithm == null)
            throw new AssertionError("Value not set: sklapalicaAlgorithm");
        return sklapalicaAlgorithm;
    }

    public void setSklapalicaAlgorithm(SklapalicaAlgorithm s) {
        this.sklapalicaAlgorithm = s;
    }

    public BestWordAlgorithm getBestWordAlgorithm() {
        if (bestWordAlgorithm == null)
            throw new AssertionError("Value not set: bestWordAlgorithm");
        return bestWordAlgorithm;
    }

    public void setBestWordAlgorithm(BestWordAlgorithm b){
        this.bestWordAlgorithm = b;
    }

    // the dictionary is obtained lazily per game instance
    public SmartDictionary getSmartDictionary() {

        if (smartDictionary == null) {
            smartDictionary = SmartDictionary.getInstance(activity);
        }

        // Asserts when getInstance yields null, so callers never get null back.
        if (smartDictionary == null)
            throw new AssertionError("Value not set: smartDictionary");
        return smartDictionary;
    }

    private void startGame() {
        // The flag must be set before advancing, since submit ignores calls while it is false.
        gameIsRunning = true;

        this.nextPlayer();


    }

    public void stopGame() {
        gameIsRunning = false;
        // Only the seat at index 1 of a two-player game is checked for an AIPlayer whose search is
        // still running.
        if (players.size() == 2 && players.get(1) instanceof AIPlayer && ((AIPlayer)players.get(1)).isThinking())
            ((AIPlayer)players.get(1)).stopThinking();

        // The user dictionary is saved on each stop, including the one endGame triggers.
        getSmartDictionary().saveUserDict(this.getActivity());
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        if (activity == null)
            throw new AssertionError("Value not set: activity, on getContext()");

        // Returns the application context, not the activity itself.
        return activity.getApplicationContext();
    }

    private void endGame() {
        // Play may end only while the last seat holds the turn, so every player has had the same
        // number of turns.
        if (! isLastPlayerInRound())
            throw new AssertionError("End game not on the end of turn.");
        // Stopping first makes any later submit return early.
        this.stopGame();
        // every remaining letter gets reduced from your points
        for (int i = 0; i < players.size(); ++i) {
            int toSubtract = 0;
            // Letters are removed from the rack one at a time as their values add up; a rack of a
            // 3-point letter and a joker (value 0) costs 3 + 20 = 23 points.
            while (players.get(i).getLetters().size() > 0) {
                int letterValue = lettersSack.getLetterValue(players.get(i).getLetters().get(0));
                if (letterValue == 0)
                    letterValue = 20; /* for joker, which is in the list as zero */
                toSubtract += letterValue;
                players.get(i).getLetters().remove(0);
            }
            players.get(i).setScore(players.get(i).getScore() - toSubtract);
        }

        if (gameEventListener == null)
            throw new AssertionError("Value not set: gameEventListener");


        if (players.size() == 1)
            gameEventListener.gameEnded(players.get(0).getName(), players.get(0).getScore());
        else {
            // Only the first two players are compared, and a tie goes to the player at index 1
            // because the test is strict; the score reported is the higher of the two.
            Player winnerPlayer = (players.get(0).getScore() > players.get(1).getScore() ? players.get(0) : players.get(1));
            gameEventListener.gameEnded(winnerPlayer.getName(), Math.max( players.get(0).getScore(), players.get(1).getScore() ));
        }
    }


    public void startNewGame() {
        if (type == GameType.UNKNOWN)
            throw new AssertionError("Cannot start UNKNOWN type game.");

        if (boardSize == 0)
            throw new AssertionError("Cannot start game with 0 size board.");

        startGame();
    }

    private void nextPlayer() {
        // Both checks run before the index is used, so a bad value fails here and not inside the
        // list access.
        if (playerIdx < 0)
            throw new AssertionError("playerIdx invalid (negative)");
        if (playerIdx >= players.size())
            throw new AssertionError("playerIdx invalid (larger)");
        int oldIdx = playerIdx;
        int idx = oldIdx + 1;
        if (idx >= players.size())
            idx = 0;
        playerIdx = idx;


        // With one player the old and new index match, so that player's turn flag goes false and
        // then back to true.
        players.get(oldIdx).setTurn(false); /* old player */
        ArrayList<Character> letters = players.get(idx).getLetters();
        // The shelf shows the new player's own letter list; only a non-AI player gets a drop
        // listener.
        lettersShelf.showTheseLetters(letters, players.get(idx) instanceof AIPlayer == false); /* for AI, set no drop listener. */

        playerIdx = idx;

        ((TextView)getAboveTheBoardHeader().findViewById(R.id.txtLettersLeft)).setText(String.valueOf(lettersSack.getLettersLeft())); /* update letters left properties */

        players.get(playerIdx).setTurn(true); /* new player */

    }

    public boolean isGameRunning() {
        return gameIsRunning;
    }


    public Player getCurrentPlayer() {
        return players.get(playerIdx);
    }

    public Player getNextPlayer() {
        // Wraps to seat 0 after the last seat, so with one player it returns the current player.
        return players.get(playerIdx + 1 >= players.size() ? 0 : playerIdx + 1);
    }

    public boolean isLastPlayerInRound() {
        // True only when the turn is at the highest index.
        return players.size()-1 == playerIdx;
    }

}
