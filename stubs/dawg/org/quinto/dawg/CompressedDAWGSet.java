/*
 * Stand-in for the word-set library that SmartDictionary reads its dictionaries with; the library
 * is served by no registry here. A small Serializable set of words: a sorted array searched by
 * halves, with the one member the app calls (contains). The assets validDict.ser and
 * invalidDict.ser are serialized instances of this class (see README).
 */
package org.quinto.dawg;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.TreeSet;

public class CompressedDAWGSet implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String[] words;

    public CompressedDAWGSet(Collection<String> words) {
        this.words = new TreeSet<>(words).toArray(new String[0]);
    }

    public boolean contains(String word) {
        return Arrays.binarySearch(words, word) >= 0;
    }
}
