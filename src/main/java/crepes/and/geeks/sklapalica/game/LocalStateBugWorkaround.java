package crepes.and.geeks.sklapalica.game;

import java.lang.ref.WeakReference;

/**
 * Holds the last block whose drag started, weakly, so that it does not keep its screen alive.
 */
public class LocalStateBugWorkaround {
    private static WeakReference<LetterBlock> localState = new WeakReference<>(null);

    public static void setLocalState(LetterBlock state) {
        localState = new WeakReference<>(state);
    }

    public static LetterBlock getLocalState() {
        return localState.get();
    }
}
