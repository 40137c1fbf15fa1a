/*
 * Builds the tile sack for a chosen board size and the score table the tiles are valued by.
 * getSackSet picks one of three builders by board width. Each builder lists fixed counts per
 * letter, the two smaller ones then add random picks from letter pairs, and a final size check
 * guards the total. Every letter that any sack can hold has an entry in the score table, with the
 * joker at 0.
 */
package crepes.and.geeks.sklapalica.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

public class LettersSackConfigurations {

    /**
     * The largest sack is fully fixed: 106 tiles with exactly two jokers, so every call returns
     * the same multiset in the same order. Any mixing has to happen wherever the list is consumed.
     */
    static public ArrayList<Character> getSackSet15x15() {
        // Each constant is a Cyrillic letter, except Joker, which is '?'. Identical declarations
        // are repeated in every method, so a letter changed here must be changed in all four
        // places, or the sacks and the score map will disagree.
        final Character A = 'А', D = 'Д', E = 'Е', I = 'И', J = 'Ј', K = 'К', L = 'Л', M = 'М', N = 'Н', S = 'С',
                R = 'Р', O = 'О', T = 'Т', B = 'Б', Ch = 'Ч', P = 'П', U = 'У', V = 'В', Z = 'З', Nj = 'Њ', Lj = 'Љ',
                G = 'Г', F = 'Ф', H = 'Х', Cj = 'Ћ', Sh = 'Ш', Dz = 'Џ', Zh = 'Ж', Ts = 'Ц', Dj = 'Ђ', Joker = '?';

        ArrayList<Character> sackLetters = new ArrayList<Character>(Arrays.asList(A, A, A, A, A, A, A, A, A, A,
                A, // 11
                E, E, E, E, E, E, E, E,
                E, // 9 - 20
                O, O, O, O, O, O, O, O, O, // 9 - 29
                I,I,I,I,I,I,I,I, // 8 - 37
                M, M, M, M, M, // 5 - 42
                N, N, N, N, N, // 5 - 47
                U, U, U, U, U, // 5 - 52
                S, S, S, S, S, // 5 - 57
                T, T, T, T, T, // 5 - 62
                R, R, R, R, // 4 - 66
                D, D, D, D, // 4 - 70
                K, K, K, K, // 4 - 74
                P, P, P, // 3 - 77
                J,J,J, // 3 - 80
                L, L, L, // 3 - 83
                V,V,V, // 3 - 86
                Z,Z, // 2 - 88
                Sh,Sh, // 2 - 90
                B,B, // 2 - 92
                G,G, // 2 - 94
                Lj,  // 95
                Nj,  // 96
                Cj,  // 97
                F,  // 98
                H,  // 99
                Ts,  // 100
                Ch,  // 101
                Dj,  // 102
                Zh,  // 103
                Dz, // 104
                Joker, Joker // 2 - 106
                ));

        // Guards the running totals in the comments: adding or dropping a letter above without
        // updating the count makes every call throw instead of dealing a wrong sack.
        if (sackLetters.size() != 106) {
            throw new AssertionError("Invalid letters sack configuration.");
        }

        return sackLetters;
    }

    /**
     * Holds 76 fixed tiles plus four random picks, so every sack has 80 tiles. Only the pairs
     * drawn below vary between calls.
     */
    static public ArrayList<Character> getSackSet13x13() {
        final Character A = 'А', D = 'Д', E = 'Е', I = 'И', J = 'Ј', K = 'К', L = 'Л', M = 'М', N = 'Н', S = 'С',
                R = 'Р', O = 'О', T = 'Т', B = 'Б', Ch = 'Ч', P = 'П', U = 'У', V = 'В', Z = 'З', Nj = 'Њ', Lj = 'Љ',
                G = 'Г', F = 'Ф', H = 'Х', Cj = 'Ћ', Sh = 'Ш', Dz = 'Џ', Zh = 'Ж', Ts = 'Ц', Dj = 'Ђ', Joker = '?';

        ArrayList<Character> sackLetters = new ArrayList<Character>(
                Arrays.asList(
                        A, A, A, A, A, A, A, A,  // 08 - 08
                        E, E, E, E, E, E,     // 14
                        O, O, O, O, O, O,     // 20
                        I, I, I, I, I, I,     // 26
                        M, M, M, M,           // 30
                        N, N, N, N,           // 34
                        U, U, U, U,           // 38
                        S, S, S, S,           // 42
                        T, T, T, T,           // 46
                        R, R, R,              // 49
                        D, D, D,              // 52
                        K, K, K,              // 55
                        P, P, P,              // 58
                        J, J, J,              // 61
                        L, L,                 // 63
                        V, V,                 // 65
                        Z, Z,                 // 67
                        Sh, Sh,               // 69
                        B, B,                 // 71
                        G,                    // 72
                        Lj,                   // 73
                        Nj,                   // 74
                        Joker,Joker)  // 76
        );

        // 76 - 80 && Random.nextBool()
        Random r = new Random();
        // Each draw adds one letter of a pair, so the total is 80 whatever comes up. The pairs
        // differ in score, e.g. Cj is 5 and F is 10. With an unseeded Random, two sacks usually
        // differ.
        sackLetters.add( r.nextBoolean() ?  Cj : F);
        sackLetters.add( r.nextBoolean() ?  H : Ts);
        sackLetters.add( r.nextBoolean() ?  Ch : Dj);
        sackLetters.add( r.nextBoolean() ? Zh : Dz);

        // Always true unless the fixed list or the number of draws changes, because each draw adds
        // exactly one tile.
        if (sackLetters.size() != 80) {
            throw new AssertionError("Invalid letters sack configuration.");
        }

        return sackLetters;
    }

