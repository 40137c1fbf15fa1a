package crepes.and.geeks.sklapalica.players;

/**
 * A person playing on this device.
 */
public class UserPlayer extends Player {
    private static final long serialVersionUID = 1L;

    public UserPlayer(boolean turn, String name) {
        super(turn, name);
    }
}
