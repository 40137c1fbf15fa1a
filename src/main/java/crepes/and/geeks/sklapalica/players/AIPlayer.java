package crepes.and.geeks.sklapalica.players;

import crepes.and.geeks.sklapalica.algorithm.AlgoResult;
import crepes.and.geeks.sklapalica.game.Game;
import crepes.and.geeks.sklapalica.game.GameType;
import crepes.and.geeks.sklapalica.utils.ChrIntPair;

import java.util.ArrayList;

/**
 * The computer. On its turn it searches for its best word in the background, then on the UI
 * thread lays and submits it, or skips when it finds none. In teach mode its move first goes to
 * the user (verifyComputersResult).
 */
public class AIPlayer extends Player {
    private static final long serialVersionUID = 1L;

    /**
     * In a demo, where no one waits for a move, the computer searches for a shorter time.
     */
    private boolean demoMode = false;
    private transient volatile boolean thinking = false;

    public AIPlayer(boolean turn, String name) {
        super(turn, name);
    }

    public void setDemoMode(boolean demoMode) {
        this.demoMode = demoMode;
    }

    public boolean isThinking() {
        return thinking;
    }

    /**
     * Cancels the search; a stopped search makes no move.
     */
    public void stopThinking() {
        thinking = false;
        game.getBestWordAlgorithm().cancelSearch();
    }

    @Override
    public void setTurn(boolean turn) {
        super.setTurn(turn);
        if (turn && game.isGameRunning())
            startThinking();
    }

    private void startThinking() {
        final Game game = this.game;
        thinking = true;
        game.getGameEventListener().anotherPlayerStartsThinking(getName(), true);

        // letters for the search, without the joker
        final ArrayList<ChrIntPair> letters = new ArrayList<>();
        for (Character ch : getLetters()) {
            if (ch == '?')
                continue;
            letters.add(new ChrIntPair(ch, game.getLettersSack().getLetterValue(ch)));
        }
        final ArrayList<ChrIntPair> board = game.getBoard().getChrIntArrayRepresentation();
        final int timeInSec = demoMode ? 3 : 9;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final AlgoResult result = game.getBestWordAlgorithm().findBestWord(letters, board, 6, 1000L * timeInSec);

                game.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!thinking || !game.isGameRunning())
                            return;
                        thinking = false;

                        if (result == null) {
                            game.getGameEventListener().anotherPlayerStopsThinking();
                            game.skipTurn();
                        } else if (game.getType() == GameType.SP_VS_TEACH_COMPUTER) {
                            game.getGameEventListener().verifyComputersResult(result, result.horizontal, result.newWordStart.x, result.newWordStart.y, result.words.get(0));
                        } else {
                            game.getGameEventListener().anotherPlayerStopsThinking();
                            game.getBoard().placeWordOnTheBoard(result.horizontal, result.newWordStart.x, result.newWordStart.y, result.words.get(0));
                            game.submit(result);
                        }
                    }
                });
            }
        }).start();
    }
}
