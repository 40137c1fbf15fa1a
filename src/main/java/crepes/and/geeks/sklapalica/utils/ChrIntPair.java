package crepes.and.geeks.sklapalica.utils;

import java.io.Serializable;

/**
 * A board or rack entry: a letter and its value. Saved games store lists of these.
 */
public class ChrIntPair implements Serializable {
    private static final long serialVersionUID = 1L;

    public Character first;
    public Integer second;

    public ChrIntPair(Character first, Integer second) {
        this.first = first;
        this.second = second;
    }
}
