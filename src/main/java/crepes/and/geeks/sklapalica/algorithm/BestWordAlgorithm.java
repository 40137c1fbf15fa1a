/*
 * Searches for the highest-scoring move by brute force. It builds every ordering of the rack
 * letters and tries each one at every empty cell touching a tile, in both directions and at every
 * shift that still covers that cell. Each try is judged and scored by
 * getSklapalicaAlgorithm().compute. Trial letters are written into the caller's board list as
 * lowercase tiles and cleared again after each try, so the board serves as scratch space while
 * findBestWord runs. A time budget and the cancelSearch flag can end the search early.
 */
package crepes.and.geeks.sklapalica.algorithm;

import android.graphics.Point;
import android.os.Build;

import crepes.and.geeks.sklapalica.game.Game;
import crepes.and.geeks.sklapalica.utils.ChrIntPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class BestWordAlgorithm {

    private final int MAX_WORD_LENGTH = 7;

    /**
     * Set when a search starts; cancelSearch clears it and the search loop then returns null.
     */
    private boolean searchInProgress = false;

    private Game game = null;
    /**
     * Maps each lowercased rack letter to its value; filled in findBestWord and read by
     * placeWordOnTheBoard. Entries persist between calls, and a letter repeated on the rack keeps
     * the value of its last entry.
     */
    private HashMap<Character,Integer> lettersValues = new HashMap<Character, Integer>();

    public BestWordAlgorithm(Game g) {

        game = g;

    }

    /**
     * Reads column x, row y of the row-major board (index x + y*size), or returns null off the
     * board, which callers use as a board-edge test.
     */
    private ChrIntPair getBlock(ArrayList<ChrIntPair> board, int x, int y) {

        if ( x < 0 || x > game.getBoardSize()-1 || y < 0 || y > game.getBoardSize()-1 )
            return null;

        return board.get(x + y*game.getBoardSize());

    }

    /**
     * Returns every ordering of distinct rack positions, prefixed by candidate, with lengths from
     * 1 up to maxLength: each letter is appended in turn and the rest recursed on while the new
     * length stays below maxLength. Letters a,b with maxLength 2 give a, ab, b, ba. Repeated rack
     * letters give repeated strings, and maxLength 0 or 1 still yields the single letters. Seven
     * letters with maxLength 7 give 7+42+210+840+2520+5040+5040 = 13699 strings.
     */
    private ArrayList<String> makeAllVariations(String candidate, ArrayList<Character> letters, int maxLength) {

        ArrayList<String> result = new ArrayList<String>();

        for ( int i=0; i<letters.size(); ++i ) {

            result.add(new String(candidate + String.valueOf(letters.get(i))));

            String new_candidate = new String(candidate + String.valueOf(letters.get(i)));
            ArrayList<Character> new_letters = new ArrayList<Character>();
            for ( int j=0; j<letters.size(); ++j)
                if ( j == i ) continue;
                else new_letters.add(letters.get(j));

            if ( candidate.length()+1 < maxLength )
                result.addAll( makeAllVariations(new_candidate, new_letters, maxLength) );

        }

        return result;

    }

    /**
     * Collects each empty cell with an occupied horizontal or vertical neighbour. On an empty
     * board there are none, so the centre cell alone is returned, e.g. (7,7) for size 15.
     */
    private ArrayList<Point> findEligibleFields(ArrayList<ChrIntPair> board) {

        ArrayList<Point> eligible = new ArrayList<Point>();

        for ( int i=0; i<board.size(); ++i ) {

            int x = i % game.getBoardSize();
            int y = i / game.getBoardSize();

            if ( getBlock(board,x,y).first == ' ' && hasAdjacentOccupied(board,x,y) ) {

                Point toAdd = new Point(x,y);
                toAdd.x = x;
                toAdd.y = y;
                eligible.add(toAdd);

            }
        }

        if ( eligible.size() == 0 ) {

            Point toAdd = new Point(game.getBoardSize()/2, game.getBoardSize()/2);
            toAdd.x = game.getBoardSize()/2;
            toAdd.y = game.getBoardSize()/2;
            eligible.add(toAdd);

        }

        return eligible;

    }

    private boolean hasAdjacentOccupied(ArrayList<ChrIntPair> board, int x, int y) {

        if ( getBlock(board, x-1, y) != null && getBlock(board, x-1, y).first != ' ')
            return true;

        if ( getBlock(board, x+1, y) != null && getBlock(board, x+1, y).first != ' ')
            return true;

        if ( getBlock(board, x, y-1) != null && getBlock(board, x, y-1).first != ' ')
            return true;

        if ( getBlock(board, x, y+1) != null && getBlock(board, x, y+1).first != ' ')
            return true;

        return false;

    }

    /**
     * Writes the letters along a line from start, stepping over occupied cells so existing tiles
     * become part of the word. start is not advanced after a write: the cell just filled is
     * occupied, so the while loop for the next letter steps past it. Returns false if the line
     * runs off the board first; letters already written stay, which is why the caller clears the
     * line either way.
     */
    private boolean placeWordOnTheBoard(boolean horizontal, int start, int fixed, String word, ArrayList<ChrIntPair> board) {

        for ( int i=0; i<word.length(); ++i ) {

            while ( getBlock(board, horizontal ? start : fixed, horizontal ? fixed : start).first != ' ' && start < game.getBoardSize() ) {

                start++;
                if ( getBlock(board, horizontal ? start : fixed, horizontal ? fixed : start) == null )
                    return false;

            }

            if ( getBlock(board, horizontal ? start : fixed, horizontal ? fixed : start).first != ' ' )
                return false;

            getBlock(board, horizontal ? start : fixed, horizontal ? fixed : start).first = word.charAt(i);
            // Values are looked up by the letter itself, so word must consist of lowercased rack
            // letters.
            getBlock(board, horizontal ? start : fixed, horizontal ? fixed : start).second = lettersValues.get(word.charAt(i));

        }

        return true;

    }

    /**
     * Clears the lowercase letters in the contiguous occupied run from start, keeping uppercase
     * tiles, and stops at the first empty cell or the board edge.
     */
    private void removeWordFromTheBoard(boolean horizontal, int start, int fixed, ArrayList<ChrIntPair> board) {

        while ( getBlock(board, horizontal ? start : fixed, horizontal ? fixed : start) != null
                && getBlock(board, horizontal ? start : fixed, horizontal ? fixed : start).first != ' ' ) {
            if ( Character.isLowerCase(getBlock(board, horizontal ? start : fixed, horizontal ? fixed : start).first) ) {
                getBlock(board, horizontal ? start : fixed, horizontal ? fixed : start).first = ' ';
            }
            ++start;
        }

    }

    /**
     * Returns the highest-scoring valid placement, or null if none is found or the search is
     * cancelled. Shorter variants are tried first across all cells, so a tight budget can end the
     * search before longer words are reached; when time runs out, the best found so far is
     * returned.
     */
    public AlgoResult findBestWord(ArrayList<ChrIntPair> rack, ArrayList<ChrIntPair> board, int allVariations, long maxTimeMs) {

        if ( game.getSklapalicaAlgorithm() == null )
            throw new AssertionError("Algorithm is null.");

        if ( allVariations < 0 || allVariations > MAX_WORD_LENGTH )
            throw new AssertionError("max_variation invalid");

        if ( maxTimeMs < 0 )
            throw new AssertionError("max_time_ms invalid");

        // Start timer
        long startTime = System.currentTimeMillis();
        // Set here, so a cancelSearch made before this call has no effect on it.
        searchInProgress = true;

        ArrayList<Point> eligibleFields = findEligibleFields(board);
        // The shuffle varies which cells are visited first, and so which cells are reached before
        // time runs out and which of several equal-scoring moves is kept.
        Collections.shuffle(eligibleFields);

        // Prepare letters and their values
        ArrayList<Character> letters = new ArrayList<Character>();
        for ( ChrIntPair ch: rack ) {
            letters.add(Character.toLowerCase(ch.first));
            lettersValues.put(Character.toLowerCase(ch.first), ch.second);
        }

        // Generate all possible variants
        ArrayList<String> variations = makeAllVariations("", letters, allVariations);
        // Repeated rack letters produce duplicate variants; the HashSet drops them and leaves an
        // arbitrary order until the length sort.
        Set<String> hs = new HashSet<String>();
        hs.addAll(variations);
        variations.clear();
        variations.addAll(hs);
        // Sorts by ascending length; both branches compare the same way, and the version check
        // only picks Integer.compare where the platform provides it.
        Collections.sort(variations, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
                    return Integer.compare(o1.length(), o2.length());
                else
                    return Integer.valueOf(o1.length()).compareTo(o2.length());
            }
        });

        // Adjust timeout depending on the number of eligible locations for words on the board
        if ( eligibleFields.size() < 30 ) {
            // Scales the budget by the share of 30 cells present, dividing first in integer
            // arithmetic: 9000 ms with 10 cells gives 9000/30*10 = 3000 ms, while 2 cells give 600
            // ms, which is raised to 1000 below.
            maxTimeMs /= 30;
            maxTimeMs *= eligibleFields.size();
        }

        // If there are very few eligible fields, it may happen that timeout is too small (thus generating random results)
        if ( maxTimeMs < 1000 )
            maxTimeMs = 1000;

        boolean timeExpired = false;
        AlgoResult best = null;

        // for each variation of each word
        for ( String variant: variations ) {

            if ( timeExpired ) break;

            // for all possible starting points of the word
            for ( Point p: eligibleFields ) {

                // Time and cancellation are checked once per variant and cell, before anything is
                // placed for that cell, so ending here leaves no trial letters on the board.
                if ( System.currentTimeMillis() - startTime > maxTimeMs ) {
                    timeExpired = true;
                    break;
                }

                // If the algorithm is cancelled for some reason, return empty handed
                if ( !searchInProgress )
                    return null;

                // Space in the row and column for the word.
                int xSpace = 0;
                int ySpace = 0;

                // Find empty spaces in the row/column
                for ( int i=0; i<game.getBoardSize(); ++i ) {
                    // These are totals over the whole row and column, not a contiguous run, so
                    // they only rule out words that cannot fit at all.
                    if ( getBlock(board, i, p.y).first == ' ' ) xSpace++;
                    if ( getBlock(board, p.x, i).first == ' ' ) ySpace++;
                }

                // for horizontal and vertical word
                for ( int horizontalVertical=0; horizontalVertical<2; ++horizontalVertical ) {

                    boolean horizontal = horizontalVertical == 0 ? true : false;

                    // Check if the word can fit in with this letters
                    if ( variant.length() > (horizontal ? xSpace : ySpace) ) continue;

                    int start = horizontal ? p.x : p.y;
                    int correct_start = start;
                    int shuffle = 0;

                    // Walks back from p over at most length-1 empty cells, stepping past occupied
                    // ones, to the earliest start from which the word still reaches p; shuffle
                    // counts those cells. For a 3-letter word at x=5 with cells 4 and 3 empty,
                    // correct_start becomes 3 and shuffle 2.
                    while ( --start >= 0 && shuffle != variant.length()-1 ) {

                        if ( getBlock(board, horizontal ? start : p.x, horizontal ? p.y : start).first == ' ' ) {
                            correct_start = start;
                            shuffle++;
                        }

                    }

                    // Try every shift of the word start along the empty fields before the point
                    for ( int s_moves=0; s_moves<=shuffle; ++s_moves ) {

                        // Advances the start s_moves empty cells past correct_start, skipping
                        // occupied ones. In the example, shifts 0, 1 and 2 start at 3, 4 and 5, so
                        // every try covers p.
                        int thisCorrectStart = correct_start;

                        for ( int d=0; d<s_moves; ++d ) {
                            thisCorrectStart++;
                            while ( getBlock(board, horizontal ? thisCorrectStart : p.x, horizontal ? p.y : thisCorrectStart) != null
                                    && getBlock(board, horizontal ? thisCorrectStart : p.x, horizontal ? p.y : thisCorrectStart).first != ' ' ) {
                                thisCorrectStart++;
                            }
                            if ( getBlock(board, horizontal ? thisCorrectStart : p.x, horizontal ? p.y : thisCorrectStart) == null )
                                break;
                        }
                        // The shift ran off the board, so this start is skipped.
                        if ( getBlock(board, horizontal ? thisCorrectStart : p.x, horizontal ? p.y : thisCorrectStart) == null )
                            continue;

                        // The fixed coordinate is the row for horizontal words and the column for
                        // vertical ones.
                        if ( placeWordOnTheBoard(horizontal, thisCorrectStart, horizontal ? p.y : p.x, variant, board) ) {

                            // Check if the word is valid
                            AlgoResult result = game.getSklapalicaAlgorithm().compute(board, eligibleFields.size() == 1);

                            // Any other result code is unexpected here.
                            if (result.code !=  AlgoResultsCode.NOT_IN_DICTIONARY
                                    && result.code != AlgoResultsCode.IN_INVALID_DICTIONARY
                                    && result.code != AlgoResultsCode.NO_ERROR
                                    && !(eligibleFields.size() == 1 && p.x == game.getBoardSize()/2 && p.y == game.getBoardSize()/2
                                    && variant.length() == 1 && result.code == AlgoResultsCode.WORD_TOO_SHORT))
                                throw new AssertionError();

                            // If the word is valid and score is bigger, store the result
                            if ( result.code == AlgoResultsCode.NO_ERROR && (best == null || result.score > best.score) ) {
                                // Only a strictly higher score replaces the stored copy.
                                best = new AlgoResult(result);
                            }

                        }

                        // Runs after every try, including failed placements, so letters a partial
                        // placement left are cleared before the next shift.
                        removeWordFromTheBoard(horizontal, thisCorrectStart, horizontal ? p.y : p.x, board);
                    }

                }

            }

        }

        searchInProgress = false;
        return best;

    }

    /**
     * Renders the board as text, one row per line with '#' for empty cells, framed by --- lines.
     */
    private String boardToString(ArrayList<ChrIntPair> board) {

        StringBuilder sb = new StringBuilder(game.getBoardSize()*game.getBoardSize());
        sb.append("---");
        for ( int i=0; i<board.size(); ++i ) {

            if ( i % game.getBoardSize() == 0 )
                sb.append('\n');

            sb.append( board.get(i).first == ' ' ? '#' : board.get(i).first );

        }
        sb.append('\n').append("---");
        return sb.toString();

    }

    /**
     * Stops a running findBestWord at its next per-cell check, which then returns null even if a
     * valid move was already found.
     */
    public void cancelSearch() {
        searchInProgress = false;
    }

}
