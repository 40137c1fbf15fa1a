/*
 * Builds and runs a word-game board as a TableLayout of LetterBlock views: boardSize columns and
 * boardSize + 2 rows, the last two with a hidden background. Every view is stored row by row in
 * fieldsOnBoard, so field (x, y) sits at index y * boardSize + x. Letters arrive by drag from the
 * shelf through the drag listener, or from a list of ChrIntPair through
 * setChrIntArrayRepresentation. They leave by being dragged off or by retreatNewLetters. A field's
 * text tells its state: empty or a two-character bonus caption means free, one character means a
 * letter. The sticked flag separates letters of earlier rounds from the newly played ones. Every
 * text size is recomputed from block size, a relative factor and the current zoom.
 */
package crepes.and.geeks.sklapalica.game;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AppCompatActivity;

import crepes.and.geeks.sklapalica.R;
import crepes.and.geeks.sklapalica.utils.ChrIntPair;
import crepes.and.geeks.sklapalica.utils.LetterBlockShadowBuilder;

import java.util.ArrayList;

/**
 * Holds the board views plus the current zoom; the game's shelf, sack and event listener are
 * reached through the Game reference.
 */
public class Board {

    /**
     * Pointer to the Activity from where the Board was instantiated.
     */
    private AppCompatActivity activity = null;

    /**
     * Reference to the Game object from which the Board was instantiated.
     */
    private Game game = null;

    /**
     *
     * List of LetterBlocks which are placed on the board fields.
     *
     * Note that a LetterBlock can correspond to:
     *  1. Board field, if not assigned any letter (LetterBlock.letter is empty)
     *  2. Letter sticked to the board,
     *  3. Letter which is not sticked to the board (recently played letter).
     *
     * To determine if the fieldsOnBoard LetterBlock is sticked to the board use
     * LetterBlock.isStickedToTheBoard().
     */
    private ArrayList<LetterBlock> fieldsOnBoard = new ArrayList<>();

    /**
     * Dimensions of the board (if there are 15 blocks in a row, boardSize is 15).
     */
    private int boardSize;

    /**
     * Object holding the knowledge of bonuses on each field of board.
     */
    private BoardFieldsConfigurations fieldsConfigurations;

    /**
     * Layout holding fieldsOnBoard.
     */
    private TableLayout board = null;

    /**
     * The pixel sizes are fixed in the constructor; boardZoom only multiplies them, it never
     * changes them.
     */
    private int boardSizePx               = 0;      // Board size in px.
    private int blockSizePx               = 0;      // Board block size in px.
    private float boardNonOccupiedBlockTextSize = 0; // Relative size of text with respect to the block size on non-occupied field.
    private float boardOccupiedBlockTextSize    = 0; // Relative size of text with respect to the block size on occupied field.

    /**
     * Unzoomed board edge in pixels, always a whole multiple of the block size.
     */
    public int getBoardSizePx() {
        return boardSizePx;
    }
    /**
     * Returns the live list, hidden rows included, not a copy.
     */
    public ArrayList<LetterBlock> getFieldsOnBoard() {
        return fieldsOnBoard;
    }

