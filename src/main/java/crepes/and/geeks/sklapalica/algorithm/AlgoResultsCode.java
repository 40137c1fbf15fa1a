/*
 * Result codes for a word check; NO_ERROR alone marks success.
 */
package crepes.and.geeks.sklapalica.algorithm;

public enum AlgoResultsCode {
    WORD_NOT_FOUND,
    WORD_TOO_SHORT,
    INVALID_WORD,
    DISCONNECTED_WORD,
    IN_INVALID_DICTIONARY,
    NOT_IN_DICTIONARY,
    NOT_THROUGH_THE_START,
    NO_ERROR
}
