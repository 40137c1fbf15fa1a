/*
 * Judges the letters placed in the current move, marked as lowercase on a row-major board, and
 * scores them. compute finds the first new letter and reads the horizontal and vertical runs
 * through it with getWord. From these it picks the main word and gathers the cross words its new
 * letters form. It then checks the placement rules, looks each word up in the game's dictionary
 * and adds up the score with board bonuses. The first failing check decides the returned code, and
 * a move gets NO_ERROR with its words and score only after passing them all.
 */
package crepes.and.geeks.sklapalica.algorithm;

import android.graphics.Point;

import crepes.and.geeks.sklapalica.SmartDictionary;
import crepes.and.geeks.sklapalica.game.Game;
import crepes.and.geeks.sklapalica.utils.ChrIntPair;

import java.util.ArrayList;

public class SklapalicaAlgorithm {

    private Game game = null;

    public SklapalicaAlgorithm(Game g) {

        game = g;

    }

    /**
     * Returns the cell at index x + y*size, or null when that index falls outside the list.
     */
    private ChrIntPair getBlock(ArrayList<ChrIntPair> board, int x, int y) {

        try {
            return board.get(x + y*game.getBoardSize());
        } catch ( Exception e ) {
            return null;
        }

    }

    /**
     * Reads the occupied run containing position x in line p (row p when horizontal, column p
     * otherwise). start holds size*size while no run is open, a value above any x, so the range
     * test fails then. Letting i reach size treats the edge as an empty cell, closing a run that
     * ends there. For row " CAt " and x=3 it returns CAt starting at 1; if x is on an empty cell,
     * the word is empty and the start is 0.
     */
    private WordExtraInfo getWord(ArrayList<ChrIntPair> board, boolean horizontal, int p, int x) {

        int start = game.getBoardSize()*game.getBoardSize();    // Invalid starting
        int word_start = 0;
        String word = "";

        for ( int i=0; i<=game.getBoardSize(); ++i ) {

            if ( i >= game.getBoardSize() || getBlock(board, horizontal ? i : p, horizontal ? p : i).first == ' ' ) {

                if ( x>=start && x<i ) {

                    for ( int d=start; d<i; ++d ) {
                        word += getBlock(board, horizontal ? d : p, horizontal ? p : d).first;
                    }

                    word_start = start;

                    break;  // For sure the word was the only potential one at this placement

                }

                start = game.getBoardSize()*game.getBoardSize();

            } else if ( start == game.getBoardSize()*game.getBoardSize() ) {
                start = i;
            }

        }

        Point word_start_p = new Point(horizontal ? word_start : p, horizontal ? p : word_start);
        word_start_p.x = horizontal ? word_start : p;
        word_start_p.y = horizontal ? p : word_start;

        return new WordExtraInfo(word, word_start_p, horizontal);

    }

