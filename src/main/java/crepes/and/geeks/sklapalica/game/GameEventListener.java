/*
 * Abstract callbacks through which the game tells the UI about events. Game calls
 * preBoardSubmitted and postBoardSubmitted around each submission and gameEnded when play stops.
 */
package crepes.and.geeks.sklapalica.game;

import crepes.and.geeks.sklapalica.algorithm.AlgoResult;

/**
 * This abstract class is used for game UI refresh messaging.
 */
public abstract class GameEventListener {

    public abstract void anotherPlayerStartsThinking(String playerName, boolean isComputer);
    public abstract void anotherPlayerStopsThinking();
    public abstract void playerTurnChanged(String playerName);
    public abstract void gameEnded(String winnerName, int winnerScore);
    public abstract void jokerDropped(LetterBlock jokerBlock);
    public abstract void verifyComputersResult(AlgoResult algoResult, boolean horizontal, int x, int y, String word);
    /**
     * Receives null when the turn was skipped instead of a word being placed.
     */
    public abstract void preBoardSubmitted(AlgoResult result);
    public abstract void postBoardSubmitted();
}
