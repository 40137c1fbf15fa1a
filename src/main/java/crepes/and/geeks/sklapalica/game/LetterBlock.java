/*
 * A tile view that shows a letter and its score. It is built by inflating letter_layout into
 * itself and looking up the two TextViews. Text, size and colour settings go to both TextViews and
 * are remembered, so apply can copy one tile's letter, score, joker flag, stuck state, colour and
 * background onto another. stickToTheBoard turns a placed tile into a fixed, uppercase, white-text
 * board tile.
 */
package crepes.and.geeks.sklapalica.game;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import crepes.and.geeks.sklapalica.R;

public class LetterBlock extends RelativeLayout {

    private String letter = null;
    private int score = 0;
    /**
     * stickedToTheBoard is set only by stickToTheBoard; the other two flags change only through
     * their setters.
     */
    private boolean droppedProperly = false, stickedToTheBoard = false, letterIsOnTheBoard = false;
    private boolean joker = false;
    private TextView txtLetter = null, txtScore = null;
    /**
     * -1 and null mean not yet set; apply copies the colour only when textColor is non-null.
     */
    private int textSizeUnit = -1;
    private float textSizeValue = -1;
    private Integer textColor = null;

    private int blockX, blockY;

    // used for backward compatibility below API 16
    int bgResource = -1;

    public LetterBlock(Context context) {
        super(context);
        this.infl();
    }

    public LetterBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.infl();
    }

    public LetterBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.infl();
    }

    public LetterBlock(Context context, String letter, int score) {
        super(context);
        this.infl();
        this.init(letter, score);
    }


    private void infl() {
        // With attachToRoot true the layout's children are added to this tile.
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.letter_layout, this, true);
        if (view != null) {
            txtLetter = view.findViewById(R.id.letter);
            txtScore = view.findViewById(R.id.score);
        }
        view.setVisibility(RelativeLayout.VISIBLE);
    }


    /**
     * Called only by the letter-and-score constructor, after infl, since it uses both TextViews;
     * the other constructors leave the texts unset.
     */
    private void init( String letter, int score ) {
        txtLetter.setVisibility(VISIBLE);
        txtLetter.setTextColor(Color.BLACK);

        txtScore.setVisibility(VISIBLE);
        txtScore.setTextColor(Color.BLACK);

        super.setGravity(Gravity.CENTER);
        txtLetter.setGravity(Gravity.CENTER);

        // The 10 px default gives a 5 px score label through setTextSize.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10);

        this.setText(letter, score);
        this.setVisibility(View.VISIBLE);

        setClipChildren(true);
    }

    public void setJoker() {
        joker = true;
    }

    public boolean isJoker() {
        return joker;
    }

    public void setLetterIsOnTheBoard(boolean b) {
        this.letterIsOnTheBoard = b;
    }

    public boolean isLetterOnTheBoard() {
        return this.letterIsOnTheBoard;
    }

    public void setSize(int newSize) {
        txtLetter.setWidth(newSize); txtLetter.setHeight(newSize);
    }

    public void setText(String letter, int score) {
        if (letter == null)
            throw new AssertionError("Null as block value?");

        this.letter = letter;
        this.score = score;

        txtLetter.setText(this.letter);
        // A negative score leaves the score label empty while the field keeps the value, so -1
        // shows no number.
        txtScore.setText( score >= 0 ? String.valueOf(this.score) : "" );
    }

    /**
     * Reads the shown text, not the letter field, so it reflects whatever the TextView holds.
     */
    public String getLetter() { return txtLetter.getText().toString(); }

    public int getScore() { return this.score; }

    public void setTextSize(int sizeUnit, float sizeValue) {
        textSizeUnit = sizeUnit;
        textSizeValue = sizeValue;
        // for letter, apply given value
        txtLetter.setTextSize(sizeUnit, sizeValue);
        // for score, apply given value/2
        txtScore.setTextSize(sizeUnit, sizeValue/2);
    }

    public void setTextColor(int color) {
        textColor = color;
        txtLetter.setTextColor(color);
        txtScore.setTextColor(color);
    }

    @Override
    public void setBackgroundResource(int res) {
        bgResource = res;
        super.setBackgroundResource(res);
    }

    public boolean isDroppedProperly() { return this.droppedProperly; }

    public void setDroppedProperly(boolean value) { this.droppedProperly = value; }

    public void stickToTheBoard(boolean newPlaced) {
        // Uppercasing assumes one character per tile, so any other length fails before the tile
        // changes.
        if (this.getLetter().length() != 1)
            throw new AssertionError("Unable to stick if length is not equal 1.");

        setText(this.getLetter().toUpperCase(), getScore());
        setTextColor(Color.WHITE);
        // Tiles placed in the current move and older tiles get different backgrounds.
        setBackgroundResource(newPlaced ? R.drawable.field_occupied_new : R.drawable.field_occupied_old);
        stickedToTheBoard = true;
    }


    public boolean isStickedToTheBoard() {
        return stickedToTheBoard;
    }

    public void setBlockX(int blockX) {
        this.blockX = blockX;
    }

    public void setBlockY(int blockY) {
        this.blockY = blockY;
    }

    public int getBlockX() { return blockX; }

    public int getBlockY() { return blockY; }

    public void apply(LetterBlock newBlock) {
        this.setText(newBlock.getLetter(), newBlock.getScore());

        // The joker and stuck states are copied only when they are set on the source; a copied
        // stuck tile always takes the older-tile background.
        if (newBlock.isJoker())
            setJoker();

        if (newBlock.isStickedToTheBoard())
            stickToTheBoard(false);

        if (newBlock.textColor != null)
            setTextColor(newBlock.textColor);

        // setBackground exists from API 16 on; older devices fall back to the resource id recorded
        // by the overridden setBackgroundResource, if one was set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setBackground(newBlock.getBackground());
        else
            if (newBlock.bgResource >= 0)
                setBackgroundResource(newBlock.bgResource);

    }


}
