/*
 * Game modes, each tied to a fixed integer code; intToEnum finds a code by a linear scan and
 * returns UNKNOWN for any code no constant uses, for example 25.
 */
package crepes.and.geeks.sklapalica.game;

public enum GameType {
    CONTINUE(0),
    SP_EXERCISE(10),
    SP_VS_COMPUTER(20),
    SP_VS_TEACH_COMPUTER(21),
    MP_PASS(30),
    MP_BLUETOOTH(40),
    MP_WIFI(50),
    MP_INTERNET(60),
    DEMO(70),
    UNKNOWN(100);

    private final int value;
    private GameType(int s) {
        value = s;
    }
    public int getValue() {
        return value;
    }

    public static GameType intToEnum(int i) {
        for (GameType t : GameType.values()) {
            if (i == t.getValue())
                return t;
        }

        return UNKNOWN;
    }
}
