package crepes.and.geeks.sklapalica;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

public class StatusBar {
    private Context context = null;
    private TextView statusBar = null;

    // For keeping track of the styling.
    private String caption = "";
    /**
     * caption and backgroundColorId record the last permanent style. Call a permanent setter
     * before setTemporaryRed, because -1 is not a color resource.
     */
    private int backgroundColorId = -1;

    public StatusBar( Context context, TextView statusBar ) {
        this.context = context;
        this.statusBar = statusBar;
    }

    public void setGreen(String text) {
        caption = text;
        backgroundColorId = R.color.gcGreen;
        statusBar.setText(caption);
        statusBar.setBackgroundColor(context.getResources().getColor(backgroundColorId));
    }
    public void setNeutral(String text) {
        caption = text;
        backgroundColorId = R.color.gcLightBlue;
        statusBar.setText(caption);
        statusBar.setBackgroundColor(context.getResources().getColor(backgroundColorId));
    }
    public void setRed(String text) {
        caption = text;
        backgroundColorId = R.color.gcRed;
        statusBar.setText(caption);
        statusBar.setBackgroundColor(context.getResources().getColor(backgroundColorId));
    }

    /**
     * Shows a temporary red message, then restores the previous caption and color.
     * @param text String that will be displayed.
     * @param durationMs Milliseconds after which it will turn back.
     * @return void
     */
    public void setTemporaryRed(String text, int durationMs) {
        // The caption and color fields are left unchanged, so the permanent style can be restored
        // afterwards.
        statusBar.setText(text);
        statusBar.setBackgroundColor(context.getResources().getColor(R.color.gcRed));

        // Set delayed hide timer.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Restores whatever permanent style is current when the timer fires, including one
                // set during the delay.
                statusBar.setText(caption);
                statusBar.setBackgroundColor(context.getResources().getColor(backgroundColorId));
            }
        }, durationMs); // Duration in milliseconds.
    }
}
