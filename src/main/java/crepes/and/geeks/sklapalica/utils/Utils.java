package crepes.and.geeks.sklapalica.utils;

import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class Utils {

    /**
     * Size of the screen in pixels.
     */
    public static Point getWindowSize(WindowManager windowManager) {
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Puts the children of the layout in the reverse order.
     */
    public static void reverseLLViewsOrder(LinearLayout layout) {
        for (int i = layout.getChildCount() - 2; i >= 0; i--) {
            View child = layout.getChildAt(i);
            layout.removeViewAt(i);
            layout.addView(child);
        }
    }
}
