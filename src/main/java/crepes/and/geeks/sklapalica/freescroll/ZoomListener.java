package crepes.and.geeks.sklapalica.freescroll;

/**
 * Zoom notificator
 */
public abstract class ZoomListener {

    /**
     * Called when user scales a view
     * @param zoomFactor current zoom value, 1 means no zoom
     */
    public abstract void onZoomGestureDetected(float zoomFactor);
}
