package crepes.and.geeks.sklapalica.players;

import androidx.appcompat.app.AppCompatActivity;

import crepes.and.geeks.sklapalica.game.Game;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A player's letters, score, name and turn. Saved games store it; the widget, game and activity
 * are set again when a game is built.
 */
public abstract class Player implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<Character> letters = new ArrayList<>();
    private int score = 0;
    private String name;
    private boolean turn;

    protected transient Game game = null;
    private transient AppCompatActivity activity = null;
    private transient PlayerWidget widget = null;

    public Player(boolean turn, String name) {
        this.turn = turn;
        this.name = name;
    }

    public ArrayList<Character> getLetters() {
        return letters;
    }

    public void setLetters(ArrayList<Character> letters) {
        this.letters = letters;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
        refreshWidget();
    }

    public String getName() {
        return name;
    }

    /**
     * A player taking its turn tells the game's listener.
     */
    public void setTurn(boolean turn) {
        this.turn = turn;
        refreshWidget();
        if (turn)
            game.getGameEventListener().playerTurnChanged(name);
    }

    public void setWidget(AppCompatActivity activity, PlayerWidget widget) {
        this.activity = activity;
        this.widget = widget;
        refreshWidget();
    }

    public void setGame(Game game) {
        this.game = game;
    }

    /**
     * Gives the letters back to the sack and draws as many new ones.
     */
    public void exchangeLetters(ArrayList<Character> toExchange) {
        for (Character letter : toExchange) {
            letters.remove(letter);
            game.getLettersSack().returnLetter(letter);
        }
        for (int i = 0; i < toExchange.size(); i++) {
            letters.add(game.getLettersSack().getRandomLetter());
        }
    }

    private void refreshWidget() {
        if (widget == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                widget.setName(name);
                widget.setScore(score);
                widget.setTurn(turn);
            }
        });
    }
}
