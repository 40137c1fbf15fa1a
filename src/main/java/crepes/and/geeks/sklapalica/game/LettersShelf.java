/*
 * Shows the player's tiles (at most seven) as a row of LetterBlock views and handles dragging them
 * off and back. Tiles are built with scores from the LettersSack and sized from the screen's
 * shorter side. A touch starts a drag and records the block in LocalStateBugWorkaround. The row's
 * drag listener then puts the block back when it is dropped on the row, or when the drag ends and
 * the block was not marked as dropped properly.
 */
package crepes.and.geeks.sklapalica.game;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import crepes.and.geeks.sklapalica.R;
import crepes.and.geeks.sklapalica.utils.LetterBlockShadowBuilder;

import java.util.ArrayList;

public class LettersShelf {
    private Context context = null;
    private LettersSack lettersSack = null;
    private LinearLayout letterShelf = null;
    public int shelfBlockSize = 0;
    public float shelfBlockTextSize = 0;

    /**
     * Attached to the shelf container by the constructor, so it receives drag events for any
     * block, from the shelf or elsewhere.
     */
    private View.OnDragListener lettersBucket = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            boolean result = false;
            LinearLayout shelf = (LinearLayout) view;
            LetterBlock thisIsTheBlock;

            // The block comes from the drag's local state. When that is null, it falls back to the
            // block last stored by the touch listener.
            thisIsTheBlock = (LetterBlock) event.getLocalState();