    /**
     * Holds 51 fixed tiles plus six random picks, so every sack has 57 tiles. The fixed list has
     * one joker and the second pick is Nj or a joker, so a sack ends with one or two jokers.
     */
    static public ArrayList<Character> getSackSet11x11() {
        final Character A = 'А', D = 'Д', E = 'Е', I = 'И', J = 'Ј', K = 'К', L = 'Л', M = 'М', N = 'Н', S = 'С',
                R = 'Р', O = 'О', T = 'Т', B = 'Б', Ch = 'Ч', P = 'П', U = 'У', V = 'В', Z = 'З', Nj = 'Њ', Lj = 'Љ',
                G = 'Г', F = 'Ф', H = 'Х', Cj = 'Ћ', Sh = 'Ш', Dz = 'Џ', Zh = 'Ж', Ts = 'Ц', Dj = 'Ђ', Joker = '?';

        ArrayList<Character> sackLetters = new ArrayList<Character>(
                Arrays.asList(
                        A, A, A, A, A, A, // 06
                        E, E, E, E, // 10
                        O, O, O, O, // 14
                        I, I, I, I, // 18
                        M, M, M, // 21
                        N, N, N, // 24
                        U, U, U, // 27
                        S, S, S, // 30
                        T, T, T, // 33
                        R, R, // 35
                        D, D, // 37
                        K, K, // 39
                        P, P, // 41
                        J, J, // 43
                        L, L, // 45
                        V, V, // 47
                        Z, // 48
                        Sh, // 49
                        B,  // 50
                        Joker)  // 51
        );

        // 51 - 57 && Random.nextBool()
        Random r = new Random();
        // Six independent coin flips, so 2^6 = 64 different sacks are possible. One example: G,
        // Joker, F, H, Dj, Zh gives two jokers and no Nj.
        sackLetters.add( r.nextBoolean() ?  G : Lj);
        sackLetters.add( r.nextBoolean() ?  Nj : Joker);
        sackLetters.add( r.nextBoolean() ?  Cj : F);
        sackLetters.add( r.nextBoolean() ? H : Ts);
        sackLetters.add( r.nextBoolean() ? Ch : Dj);
        sackLetters.add( r.nextBoolean() ? Zh : Dz);

        if (sackLetters.size() != 57) {
            throw new AssertionError("Invalid letters sack configuration.");
        }

        return sackLetters;
    }

    /**
     * Takes the board width as its argument: 15 gives 106 tiles, 13 gives 80 and 11 gives 57. Any
     * other value, such as 12, throws AssertionError, not an exception a caller would usually
     * catch.
     */
    static public ArrayList<Character> getSackSet (int version) {
        if (version == 15) {
            return getSackSet15x15();
        } else if (version == 13) {
            return getSackSet13x13();
        } else if (version == 11) {
            return getSackSet11x11();
        } else {
            throw new AssertionError("Invalid board size");
        }
    }

    /**
     * The three size-specific getters all return the same table; each call builds a new map, so a
     * caller may change its copy without affecting other callers.
     */
    static public HashMap<Character, Integer> getSackLetterValues15x15() {
        return getSackLetterValues();
    }

    static public HashMap<Character, Integer> getSackLetterValues13x13() {
        return getSackLetterValues();
    }

    static public HashMap<Character, Integer> getSackLetterValues11x11() {
        return getSackLetterValues();
    }

    /**
     * Covers all 31 declared characters. A tile's score is found by its char, so a letter missing
     * here would have no value when a tile is built.
     */
    static public HashMap<Character, Integer> getSackLetterValues() {
        final Character A = 'А', D = 'Д', E = 'Е', I = 'И', J = 'Ј', K = 'К', L = 'Л', M = 'М', N = 'Н', S = 'С',
                R = 'Р', O = 'О', T = 'Т', B = 'Б', Ch = 'Ч', P = 'П', U = 'У', V = 'В', Z = 'З', Nj = 'Њ', Lj = 'Љ',
                G = 'Г', F = 'Ф', H = 'Х', Cj = 'Ћ', Sh = 'Ш', Dz = 'Џ', Zh = 'Ж', Ts = 'Ц', Dj = 'Ђ', Joker = '?';

        HashMap<Character, Integer> lettersValue = new HashMap<Character, Integer>();
        // A score of 0 marks the blank tile; LettersShelf looks for this 0 to reset a returning
        // blank to "?".
        lettersValue.put(Joker,0);
        lettersValue.put(A,1);
        lettersValue.put(O,1);
        lettersValue.put(E,1);
        lettersValue.put(I,1);
        lettersValue.put(N,1);
        lettersValue.put(S,1);
        lettersValue.put(T,1);
        lettersValue.put(M,1);
        lettersValue.put(U,1);
        lettersValue.put(R,1);
        lettersValue.put(D,2);
        lettersValue.put(K,2);
        lettersValue.put(J,2);
        lettersValue.put(L,2);
        lettersValue.put(V,2);
        lettersValue.put(P,3);
        lettersValue.put(G,4);
        lettersValue.put(B,4);
        lettersValue.put(Z,4);
        lettersValue.put(Sh,4);
        lettersValue.put(Ch,5);
        lettersValue.put(Cj,5);
        lettersValue.put(Zh,5);
        lettersValue.put(Ts,5);
        lettersValue.put(H,8);
        lettersValue.put(Lj,8);
        lettersValue.put(Nj,8);
        lettersValue.put(Dj,10);
        lettersValue.put(F,10);
        lettersValue.put(Dz,10);

        return lettersValue;
    }
}
