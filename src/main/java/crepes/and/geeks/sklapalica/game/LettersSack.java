/*
 * Holds the letters still to be drawn and a table of letter values. Draws remove a random letter,
 * returnLetter adds one back, and saving and loading read or replace the letter list.
 */
package crepes.and.geeks.sklapalica.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class LettersSack {

    private Random rnd = null;
    private ArrayList<Character> scrabbleLettersSet = null;
    private HashMap<Character, Integer> scrabbleLetterValue = null;

    public LettersSack(Game parent, ArrayList<Character> set, HashMap<Character, Integer> values) {

        this.scrabbleLettersSet = set;
        this.scrabbleLetterValue = values;

        rnd = new Random();
    }

    public int getLettersLeft() {
        return scrabbleLettersSet.size();
    }

    /**
     * Letters with no entry in the table give -128.
     */
    public int getLetterValue(Character c) {
        if (scrabbleLetterValue.containsKey(c))
            return scrabbleLetterValue.get(c);
        else
            return -128;
    }

    public Character getRandomLetter() {
        // Returns null when the sack is empty; otherwise each remaining letter is equally likely.
        if (scrabbleLettersSet.size() == 0)
            return null;

        int total = scrabbleLettersSet.size();
        int selected = rnd.nextInt(total); /* index of the selected letter */

        Character letter = scrabbleLettersSet.get(selected);
        // remove(Object) drops the first equal Character, not always the one at the chosen index,
        // which leaves the same letters in the sack.
        scrabbleLettersSet.remove(letter);
        return letter;
    }

    public void returnLetter(Character letter) {
        scrabbleLettersSet.add(letter);
    }


    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Character> getLettersForSave() {
        return scrabbleLettersSet;
    }

    public void setLettersFromLoad(ArrayList<Character> lettersSet) {
        if (lettersSet == null)
            throw new AssertionError("Letters cant be null");

        scrabbleLettersSet.clear();
        scrabbleLettersSet = lettersSet;

    }
}