    /*
      INITIALIZATION START
    */
    public Board(AppCompatActivity activity,
                 Game game,
                 int boardSize,
                 BoardFieldsConfigurations boardFieldsConfigurations,
                 ArrayList<ChrIntPair> boardStatus,
                 Point totalAvailableScreenSize,
                 TableLayout boardLayout){

        this.activity = activity;
        this.game = game;

        board = boardLayout;
        // Views and fields from any earlier board are dropped, so one layout can be rebuilt for a
        // new game.
        board.removeAllViews();

        fieldsOnBoard.clear();

        this.boardSize = boardSize;

        // The board is square and fits the shorter screen side, rounded down to whole blocks; for
        // example, 1000 px with 15 blocks gives 66 px blocks and a 990 px board.
        boardSizePx = Math.min(totalAvailableScreenSize.x, totalAvailableScreenSize.y);
        blockSizePx = boardSizePx / boardSize;
        boardSizePx = blockSizePx * boardSize;

        boardOccupiedBlockTextSize = 0.6f;
        boardNonOccupiedBlockTextSize = 0.4f;

        fieldsConfigurations = boardFieldsConfigurations;

        // Layout parameters sizing the board.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(boardSizePx, boardSizePx);
        board.setLayoutParams(lp);

        // Rows share the height equally by weight, including the two hidden rows.
        board.setWeightSum(boardSize + 2); // Two extra hidden rows are added below the board.
        for (int j = 0; j < boardSize + 2; j++) {

            // Set the properties of the TableRow from which LetterFields will be made of.
            TableRow tableRow = new TableRow(activity.getApplicationContext());
            TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);

            trParams.weight = 1;
            tableRow.setLayoutParams(trParams);
            tableRow.setGravity(Gravity.CENTER_HORIZONTAL);

            tableRow.setWeightSum(boardSize);
            for (int i = 0; i < boardSize; i++) {

                // Each field starts as its bonus caption, with score -1.
                LetterBlock letterField =
                        new LetterBlock(activity.getApplicationContext(), getFieldCaption(i, j), -1);

                letterField.setLetterIsOnTheBoard(true);

                letterField.setBackgroundResource(getFieldBackground(i, j));

                letterField.setTextColor(Color.GRAY);
                letterField.setTextSize(TypedValue.COMPLEX_UNIT_PX, blockSizePx * boardNonOccupiedBlockTextSize * zoomValue);

                letterField.setClickable(false);

                // Stored coordinates let listeners and removeIfNotStickedToTheBoard restore the
                // right background and caption.
                letterField.setBlockX(i);
                letterField.setBlockY(j);
                letterField.setSize(blockSizePx);

                // Assign Listeners
                letterField.setOnTouchListener(boardLetterOnTouchListener);
                letterField.setOnDragListener(boardLetterDragListener);

                TableRow.LayoutParams lbParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                lbParams.weight = 1;
                letterField.setLayoutParams(lbParams);

                tableRow.addView(letterField);
                fieldsOnBoard.add(letterField);
            }

            board.addView(tableRow);
        }

        if (fieldsOnBoard.size() > boardSize * (boardSize+2)){
            throw new AssertionError("Max number if fields reached.");
        }

