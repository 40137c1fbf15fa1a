/*
 * Holds a word read from one board line with its first cell and direction, which compute uses to
 * revisit its cells.
 */
package crepes.and.geeks.sklapalica.algorithm;

import android.graphics.Point;

class WordExtraInfo {

    public String word;
    public Point wordStart;
    public boolean horizontal = true;

    public WordExtraInfo(String w, Point ws, boolean h) {

        word = w;
        wordStart = ws;
        horizontal = h;

    }

}
