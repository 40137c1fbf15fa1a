/*
 * Carries the outcome of checking a move: a result code, the words formed, the main word's start
 * and direction, and its score. Each constructor accepts only the codes it suits and throws
 * AssertionError otherwise. Error results carry no words or start, dictionary failures carry the
 * one rejected word, and success results carry every word and the score.
 */
package crepes.and.geeks.sklapalica.algorithm;

import android.graphics.Point;

import java.util.ArrayList;

public class AlgoResult {

    public AlgoResultsCode code = null;

    public ArrayList<String> words = null;
    public Point newWordStart = null;
    public boolean horizontal = false;

    public int score;

    /**
     * Reads all.words and all.newWordStart, so the source must have both set, as a NO_ERROR result
     * does. The list and point are fresh copies, so later changes to the source do not reach this
     * one.
     */
    public AlgoResult(AlgoResult all) {
        code = all.code;

        words = new ArrayList<String>();
        for ( String word: all.words )
            words.add(word);

        newWordStart = new Point(all.newWordStart);
        newWordStart.x = all.newWordStart.x;
        newWordStart.y = all.newWordStart.y;

        horizontal = all.horizontal;
        score = all.score;
    }

    public AlgoResult(AlgoResultsCode _code) {
        if ( _code == AlgoResultsCode.NO_ERROR )
            throw new AssertionError("Invalid code for this contructor.");

        code = _code;
        words = null;

        score = 0;

    }

    /**
     * The single entry in words is the word the dictionary rejected.
     */
    public AlgoResult(AlgoResultsCode _code, String word) {
        if ( _code != AlgoResultsCode.NOT_IN_DICTIONARY
                && _code != AlgoResultsCode.IN_INVALID_DICTIONARY )
            throw new AssertionError("Invalid code for this contructor.");

        code = _code;
        words = new ArrayList<String>();
        words.add(word);

        score = 0;

    }

    public AlgoResult(AlgoResultsCode _code, ArrayList<String> _words, Point _start, boolean _horizontal, int _score) {
        if ( _code != AlgoResultsCode.NO_ERROR )
            throw new AssertionError("Invalid code for this contructor.");

        code = _code;

        words = new ArrayList<String>();
        for ( String word: _words )
            words.add(word);

        newWordStart = new Point(_start);
        newWordStart.x = _start.x;
        newWordStart.y = _start.y;

        horizontal = _horizontal;
        score = _score;


    }

}
