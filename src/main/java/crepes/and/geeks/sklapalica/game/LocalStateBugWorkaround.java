package crepes.and.geeks.sklapalica.game;

/**
 * Holds the last block whose drag started; it is never cleared.
 */
public class LocalStateBugWorkaround {
    private static LetterBlock localState;

    public static void setLocalState(LetterBlock state) {
        localState = state;
    }

    public static LetterBlock getLocalState() {
        return localState;
    }
}
