package crepes.and.geeks.sklapalica.game;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import crepes.and.geeks.sklapalica.players.Player;
import crepes.and.geeks.sklapalica.utils.ChrIntPair;
import crepes.and.geeks.sklapalica.utils.ObjectSerializer;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Game which is not 'multi players' can be saved and continued later.
 */

public class GameSerializer {
    public final static String SAVED_GAME_FILENAME = "saved.game";
    private AppCompatActivity activity = null;

    public GameSerializer(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * clear() already drops every key, including "version". The explicit removals name the keys
     * that loadGame reads.
     */
    public void clearSavedGame() {
        SharedPreferences sharedPref = activity.getSharedPreferences(SAVED_GAME_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.remove(Game.GAME_TYPE_KEY);
        editor.remove(Game.BOARD_SIZE_KEY);
        editor.remove("blocks");
        editor.remove("sack");
        editor.remove("p0");
        editor.remove("p1");
        editor.remove("pIdx");
        editor.apply();
        editor.commit();
    }

    /**
     * Multiplayer, CONTINUE and UNKNOWN games throw here, and DEMO games are never stored.
     * Everything else overwrites the single saved slot.
     */
    public void saveGame(Game game) {

        switch (game.getType()) {
            case MP_BLUETOOTH:
            case MP_WIFI:
            case MP_INTERNET:
            case CONTINUE:
            case UNKNOWN:
                throw new AssertionError("Invalid game type on game save.");

            case DEMO:
                return;

            default:
                // on each other game type, do save
        }


        // because we're gonna serialize it, removing all season-dependent
        // editing, so the game just gets serialized in the moment it was
        // (with algorithm assistance blocks that rely on current situation
        // on the shelf - not after/before placing the letter).
        game.getBoard().retreatNewLetters();


        // Wiping first keeps no stale "p1" from an earlier two-player save next to a one-player
        // game.
        clearSavedGame();

        SharedPreferences sharedPref = activity.getSharedPreferences(SAVED_GAME_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        try {
            editor.putInt(Game.GAME_TYPE_KEY, game.getType().getValue());
            editor.putInt(Game.BOARD_SIZE_KEY, game.getBoardSize());
            editor.putString("blocks", ObjectSerializer.serialize(game.getBoard().getChrIntArrayRepresentation())); /* this transforms inner complex struture to simple character-int pair list, and then save it */ /* main board */
            editor.putString("sack", ObjectSerializer.serialize(game.getLettersSack().getLettersForSave())); /* sack letters remaining */
            for (int i = 0; i < game.getPlayers().size(); ++i)
                editor.putString("p" + i, ObjectSerializer.serialize(game.getPlayers().get(i))); /* player properties and letters on the shelf */
            editor.putInt("pIdx", game.getCurrentPlayerIdx()); /* turn */
            // Version 1 marks saves that always carry a board size. loadGame reads a missing
            // version as an old 15x15 save.
            editor.putInt("version", 1);
        } catch (IOException e) {
            e.printStackTrace();
            throw new AssertionError("Save game failed.");
        }

        // commit writes synchronously, so the save is on disk when this returns.
        editor.commit();
    }


    public class GameConfigPack {
        public GameType gameType;
        public int boardSize;
        public ArrayList<ChrIntPair> boardRepresentation;
        public ArrayList<Player> players;
        public ArrayList<Character> sackLettersSet;
        public int playerIdx;
    }

    /**
     * This throws AssertionError on an unknown type, a zero size in a versioned save, a missing
     * turn index or any deserialization failure. The player list holds between zero and two
     * entries, depending on which keys exist.
     */
    public GameConfigPack loadGame( ) {
        GameConfigPack gameObjects = new GameConfigPack();

        SharedPreferences sharedPref = activity.getSharedPreferences(SAVED_GAME_FILENAME, Context.MODE_PRIVATE);

        try {
            gameObjects.gameType = GameType.intToEnum(sharedPref.getInt(Game.GAME_TYPE_KEY, GameType.UNKNOWN.getValue())); /* game type */
            if (gameObjects.gameType == GameType.UNKNOWN)
                throw new AssertionError("Unable to load UNKNOWN game type.");
            gameObjects.boardSize = sharedPref.getInt(Game.BOARD_SIZE_KEY, 0);
            if (gameObjects.boardSize == 0) {
                // default board size is 15 - if older version of the game was active
                if (sharedPref.getInt("version", 0) == 0)
                    gameObjects.boardSize = 15; /* older version of the game supported only 15x15 board size */
                else
                    throw new AssertionError("Unable to load 0 board size game.");
            }
            gameObjects.boardRepresentation = (ArrayList<ChrIntPair>)ObjectSerializer.deserialize(sharedPref.getString("blocks", null)); /* board blocks */
            gameObjects.sackLettersSet = (ArrayList<Character>)ObjectSerializer.deserialize(sharedPref.getString("sack", null)); /* leftover letters in the sack */

            gameObjects.players = new ArrayList<Player>();
            if (sharedPref.getString("p0", null) != null) {
                Player p0 = (Player)ObjectSerializer.deserialize(sharedPref.getString("p0", null));
                gameObjects.players.add(p0); /* player 0 */
            }
            if (sharedPref.getString("p1", null) != null) {
                Player p1 = (Player)ObjectSerializer.deserialize(sharedPref.getString("p1", null));
                gameObjects.players.add(p1); /* player 1 */
            }
            gameObjects.playerIdx = sharedPref.getInt("pIdx", -1); /* turn */
            if (gameObjects.playerIdx == -1)
                throw new AssertionError("playerIdx load failed.");

        } catch (IOException e) {
            e.printStackTrace();
            throw new AssertionError("Load game failed (1).");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new AssertionError("Load game failed (2).");
        }


        return gameObjects;
    }


}
