package crepes.and.geeks.sklapalica;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import crepes.and.geeks.sklapalica.utils.OpenInBrowser;

/**
 * This class will take care of what happens when the app is launched, and what content will
 * be displayed to user first.
 */

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Created with the activity on the main thread, so delayed navigation runs on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Stays true once the logo is tapped, so every later resume of this activity navigates
     * immediately.
     */
    private boolean linkOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        // Initialize smart dictionary. In case that's the first time, it will take some time
        // to read the dictionary.
        SmartDictionary.getInstance(this);

        // The completion callback is left empty. Nothing here waits for ads initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Opening the browser pauses this activity, which cancels the delayed navigation. The next
        // resume sees linkOpened and navigates immediately.
        ImageView logo = findViewById(R.id.company_logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linkOpened = true;
                OpenInBrowser.open(getApplicationContext(), "http://www.studio.example/");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * Show the landing screen for a short delay before opening the menu, unless the user
         * comes back from the browser.
         */
        if (linkOpened == false) {
            // The 1200 ms delay keeps the landing screen visible. The dictionary keeps loading in
            // the background meanwhile. Once the menu opens this screen finishes, so going back
            // from the menu leaves the app.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(WelcomeActivity.this, MenuActivity.class);
                    startActivity(i);
                    finish();
                }
            }, 1200);
        }
        else { // User clicked the logo, navigate immediately to next activity.
            Intent i = new Intent(WelcomeActivity.this, MenuActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Without this cancellation, leaving within 1200 ms would still open the menu later.
        // Navigation is posted again on the next resume.
        super.onPause();

        // Cancel the pending navigation.
        handler.removeCallbacksAndMessages(null);
    }
}
