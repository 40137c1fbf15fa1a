package crepes.and.geeks.sklapalica.utils;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

/**
 * Drag shadow of a letter, drawn at the given size (the shelf block's) and held by its centre.
 */
public class LetterBlockShadowBuilder extends View.DragShadowBuilder {
    private int width;
    private int height;

    public LetterBlockShadowBuilder(View view, int width, int height) {
        super(view);
        this.width = width;
        this.height = height;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        outShadowSize.set(width, height);
        outShadowTouchPoint.set(width / 2, height / 2);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        View view = getView();
        if (view.getWidth() > 0 && view.getHeight() > 0)
            canvas.scale(width / (float) view.getWidth(), height / (float) view.getHeight());
        view.draw(canvas);
    }
}
