package crepes.and.geeks.sklapalica.players;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import crepes.and.geeks.sklapalica.R;

/**
 * A player's place in the header above the board: name and score, dimmed while the other player
 * is on turn. The first widget stands on the left, the second on the right.
 */
public class PlayerWidget {
    private View widget;
    private TextView name;
    private TextView score;

    public PlayerWidget(RelativeLayout header, boolean first) {
        widget = header.findViewById(first ? R.id.pwWidget1 : R.id.pwWidget2);
        name = header.findViewById(first ? R.id.pwName1 : R.id.pwName2);
        score = header.findViewById(first ? R.id.pwScore1 : R.id.pwScore2);
        widget.setVisibility(View.VISIBLE);
    }

    public void setName(String playerName) {
        name.setText(playerName);
    }

    public void setScore(int playerScore) {
        score.setText(String.valueOf(playerScore));
    }

    public void setTurn(boolean turn) {
        widget.setAlpha(turn ? 1.0f : 0.4f);
    }
}