    /**
     * firstMove lifts the disconnected-word rule and instead requires the centre cell to be
     * filled; the order of checks decides which code a move breaking several rules receives.
     */
    public AlgoResult compute(ArrayList<ChrIntPair> board, boolean firstMove) {

        if ( game.getSmartDictionary() == null )
            throw new AssertionError("Dictionary is not set");

        // Find first occurrence of a new character.
        Point first_new = null;
        int new_letters = 0;
        // Scans column by column, so first_new has the smallest x and then the smallest y: the
        // leftmost letter of a horizontal word or the topmost of a vertical one.
        for ( int c=0; c<game.getBoardSize(); ++c ) {
            for (int r = 0; r < game.getBoardSize(); ++r) {
                if (getBlock(board, c, r).first != ' ') {
                    if (Character.isLowerCase( getBlock(board, c, r).first )) {
                        new_letters++;
                        if (first_new == null) {
                            first_new = new Point(c, r);
                            first_new.x = c;
                            first_new.y = r;
                        }
                    }
                }
            }
        }
        if ( first_new == null )
            return new AlgoResult(AlgoResultsCode.WORD_NOT_FOUND);

        WordExtraInfo w_horiz = getWord(board, true, first_new.y, first_new.x);
        WordExtraInfo w_vert = getWord(board, false, first_new.x, first_new.y);
        // A single new letter with no neighbour in either direction forms only a one-letter word.
        if ( new_letters == 1 && w_horiz.word.length() == 1 && w_horiz.word.equals(w_vert.word) ) {
            return new AlgoResult(AlgoResultsCode.WORD_TOO_SHORT);
        }

        // Count new letters in the horizontal and the vertical word
        int h_new_letters=0;
        for ( int c=w_horiz.wordStart.x; c<w_horiz.wordStart.x+w_horiz.word.length(); ++c ) {
            if ( getBlock(board, c, first_new.y).first != ' ' && Character.isLowerCase(getBlock(board, c, first_new.y).first) )
                h_new_letters++;
        }
        int v_new_letters=0;
        for ( int r=w_vert.wordStart.y; r<w_vert.wordStart.y+w_vert.word.length(); ++r ) {
            if ( getBlock(board, first_new.x, r).first != ' ' && Character.isLowerCase(getBlock(board, first_new.x, r).first) )
                v_new_letters++;
        }

        // The main word is the direction with more new letters; on a tie the longer word wins,
        // then vertical. A new s turning CAT into CATs ties at 1 each, and the horizontal run of 4
        // beats the vertical run of 1.
        WordExtraInfo main_word = (h_new_letters != v_new_letters ? h_new_letters > v_new_letters : w_horiz.word.length() > w_vert.word.length()) ? w_horiz : w_vert;
        boolean horizontal = (h_new_letters != v_new_letters ? h_new_letters > v_new_letters : w_horiz.word.length() > w_vert.word.length()) ? true : false;
        // If the new letters lie on two lines or are split by an empty cell, the main run holds
        // fewer than new_letters and the move is INVALID_WORD.
        int main_new_letters = horizontal ? h_new_letters : v_new_letters;
        Point newWordStart = horizontal ? w_horiz.wordStart : w_vert.wordStart;
        // True when the main word has no existing tiles.
        boolean mainWordIsAllNewLetters = main_word.word.length() == main_new_letters ? true : false;

        // All new letters must lie in the main word
        if ( main_new_letters != new_letters )
            return new AlgoResult(AlgoResultsCode.INVALID_WORD);

        // Collect the main word and all words crossing its new letters
        ArrayList<WordExtraInfo> all_words = new ArrayList<WordExtraInfo>();
        all_words.add(main_word);
        // Each new letter in the main word is crossed perpendicularly, and only runs longer than
        // one letter count, so a new letter with no perpendicular neighbour adds nothing.
        for ( int c=(horizontal ? newWordStart.x : newWordStart.y); c<(horizontal ? newWordStart.x : newWordStart.y)+main_word.word.length(); ++c ) {
            if ( getBlock(board, horizontal ? c : first_new.x, horizontal ? first_new.y : c).first != ' '
                    && Character.isLowerCase(getBlock(board, horizontal ? c : first_new.x, horizontal ? first_new.y : c).first) ) {
                WordExtraInfo crossed = getWord(board, !horizontal, c, horizontal ? first_new.y : first_new.x);
                if ( crossed.word.length() > 1 )
                    all_words.add(crossed);
            }
        }

        // With no cross words and no existing tile in the main word, the move touches nothing
        // already on the board.
        if ( all_words.size() == 1 && mainWordIsAllNewLetters && !firstMove )
            return new AlgoResult(AlgoResultsCode.DISCONNECTED_WORD);

        if ( firstMove ) {
            // The centre is size/2 on both axes.
            if ( getBlock(board, game.getBoardSize()/2, game.getBoardSize()/2).first == ' ' ) {
                return new AlgoResult(AlgoResultsCode.NOT_THROUGH_THE_START);
            }
        }

        // Each word is checked lowercased, main word first, and the first word found INVALID or
        // UNKNOWN is returned with its code.
        for ( WordExtraInfo word : all_words ) {
            if ( game.getSmartDictionary().check(word.word.toLowerCase()) == SmartDictionary.SDictResult.INVALID )
                return new AlgoResult(AlgoResultsCode.IN_INVALID_DICTIONARY, word.word);
            if ( game.getSmartDictionary().check(word.word.toLowerCase()) == SmartDictionary.SDictResult.UNKNOWN ) {
                return new AlgoResult(AlgoResultsCode.NOT_IN_DICTIONARY, word.word);
            }
        }

        // Compute the score with bonuses applied to new letters only
        int score = 0;
        // Each word adds letter value times letter bonus and is multiplied by the product of its
        // word bonuses. Bonuses count only under new letters and only when the game has a letter
        // sack. CAt with values 3,1,1 and t on letter bonus 2 scores 3+1+2 = 6; with word bonus 3
        // there instead it scores 5*3 = 15.
        for ( WordExtraInfo word : all_words ) {
            int word_score = 0;
            int word_mult = 1;
            for ( int c=(word.horizontal ? word.wordStart.x : word.wordStart.y); c<(word.horizontal ? word.wordStart.x : word.wordStart.y)+word.word.length(); ++c ) {
                int letterMult = 1;
                int x = word.horizontal ? c : word.wordStart.x;
                int y = word.horizontal ? word.wordStart.y : c;
                if ( game.getLettersSack() != null && getBlock(board, x, y).first != ' ' && Character.isLowerCase(getBlock(board, x, y).first) ) {
                    letterMult = game.getBoard().getLetterBonus(x, y);
                    word_mult *= game.getBoard().getWordBonus(x, y);
                }
                word_score += getBlock(board, x, y).second * letterMult;
            }
            score += word_score * word_mult;
        }
        // Using seven new letters adds 50, again only when a letter sack exists.
        if ( game.getLettersSack() != null && new_letters == 7 )
            score += 50;

        ArrayList<String> words = new ArrayList<String>();
        for ( WordExtraInfo word : all_words )
            words.add(word.word);
        // newWordStart and horizontal describe the main word, which is first in the word list.
        return new AlgoResult(AlgoResultsCode.NO_ERROR, words, newWordStart, horizontal, score);

    }

}