        // Letters are laid on only after every field exists, because the drop looks fields up by
        // index.
        setChrIntArrayRepresentation(boardStatus);
    }
    /*
      INITIALIZATION END
    */

    /*
    ZOOM START
    */
    float zoomValue = 1;
    /**
     * The new zoom is absolute, not multiplied onto the previous one.
     */
    public void boardZoom(float zoom){
        zoomValue = zoom;

        // The board and each field grow with the zoom; letters and captions keep their relative
        // text sizes.
        int zoomedBoardSizePx = (int) (boardSizePx * zoomValue);
        board.setLayoutParams(new FrameLayout.LayoutParams(zoomedBoardSizePx, zoomedBoardSizePx));
        for (LetterBlock field : fieldsOnBoard) {
            field.setSize((int) (blockSizePx * zoomValue));
            // A one-character text is a letter and gets the larger factor; empty and two-character
            // captions get the smaller one.
            float relativeTextSize = field.getLetter().length() == 1 ? boardOccupiedBlockTextSize : boardNonOccupiedBlockTextSize;
            field.setTextSize(TypedValue.COMPLEX_UNIT_PX, blockSizePx * relativeTextSize * zoomValue);
        }
    }
    /*
    ZOOM END
    */

    /*
    BOARD HANDLING
    */
    private LetterBlock getBlock(int x, int y){
        // The index follows the row-major order of fieldsOnBoard; x must lie in [0, boardSize).
        return fieldsOnBoard.get(y*boardSize + x);
    }

    /**
     * Turns a field into a letter by copying the dropped block onto it; the sizing matches what
     * boardZoom later applies to letters.
     */
    public void dropLetterOnBoard(LetterBlock boardField, LetterBlock droppedLetter){
        boardField.setTextSize(TypedValue.COMPLEX_UNIT_PX, blockSizePx * boardOccupiedBlockTextSize * zoomValue);
        boardField.setTextColor(Color.BLACK);
        boardField.apply(droppedLetter);
        boardField.setPadding(0, 0, 0, 0);

        TableRow.LayoutParams lbParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        lbParams.weight = 1;
        lbParams.gravity = Gravity.CENTER_VERTICAL;
        boardField.setLayoutParams(lbParams);
    }

    /**
     * Get resource of board field image, determined by field configuration.
     */
    int getFieldBackground(int i, int j){
        // HIDDEN appears only in the two extra rows below the board.
        switch (getBonusType(i, j)) {
            case NORMAL:
                return R.drawable.field_background;
            case WORD_X2:
                return R.drawable.field_bonus_w2;
            case WORD_X3:
                return R.drawable.field_bonus_w3;
            case LETTER_X2:
                return R.drawable.field_bonus_l2;
            case LETTER_X3:
                return R.drawable.field_bonus_l3;
            case START:
                return R.drawable.field_start;
            case HIDDEN:
                return R.drawable.field_invisible;
        }
        // Reached only if a new bonus type is added without a case.
        return R.drawable.field_background;
    }

    /**
     * Get bonus name, determined by field configuration.
     */
    String getFieldCaption(int i, int j){
        // Captions are either empty or two characters long, which is what lets other methods treat
        // length 1 as a letter.
        switch (getBonusType(i, j)) {
            case NORMAL:
                return "";
            case WORD_X2:
                return "Р2";
            case WORD_X3:
                return "Р3";
            case LETTER_X2:
                return "\u04212";
            case LETTER_X3:
                return "\u04213";
            case START:
                return "Ст";
        }
        return "";
    }

    /**
     * ---------------------------- BOARD REPRESENTATION TO STRING -------------------------------
     */
    private ChrIntPair getBlock(ArrayList<ChrIntPair> boardStatus, int x, int y){
        // Coordinates outside the board return null, and placeWordOnTheBoard throws on null.
        if ((x < 0) || (x > boardSize - 1) || (y < 0) || (y > boardSize - 1)) {
            return null;
        }
        return boardStatus.get(y * boardSize + x);
    }

    /**
     * Place a word on the board starting at (x, y). Lower case letters are placed as new letters,
     * upper case letters must match the letters already sticked to the board.
     */
    public void placeWordOnTheBoard(boolean horizontal, int x, int y, String word){

        ArrayList<ChrIntPair> boardStatus = getChrIntArrayRepresentation();

        for (int i = 0; i < word.length(); i++){
            if (getBlock(boardStatus, x, y) == null){
                throw new AssertionError("Requested field is null.");
            }

            /* Corner case - the letter is written on the board */
            if (getBlock(boardStatus, x, y).first != ' ') {
                if (Character.isUpperCase(getBlock(boardStatus, x, y).first)) {
                    if (word.charAt(i) != getBlock(boardStatus, x, y).first){
                        Log.e("AIerr", ""+word.charAt(i)+" != "+getBlock(boardStatus, x, y).first+" at "+x+", "+y);
                        throw new AssertionError("Found word letter does not match letter on the board.");
                    }
                } else {
                    throw new AssertionError("Found word letter is not upper case.");
                }
            }
            else if (getBlock(boardStatus, x, y).first == ' ') {

                /* Assign lower case letter to the board field, to emulate newly placed letter. */
                if (Character.isLowerCase(word.charAt(i))) {

                    // Lower case in the list marks a new, not yet sticked letter, matching
                    // getChrIntArrayRepresentation.
                    getBlock(boardStatus, x, y).first = word.charAt(i);
                    getBlock(boardStatus, x, y).second = game.getLettersSack().getLetterValue(Character.toUpperCase(word.charAt(i)));
                } else {
                    Log.e("AIerr", ""+word.charAt(i)+" != "+getBlock(boardStatus, x, y).first+" at "+x+", "+y);
                    throw new AssertionError("Found word letter is not lower case.");
                }
            }

            if (horizontal) {
                x++;
            } else {
                y++;
            }
        }

        // Only non-blank entries are dropped onto fields, so the letters already on the board are
        // applied again over themselves.
        setChrIntArrayRepresentation(boardStatus);
    }

    /**
     * After user finished her round, newly played letters are sticked to the board.
     */
    public void stickNewLetters(){
        for (LetterBlock letterSpot: fieldsOnBoard){
            if (letterSpot.getLetter().length() == 1 && !letterSpot.isStickedToTheBoard()){
                letterSpot.stickToTheBoard(true);
            }
            else if (letterSpot.getLetter().length() == 1 && letterSpot.isStickedToTheBoard()){
                letterSpot.stickToTheBoard(false);
            }
        }
    }

    /**
     * Free fields and sticked letters are left alone; removeIfNotStickedToTheBoard resets the rest
     * to their captions.
     */
    public void retreatNewLetters(){
        for (LetterBlock letterSpot: fieldsOnBoard){
            if (letterSpot.getLetter().length() == 1 && !letterSpot.isStickedToTheBoard()){
                removeIfNotStickedToTheBoard(letterSpot);
            }
        }
    }

    /**
     * Replace the letter image back to empty field + caption if the letter is not sticked to the board.
     */
    public void removeIfNotStickedToTheBoard(LetterBlock letterField){
        // An empty text or a two-character caption is already a free field.
        if (letterField.getLetter().equals("")) return;
        else if (letterField.getLetter().length() == 2) return;
        else if (letterField.isStickedToTheBoard()) return;

        // Reset the field to empty caption field.
        letterField.setBackgroundResource(getFieldBackground(
                letterField.getBlockX(), letterField.getBlockY()));
        letterField.setText(getFieldCaption(
                letterField.getBlockX(), letterField.getBlockY()), -1);
        letterField.setTextColor(Color.GRAY);
        letterField.setTextSize(TypedValue.COMPLEX_UNIT_PX, blockSizePx * boardNonOccupiedBlockTextSize * zoomValue);
    }

    /**
     * Get list of newly played letters.
     */
    public ArrayList<Character> getNewLetters(boolean replaceJokerLetter){
        // Letters come back lower-cased in board order. With replaceJokerLetter, a letter scored 0
        // is reported as '?', which is how jokers are marked.
        ArrayList<Character> letters = new ArrayList<>();

        for (LetterBlock letterSpot: fieldsOnBoard){
            if (letterSpot.getLetter().length() == 1 && !letterSpot.isStickedToTheBoard()){
                if (replaceJokerLetter && letterSpot.getScore() == 0){
                    letters.add('?');
                }
                else{
                    letters.add(Character.toLowerCase(letterSpot.getLetter().charAt(0)));
                }
            }
        }

        return letters;
    }

    /**
     * Covers only the first boardSize * boardSize fields, leaving out the hidden rows. Sticked
     * letters become upper case and new ones lower case, each with its score. Free fields become '
     * ' with -1.
     */
    public ArrayList<ChrIntPair> getChrIntArrayRepresentation(){

        ArrayList<ChrIntPair> boardStatus = new ArrayList<>();

        for (int i = 0; i < boardSize * boardSize; i++){
            LetterBlock letterSpot = fieldsOnBoard.get(i);
            if (letterSpot.getLetter().length() == 1){
                if (letterSpot.isStickedToTheBoard()){
                    boardStatus.add(new ChrIntPair(
                            Character.toUpperCase(letterSpot.getLetter().charAt(0)),
                            letterSpot.getScore()));
                } else {
                    boardStatus.add(new ChrIntPair(
                            Character.toLowerCase(letterSpot.getLetter().charAt(0)),
                            letterSpot.getScore()));
                }
            } else {
                boardStatus.add(new ChrIntPair(' ', -1));
            }
        }

        return boardStatus;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setChrIntArrayRepresentation(ArrayList<ChrIntPair> boardStatus){

        // A null status means an empty board.
        if (boardStatus == null){
            boardStatus = new ArrayList<>();
            for (int y = 0; y < boardSize; y++) {
                for (int x = 0; x < boardSize; x++) {
                    boardStatus.add(new ChrIntPair(' ', 0));
                }
            }
        }

        if (boardSize * boardSize != boardStatus.size()){
            throw new AssertionError("Provided board representation does not fit to board dimensions");
        }

        for (int i = 0; i < boardStatus.size(); i++){
            Character letter = boardStatus.get(i).first;
            Integer value = boardStatus.get(i).second;

            // Blanks are skipped, so fields already holding letters are not cleared.
            if (letter != ' '){
                LetterBlock driedLetter =
                        new LetterBlock(activity.getApplicationContext(), letter.toString(), value);

                // Upper case marks a letter of an earlier round; a value of 0 marks a joker.
                if (Character.isUpperCase(letter)){
                    driedLetter.stickToTheBoard(false);
                }

                if (value == 0) {
                    driedLetter.setJoker();
                }

                dropLetterOnBoard(fieldsOnBoard.get(i), driedLetter);
            }
        }
    }

    /*
    BOARD HANDLING END
    */


    /*
    LISTENERS START
    */
    @SuppressLint("ClickableViewAccessibility")
    public View.OnTouchListener boardLetterOnTouchListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only new letters may be picked up; free fields and sticked letters refuse the touch.
            LetterBlock eventView = (LetterBlock)v;

            if (eventView.getLetter().equals(""))       return false;
            if (eventView.getLetter().length() == 2)    return false;
            if (eventView.isStickedToTheBoard())        return false; // Letters which are sticked cannot go away.

            LetterBlockShadowBuilder shadowBuilder = new LetterBlockShadowBuilder(
                    eventView,
                    game.getLettersShelf().shelfBlockSize,
                    game.getLettersShelf().shelfBlockSize);

            // The drag carries a fresh copy sized like a shelf block, so the drag listener can
            // treat it like a letter coming from the shelf.
            LetterBlock dragLetter = new LetterBlock(game.getContext(), eventView.getLetter(), eventView.getScore());
            dragLetter.apply(eventView);

            // The field is reset to its caption right away; if the drop fails, the copy is meant
            // to go back to the shelf rather than here.
            eventView.setBackgroundResource(getFieldBackground(eventView.getBlockX(), eventView.getBlockY()));
            eventView.setText(getFieldCaption(eventView.getBlockX(), eventView.getBlockY()), -1);
            eventView.setTextSize(TypedValue.COMPLEX_UNIT_PX, blockSizePx * boardNonOccupiedBlockTextSize * zoomValue);
            eventView.setTextColor(Color.GRAY);

            dragLetter.setBackgroundResource(R.drawable.letter_block);
            dragLetter.setTextColor(Color.BLACK);

            dragLetter.setVisibility(View.VISIBLE);
            dragLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX, game.getLettersShelf().shelfBlockTextSize);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                dragLetter.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            dragLetter.setLayoutParams(new LinearLayout.LayoutParams(
                    game.getLettersShelf().shelfBlockSize,
                    game.getLettersShelf().shelfBlockSize));
            // The copy is never attached to a window, so it is measured and laid out by hand to
            // give it a size.
            dragLetter.measure(0, 0);

            dragLetter.layout(0, 0, game.getLettersShelf().shelfBlockSize, game.getLettersShelf().shelfBlockSize);
            dragLetter.measure(game.getLettersShelf().shelfBlockSize, game.getLettersShelf().shelfBlockSize);

            // The clip data is not read by the drag listener here, which uses only the local
            // state.
            ClipData data = ClipData.newPlainText("a", "b");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // startDragAndDrop is used from Android N on, startDrag before it; the copy is
                // passed as local state.
                v.startDragAndDrop(data, shadowBuilder, dragLetter, 0);
            } else {
                v.startDrag(data, shadowBuilder, dragLetter, 0);
            }

            return true;
        }
    };

    public View.OnDragListener boardLetterDragListener = new View.OnDragListener() {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // When the local state is missing, LocalStateBugWorkaround must provide it, or the
            // event is declined.
            if (!(v instanceof LetterBlock)) {
                return false;
            }
            if (event.getLocalState() != null) {
                if (!(event.getLocalState() instanceof LetterBlock)) {
                    return false;
                }
            } else {
                if (LocalStateBugWorkaround.getLocalState() == null){
                    return false;
                }
            }

            LetterBlock eventView = (LetterBlock) v;
            // The target field is the one two rows above the view under the finger, which is why
            // two hidden rows extend the board. Views in the top two rows decline.
            if ((eventView.getBlockY() - 2) < 0) {
                return false;
            }
            LetterBlock boardSpot = getBlock(eventView.getBlockX(), eventView.getBlockY() - 2);

            // Handle the drop state of the dragged view.
            LetterBlock localState = (LetterBlock) event.getLocalState();
            if (localState == null) {
                localState = LocalStateBugWorkaround.getLocalState();
            }
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // A letter dragged from the shelf is hidden while it is dragged; a letter
                    // lifted from the board is only a copy, so it is not hidden.
                    if (!localState.isLetterOnTheBoard()){
                        localState.setVisibility(View.GONE);
                    }
                    return true;

                case DragEvent.ACTION_DRAG_LOCATION:
                    return true;

                case DragEvent.ACTION_DRAG_ENTERED:
                    // Only free fields, empty or captioned, are highlighted.
                    if (boardSpot.getLetter().length() == 2 || boardSpot.getLetter().equals("")) {
                        boardSpot.setBackgroundColor(Color.CYAN);
                    }
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    if (boardSpot.getLetter().length() == 2 || boardSpot.getLetter().equals("")) {
                        boardSpot.setBackgroundResource(getFieldBackground(boardSpot.getBlockX(), boardSpot.getBlockY()));
                    }
                    break;

                case DragEvent.ACTION_DROP:
                    // A drop is accepted only on a free field; the letter is then removed from the
                    // shelf, and a "?" letter is reported to the game as a dropped joker.
                    if (boardSpot.getLetter().length() == 2 || boardSpot.getLetter().equals("")) {
                        dropLetterOnBoard(boardSpot, localState);
                        game.getLettersShelf().removeBlock(localState);

                        if (localState.getLetter().equals("?")){
                            game.getGameEventListener().jokerDropped(boardSpot);
                        }
                    } else {
                        // The flag tells the shelf side to take the letter back.
                        localState.setDroppedProperly(false); // The letter should return to the shelf.
                        return false;
                    }
                    localState.setDroppedProperly(true);
                    return true;

            }
            // Entered, exited and unknown events fall through to false.
            return false;
        }
    };
    /*
    LISTENERS END
    */


    /*
    GAME LOGIC HELPERS START
     */
    BoardFieldsConfigurations.BONUS_TYPE getBonusType(int x, int y){
        // Coordinates below the board map to HIDDEN in the configuration.
        return fieldsConfigurations.getBonusType(x, y);
    }

    /**
     * Get multiplier for the letter that was written on this field.
     */
    public int getLetterBonus(int x, int y){
        // Letter multipliers apply only to the letter on that field.
        switch (getBonusType(x, y)){
            case LETTER_X2:
                return 2;
            case LETTER_X3:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Get multiplier for the word in which the letter that was written on this field belongs.
     */
    public int getWordBonus(int x, int y){
        // The start field doubles the word like WORD_X2.
        switch (getBonusType(x, y)){
            case WORD_X2:
                return 2;
            case WORD_X3:
                return 3;
            case START:
                return 2;
            default:
                return 1;
        }
    }
    /*
    GAME LOGIC HELPERS END
    */
}
