/*
 * Hosts a layout whose nested vertical and horizontal scroll views can be dragged with one finger
 * and pinch-zoomed with two. Events with several pointers go only to a ScaleGestureDetector. Its
 * listener multiplies each gesture's factor into a stored zoom value clamped to [1, 3], hands that
 * value to the registered ZoomListener, and rescrolls both views so the pinch focus stays in
 * place. Single-finger events scroll both views by the finger's movement since the previous event,
 * using the last position kept in mx and my. Scrolling is suppressed until 500 ms have passed
 * since the last multi-pointer event.
 */
package crepes.and.geeks.sklapalica.freescroll;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import crepes.and.geeks.sklapalica.R;

public class FreeScrollView extends LinearLayout {

    /**
     * Both are looked up from the inflated layout; every drag and zoom moves both of them.
     */
    private ScrollView vScroll;
    private HorizontalScrollView hScroll;
    /**
     * Last finger position in view coordinates, reset on every down and move, so each move scrolls
     * only by the distance since the previous event.
     */
    private float mx;
    private float my;
    private float curX;
    private float curY;

    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * Free scollable/zoomable custom view layout
     */
    public FreeScrollView(Context context){
        super(context);

        // Inflating with this as root attaches the layout's views as children, which the
        // findViewById lookups below depend on.
        inflate(context, R.layout.free_scroll_view_layout, this);

        vScroll = findViewById(R.id.vScroll);
        hScroll = findViewById(R.id.hScroll);

        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * Free scollable/zoomable custom view layout
     */
    public FreeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //Boilerplate to inflate xml
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (li != null) {
            li.inflate(R.layout.free_scroll_view_layout, this, true);
        }

        vScroll = findViewById(R.id.vScroll);
        hScroll = findViewById(R.id.hScroll);

        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // When the parent does not fix a dimension, it falls back to 100 px, capped by an AT_MOST
        // limit; for example, AT_MOST 80 gives 80 and UNSPECIFIED gives 100.
        int imgWidth = 100;
        int imgHeight = 100;

        if (widthMode != MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(imgWidth, widthSize);
            } else {
                widthSize = imgWidth;
            }
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(imgHeight, heightSize);
            } else {
                heightSize = imgHeight;
            }
        }

        setMeasuredDimension(widthSize, heightSize);
        // The superclass measures the children with the original, unchanged specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Zoom listener
     */
    private ZoomListener zoomListener = null;
    public void setZoomListener(ZoomListener zoomListener){
        this.zoomListener = zoomListener;
    }

    /**
     * Accumulated zoom across all gestures; 1 means no zoom, and it only changes while a listener
     * is set.
     */
    private float zoomValue = 1f;

    /**
     * Time in milliseconds of the last multi-pointer event, read by the single-finger branch to
     * hold off scrolling.
     */
    long lastZoomGestureEvent = 0;
    @Override
    public boolean onTouchEvent(MotionEvent mv) {
        // Any event with two or more pointers is fed only to the scale detector and never scrolls.
        if (mv.getPointerCount() > 1) {
            /**
             * Pinch-zoom
             */
            mScaleGestureDetector.onTouchEvent(mv);

            lastZoomGestureEvent = System.currentTimeMillis();

            return true;
        }
        else if (mv.getPointerCount() == 1){
            /**
             * Scroll to translate view
             */
            // After zoom we cannot immeditelly scroll, if we do it will jump.
            // Thats why we wait at least half a second after zoom gesture is detected
            // to allow scrolling.
            if ((System.currentTimeMillis() - lastZoomGestureEvent) > 500) {
                float x;
                float y;
                int action = mv.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mx = mv.getX();
                        my = mv.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        x = mv.getX();
                        y = mv.getY();
                        // The previous position minus the current one is used, so the content
                        // follows the finger; moving the finger 30 px right gives -30 and scrolls
                        // left by 30. The same pair is passed to both views.
                        vScroll.scrollBy((int) (mx - x), (int) (my - y));
                        hScroll.scrollBy((int) (mx - x), (int) (my - y));
                        mx = x;
                        my = y;
                        break;
                    // The final delta is applied without updating mx and my, because the next
                    // ACTION_DOWN resets them anyway.
                    case MotionEvent.ACTION_UP:
                        x = mv.getX();
                        y = mv.getY();
                        vScroll.scrollBy((int) (mx - x), (int) (my - y));
                        hScroll.scrollBy((int) (mx - x), (int) (my - y));
                        break;
                }
            } else {
                // The finger is followed while scrolling waits, so it resumes from where it is.
                mx = mv.getX();
                my = mv.getY();
            }
        }
        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (FreeScrollView.this.zoomListener != null) {
                // The focus is truncated to whole pixels in this view's coordinates.
                Point scaleCenter = new Point((int)detector.getFocusX(), (int)detector.getFocusY());

                // The zoom accumulates over gestures and is clamped to [1, 3]; for example 2.8 *
                // 1.2 = 3.36 is stored as 3, and the scroll follows the factor 3 / 2.8 actually
                // applied.
                float oldZoomValue = zoomValue;
                zoomValue = zoomValue * detector.getScaleFactor();
                // Don't let the object get too small or too large.
                if (zoomValue < 1) zoomValue = 1;
                if (zoomValue > 3) zoomValue = 3;
                FreeScrollView.this.zoomListener.onZoomGestureDetected(zoomValue);
                float scaleFactor = zoomValue / oldZoomValue;

                // This keeps the content point under the focus fixed. With scrollY 200, focus y
                // 100 and factor 1.5, the point at 300 moves to 450, and scrolling to (200 + 100)
                // * 1.5 - 100 = 350 puts it back under the focus.
                vScroll.scrollTo(0, (int) ((vScroll.getScrollY() + scaleCenter.y) * scaleFactor - scaleCenter.y));
                hScroll.scrollTo((int) ((hScroll.getScrollX() + scaleCenter.x) * scaleFactor - scaleCenter.x), 0);

                return true;
            }
            // Without a listener, the zoom value is left as it is and the event is reported as not
            // handled.
            return false;
        }
    }
}