            if (thisIsTheBlock == null ) {
                thisIsTheBlock = LocalStateBugWorkaround.getLocalState();
            }

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Returning true here is what makes Android keep sending this listener the
                    // later events of the drag, including the drop and the end.
                    result = true;
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                // ACTION_DRAG_ENDED reaches every listener that accepted the drag, so the shelf
                // sees the end even when the block was dropped somewhere else.
                case DragEvent.ACTION_DRAG_ENDED:
                // A drop always returns the block; a drag end only if the block wasn't placed elsewhere
                if (event.getAction() == DragEvent.ACTION_DROP
                        || (thisIsTheBlock != null && !thisIsTheBlock.isDroppedProperly())) {
                    // addView on a view that is already a child of the shelf would fail, so the
                    // block is re-added only when it is not already in the row.
                    boolean existInTheNewParent = false;
                    for (int y = 0; y < shelf.getChildCount(); y++) {
                        if (shelf.getChildAt(y).equals(thisIsTheBlock)) {
                            existInTheNewParent = true;
                            break;
                        }
                    }
                    if (!existInTheNewParent) {
                        thisIsTheBlock.setOnTouchListener(letterOnTouchListener);
                        thisIsTheBlock.setOnDragListener(letterDragListener);
                        if (thisIsTheBlock.getScore() == 0) // Blank tile
                        {
                            // A returning blank tile is reset to "?" with score 0, so it shows as
                            // a blank on the shelf again.
                            thisIsTheBlock.setText("?", 0);
                        }
                        shelf.addView(thisIsTheBlock);
                    }
                    // Runs even when the block never left the row, so a block that stayed on the
                    // shelf is shown again as well.
                    thisIsTheBlock.setVisibility(View.VISIBLE);
                    result = true;
                }
                    break;
            }
            return result;
        }
    };

    public View.OnTouchListener letterOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only the first touch of a gesture starts the drag.
            if (event.getAction() != MotionEvent.ACTION_DOWN)
                return true;
            // The clip data is a fixed placeholder; the block itself travels as the drag's local
            // state.
            ClipData data = ClipData.newPlainText("a", "b");

            LetterBlockShadowBuilder shadow = new LetterBlockShadowBuilder(view, shelfBlockSize, shelfBlockSize);
            LetterBlock me = (LetterBlock) view;
            // Cleared at each drag start. Unless it is set back to true before the drag ends, the
            // shelf's ACTION_DRAG_ENDED branch takes the block back.
            me.setDroppedProperly(false);
            LocalStateBugWorkaround.setLocalState(me); // Android bug workaround

            // startDragAndDrop exists from API 24; older devices use startDrag, which takes the
            // same arguments.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view.startDragAndDrop(data, shadow, view, 0);
            } else {
                // Fallback for older API levels
                view.startDrag(data, shadow, view, 0);
            }

            return true;
        }
    };

    /**
     * Returns false for every event, including ACTION_DRAG_STARTED, so a shelf tile never receives
     * later events of the drag and cannot be a drop target itself.
     */
    public View.OnDragListener letterDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                case DragEvent.ACTION_DRAG_ENTERED:
                case DragEvent.ACTION_DRAG_LOCATION:
                case DragEvent.ACTION_DRAG_EXITED:
                case DragEvent.ACTION_DROP:
                case DragEvent.ACTION_DRAG_ENDED:
            }
            return false;
        }
    };

    // constructor
    public LettersShelf(Context context, Point scr, LettersSack lettersSack, LinearLayout shelfContainer) {
        this.context = context;
        this.lettersSack = lettersSack;
        letterShelf = shelfContainer;
        letterShelf.removeAllViews();

        // Sizes a tile so that seven fit across the shorter screen side. For example, 1080x1920
        // gives 1080 / 7 = 154 with integer division, minus 2 = 152 px, and text of 91.2 px.
        shelfBlockSize = ((Math.min(scr.x, scr.y) / 7) - 2);
        shelfBlockTextSize = shelfBlockSize * 0.6f;

        // The container is exactly one tile high.
        LinearLayout.LayoutParams shelfContainerParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT , shelfBlockSize);
        shelfContainer.setLayoutParams(shelfContainerParams);
        shelfContainer.setOnDragListener(lettersBucket);
    }

    public int getShelfBlockSize () {return shelfBlockSize;}

    public float getShelfBlockTextSize() {
        return shelfBlockTextSize;
    }

    /**
     * Returns the first tile whose text starts with the given char, or null when no tile does.
     * Every child is cast to LetterBlock.
     */
    public LetterBlock getLetter(Character letter) {
        for (int x = 0; x < letterShelf.getChildCount(); x++) {
            if (((LetterBlock) letterShelf.getChildAt(x)).getLetter().charAt(0) == letter) {
                return (LetterBlock) letterShelf.getChildAt(x);
            }
        }

        return null;
    }

    public void removeLetter(Character letter) {
        for (int x = 0; x < letterShelf.getChildCount(); x++) {
            if (String.valueOf(letter).equals(((LetterBlock) letterShelf.getChildAt(x)).getLetter())) {
                letterShelf.removeViewAt(x);
                // Removal shifts the next tile into index x, so the index is stepped back to check
                // it. For example, with two 'А' tiles at 0 and 1, both are removed.
                x--;
            }
        }
    }

    /**
     * Clears the row before checking the limit, so with eight letters it throws and leaves the
     * shelf empty.
     */
    public void showTheseLetters(ArrayList<Character> letters, boolean setOnDragListener) {
        letterShelf.removeAllViews();
        if (letters.size() > 7) {
            throw new AssertionError("Max 7 letters");
        }
        for(Character c : letters) {
            LetterBlock b = makeLetterForTheShelf(c, setOnDragListener);
            letterShelf.addView(b);
        }

        if (letterShelf.getChildCount() > 7) {
            throw new AssertionError("Letters shelf can't contain more than 7 letters.");
        }
    }

    /**
     * The tile is added before the count is checked, so an eighth tile is already in the row when
     * the error is thrown.
     */
    public void addThisLetter(Character letter, boolean setOnDragListener ) {
        LetterBlock b = makeLetterForTheShelf(letter, setOnDragListener);
        letterShelf.addView(b);
        if (letterShelf.getChildCount() > 7) {
            throw new AssertionError("Letters shelf can't contain more than 7 letters.");
        }
    }

    /**
     * With setOnDragListener false, the tile gets neither listener and cannot be dragged.
     */
    private LetterBlock makeLetterForTheShelf(Character letter, boolean setOnDragListener ) {
        LetterBlock b = new LetterBlock(context, String.valueOf(letter), lettersSack.getLetterValue(letter));
        b.setBackgroundResource(R.drawable.letter_block);
        b.setLetterIsOnTheBoard(false);
        b.setTextColor(Color.BLACK);
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, shelfBlockTextSize);
        // TableRow.LayoutParams extends LinearLayout.LayoutParams, so the row accepts them. Each
        // square tile gets 1 px left and bottom margins.
        TableRow.LayoutParams blockParams = new TableRow.LayoutParams(shelfBlockSize, shelfBlockSize);
        blockParams.leftMargin = 1;
        blockParams.bottomMargin = 1;
        b.setLayoutParams(blockParams);
        if (setOnDragListener) {
            b.setOnTouchListener(letterOnTouchListener);
            b.setOnDragListener(letterDragListener);
        }
        return b;
    }

    public void removeBlock(LetterBlock letterBlock) {
        // removeViewInLayout removes the tile without requesting a new layout pass.
        letterShelf.removeViewInLayout(letterBlock);
    }
}
