package crepes.and.geeks.sklapalica.game;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * An object that holds the knowledge of bonuses on each field of board.
 * The board configuration is read from the assets files
 * configurations/board15 (board13, board11) during initialization.
 */
public class BoardFieldsConfigurations {

    public enum BONUS_TYPE {
        WORD_X2,
        WORD_X3,
        LETTER_X2,
        LETTER_X3,
        START,      // The start field is treated in word-score evaluation as if it would
                    // have BONUS_TYPE.WORD_X2.
        NORMAL,
        HIDDEN
    }

    private ArrayList<ArrayList<Character>> boardConfig = null;

    /** Board size */
    private int boardSize = 0;

    /**
     * Only sizes 15, 13 and 11 are accepted; any other size throws. The matching asset file must
     * exist.
     */
    public BoardFieldsConfigurations(AppCompatActivity activity, int boardSize){

        this.boardSize = boardSize;

        String configFileName; // Path relative to assets.
        if (boardSize == 15){
            configFileName = "configurations/board15";
        }
        else if (boardSize == 13){
            configFileName = "configurations/board13";
        }
        else if (boardSize == 11){
            configFileName = "configurations/board11";
        }
        else {
            throw new AssertionError("Invalid board size.");
        }
        boardConfig = loadBoardConfig(activity, configFileName);
    }

    /*
      INIT START
     */
    private String readStringFromInputStream(InputStream is){

        StringBuilder builder = new StringBuilder(1024);

        try{
            // Reads until available() reports 0 bytes. Each byte becomes one char, so the file
            // must be single-byte text.
            while(is.available() > 0){
                builder.append((char)is.read());
            }
        } catch (IOException e){
            Log.d("Board configurator", "readStringFromInputStream failed.");
            e.printStackTrace();
            return null;
        }

        return builder.toString();
    }

    /**
     * Load the board fields' configuration from the specified file.
     */
    private ArrayList<ArrayList<Character>> loadBoardConfig(AppCompatActivity activity, String fileName){

        String configString;

        try{
            InputStream is = activity.getAssets().open(fileName);
            configString = readStringFromInputStream(is);
            is.close();

        } catch (IOException e) {
            Log.d("Board configurator", "Opening file from assets failed.");
            e.printStackTrace();
            return null;
        }

        ArrayList<ArrayList<Character>> boardConfig = new ArrayList<>();
        ArrayList<Character> boardLine = new ArrayList<>();

        char[] configChars = configString.toCharArray();
        for (char c: configChars){
            // A row ends at 'x'. Newlines are skipped, but every other character, spaces included,
            // becomes a field. Characters after the last 'x' are dropped.
            if (c == 'x'){  // x is placed at the end of every line.
                boardConfig.add(boardLine);
                boardLine = new ArrayList<>();
            } else if (c == '\n') {
                ;
            } else {
                boardLine.add(c);
            }
        }

        return boardConfig;
    }
    /*
      INIT END
     */

    /**
     * Return the BONUS_TYPE of the given (i, j) board block. The configuration holds one
     * quadrant of the board, the other fields are mirrored onto it.
     * @param i: X coordinate
     * @param j: Y coordinate
     * @param rsq: half of the board size
     * @param boardConfig: configuration loaded from the assets
     */
    private BONUS_TYPE getBonusType(int i, int j, int rsq, ArrayList<ArrayList<Character>> boardConfig){

        // For a 15 board, rsq is 7 and lsq is 14. Rows above 14 (rows 15 and 16) are the hidden
        // rows below the board.
        int lsq = rsq * 2;

        // Check if we are under the board in invisible area
        if (j > lsq){
            return BONUS_TYPE.HIDDEN;
        }

        // Detect board symmetry and map each i,j to the nearest
        // point that can be transformed to the original configuration
        if (i > rsq){
            i = lsq - i;
        }
        if (j > rsq){
            j = lsq - j;
        }

        // The file must hold at least rsq + 1 rows, each of at least rsq + 1 characters. Any
        // character other than w, v, z, l or s is NORMAL.
        if      (boardConfig.get(j).get(i) == 'w') return BONUS_TYPE.WORD_X3;
        else if (boardConfig.get(j).get(i) == 'v') return BONUS_TYPE.WORD_X2;
        else if (boardConfig.get(j).get(i) == 'z') return BONUS_TYPE.LETTER_X3;
        else if (boardConfig.get(j).get(i) == 'l') return BONUS_TYPE.LETTER_X2;
        else if (boardConfig.get(j).get(i) == 's') return BONUS_TYPE.START;
        else                                       return BONUS_TYPE.NORMAL;
    }

    /**
     * Call real getBonusType on a given board, with given configuration
     */
    public BONUS_TYPE getBonusType(int i, int j){
        // Integer half; for example 15 / 2 = 7, so the centre column and row are 7.
        int rsq = boardSize / 2; // half of square size
        return getBonusType(i, j, rsq, boardConfig);
    }
}
