/*
 * Finds the app's launcher activity by asking the package manager which activity answers a
 * MAIN/LAUNCHER intent for this package, then starts it in Robolectric. It then advances the main
 * looper so the landing screen starts its next activity, and builds that one as well. After each
 * start, print writes the activity's simple name and the text of every shown, non-empty TextView,
 * found depth first by collect. A dialog still showing after the second screen is printed the same
 * way.
 */
package crepes.and.geeks.sklapalica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The README's start command (not part of the test run): launches the manifest's launcher
 * activity in Robolectric, lets the landing screen hand over to the menu, and prints what each
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws ClassNotFoundException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo;
        // The class comes from the resolved activity's name, so the launcher can change without
        // editing this code. The unchecked cast to Class<Activity> is what the suppression covers.
        ActivityController<Activity> landing = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launcher.name), launch).setup();
        print(landing.get());

        // This advances the main looper by 1200 ms of virtual time, so delayed work posted by the
        // landing screen runs. getNextStartedActivity then returns the intent it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Intent next = shadowOf(landing.get()).getNextStartedActivity();
        print(Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get());
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("== dialog");
            collect(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        collect(activity.getWindow().getDecorView());
    }

    private static void collect(View view) {
        // A view that is not shown is skipped together with its whole subtree, since isShown is
        // false when the view or any of its ancestors is hidden.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i));
    }
}
